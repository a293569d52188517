/*
 * Confirms a subscription purchase using the card saved in PaymentDatabase. onCreate takes the
 * plan name and price from the intent, and the card is reread on every resume, so adding one in
 * PaymentMethods updates the screen. Submit validates the card, price and terms box, then posts
 * check_subscription; the reply "no_active_subscription" leads to a create_subscription post. Both
 * replies are parsed as a JSON array whose first object carries a "command" field. On success the
 * subscription fields go into AppConfig.preferences and a non-cancelable dialog leads to
 * Dashboard; every failure goes through showError, which clears the loading state and the
 * submitting flag.
 */
package com.tech.gm.pegasusdriver.payments;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tech.gm.pegasusdriver.activity.Dashboard;
import com.tech.gm.pegasusdriver.utility.Functions;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.PaymentDatabase;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.state.AppConfig;

public class StripePayment extends AppCompatActivity {
    TextView termsText, cardHolderText, cardNumberText, expiryText, subscriptionTypeText, priceText, errorText;
    RelativeLayout paymentMethodsLayout, loadingLayout, detailsLayout, summaryLayout;
    View separatorOne, separatorTwo;
    CardView errorCard, submitCard;
    String cardHolder;
    CheckBox termsCheckBox;
    /**
     * paymentMethodId stays null until loadCardDetails parses a stored card, and validateAndSubmit
     * treats null as no payment method.
     */
    String subscriptionType, paymentMethodId;
    PaymentDatabase userData;
    double price = 0.00;

    /**
     * Set while a create_subscription request is in flight so repeated calls do not post twice;
     * only showError clears it.
     */
    boolean submitting = false;

    final String tag = "DRIVERAPP_STRIPE_PAYMENT";

    final Functions functions = new Functions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityStripePayment);

        // Views must be bound and the database opened before loadCardDetails writes card fields
        // into them.
        setupStatusBar();
        setupActionBar();
        initDatabase();
        bindViews();
        loadCardDetails();

        Bundle extras = getIntent().getExtras();
        // subscriptionType is still null when loadCardDetails runs just above, so the plan label
        // is set again here. The submit listener is attached only when extras exist.
        if(extras != null){
            String subscriptionType = extras.getString("subscriptionType");
            this.subscriptionType = subscriptionType;

            subscriptionTypeText.setText(subscriptionType);

            double price = extras.getDouble("price");
            this.price = price;
            // String.valueOf prints the raw double, for example 20.0 as "20.0" and 9.99 as "9.99".
            priceText.setText(String.valueOf(price));

            submitCard.setOnClickListener(v -> onSubmitClick(v));
        }

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back opens the plan selection screen and finishes this one instead of popping
                // the stack.
                Intent backPressed = new Intent(StripePayment.this, SubscriptionSelection.class);
                startActivity(backPressed);
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow behaves the same as back.
        if (id == android.R.id.home) {
            Intent backPressed = new Intent(StripePayment.this, SubscriptionSelection.class);
            startActivity(backPressed);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindViews(){
        cardHolderText = findViewById(ResourceIds.resId2131362168);
        cardNumberText = findViewById(ResourceIds.resId2131361973);
        expiryText = findViewById(ResourceIds.resId2131363121);
        errorCard = findViewById(ResourceIds.resId2131362496);
        errorText = findViewById(ResourceIds.resId2131362497);
        priceText = findViewById(ResourceIds.resId2131363641);
        paymentMethodsLayout = findViewById(ResourceIds.resId2131363120);
        loadingLayout = findViewById(ResourceIds.resId2131363207);
        subscriptionTypeText = findViewById(ResourceIds.resId2131363482);
        submitCard = findViewById(ResourceIds.resId2131363479);
        termsText = findViewById(ResourceIds.resId2131362021);
        termsCheckBox = findViewById(ResourceIds.resId2131362020);
        detailsLayout = findViewById(ResourceIds.resId2131362975);
        summaryLayout = findViewById(ResourceIds.resId2131361970);
        separatorOne = findViewById(ResourceIds.resId2131362976);
        separatorTwo = findViewById(ResourceIds.resId2131361971);

        // Details start hidden and are shown only once a stored card parses.
        hideDetails();

        termsText.setOnClickListener(v -> onTermsClick(v));
        paymentMethodsLayout.setOnClickListener(v -> onPaymentMethodsClick(v));
    }

    private void loadCardDetails(){
        // The stored card is one string split on "~"; fields 1, 2, 3, 5, 6 and 9 are used. A
        // record with too few fields throws out of range and falls to the catch, which shows the
        // no-payment-method state.
        String[] userData = this.userData.getCardData().split("~");
        try{
            cardHolder = userData[1];
            cardHolderText.setText(cardHolder);

            String last4Digits = userData[2];
            String network = userData[3];

            // The card line is built from the last four digits and the card network through a
            // string resource.
            String cardNumber = getString(StringIds.cardNumber, last4Digits, network);
            cardNumberText.setText(cardNumber);

            //expiry
            String month = userData[6];
            String year = userData[9];
            expiryText.setText(getString(StringIds.cardExpiry,month,year));

            subscriptionTypeText.setText(subscriptionType);

            paymentMethodId = userData[5];

            // Reached only after every field was read, so details are never shown half filled.
            showDetails();

        }catch (Exception ex){
            hideDetails();

            cardHolderText.setText(" ");
            cardNumberText.setText(" ");

            expiryText.setText(getString(StringIds.noPaymentMethod));

            subscriptionTypeText.setText(subscriptionType);
        }

    }

    private void hideDetails(){
        detailsLayout.setVisibility(View.GONE);
        separatorOne.setVisibility(View.GONE);

        summaryLayout.setVisibility(View.GONE);
        separatorTwo.setVisibility(View.GONE);
    }

    private void showDetails(){
        detailsLayout.setVisibility(View.VISIBLE);
        separatorOne.setVisibility(View.VISIBLE);

        summaryLayout.setVisibility(View.VISIBLE);
        separatorTwo.setVisibility(View.VISIBLE);
    }

    private void onSubmitClick(View view){
        validateAndSubmit();
    }

    private void onTermsClick(View view){
        // Opens the terms page in whatever app handles web links.
        Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/terms.php"));
        startActivity(openLink);
    }

    private void onPaymentMethodsClick(View view){
        Intent addCard = new Intent(StripePayment.this, PaymentMethods.class);
        startActivity(addCard);
    }

    private void onDialogOkClick(Dialog dialog, View view){
        // Closing the dialog sends the user to Dashboard and finishes this screen, so back does
        // not return to the payment form.
        dialog.dismiss();

        Intent dashboard = new Intent(StripePayment.this, Dashboard.class);
        startActivity(dashboard);
        finish();
    }

    private void validateAndSubmit(){

        // This check comes before the button is hidden, so a missing card leaves the form as it
        // was. Each later failure reaches showError with true, which brings the button back.
        if(paymentMethodId == null){
            showError("Please add a payment method",true);
            return;
        }

        submitCard.setEnabled(false);
        submitCard.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // extras.getDouble returns 0.0 when no price was passed, which is caught here.
        if(price == 0){
            showError("There has been an error, please reload page",true);
            return;
        }

        // A stored card with an empty id field gets a separate message from a missing card.
        if(paymentMethodId.equals("")){
            showError("You must select a payment method",true);
            return;
        }

        if(!termsCheckBox.isChecked()){
            showError("You must agree to the payment terms and conditions before you can continue.",true);
            return;
        }

        //payment passed validation - make api call
        checkSubscription();
    }

    /**
     * Asks the server whether the user already has a subscription before charging. "active" stores
     * the existing period and shows the success dialog without creating a new one; an unknown
     * command shows the server's "error" text or a fallback.
     */
    private void checkSubscription(){
        RequestParams params = new RequestParams();
        params.put("command","check_subscription");
        params.put("email",AppConfig.userEmail);
        params.put("appVersion", "1.8.9.94");
        params.put("firebase_token", AppConfig.firebaseToken);

        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 45 seconds for the request.
        client.setTimeout(45000);
        client.post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try{

                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonData = jsonArray.getJSONObject(0);
                    // A reply without "command", an empty array or non-JSON text raises
                    // JSONException and shows the generic reload message.
                    String responseCode = jsonData.getString("command");

                    switch (responseCode){
                        case "no_active_subscription":
                            createSubscription();
                            break;
                        case "active":

                            SharedPreferences.Editor editor = AppConfig.preferences.edit();
                            editor.putString("current_status",jsonData.getString("current_status"));
                            editor.putString("subscription_id",jsonData.getString("subscription_id"));
                            editor.putString("current_period_start",jsonData.getString("current_period_start"));
                            editor.putString("current_period_end",jsonData.getString("current_period_end"));
                            editor.apply();

                            showSuccessDialog(jsonData.getString("current_period_start"), jsonData.getString("current_period_end"));

                            break;
                        default:
                            showError(jsonData.optString("error", "There has been an error, please reload page"),true);
                            break;
                    }

                }catch (JSONException ex){
                    showError("There has been an error, please reload page",true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures show the Throwable text and re-enable submit.
                showError(error.toString(),true);
            }
        });
    }

    private void createSubscription(){
        if(submitting){
            return;
        }
        submitting = true;

        // Price ids come from preferences with "" as default; any type other than "yearly" uses
        // the monthly id.
        String monthlyPriceId = AppConfig.preferences.getString("monthly_price_id","");
        String yearlyPriceId = AppConfig.preferences.getString("yearly_price_id","");
        String price_id = monthlyPriceId;

        if(subscriptionType.equals("yearly")){
            price_id = yearlyPriceId;
        }

        RequestParams params = new RequestParams();
        params.put("command","create_subscription");
        params.put("email",AppConfig.userEmail);
        params.put("appVersion", "1.8.9.94");
        params.put("firebase_token", AppConfig.firebaseToken);
        params.put("price_id",price_id);
        params.put("subType", subscriptionType);
        params.put("cardHolder",cardHolder);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(45000);
        client.post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);

                try{

                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonData = jsonArray.getJSONObject(0);
                    String responseCode = jsonData.getString("command");

                    // Maps the server's command to a number; an unknown command stays -1. 1 to 4
                    // have their own branch in the switch below, the others the default one.
                    int responseCodeNumeric = -1;

                    switch (responseCode){
                        case "success":
                            responseCodeNumeric = 1;
                            break;
                        case "active":
                            responseCodeNumeric = 0;
                            break;
                        case "failed":
                            responseCodeNumeric = 2;
                            break;
                        case "success_pending":
                            responseCodeNumeric = 3;
                            break;
                        case "error":
                            responseCodeNumeric = 4;
                            break;
                    }

                    // For example, a reply of "active" maps to 0 and shows the generic reload
                    // message here, unlike in checkSubscription.
                    switch (responseCodeNumeric){
                        //all good
                        case 1:
                            // Stores the chosen plan and the new period, and resets
                            // cancel_at_period_end to false for the fresh subscription.
                            SharedPreferences.Editor editor = AppConfig.preferences.edit();
                            editor.putString("subType",subscriptionType);
                            editor.putString("current_status",jsonData.getString("current_status"));
                            editor.putString("subscription_id",jsonData.getString("subscription_id"));
                            editor.putString("current_period_start",jsonData.getString("current_period_start"));
                            editor.putString("current_period_end",jsonData.getString("current_period_end"));
                            editor.putBoolean("cancel_at_period_end",false);
                            editor.apply();

                            showSuccessDialog(jsonData.getString("current_period_start"), jsonData.getString("current_period_end"));
                            break;
                        case 2:
                            showError("Error creating subscription, your card has been rejected by your banking institution.",true);
                            break;
                        // success_pending hides loading but passes false, so the submit button
                        // stays hidden and the user cannot resubmit.
                        case 3:
                            showError("There has been an error creating your subscription, please email us at support@vendor.example.",false);
                            break;
                        case 4:

                            String error = jsonData.getString("error");
                            showError(error,true);

                            break;
                        default:
                            showError("There has been an error, please reload page",true);
                            break;
                    }


                }catch (Exception ex){
                    showError("Error creating subscription, please close and open app again to proceed.",false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                showError(error.toString(),true);
            }
        });
    }

    @Override
    protected void onResume() {
        // Rereads the card so one added in PaymentMethods appears on return.
        super.onResume();

        loadCardDetails();
    }

    private void showError(String text, boolean showButton){
        // Always ends the loading state and clears submitting; showButton decides whether the user
        // may submit again.
        loadingLayout.setVisibility(View.GONE);
        submitting = false;

        errorText.setText(text);
        errorCard.setVisibility(View.VISIBLE);

        if(showButton){
            submitCard.setEnabled(true);
            submitCard.setVisibility(View.VISIBLE);
        }
    }

    private void initDatabase(){
        userData = new PaymentDatabase(this);
    }

    private void setupActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Payment");
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Colours the bar, then rebuilds the title as a span so its text takes the foreground
            // colour.
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.colorPrimary, null)));

            SpannableString s = new SpannableString(actionBar.getTitle());
            s.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.actionBarForeground, null)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(s);

            //change back button color
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), DrawableIds.backArrow, null);
            if (upArrow != null) {
                upArrow.setColorFilter(getResources().getColor(ColorIds.actionBarForeground, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    private void setupStatusBar(){
        // Status bar colouring errors are ignored so they cannot stop the screen from opening.
        try {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,ColorIds.colorPrimary));
        }catch (Exception e){ }
    }

    /**
     * Shows a full-screen, non-cancelable dialog with the plan, price and period, so OK is the
     * only way out. Dates arrive as strings and are parsed with Long.parseLong before formatDate;
     * a non-numeric value throws. The price prints as "$" plus the raw double, for example
     * "$10.0".
     */
    public void showSuccessDialog(String startDate, String endDate) {
        Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialogSubscriptionSuccess);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        TextView subscriptionType = dialog.findViewById(ResourceIds.resId2131363483);
        TextView price = dialog.findViewById(ResourceIds.resId2131363197);
        TextView startDateTxt = dialog.findViewById(ResourceIds.resId2131362296);
        TextView endDateTxt = dialog.findViewById(ResourceIds.resId2131362999);
        ImageView okButton = dialog.findViewById(ResourceIds.resId2131362139);

        subscriptionType.setText(this.subscriptionType);
        price.setText("$"+this.price);
        startDateTxt.setText(functions.formatDate(Long.parseLong(startDate)));
        endDateTxt.setText(functions.formatDate(Long.parseLong(endDate)));

        okButton.setOnClickListener(v -> onDialogOkClick(dialog,v));

        dialog.show();
    }

}
