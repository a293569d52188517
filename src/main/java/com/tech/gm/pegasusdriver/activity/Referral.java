/*
 * Shows the user's referral code as text and as a QR bitmap, lets the user share it through the
 * system chooser, and fetches referral and install counts from the API in the background. It also
 * works with the SidebarOverlay service: onResume reloads settings and stops the overlay while
 * docking is online, and onStop starts it again unless the user left through the Up button, which
 * the navigatingUp flag tracks.
 */
package com.tech.gm.pegasusdriver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tech.gm.pegasusdriver.overlay.SidebarOverlay;
import com.tech.gm.pegasusdriver.utility.Functions;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

public class Referral extends AppCompatActivity {



    final Functions functions = new Functions();

    /**
     * Set only by the Up button and cleared in both onResume and onStop, so it affects just the
     * next onStop. Back presses and switching apps leave it false, so the overlay is started.
     */
    boolean navigatingUp = false;


    String referralTag = "FLEETLY_REFERRAL";




    /**
     * Builds an ACTION_SEND plain-text intent whose body holds AppConfig.referralCode and a link
     * carrying it as a query parameter, then wraps it in a chooser so the user picks the target
     * app.
     */
    private void shareReferralCode(View view) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String trialRefCode = AppConfig.referralCode;

        String link = "https://fleetly.example/?code=" + trialRefCode;
        String shareText = "Download Fleetly & use the code (" + trialRefCode + ") to start your free trial.\n\n" + link;

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fleetly Referral Code");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(sendIntent, "Share via"));

    }




    /**
     * Posts a getReferralCount command with the user's email and the app version fields to
     * AppConfig.apiBaseUrl, with a 45000 ms timeout. The progress bar is hidden on both outcomes;
     * counts are shown only when the reply parses and success is true.
     */
    private void fetchReferralCount() {

        RequestParams params = new RequestParams();

        params.put("command", "getReferralCount");
        params.put("email", AppConfig.userEmail);
        params.put("appVersion", "1.8.9.94");

        params.put("versionCode", String.valueOf(510));

        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(45000);

        client.post(AppConfig.apiBaseUrl, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        // Any network or HTTP error ends here; the count labels keep whatever the
                        // layout gives them.
                        Toast.makeText(Referral.this, "Something has gone wrong, please restart the app and try again", Toast.LENGTH_LONG).show();
                        ProgressBar referralProgress = findViewById(ResourceIds.resId2131363208);
                        referralProgress.setVisibility(View.GONE);

                    }



                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        try {

                            // The reply's "message" field carries the referral count and "trials"
                            // the install count; for {"success":true,"message":"3","trials":"5"}
                            // the labels read "5 Installed" and "3 Referrals". A missing key or
                            // invalid JSON throws and is ignored, leaving the labels unchanged.
                            JSONObject json = new JSONObject(new String(responseBody));

                            boolean success = json.getBoolean("success");
                            String referralCount = json.getString("message");
                            String trialCount = json.getString("trials");

                            if (success) {

                                TextView installedText = findViewById(ResourceIds.resId2131363663);
                                installedText.setText(trialCount + " Installed");

                                TextView referralsText = findViewById(ResourceIds.resId2131363242);
                                referralsText.setText(referralCount + " Referrals");

                            }

                        } catch (Exception e) {
                        }

                        // Runs whether or not parsing succeeded; onFailure hides it too.
                        ProgressBar referralProgress = findViewById(ResourceIds.resId2131363208);
                        referralProgress.setVisibility(View.GONE);

                    }

                });

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.referralLayout);


        // Window changes are best-effort; any exception keeps the default status bar.
        try {

            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));

        } catch (Exception e) {
        }



        ActionBar actionBar = getSupportActionBar();

        // Rebuilds the title as a span drawn in colorOnPrimary over a colorPrimary bar, and tints
        // the up arrow to match when the drawable loads.
        if (actionBar != null) {

            actionBar.setTitle("Share");

            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.colorPrimary, null)));

            SpannableString title = new SpannableString(actionBar.getTitle());

            title.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.colorOnPrimary, null)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            actionBar.setTitle(title);

            Drawable upArrowDrawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.upIndicator, null);

            if (upArrowDrawable != null) {
                upArrowDrawable.setColorFilter(getResources().getColor(ColorIds.colorOnPrimary, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrowDrawable);
            }

        }



        TextView codeTV = findViewById(ResourceIds.resId2131363241);
        codeTV.setText("Referral Code: " + AppConfig.referralCode);


        ImageView qrCodeImageView = findViewById(ResourceIds.resId2131363219);

        Bitmap qrCodeBitmap = functions.generateQrCode(AppConfig.referralCode);

        // A null bitmap leaves the image view empty instead of failing.
        if (qrCodeBitmap != null) {
            qrCodeImageView.setImageBitmap(qrCodeBitmap);
        }



        LinearLayout referralShare = findViewById(ResourceIds.resId2131363338);

        referralShare.setOnClickListener(view -> shareReferralCode(view));



        // Runs once per creation; the counts are not refreshed on resume.
        fetchReferralCount();



        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

    }




    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigatingUp = true;
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }




    @Override
    public void onResume() {

        // Setting appResumed and reloading settings refresh the shared AppConfig state. With
        // docking online, the overlay is stopped while this screen is visible, and only if it is
        // running.
        super.onResume();

        navigatingUp = false;

        AppConfig.appResumed = true;

        functions.loadSettings(this);

        if (AppConfig.dockingOnline) {
            if (functions.isServiceRunning(this, SidebarOverlay.class)) stopService(new Intent(this, SidebarOverlay.class));
        }

    }



    @Override
    protected void onStop() {

        // With docking online and the user not leaving by Up, the overlay is started again so it
        // comes back when this screen goes to the background; the flag is then cleared for the
        // next stop.
        super.onStop();

        if (!navigatingUp) {
            if (AppConfig.dockingOnline) {
                startService(new Intent(this, SidebarOverlay.class));
            }
        }

        navigatingUp = false;

    }



}
