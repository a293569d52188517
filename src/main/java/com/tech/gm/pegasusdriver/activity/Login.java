/*
 * Runs the sign-in screen. onCreate wires the views, makes sure AppConfig's two preference stores
 * and Firebase handles exist, and only enables the form when the Play services check passes. A
 * valid tap goes to loginUser, which posts the credentials asynchronously and, on a successful
 * JSON reply, fills AppConfig's static fields, wipes local data if a different email signs in,
 * saves the account values and opens the next screen. onResume reloads saved settings and may
 * prefill the form, so it depends on onCreate having found the inputs. The progress overlay is
 * shown for the request and hidden on every reply, on stop and on destroy.
 */
package com.tech.gm.pegasusdriver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.database.PaymentDatabase;
import app.database.ServerRouteDatabase;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tech.gm.pegasusdriver.setup.SetupPageOne;
import com.tech.gm.pegasusdriver.utility.Functions;

import cz.msebera.android.httpclient.Header;

import java.util.Objects;

import org.json.JSONObject;

import playservices.PlayServicesChecker;

public class Login extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout progressLayout;
    Button loginButton;
    TextView registerLink, forgotPasswordLink, termsLink;
    TextInputEditText emailInput, passwordInput;
    CheckBox saveLoginCheckBox, termsCheckBox;
    ImageView facebookIcon, twitterIcon, websiteIcon;

    final String logTag = "MAXYMO_LOGIN";

    final Functions functions = new Functions();

    /**
     * Returns true only when the checker reports SUCCESS. For a status the user can resolve, it
     * also shows the checker's dialog with request code 9000 but still returns false, so onCreate
     * shows its own alert on top.
     */
    private boolean checkPlayServices() {
        final PlayServicesChecker checker = PlayServicesChecker.getInstance();
        final int status = checker.getAvailabilityStatus(this);
        if (status != PlayServicesChecker.SUCCESS) {
            if (checker.isUserResolvableError(status)) {
                Objects.requireNonNull(checker.getErrorDialog(this, status, 9000)).show();
            }
            return false;
        }
        return true;
    }

    /**
     * When no view has focus, requireNonNull throws and the catch leaves the keyboard as it is.
     */
    private void hideKeyboard() {
        try {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getApplicationWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    private void onFacebookClick(View v) {
        startActivity(facebookIntent());
    }

    private void onTwitterClick(View v) {
        startActivity(twitterIntent());
    }

    private void onWebsiteClick(View v) {
        openWebsite();
    }

    /**
     * Shows the overlay and posts the form with a 45-second timeout. The call returns at once; the
     * handler callbacks hide the overlay again and choose the next screen.
     */
    private void loginUser(String email, String password) {

        setProgressVisible(true);

        final RequestParams params = new RequestParams();

        // The country code is computed here for the request and read again on success for
        // AppConfig.country.
        final String countryCode = functions.getCountryCode(this);

        params.put("command", "login_user");
        params.put("version", "1.8.9.94");
        params.put("device", Build.MODEL);
        params.put("device_id", AppConfig.deviceId);
        params.put("email", email);
        params.put("password", password);
        params.put("country", countryCode);

        final AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(45000);
        client.post(AppConfig.loginUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Hide progress
                setProgressVisible(false);

                try {
                    // The reply must be a JSON object holding success, message and userId. A
                    // missing key makes getBoolean or getString throw, which ends in the generic
                    // toast in the catch. userId is read before success is checked.
                    final JSONObject obj = new JSONObject(new String(response));
                    final boolean success = obj.getBoolean("success");
                    final String message = obj.getString("message");

                    AppConfig.userId = obj.getString("userId");

                    if (success) {

                        AppConfig.country = functions.getCountryCode(Login.this);
                        AppConfig.language = functions.getLanguage(Login.this);

                        // Previous email
                        final String previousEmail = AppConfig.preferences.getString("prevUserEmail", "");

                        AppConfig.userEmail = Objects.requireNonNull(emailInput.getText()).toString().trim().toLowerCase();
                        AppConfig.userPassword = Objects.requireNonNull(passwordInput.getText()).toString().trim();
                        AppConfig.isLoggedIn = true;
                        AppConfig.loggedInAnotherDevice = false;

                        final SharedPreferences.Editor editor = AppConfig.preferences.edit();
                        final SharedPreferences.Editor secondaryEdit = AppConfig.secondaryPreferences.edit();

                        // Clear settings
                        if (!AppConfig.userEmail.equals(previousEmail)) {
                            editor.clear();
                            editor.apply();

                            secondaryEdit.clear();
                            secondaryEdit.apply();

                            final ServerRouteDatabase dbServerRoutes = new ServerRouteDatabase(Login.this);
                            dbServerRoutes.ensureTable();
                            dbServerRoutes.clearRoutes();

                            final PaymentDatabase paymentDatabase = new PaymentDatabase(Login.this);
                            paymentDatabase.clear();

                            // Clear settings
                            AppConfig.preferences.edit().clear().apply();
                            AppConfig.secondaryPreferences.edit().clear().apply();

                            editor.putBoolean("FILTERS_CLEARED", true);
                            editor.putString("prevUserEmail", AppConfig.userEmail);
                        }

                        // Both Firebase services get the email as user id, so analytics events and
                        // crash reports carry this account.
                        AppConfig.firebaseAnalytics.setUserId(AppConfig.userEmail);
                        AppConfig.crashlytics.setUserId(AppConfig.userEmail);

                        // Save values
                        editor.putString("userID", AppConfig.userId);
                        // AppConfig.userName is not set by this handler. If the reply has a
                        // userName key, the loop below overwrites this value in the same apply.
                        editor.putString("userName", AppConfig.userName);
                        editor.putString("userEmail", AppConfig.userEmail);
                        // The password is kept only for a user who asked to save the login
                        editor.putString("userPass", saveLoginCheckBox.isChecked() ? AppConfig.userPassword : "no_pass");
                        // Boolean
                        editor.putBoolean("isLoggedIn", AppConfig.isLoggedIn);
                        editor.putBoolean("loggedInAnotherDevice", AppConfig.loggedInAnotherDevice);

                        // Country code and language
                        editor.putString("country", AppConfig.country);
                        editor.putString("language", AppConfig.language);

                        // The account's state on the server, under the keys the app reads back
                        for (String key : new String[]{"accountStatus", "userName", "referralCode", "subType", "subDate", "subDateExp", "current_period_start", "current_period_end", "current_status", "subscription_id", "monthly_price", "yearly_price", "monthly_price_id", "yearly_price_id"}) {
                            // A key missing from the reply is skipped rather than written empty,
                            // so a same-user login keeps the earlier stored value. getString
                            // stores numbers and booleans as their text.
                            if (obj.has(key)) editor.putString(key, obj.getString(key));
                        }
                        // optBoolean gives false when the key is absent, so this flag is always
                        // written.
                        editor.putBoolean("cancel_at_period_end", obj.optBoolean("cancel_at_period_end"));

                        // Login preference
                        editor.putBoolean("saveLogin", saveLoginCheckBox.isChecked());
                        // This one apply writes everything queued since the clear above, including
                        // prevUserEmail and FILTERS_CLEARED when the account changed.
                        editor.apply();

                        // Check if application is running for the first time
                        if (functions.isFirstRun(Login.this)) {
                            startActivity(new Intent(Login.this, SetupPageOne.class));
                        } else {
                            // Go to main screen, past the warning about other driver-assist services
                            startActivity(new Intent(Login.this, WarningScreen.class));
                        }

                        // Finishing removes the login screen, so back from the next screen does
                        // not come here.
                        finish();
                    } else {

                        // Error present
                        Toast.makeText(Login.this, message, Toast.LENGTH_SHORT).show();

                        // Only this exact server message leads to Validation, which gets the
                        // normalised email. Any other failure keeps the user on the form with the
                        // message as a toast.
                        if (message.equals("You need to validate your account to continue.")) {

                            // Go to validation screen
                            final Intent i = new Intent(Login.this, Validation.class);
                            i.putExtra("email", Objects.requireNonNull(emailInput.getText()).toString().trim().toLowerCase());
                            startActivity(i);
                            finish();

                        }
                    }
                } catch (Exception e) {
                    // Also catches failures while saving values or starting the next activity, not
                    // only JSON errors.
                    Toast.makeText(Login.this, "An error has occurred, please try again or contact support", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

                // Hide progress
                setProgressVisible(false);

                if (error != null) {
                    Toast.makeText(Login.this, "Error: " + error.toString(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Login.this, "An error has occurred, please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * getPackageInfo throws when the named package is not installed; the catch then falls back to
     * the web address in AppConfig.
     */
    private Intent facebookIntent() {
        Intent i;
        try {
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/100000000000000"));
        } catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.facebookGroupUrl));
        }

        return i;
    }

    /**
     * Same fallback as facebookIntent. Only the app-link intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    private Intent twitterIntent() {
        Intent i;
        try {
            this.getPackageManager().getPackageInfo("com.twitter.android", 0);
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleVendor"));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.twitterUrl));
        }

        return i;
    }

    /**
     * Translucency is cleared and bar backgrounds are enabled so that setStatusBarColor takes
     * effect. Any failure keeps the theme's default bar.
     */
    private void applyStatusBarStyle() {
        try {
            final Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.statusBarColor));
        } catch (Exception e) {
        }
    }

    /**
     * Shown when the Play services check fails. The login button, links and checkboxes then have
     * no click listener.
     */
    private void showPlayServicesError() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Maxymo Alert!");
        builder.setMessage("Google Play services error");
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressLayout.setVisibility(RelativeLayout.VISIBLE);
        } else {
            progressLayout.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * Both branches fire an ACTION_VIEW intent for the same channel address. The installed check
     * only changes how the intent is built; the system picks the handler.
     */
    public void openWebsite() {
        if (functions.isPackageInstalled(AppConfig.youtubePackage, this)) {
            final Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(AppConfig.youtubeChannelUrl));
            startActivity(i);
        } else {
            final Uri webUrl = Uri.parse(AppConfig.youtubeChannelUrl);
            final Intent webIntent = new Intent(Intent.ACTION_VIEW, webUrl);
            startActivity(webIntent);
        }
    }

    @Override
    public void onClick(View v) {
        // The overlay and both checkboxes also send clicks here but match no branch, so for them
        // this does nothing and the checkboxes just toggle.
        final int id = v.getId();
        if (id == ResourceIds.login_button) {

            // Blank or whitespace-only fields are rejected before the terms check.
            if (TextUtils.isEmpty(Objects.requireNonNull(emailInput.getText()).toString().trim()) || TextUtils.isEmpty(Objects.requireNonNull(passwordInput.getText()).toString().trim())) {
                Toast.makeText(this, "Please enter email and password.", Toast.LENGTH_LONG).show();
                return;
            }

            if (!termsCheckBox.isChecked()) {
                Toast.makeText(this, "You must agree to the terms and conditions", Toast.LENGTH_SHORT).show();
                return;
            }

            hideKeyboard();

            // The same trimming and lower-casing are applied again when the success handler reads
            // the fields, so what is sent matches what is stored.
            loginUser(emailInput.getText().toString().trim().toLowerCase(), passwordInput.getText().toString().trim());

        } else if (id == ResourceIds.register_link) {
            // Register and forgot password replace this screen. The terms link opens an external
            // viewer and keeps it.
            startActivity(new Intent(Login.this, Register.class));
            finish();

        } else if (id == ResourceIds.forgot_password_link) {
            startActivity(new Intent(Login.this, ForgotPassword.class));
            finish();

        } else if (id == ResourceIds.terms_link) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/terms.php")));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_login);

        applyStatusBarStyle();

        /**
         * Ensure the secondary and main settings are initialised.
         */
        if (AppConfig.secondaryPreferences == null) {
            AppConfig.secondaryPreferences = functions.initPreferences(Login.this);
        }

        // Each store is created only when null, so one left from an earlier screen is reused. Both
        // must exist before onResume and loginUser read them.
        if (AppConfig.preferences == null) {
            AppConfig.preferences = functions.getSettingsPrefs(this);
        }

        // Kept in AppConfig because the success handler sets the user id on these instances.
        AppConfig.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppConfig.crashlytics = FirebaseCrashlytics.getInstance();

        loginButton = findViewById(ResourceIds.login_button);
        forgotPasswordLink = findViewById(ResourceIds.forgot_password_link);
        emailInput = findViewById(ResourceIds.email_input);
        passwordInput = findViewById(ResourceIds.password_input);
        saveLoginCheckBox = findViewById(ResourceIds.save_login_box);
        termsCheckBox = findViewById(ResourceIds.terms_checkbox);
        termsLink = findViewById(ResourceIds.terms_link);

        facebookIcon = findViewById(ResourceIds.facebook_icon);
        twitterIcon = findViewById(ResourceIds.twitter_icon);
        websiteIcon = findViewById(ResourceIds.website_icon);
        // The social icons get their own listeners here, before the Play services check, so they
        // work even when the form stays disabled.
        facebookIcon.setOnClickListener(this::onFacebookClick);
        twitterIcon.setOnClickListener(this::onTwitterClick);
        websiteIcon.setOnClickListener(this::onWebsiteClick);

        registerLink = findViewById(ResourceIds.register_link);
        progressLayout = findViewById(ResourceIds.custom_progress_bar_id);
        // The listener makes the overlay clickable, so it consumes touches that land on it.
        // onClick has no branch for its id.
        progressLayout.setOnClickListener(this);

        if (checkPlayServices()) {

            // Button action listeners
            loginButton.setOnClickListener(this);
            registerLink.setOnClickListener(this);
            forgotPasswordLink.setOnClickListener(this);
            termsLink.setOnClickListener(this);
            saveLoginCheckBox.setOnClickListener(this);
            termsCheckBox.setOnClickListener(this);

        } else {
            showPlayServicesError();
        }

        // The FCM token fetch is started whatever the Play services result.
        functions.fetchFcmToken();

        // Back runs functions.logout before closing, instead of the default back behaviour.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                functions.logout();
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the overlay on destroy as well as on stop.
        setProgressVisible(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, including the first one after onCreate.
        AppConfig.appResumed = true;

        // Load settings if application was previously present
        if (!functions.isFirstRun(Login.this)) {
            // Load settings
            functions.loadSettings(this);
        }

        // Prefill needs a real stored email and password, not the no_email / no_pass markers, plus
        // rememberLogin. Because loginUser stores no_pass when save login is unticked, such a user
        // sees an empty form. AppConfig.userEmail must be non-null here, or equals throws.
        if (!AppConfig.userEmail.equals("no_email") && !AppConfig.userPassword.equals("no_pass")) {
            if (AppConfig.rememberLogin) {
                emailInput.setText(AppConfig.userEmail);
                passwordInput.setText(AppConfig.userPassword);

                saveLoginCheckBox.setChecked(true);
            }
        }
    }

    @Override
    protected void onStop() {
        // Hiding on stop means a screen left during a request does not show a stale spinner when
        // it returns.
        super.onStop();

        // Hide progress
        setProgressVisible(false);
    }
}
