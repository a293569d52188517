/*
 * Collects an email address, posts a getPassword command with it to AppConfig.apiBaseUrl and shows
 * the server's message in an alert. Submit starts sendPasswordReset, while cancel or back closes
 * the screen. The submit button is disabled and greyed while a request runs, and the response
 * handler decides whether to enable it again.
 */
package com.tech.gm.pegasusdriver.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ForgotPassword extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    Button submitButton;
    Button cancelButton;
    EditText emailField;

    private String TAG = "DRIVERAPP_FORGOT_PASSWORD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.forgot_password);

        submitButton = findViewById(ResourceIds.btn_forgotpass_submit);
        cancelButton = findViewById(ResourceIds.btn_forgotpass_cancel);
        emailField = findViewById(ResourceIds.email_forgot);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        //Customize the status bar
        try {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.primary));

        } catch (Exception e) {
        }

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == ResourceIds.btn_forgotpass_submit) {
            sendPasswordReset();
        } else if (id == ResourceIds.btn_forgotpass_cancel) {
            finish();
        }
    }

    private void showAlert(String message) {
        // A reply that comes in after the screen was closed has no window to show in
        if (isFinishing()) {
            return;
        }

        // A plain dialog whose single OK button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!");
        builder.setMessage(message);

        builder.setPositiveButton("OK", null);
        builder.show();

    }

    /**
     * Only an empty field is refused here; any other text is sent as is, and the server's reply
     * decides whether it was accepted.
     */
    public void sendPasswordReset() {

        String email = emailField.getText().toString();

        AsyncHttpClient client;
        RequestParams params;

        if (TextUtils.isEmpty(email)) {
            showAlert("You must enter a valid email address.");
        } else {

            // The button is enabled again only when the address is refused or the request fails.
            submitButton.setEnabled(false);
            // MULTIPLY with gray darkens the button's background; clearColorFilter restores it.
            submitButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

            params = new RequestParams();
            params.put("command", "getPassword");
            params.put("appVersion", "1.8.9.94");
            params.put("versionCode", String.valueOf(510));
            params.put("email", email);

            client = new AsyncHttpClient();
            // A request gives up after 45 seconds and then takes the failure path.
            client.setTimeout(45 * 1000);

            client.post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                        // The body must be JSON with a boolean success and a string message; bad
                        // JSON or a missing key lands in the catch, which shows a toast and leaves
                        // the button disabled.
                        JSONObject jsonObject = new JSONObject(new String(responseBody));

                        boolean success = jsonObject.getBoolean("success");
                        String message = jsonObject.getString("message");

                        showAlert(message);
                        // A true success keeps the button disabled, so this screen cannot send a
                        // second reset.
                        if (!success) {
                            submitButton.setEnabled(true);
                            submitButton.getBackground().clearColorFilter();
                        }

                    } catch (Exception e) {
                        Toast.makeText(ForgotPassword.this, "An error has occurred, please restart the app and try again", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network errors and non-2xx statuses come here; the button is restored so the
                    // user can try again.
                    Toast.makeText(ForgotPassword.this, "Connection error, please restart the app and try again", Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);
                    submitButton.getBackground().clearColorFilter();
                }
            });
        }
    }
}
