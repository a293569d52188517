/*
 * Collects name, email and password, plus phone number and referral code for US users, checks them
 * in a fixed order and posts them to AppConfig.registerUrl. The country code read in onCreate
 * decides whether the phone and referral rows are shown and whether the phone is required and
 * checked. A progress layout is shown while the request runs; a successful reply opens Validation
 * with the email, and the login button switches to Login.
 */
package com.tech.gm.pegasusdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tech.gm.pegasusdriver.utility.Functions;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

public class Register extends AppCompatActivity {



    final Functions functions = new Functions();

    /**
     * Read once in onCreate; both the form layout and validateAndRegister compare it with "US".
     */
    String countryCode;

    EditText passwordField, nameField, emailField, phoneField, referralField;

    /**
     * Filled by validateAndRegister: the stripped or formatted number for US users, otherwise an
     * empty string.
     */
    String phoneNumber;

    Button registerButton, loginButton;

    RelativeLayout progressLayout, phoneLayout, referralLayout;




    private void hideProgress() {

        progressLayout.setVisibility(View.GONE);

    }




    private void onRegisterClick(View view) {
        validateAndRegister();
    }




    /**
     * Finishing keeps Register off the back stack, so going back from Login does not return here.
     */
    private void onLoginClick(View view) {
        startActivity(new Intent(Register.this, Login.class));
        finish();
    }




    /**
     * The request carries the app version twice, as appVersion and version, plus versionCode as a
     * string. Progress is shown here and hidden at the start of both callbacks, so it is never
     * left showing after a reply.
     */
    private void submitRegistration(String name, String email, String password, String referralCode, String phone) {

        showProgress();

        RequestParams params = new RequestParams();

        params.put("command", "register");
        params.put("appVersion", "1.8.9.94");

        params.put("versionCode", String.valueOf(510));

        params.put("version", "1.8.9.94");

        params.put("name", name);
        params.put("number", phone);
        params.put("email", email);
        params.put("password", password);
        params.put("referralCode", referralCode);

        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(45000);

        client.post(AppConfig.registerUrl, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        hideProgress();

                        // Shows the raw Throwable text to the user.
                        Toast.makeText(Register.this, error.toString(), Toast.LENGTH_LONG).show();

                    }



                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        hideProgress();

                        try {

                            JSONObject jsonObject = new JSONObject(new String(responseBody));

                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");

                            // The server's message is shown whatever success says, so a rejected
                            // registration still tells the user why.
                            Toast.makeText(Register.this, message, Toast.LENGTH_LONG).show();

                            // Only on success is Validation opened with the trimmed email;
                            // Register finishes so going back from there skips this form.
                            if (success) {

                                Intent validateIntent = new Intent(Register.this, Validation.class);
                                validateIntent.putExtra("email", email);
                                startActivity(validateIntent);

                                finish();

                            }

                        } catch (Exception e) {
                            Toast.makeText(Register.this, "An error has occurred, please try again!", Toast.LENGTH_LONG).show();
                        }

                    }

                });

    }



    private void setTransparentStatusBar() {

        try {

            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));

        } catch (Exception e) {
        }

    }



    private void showProgress() {

        progressLayout.setVisibility(View.VISIBLE);

    }




    /**
     * Checks stop at the first failure, setting that field's error and focus, in this order: name,
     * phone present (US only), email present, email format, phone format (US only), then password.
     * Only when all of them pass are the trimmed values submitted.
     */
    private void validateAndRegister() {

        if (TextUtils.isEmpty(nameField.getText().toString())) {
            nameField.setError("Enter Your Name");
            nameField.requestFocus();
            return;
        }


        if (TextUtils.isEmpty(phoneField.getText().toString()) && countryCode.equals("US")) {
            phoneField.setError("Enter Your Number");
            phoneField.requestFocus();
            return;
        }


        if (TextUtils.isEmpty(emailField.getText().toString())) {
            emailField.setError("Enter Your Email Address");
            emailField.requestFocus();
            return;
        }

        if (!functions.isValidEmail(emailField.getText().toString())) {
            emailField.setError("Invalid Email");
            emailField.requestFocus();
            return;
        }

        if (countryCode.equals("US")) {
            String input = phoneField.getText().toString();
            // Removes whitespace, hyphens and parentheses before the check, so "(555) 123-4567"
            // becomes "5551234567".
            String strippedNumberStr = input.replaceAll("[\\s\\-()]", "");
            phoneNumber = strippedNumberStr;
            boolean phoneChecked = PhoneNumberUtils.isGlobalPhoneNumber(strippedNumberStr);

            if (phoneChecked) {
                // A number the formatter can't read is sent as stripped
                final String formatted = functions.formatPhoneNumber(phoneNumber);
                if (formatted != null) {
                    phoneNumber = formatted;
                }
            } else {
                phoneField.setError("Invalid Phone Number");
                phoneField.requestFocus();
                return;
            }
        } else {
            // Non-US users send an empty number even if the hidden field holds text.
            phoneNumber = "";
        }


        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError("Enter A Password");
            passwordField.requestFocus();
            return;
        }


        submitRegistration(nameField.getText().toString().trim(), emailField.getText().toString().trim(), passwordField.getText().toString().trim(), referralField.getText().toString().trim(), phoneNumber.trim());

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.registerLayout);


        setTransparentStatusBar();


        // Must be read before the form is set up, since both the row visibility below and every
        // later validation depend on it.
        countryCode = functions.getCountryCode(this);

        progressLayout = findViewById(ResourceIds.resId2131363206);

        phoneLayout = findViewById(ResourceIds.resId2131363155);

        referralLayout = findViewById(ResourceIds.resId2131363379);

        nameField = findViewById(ResourceIds.resId2131363382);
        phoneField = findViewById(ResourceIds.resId2131363383);
        emailField = findViewById(ResourceIds.resId2131363375);
        passwordField = findViewById(ResourceIds.resId2131363384);
        referralField = findViewById(ResourceIds.resId2131363385);


        registerButton = findViewById(ResourceIds.resId2131362132);

        registerButton.setOnClickListener(view -> onRegisterClick(view));



        loginButton = findViewById(ResourceIds.resId2131362124);

        loginButton.setOnClickListener(view -> onLoginClick(view));



        // Hiding these rows matches validateAndRegister skipping the phone checks for non-US
        // users.
        if (!countryCode.equals("US")) {

            phoneLayout.setVisibility(View.GONE);

            referralLayout.setVisibility(View.GONE);

        }



        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

}
