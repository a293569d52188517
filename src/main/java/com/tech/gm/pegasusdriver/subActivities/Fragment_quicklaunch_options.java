/*
 * Lets the user pick one app for quick launch from fourteen switches that act as a radio group.
 * The choice is kept in AppConfig.quickLaunchApp and under the preference key quickLaunchApp.
 * onCreate binds the switches and sends all their changes to onCheckedChanged. onResume then
 * checks the switch named by the stored value; if that switch was unchecked, this fires
 * onCheckedChanged, which calls setQuickLaunchApp to save the name and uncheck the rest. The app
 * names used in onResume, onCheckedChanged and setQuickLaunchApp must match exactly, case
 * included.
 */
package com.tech.gm.pegasusdriver.subActivities;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.utility.Functions;

public class Fragment_quicklaunch_options extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Adding an app needs a field here, a lookup and listener in onCreate, a case in onResume, a
     * branch in onCheckedChanged and an uncheck line in setQuickLaunchApp.
     */
    private SwitchCompat googleSwitch, wazeSwitch, doorDashSwitch, mileIqSwitch, tripLogSwitch,
            youTubeSwitch, strideSwitch, vezmaSwitch, sherpaSwitch, pandoraSwitch, hurdlrSwitch,
            grubSwitch, quickbooksSwitch, spotifySwitch;

    /**
     * Set by setupActionBar; getSupportActionBar returns null when the theme has no action bar,
     * and then no styling is applied.
     */
    ActionBar actionBar;

    private final Functions functions = new Functions();

    /**
     * Titles the bar, shows the up arrow, and paints the bar in the primary colour and the title
     * and arrow in the on-primary colour. A tap on the arrow arrives in onOptionsItemSelected as
     * android.R.id.home.
     */
    private void setupActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar!= null) {
            actionBar.setTitle("QuickLaunch");
            actionBar.setDisplayHomeAsUpEnabled(true);

            //set ActionBar background color
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(ColorIds.colorPrimary, null)
            ));

            //change text color in ActionBar
            SpannableString s = new SpannableString(actionBar.getTitle());
            // The span runs from 0 to the title's length, so every character takes the on-primary
            // colour. The plain title must be set first so getTitle has text to wrap.
            s.setSpan(
                    new ForegroundColorSpan(
                            getResources().getColor(ColorIds.colorOnPrimary, null)
                    ),
                    0,
                    s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            actionBar.setTitle(s);

            //change color of the back arrow
            Drawable upArrow = ResourcesCompat.getDrawable(
                    getResources(),
                    DrawableIds.backArrow,
                    null
            );
            if (upArrow != null) {
                // SRC_ATOP keeps the arrow's shape from its alpha channel and replaces its colour
                // with on-primary.
                upArrow.setColorFilter(
                        getResources().getColor(ColorIds.colorOnPrimary, null),
                        PorterDuff.Mode.SRC_ATOP
                );
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or each lookup returns null.
        setContentView(LayoutIds.activityQuicklaunchOptions);

        //initialize functions class
        functions.init(this);

        // Clearing the translucent flag and adding the system-bar-backgrounds flag let
        // setStatusBarColor take effect. Any exception is swallowed, so the screen still opens
        // with the default status bar.
        try {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        } catch (Exception e) {
            // status bar styling is optional
        }

        setupActionBar();

        // Each id must name a SwitchCompat in activityQuicklaunchOptions. A missing one leaves its
        // field null, and the listener call below then throws.
        spotifySwitch = findViewById(ResourceIds.quickLaunchSpotify);
        quickbooksSwitch = findViewById(ResourceIds.quickLaunchQuickbooks);
        googleSwitch = findViewById(ResourceIds.quickLaunchGoogle);
        wazeSwitch = findViewById(ResourceIds.quickLaunchWaze);
        doorDashSwitch = findViewById(ResourceIds.quickLaunchDoorDash);
        mileIqSwitch = findViewById(ResourceIds.quickLaunchMileIq);
        tripLogSwitch = findViewById(ResourceIds.quickLaunchTripLog);
        youTubeSwitch = findViewById(ResourceIds.quickLaunchYouTube);
        strideSwitch = findViewById(ResourceIds.quickLaunchStride);
        vezmaSwitch = findViewById(ResourceIds.quickLaunchVezma);
        sherpaSwitch = findViewById(ResourceIds.quickLaunchSherpa);
        pandoraSwitch = findViewById(ResourceIds.quickLaunchPandora);
        hurdlrSwitch = findViewById(ResourceIds.quickLaunchHurdlr);
        grubSwitch = findViewById(ResourceIds.quickLaunchGrub);

        // Listeners are attached before onResume restores the selection, so the restore goes
        // through onCheckedChanged and setQuickLaunchApp just like a user tap.
        spotifySwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        quickbooksSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        googleSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        wazeSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        doorDashSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        mileIqSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        tripLogSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        youTubeSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        strideSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        vezmaSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        sherpaSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        pandoraSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        hurdlrSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);
        grubSwitch.setOnCheckedChangeListener(Fragment_quicklaunch_options.this);

        //Handle back navigation gesture or back button pressed
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in setupActionBar, and it closes the screen
        // just as back does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. setChecked calls the listener only when the state changes, so an
        // already checked switch triggers nothing. A name that matches no case leaves every switch
        // as it is. The value must be non-null, because a switch on a null String throws. Example:
        // stored "Waze" checks wazeSwitch, onCheckedChanged calls setQuickLaunchApp("Waze"), and
        // that rewrites the preference and unchecks the other switches.
        switch (AppConfig.quickLaunchApp) {
            case "Spotify": spotifySwitch.setChecked(true); break;
            case "Quickbooks": quickbooksSwitch.setChecked(true); break;
            case "DoorDash": doorDashSwitch.setChecked(true); break;
            case "Google": googleSwitch.setChecked(true); break;
            case "Waze": wazeSwitch.setChecked(true); break;
            case "MileIQ": mileIqSwitch.setChecked(true); break;
            case "TripLog": tripLogSwitch.setChecked(true); break;
            case "YouTube": youTubeSwitch.setChecked(true); break;
            case "Stride": strideSwitch.setChecked(true); break;
            case "Vezma": vezmaSwitch.setChecked(true); break;
            case "Sherpa": sherpaSwitch.setChecked(true); break;
            case "Pandora": pandoraSwitch.setChecked(true); break;
            case "Hurdlr": hurdlrSwitch.setChecked(true); break;
            case "Grub": grubSwitch.setChecked(true); break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonCompound, boolean checked) {
        // Maps the switch id to its app name, and only a check selects an app. Every uncheck skips
        // its if (checked), including the unchecks setQuickLaunchApp makes on other switches. So
        // unchecking the selected switch by hand leaves AppConfig.quickLaunchApp and the
        // preference unchanged.
        int id = buttonCompound.getId();

        if (id == ResourceIds.quickLaunchGoogle) {
            if (checked) setQuickLaunchApp("Google");
        }
        else if (id == ResourceIds.quickLaunchDoorDash) {
            if (checked) setQuickLaunchApp("DoorDash");
        }
        else if (id == ResourceIds.quickLaunchMileIq) {
            if (checked) setQuickLaunchApp("MileIQ");
        }
        else if (id == ResourceIds.quickLaunchStride) {
            if (checked) setQuickLaunchApp("Stride");
        }
        else if (id == ResourceIds.quickLaunchSpotify) {
            if (checked) setQuickLaunchApp("Spotify");
        }
        else if (id == ResourceIds.quickLaunchTripLog) {
            if (checked) setQuickLaunchApp("TripLog");
        }
        else if (id == ResourceIds.quickLaunchYouTube) {
            if (checked) setQuickLaunchApp("YouTube");
        }
        else if (id == ResourceIds.quickLaunchWaze) {
            if (checked) setQuickLaunchApp("Waze");
        }
        else if (id == ResourceIds.quickLaunchVezma) {
            if (checked) setQuickLaunchApp("Vezma");
        }
        else if (id == ResourceIds.quickLaunchSherpa) {
            if (checked) setQuickLaunchApp("Sherpa");
        }
        else if (id == ResourceIds.quickLaunchGrub) {
            if (checked) setQuickLaunchApp("Grub");
        }
        else if (id == ResourceIds.quickLaunchHurdlr) {
            if (checked) setQuickLaunchApp("Hurdlr");
        }
        else if (id == ResourceIds.quickLaunchPandora) {
            if (checked) setQuickLaunchApp("Pandora");
        }
        else if (id == ResourceIds.quickLaunchQuickbooks) {
            if (checked) setQuickLaunchApp("Quickbooks");
        }
    }

    /**
     * Stores the name in memory, then in preferences with apply, which writes asynchronously, then
     * unchecks every switch whose name differs. Those unchecks reach onCheckedChanged with checked
     * false, which does nothing, so there is no recursion. Example: "MileIQ" leaves mileIqSwitch
     * alone and sets the other thirteen false. app must be non-null because every line below calls
     * app.equals.
     */
    public void setQuickLaunchApp(String app) {
        //update value
        AppConfig.quickLaunchApp = app;

        //update preferences
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("quickLaunchApp", AppConfig.quickLaunchApp);
        editor.apply();

        //uncheck unselected app switches
        if (!app.equals("Quickbooks")) quickbooksSwitch.setChecked(false);
        if (!app.equals("Spotify")) spotifySwitch.setChecked(false);
        if (!app.equals("Pandora")) pandoraSwitch.setChecked(false);
        if (!app.equals("Grub")) grubSwitch.setChecked(false);
        if (!app.equals("Hurdlr")) hurdlrSwitch.setChecked(false);
        if (!app.equals("DoorDash")) doorDashSwitch.setChecked(false);
        if (!app.equals("Google")) googleSwitch.setChecked(false);
        if (!app.equals("MileIQ")) mileIqSwitch.setChecked(false);
        if (!app.equals("Stride")) strideSwitch.setChecked(false);
        if (!app.equals("TripLog")) tripLogSwitch.setChecked(false);
        if (!app.equals("YouTube")) youTubeSwitch.setChecked(false);
        if (!app.equals("Waze")) wazeSwitch.setChecked(false);
        if (!app.equals("Vezma")) vezmaSwitch.setChecked(false);
        if (!app.equals("Sherpa")) sherpaSwitch.setChecked(false);
    }
}
