/*
 * Shows the monthly and yearly subscription plans, with prices read from shared preferences, and
 * an action button that either starts a free trial through a POST to the API or goes on to the
 * dashboard. Tapping a plan opens a bottom sheet whose button passes the price and plan type to
 * StripePayment and closes this screen. The static AppConfig.accountStatus and preferences, shared
 * with other screens, decide which options are enabled. Back, the up arrow, payment and the trial
 * flow all leave by starting another activity and then finishing this one.
 */
package com.tech.gm.pegasusdriver.payments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tech.gm.pegasusdriver.activity.Account;
import com.tech.gm.pegasusdriver.activity.Dashboard;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.SheetStyles;
import app.resources.StringIds;

import app.state.AppConfig;

public class SubscriptionSelection extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout monthlyLayout, yearlyLayout, loadingLayout;
    PopupWindow popupWindow;
    Button actionButton;
    final Functions functions = new Functions();
    /**
     * Prices in currency units, set once in onCreate and passed unchanged to showPaymentSheet;
     * both stay 0.0 when no price has been stored.
     */
    double monthlyPrice = 0.00, yearlyPrice = 0.00;
    private final String tag = "MAXYMO_SUBSCRIPTION_SELECTION";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.subscriptionSelection);
        setupStatusBar();
        setupActionBar();

        functions.loadSettings(SubscriptionSelection.this);

        loadingLayout= findViewById(ResourceIds.loadingLayout);
        TextView monthlyAmount = findViewById(ResourceIds.monthlyAmount);
        monthlyLayout = findViewById(ResourceIds.monthlyLayout);
        monthlyLayout.setOnClickListener(this);

        TextView yearlyAmount = findViewById(ResourceIds.yearlyAmount);
        yearlyLayout = findViewById(ResourceIds.yearlyLayout);
        yearlyLayout.setOnClickListener(this);
        actionButton = findViewById(ResourceIds.actionButton);
        actionButton.setOnClickListener(this);
        // The trial/continue button is visible only while the status is "install", meaning no
        // trial or subscription has been started yet.
        if(!AppConfig.accountStatus.equals("install")){
            actionButton.setVisibility(View.GONE);
        }

        // Prices are stored in cents
        monthlyPrice = Double.parseDouble(AppConfig.preferences.getString("monthly_price", "0.00"))/100.00;
        // The same cents conversion applies to the yearly price, so a stored "9999" becomes 99.99.
        // A stored string that is not numeric makes parseDouble throw NumberFormatException and
        // stops onCreate.
        yearlyPrice = Double.parseDouble(AppConfig.preferences.getString("yearly_price", "0.00"))/100.00;

        // The price is formatted with the device locale before it is inserted into the priceFormat
        // string, so 19.99 may appear as "19,99" in some locales.
        monthlyAmount.setText(
                getString(StringIds.priceFormat, String.format(Locale.getDefault(), "%.2f", monthlyPrice))
        );
        yearlyAmount.setText(
                getString(StringIds.priceFormat, String.format(Locale.getDefault(), "%.2f", yearlyPrice))
        );

        // Back sends trial users to Dashboard and every other status to Account, then finishes so
        // this screen is not left on the stack. The up-arrow branch in onOptionsItemSelected
        // repeats this routing.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(AppConfig.accountStatus.equals("trial")){
                    startActivity(new Intent(SubscriptionSelection.this, Dashboard.class));
                }else{
                    startActivity(new Intent(SubscriptionSelection.this, Account.class));
                }

                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(popupWindow!=null) {
            popupWindow.dismiss();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Hiding the overlay here stops a spinner from a trial request still being shown when the
        // user returns to this screen.
        hideLoadingOverlay();
    }
    private void hideLoadingOverlay() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void setupStatusBar() {
        // Status bar styling is best effort: any exception thrown by these window calls is
        // swallowed, the default colours stay, and onCreate carries on.
        try{
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.actionBarBackground));
        }catch(Exception e){}
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Subscription");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(ColorIds.actionBarBackground, null))
            );

            // The title is wrapped in a span covering its whole length so it takes the
            // actionBarText colour, which a plain setTitle cannot set.
            SpannableString ss = new SpannableString(actionBar.getTitle());
            ss.setSpan(
                    new ForegroundColorSpan(getResources().getColor(ColorIds.actionBarText, null)), 0,
                    ss.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            actionBar.setTitle(ss);

            Drawable drawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.homeIndicator, null);
            if (drawable != null) {
                // SRC_ATOP tints the arrow's opaque pixels with the title colour and keeps its
                // transparent areas clear.
                drawable.setColorFilter(getResources().getColor(ColorIds.actionBarText, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(drawable);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This id is the up arrow that setDisplayHomeAsUpEnabled shows in setupActionBar.
        if (item.getItemId() == android.R.id.home) {
            if(AppConfig.accountStatus.equals("trial")) {
                startActivity(new Intent(SubscriptionSelection.this, Dashboard.class));
            }else{
                startActivity(new Intent(SubscriptionSelection.this, Account.class));
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.monthlyLayout) {
            // A plan can be bought only when the subscription has expired or the status is "trial"
            // or "install". For example, an unexpired "monthly" account gets the toast and no
            // payment sheet.
            if (functions.isSubscriptionExpired(SubscriptionSelection.this) || AppConfig.accountStatus.equals("trial") || AppConfig.accountStatus.equals("install")) {
                showPaymentSheet(monthlyPrice, "monthly");
            } else {
                Toast.makeText(SubscriptionSelection.this, "Your subscription hasn't expired yet. We will notify you when your subscription has ended", Toast.LENGTH_SHORT).show();
            }

        } else if (id == ResourceIds.yearlyLayout) {
            if(functions.isSubscriptionExpired(SubscriptionSelection.this) || AppConfig.accountStatus.equals("trial") || AppConfig.accountStatus.equals("install")){
                showPaymentSheet(yearlyPrice, "yearly");
            }else{
                Toast.makeText(SubscriptionSelection.this, "Your subscription hasn't expired yet. We will notify you when your subscription has ended", Toast.LENGTH_SHORT).show();
            }

        } else if (id == ResourceIds.actionButton) {
            // For "install" the button starts a trial. For any other status, an expired
            // subscription gets a prompt and an active one goes straight to the dashboard.
            if(AppConfig.accountStatus.equals("install")) {
                startTrial();
            }else{
                if(functions.isSubscriptionExpired(SubscriptionSelection.this)) {
                    Toast.makeText(SubscriptionSelection.this, "Subscription period has expired. Please subscribe to continue", Toast.LENGTH_SHORT).show();
                }else{
                    finishToDashboard();
                }
            }
        }
    }

    /**
     * Shows the loading overlay and posts a start_trial command with app, OS, device and email
     * details to apiBaseUrl, with a 45-second timeout. The response callbacks below update views
     * and preferences directly.
     */
    private void startTrial(){
        loadingLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("command", "start_trial");
        params.put("appVersion", "1.8.9.94");
        params.put("appCodeVersion", 510);
        params.put("androidVersionNumber", Integer.toString(android.os.Build.VERSION.SDK_INT));
        params.put("device_id", AppConfig.deviceId);
        params.put("email", AppConfig.userEmail);

        AsyncHttpClient client = new AsyncHttpClient();

        int networkTimeout = 45000;
        client.setTimeout(networkTimeout);

        client.post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(final int statusCode, final cz.msebera.android.httpclient.Header[] headers, final byte[] responseBody, final Throwable error) {
                // A network failure greys out and disables both plans, then removes the overlay.
                disableSubscriptionOptions();
                hideLoadingOverlay();
                Toast.makeText(SubscriptionSelection.this, "Internet connection error, please check your connection and try again.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(final int statusCode, final cz.msebera.android.httpclient.Header[] headers, final byte[] responseBody) {
                hideLoadingOverlay();
                try {
                    // The response must be JSON with "success" and "message". A missing key or
                    // malformed body throws JSONException, which the catch below turns into
                    // disabled plans and an error toast.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    boolean resultValue = jsonObject.getBoolean("success");
                    String messageValue = jsonObject.getString("message");
                    if (resultValue) {
                        String type = jsonObject.getString("subType");
                        String pickedDate = jsonObject.getString("subDate");
                        String expiryDate = jsonObject.getString("subDateExp");
                        String sPeriodStart = jsonObject.getString("period_start");
                        String sPeriodEnd = jsonObject.getString("period_end");

                        SharedPreferences.Editor editor = AppConfig.preferences.edit();

                        // Stored period keys gain a "current_" prefix, while the three sub* values
                        // keep their response names.
                        editor.putString("subType", type);
                        editor.putString("subDate", pickedDate);
                        editor.putString("subDateExp", expiryDate);
                        editor.putString("current_period_start", sPeriodStart);
                        editor.putString("current_period_end", sPeriodEnd);
                        editor.apply();
                        // The button is hidden before finishToDashboard opens Dashboard and
                        // finishes this activity.
                        actionButton.setVisibility(View.INVISIBLE);
                        actionButton.setClickable(false);
                        finishToDashboard();
                    } else {
                        disableSubscriptionOptions();
                    }
                    // The server's message is shown whether the trial was granted or refused.
                    Toast.makeText(SubscriptionSelection.this, messageValue, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    disableSubscriptionOptions();
                    Toast.makeText(SubscriptionSelection.this, "There has been an error starting your trial, please restart the app and try again", Toast.LENGTH_LONG).show();
                }
                // Runs after every response that reached onSuccess, parsed or not, including one
                // that has already called finishToDashboard.
                scheduleRefresh();
            }
        });
    }
    private void disableSubscriptionOptions(){
        // MULTIPLY with grey darkens each background to show it is unavailable. Making the layouts
        // unclickable stops them from delivering taps to onClick.
        monthlyLayout.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        monthlyLayout.setClickable(false);
        yearlyLayout.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        yearlyLayout.setClickable(false);
    }
    private void updateActionButton(){
        // "monthly", "yearly", "trial" and "life" count as having a plan. For these the button is
        // always hidden, and the plans are disabled only while the subscription has not expired.
        // Any other status shows the button again.
        if(AppConfig.accountStatus.equals("monthly") || AppConfig.accountStatus.equals("yearly") || AppConfig.accountStatus.equals("trial") || AppConfig.accountStatus.equals("life")){
            if(!functions.isSubscriptionExpired(SubscriptionSelection.this)){
                disableSubscriptionOptions();
            }
            actionButton.setVisibility(View.INVISIBLE);
            actionButton.setClickable(false);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setClickable(true);
        }
    }

    private void scheduleRefresh() {
        // updateActionButton runs 100 ms later on this thread's looper, after the overlay has
        // already been hidden.
        new Handler().postDelayed(this::updateActionButton, 100);
        hideLoadingOverlay();
    }

    public void showPaymentSheet(double price, String subscriptionType){

        final BottomSheetDialog dialog = new BottomSheetDialog(this, SheetStyles.bottomSheetTheme);
        // Because a root is passed, inflate attaches the sheet to paymentSheetContainer and
        // returns that root when the container exists. When findViewById returns null, the
        // inflated sheet itself is returned.
        View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(LayoutIds.paymentSheet, findViewById(ResourceIds.paymentSheetContainer));
        bottomSheetView.findViewById(ResourceIds.paymentSheetButton).setOnClickListener(view -> startStripePayment(dialog, price, subscriptionType, view));
        dialog.setContentView(bottomSheetView);
        dialog.show();
    }
    private void startStripePayment(BottomSheetDialog dialog, double price, String subscriptionType, View v) {
        // The sheet is dismissed before StripePayment starts. The price (a double) and "monthly"
        // or "yearly" go as extras, and finish keeps this screen out of the back stack.
        dialog.dismiss();
        Intent intent = new Intent(SubscriptionSelection.this, StripePayment.class);
        intent.putExtra("price", price);
        intent.putExtra("subscriptionType", subscriptionType);
        startActivity(intent);
        finish();
    }

    public void finishToDashboard(){
        hideLoadingOverlay();
        // Writes isFirstRun as false to preferences before opening Dashboard and finishing, on
        // both the trial-success path and the action button path.
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("isFirstRun", false);
        editor.apply();
        startActivity(new Intent(SubscriptionSelection.this, Dashboard.class));
        finish();
    }
}
