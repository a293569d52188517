/*
 * Shows the first choice screen: login, register and three social icons. Every tap goes through
 * the one onClick, which branches on the view id. Login and register replace this screen; the
 * social links open external viewers and leave it in place. The static intent builders take a
 * Context, use the installed app's link when its package is found and otherwise fall back to the
 * web address held in AppConfig.
 */
package com.tech.gm.pegasusdriver.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.utility.Functions;

public class MainSelectionScreen extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout loginLayout, registerLayout;
    ImageView facebookIcon, twitterIcon, websiteIcon, logoImage;

    final String logTag = "MAXYMO_MAIN_SELECTION";

    final Functions functions = new Functions();

    /**
     * Any exception from getPackageInfo, normally the not-found error for a missing package,
     * selects the web address instead of the app link.
     */
    public static Intent facebookIntent(Context context) {
        Intent i;
        try
        {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/100000000000000"));
        }
        catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.facebookGroupUrl));
        }

        return i;
    }

    /**
     * Only the app-link intent gets FLAG_ACTIVITY_NEW_TASK; the web fallback is returned without
     * flags.
     */
    public static Intent twitterIntent(Context context) {
        Intent i;
        try
        {
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleVendor"));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.twitterUrl));
        }

        return i;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Finishing after starting the next screen means back from login or register does not come
        // here.
        if (id == ResourceIds.login_layout) {
            startActivity(new Intent(MainSelectionScreen.this, Login.class));
            finish();

        } else if (id == ResourceIds.register_layout) {
            startActivity(new Intent(MainSelectionScreen.this, Register.class));
            finish();

        } else if (id == ResourceIds.facebook_icon) {
            startActivity(facebookIntent(MainSelectionScreen.this));

        } else if (id == ResourceIds.twitter_icon) {
            startActivity(twitterIntent(MainSelectionScreen.this));

        } else if (id == ResourceIds.website_icon) {
            // Both branches fire ACTION_VIEW for the same channel address; the installed check
            // changes only how the intent is built.
            if (functions.isPackageInstalled(AppConfig.youtubePackage, MainSelectionScreen.this)) {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AppConfig.youtubeChannelUrl));
                startActivity(i);
            } else {
                final Uri webUrl = Uri.parse(AppConfig.youtubeChannelUrl);
                final Intent webIntent = new Intent(Intent.ACTION_VIEW, webUrl);
                startActivity(webIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_main_selection);

        loginLayout = findViewById(ResourceIds.login_layout);
        registerLayout = findViewById(ResourceIds.register_layout);

        facebookIcon = findViewById(ResourceIds.facebook_icon);
        twitterIcon = findViewById(ResourceIds.twitter_icon);
        websiteIcon = findViewById(ResourceIds.website_icon);

        logoImage = findViewById(ResourceIds.logo_image);

        // All five clickable views share this one listener. A click whose id matches no branch is
        // ignored.
        loginLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);

        // Social icon clicks
        facebookIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        websiteIcon.setOnClickListener(this);

        // Status bar modification
        try
        {
            // Clearing translucency and enabling bar backgrounds lets the colour apply. Any
            // failure keeps the theme default.
            final Window window = MainSelectionScreen.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(MainSelectionScreen.this, ColorIds.statusBarColor));
        }
        catch (Exception e) {
        }

        // Back only finishes this screen. Unlike Login, it runs no logout.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(MainSelectionScreen.this, callback);
    }
}
