/*
 * Downloads the notification list and draws one card per entry in a vertical container.
 * loadNotifications posts to AppConfig.notificationsUrl and expects a JSON array whose objects
 * carry title, time, message and url. For each one it builds a card with a title, a divider, a
 * time stamp, the message and, when the url is not "no_url", a link icon that opens the url. After
 * every entry is drawn it stores the count in AppConfig.notificationTotal, clears
 * AppConfig.newNotification and saves both to preferences. onResume sets
 * AppConfig.notificationsVisible.
 */
package com.tech.gm.pegasusdriver.support;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tech.gm.pegasusdriver.utility.Functions;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity {

    /**
     * Must be a LinearLayout in the layout, because cards are added to it through a cast.
     */
    private View notificationsContainer;
    TextView versionText;
    ActionBar actionBar;
    /**
     * Raw list that alternates a link icon's view id, as a string, with that icon's url; click
     * handlers use it to find their url.
     */
    ArrayList linkList;
    /**
     * Counts the entries reached in the latest response; it is saved only if every entry parses.
     */
    int notificationCount;
    /**
     * Holds the url of the entry being built; click handlers never read it and look up their url
     * in linkList instead.
     */
    String lastUrl;

    private final Functions utils = new Functions();
    private String prefsName = "MAXYMO_NOTIFICATIONS";

    /**
     * Resets linkList and sends the request, then returns at once; cards appear later in
     * onSuccess.
     */
    private void loadNotifications() {
        linkList = new ArrayList();

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        // setTimeout takes milliseconds, so requests give up after 45 seconds.
        client.setTimeout(45 * 1000);

        // The POST carries empty parameters; the server answers with the complete list.
        client.post(AppConfig.notificationsUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String responseString = new String(response);
                    // The body must be a top-level JSON array; anything else throws and ends in
                    // the toast at the bottom.
                    JSONArray serverResp = new JSONArray(responseString);

                    // If an entry lacks one of the four keys, getString throws and the loop stops.
                    // Cards already added stay on screen and the user is told, but the count and
                    // flags below are not saved.
                    notificationCount = 0;
                    for (int i = 0; i < serverResp.length(); i++) {
                        JSONObject object = serverResp.getJSONObject(i);
                        notificationCount++;

                        String title = object.getString("title");
                        String time = object.getString("time");
                        String message = object.getString("message");
                        lastUrl = object.getString("url");

                        RelativeLayout cardLayout = new RelativeLayout(Notifications.this);
                        ViewGroup.MarginLayoutParams cardParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // setMargins and setPadding take pixels, so spacing changes with screen
                        // density.
                        cardParams.setMargins(15, 5, 15, 5);
                        cardLayout.setPadding(5, 5, 5, 5);
                        cardLayout.setBackground(ContextCompat.getDrawable(Notifications.this, DrawableIds.notificationBackground));
                        cardLayout.setBackgroundTintList(ColorStateList.valueOf(getColor(ColorIds.cardBackground)));
                        cardLayout.setLayoutParams(cardParams);

                        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The link icon is fixed at 300 by 150 pixels.
                        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(300, 150);
                        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 5);

                        // setup title
                        TextView titleText = new TextView(Notifications.this);
                        titleText.setTextSize(16);
                        titleText.setText(title);
                        titleText.setPadding(5, 5, 5, 5);
                        titleText.setTextColor(getColor(ColorIds.textPrimary));
                        // Generated ids let the RelativeLayout rules below place views relative to
                        // this title.
                        titleText.setId(View.generateViewId());

                        cardLayout.addView(titleText, titleParams);

                        View divider = new View(Notifications.this);
                        divider.setId(View.generateViewId());
                        divider.setBackgroundColor(getColor(ColorIds.divider));
                        // The 5-pixel divider sits directly under the title.
                        dividerParams.addRule(RelativeLayout.BELOW, titleText.getId());

                        cardLayout.addView(divider, dividerParams);

                        TextView timeText = new TextView(Notifications.this);
                        timeText.setTextSize(12);
                        timeText.setPadding(10, 10, 10, 10);
                        timeText.setText(time);
                        timeText.setTextColor(getColor(ColorIds.textPrimary));
                        timeText.setId(View.generateViewId());
                        timeText.setGravity(4);

                        timeParams.setMargins(10, 10, 10, 10);
                        // The time is pinned to the card's right end, and its bottom lines up with
                        // the title's bottom.
                        timeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        timeParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleText.getId());

                        cardLayout.addView(timeText, (timeParams));

                        TextView messageText = new TextView(Notifications.this);
                        messageText.setTextSize(16);
                        messageText.setPadding(5, 5, 5, 5);
                        messageText.setText(message);
                        messageText.setTextColor(getColor(ColorIds.textPrimary));
                        messageText.setId(View.generateViewId());
                        // The message goes under the divider and fills the card's width.
                        messageParams.addRule(RelativeLayout.BELOW, divider.getId());

                        cardLayout.addView(messageText, (messageParams));

                        // The url "no_url" means the entry has no link, so no icon is added and
                        // linkList is left unchanged.
                        if (!lastUrl.equals("no_url")) {
                            ImageView imageView = new ImageView(Notifications.this);
                            imageView.setId(View.generateViewId());
                            imageView.setBackgroundResource(DrawableIds.linkIcon);

                            imageParams.setMargins(0, 5, 10, 5);
                            imageParams.addRule(RelativeLayout.BELOW, messageText.getId());
                            imageParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                            imageView.setLayoutParams(imageParams);

                            cardLayout.addView(imageView);

                            // the link list stores each image id followed by its url
                            linkList.add(String.valueOf(imageView.getId()));
                            linkList.add(lastUrl);

                            imageView.setOnClickListener(
                                    (View v) -> {
                                        try {
                                            // Ids come from generateViewId and do not repeat, so
                                            // the url is the element right after the id. Example:
                                            // the list is ["101", urlA, "105", urlB] and the icon
                                            // with id 105 is tapped, so index is 2 and get(3)
                                            // returns urlB.
                                            int index = linkList.indexOf(String.valueOf(imageView.getId()));
                                            String url = (String) linkList.get((index + 1));

                                            // If no app can open the url, startActivity throws and
                                            // the catch shows a toast.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            utils.showToast("An error has occurred, please try again or check our Facebook page for" +
                                                    " more information.", Notifications.this);
                                        }
                                    });
                        }

                        // Cards are added in array order after any already in the container; this
                        // method is only called once, from onCreate.
                        LinearLayout container = (LinearLayout) (notificationsContainer);
                        container.addView(cardLayout);
                    }

                    // Reached only after every entry has been drawn; the values are kept in
                    // AppConfig and in preferences under "notificationCount" and
                    // "newNotification".
                    AppConfig.notificationTotal = notificationCount;
                    AppConfig.newNotification = false;

                    SharedPreferences.Editor editSettings = AppConfig.preferences.edit();
                    editSettings.putBoolean("newNotification", AppConfig.newNotification);
                    editSettings.putInt("notificationCount", AppConfig.notificationTotal);

                    // apply writes to disk in the background, so the values are in memory at once.
                    editSettings.apply();
                } catch (Exception e) {
                    utils.showToast("An error has occurred, please try again.", Notifications.this);
                }
            }

            // On a network error or an error status nothing is shown and nothing is saved, so the
            // container stays empty.
            @Override
            public void onFailure(int status, Header[] headers, byte[] errorResponse,
                                  Throwable error) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.notificationsLayout);

        notificationsContainer = findViewById(ResourceIds.notificationsContainer);
        versionText = findViewById(ResourceIds.versionText);
        versionText.setText("APP VERSION: 1.8.9.94");

        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        } catch (Exception ignore) {
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Notifications");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(ColorIds.colorPrimary, null)
            ));

            // Set the text color
            SpannableString spannableString = new SpannableString(actionBar.getTitle());
            spannableString.setSpan(new ForegroundColorSpan(
                            getResources().getColor(ColorIds.colorOnPrimary, null)),
                    0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(spannableString);

            // Set the back button icon
            Drawable backIcon = ResourcesCompat.getDrawable(getResources(), DrawableIds.backIcon, null);
            if (backIcon != null) {
                backIcon.setColorFilter(
                        getResources().getColor(ColorIds.colorOnPrimary, null),
                        PorterDuff.Mode.SRC_ATOP
                );
                this.getSupportActionBar().setHomeAsUpIndicator(backIcon);
            }
        }

        // Called after the bars are set up; the cards fill in once the response arrives.
        loadNotifications();

        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen directly instead of going through the back callback.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set every time this screen comes to the front.
        AppConfig.notificationsVisible = true;
    }
}
