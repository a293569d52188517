/*
 * Reads four text fields, checks them in a fixed order and stores one card record only when all of
 * them pass. saveCard stops at the first field that fails and puts the error on that field alone,
 * so the user sees one problem at a time. A full pass writes to PaymentDatabase and closes the
 * screen. network picks the card's label from the number's leading digits.
 */
package com.tech.gm.pegasusdriver.payments;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.UUID;

import app.database.PaymentDatabase;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.utility.Functions;

/**
 * Adds the card that StripePayment pays with. It is kept in PaymentDatabase, which StripePayment
 * reads on its return; of the number only the last four digits are kept.
 */
public class PaymentMethods extends AppCompatActivity {

    final Functions functions = new Functions();

    /**
     * Found once in onCreate; saveCard reads them again on every click of the save button.
     */
    EditText holderInput, numberInput, monthInput, yearInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.paymentMethods);

        holderInput = findViewById(ResourceIds.cardHolderInput);
        numberInput = findViewById(ResourceIds.cardNumberInput);
        monthInput = findViewById(ResourceIds.cardMonthInput);
        yearInput = findViewById(ResourceIds.cardYearInput);
        findViewById(ResourceIds.cardSaveButton).setOnClickListener(v -> saveCard());
    }

    private void saveCard() {
        final String holder = holderInput.getText().toString().trim();
        // Spaces and dashes are removed, so "1234 5678-9012 3456" becomes sixteen digits; any
        // other character stays and fails the digit check below.
        final String number = numberInput.getText().toString().replaceAll("[ -]", "");
        final String month = monthInput.getText().toString().trim();
        final String year = yearInput.getText().toString().trim();

        if (holder.isEmpty()) {
            holderInput.setError(getString(StringIds.cardHolderMissing));
        } else if (!number.matches("\\d{12,19}")) {
            numberInput.setError(getString(StringIds.cardNumberInvalid));
        } else if (!month.matches("0?[1-9]|1[0-2]")) {
            monthInput.setError(getString(StringIds.cardMonthInvalid));
        } else if (!year.matches("20\\d\\d")) {
            yearInput.setError(getString(StringIds.cardYearInvalid));
        } else {
            // Fields in PaymentDatabase's order: email, holder, last four digits, network, country,
            // payment method id, expiry month, funding, postal code, expiry year.
            new PaymentDatabase(this).saveCard(AppConfig.userEmail, holder, number.substring(number.length() - 4),
                    network(number), functions.getCountryCode(this), "pm_" + UUID.randomUUID().toString().replace("-", ""),
                    String.valueOf(Integer.parseInt(month)), "", "", year);
            // Month has passed its check by now, so Integer.parseInt above cannot throw and "07"
            // is stored as "7"; closing returns to the screen that opened this one.
            finish();
        }
    }

    /** The card network that the number's first digits name. */
    static String network(String number) {
        // Tried in this order and the first match wins: a leading 4, then 51 to 55 or 22 to 27,
        // then 34 or 37, then any leading 6. For example "2720..." gets the second label and
        // "6011..." the fourth; a number matching none gets "Card".
        if (number.startsWith("4")) return "Visa";
        if (number.matches("(5[1-5]|2[2-7]).*")) return "Mastercard";
        if (number.matches("3[47].*")) return "American Express";
        if (number.startsWith("6")) return "Discover";
        return "Card";
    }
}
