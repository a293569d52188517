/*
 * Settings screen for the Zoomy feature. It offers three switches, a seek bar for the maximum time
 * and an on/off button, all of which read and write static fields of AppConfig. Each change is
 * written to AppConfig.secondaryPreferences at once. onCreate loads settings and styles the bars,
 * then setupViews restores the controls from AppConfig before attaching listeners. While the
 * screen is visible, onResume stops the SidebarOverlay service if docking is online, and onStop
 * starts it again and may post a notification. The homePressed flag, set by the action bar's up
 * arrow, lets onStop skip that step.
 */
package com.tech.gm.pegasusdriver.filters;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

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
import app.resources.StringIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.overlay.SidebarOverlay;
import com.tech.gm.pegasusdriver.utility.Functions;

public class Zoomy extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set in setupActionBar; when the activity has no support action bar it stays null and all
     * styling is skipped.
     */
    ActionBar actionBar;

    SwitchCompat acceptRideSwitch;
    SwitchCompat autoDeclineSwitch;
    SwitchCompat autoNavSwitch;

    //allows us to access some functions
    final Functions functions = new Functions();

    /**
     * Its progress is the maximum time; the listener in setupViews saves it when the user lets go
     * of the bar.
     */
    SeekBar maxTimeSeekBar = null;
    /**
     * Holds this default only until setupViews copies AppConfig.maxZoomyTime into it.
     */
    int maxZoomyTime = 45;
    TextView maxTimeLabel;


    //the name says it all, if it's true we don't care about the onStopEvent
    //we know the user pressed the home button in the actionBar
    boolean homePressed = false;


    /**
     * Writes all three switch flags together, whichever one changed; apply() queues the write
     * instead of blocking the UI thread.
     */
    private void saveZoomySettings() {
        SharedPreferences.Editor seditor = AppConfig.secondaryPreferences.edit();
        seditor.putBoolean("zoomyAutoDecline", AppConfig.zoomyAutoDecline);
        seditor.putBoolean("acceptZoomyRide", AppConfig.acceptZoomyRide);
        seditor.putBoolean("zoomyAutoNav", AppConfig.zoomyAutoNav);
        seditor.apply();
    }

    /**
     * Separate from saveZoomySettings so the on/off button writes only its own key, ZOOMY_ENABLED.
     */
    private void saveZoomyEnabled() {
        SharedPreferences.Editor seditor = AppConfig.secondaryPreferences.edit();
        seditor.putBoolean("ZOOMY_ENABLED", AppConfig.zoomyEnabled);
        seditor.apply();
    }

    //this method takes care of setting the actionbar theme and colors
    private void setupActionBar() {
        //set up the actionbar toolbar
        this.actionBar = getSupportActionBar();

        if (this.actionBar != null) {
            this.actionBar.setTitle("Zoomy");
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.primary, null)));

            //this code is used to set the actionbar title color
            SpannableString s = new SpannableString(this.actionBar.getTitle());
            // Colors every character of the title, from index 0 to its length, with the action bar
            // text color.
            s.setSpan(
                    new ForegroundColorSpan(
                            getResources().getColor(ColorIds.actionBarText, null)),
                    0, s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );

            this.actionBar.setTitle(s);
            Drawable arrow = ResourcesCompat.getDrawable(
                    getResources(),
                    DrawableIds.backArrow,
                    null
            );

            if (arrow != null) {
                // SRC_ATOP tints the arrow's opaque pixels with the same text color, so arrow and
                // title match.
                arrow.setColorFilter(
                        getResources().getColor(ColorIds.actionBarText, null),
                        PorterDuff.Mode.SRC_ATOP
                );
                this.getSupportActionBar().setHomeAsUpIndicator(arrow);
            }
        }

    }

    /**
     * Must run after setContentView, because every findViewById here reads the inflated layout,
     * and a view that is not found would make the calls below throw.
     */
    private void setupViews() {

        this.maxZoomyTime = AppConfig.maxZoomyTime;
        this.maxTimeSeekBar = this.findViewById(ResourceIds.maxTimeSeekBar);
        this.maxTimeLabel = this.findViewById(ResourceIds.maxTimeLabel);

        // Set before the listener is attached, so restoring the saved value does not go through
        // it.
        this.maxTimeSeekBar.setProgress(this.maxZoomyTime);
        this.maxTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            float lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates only the label while the user drags; nothing is saved until
                // onStopTrackingTouch.
                Zoomy.this.maxTimeLabel.setText(Zoomy.this.getString(StringIds.maxTimeFormat, String.valueOf(Zoomy.this.maxTimeSeekBar.getProgress())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves on release with a floor of 1: releasing at 0 moves the bar back to 1 and
                // stores 1, while releasing at 30 stores 30.
                AppConfig.maxZoomyTime = Zoomy.this.maxTimeSeekBar.getProgress();
                if (AppConfig.maxZoomyTime < 1) {
                    Zoomy.this.maxTimeSeekBar.setProgress(1);
                    AppConfig.maxZoomyTime = 1;
                }

                SharedPreferences.Editor seditor = AppConfig.secondaryPreferences.edit();
                Zoomy.this.maxTimeLabel.setText(Zoomy.this.getString(StringIds.maxTimeFormat, String.valueOf(AppConfig.maxZoomyTime)));
                seditor.putInt("maxZoomyTime", AppConfig.maxZoomyTime);
                seditor.apply();
            }
        });

        this.acceptRideSwitch = this.findViewById(ResourceIds.acceptRideSwitch);
        this.autoDeclineSwitch = this.findViewById(ResourceIds.autoDeclineSwitch);
        this.autoNavSwitch = this.findViewById(ResourceIds.autoNavSwitch);

        //finally, we have to set the label text and initiate the views
        this.maxTimeLabel.setText(this.getString(StringIds.maxTimeFormat, String.valueOf(AppConfig.maxZoomyTime)));
        this.maxTimeSeekBar.setProgress(AppConfig.maxZoomyTime);

        // Only a true flag changes a switch; a false flag leaves the switch as the layout declares
        // it. These calls run before the listeners below are attached, so restoring state does not
        // call onCheckedChanged or rewrite preferences.
        if (AppConfig.acceptZoomyRide) this.acceptRideSwitch.setChecked(true);
        if (AppConfig.zoomyAutoDecline) this.autoDeclineSwitch.setChecked(true);
        if (AppConfig.zoomyAutoNav) this.autoNavSwitch.setChecked(true);

        this.acceptRideSwitch.setOnCheckedChangeListener(this);
        this.autoDeclineSwitch.setOnCheckedChangeListener(this);
        this.autoNavSwitch.setOnCheckedChangeListener(this);


        // Only the enabled state is styled here; when Zoomy is off, the button keeps its layout
        // text and color until toggled.
        Button button = this.findViewById(ResourceIds.zoomyToggleButton);

        //set the text and color of the button depending on the current zoomy state
        if (AppConfig.zoomyEnabled) {
            button.setText(StringIds.zoomyEnabledText);
            button.setBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
        }

        button.setOnClickListener(view -> {
            this.toggleZoomyEnabled(button,view);
        });
    }

    /**
     * Flips AppConfig.zoomyEnabled and restyles the button for the new state: inactive color when
     * off, primary when on. It then persists the flag.
     */
    private void toggleZoomyEnabled(Button button, View view) {
        if (AppConfig.zoomyEnabled) {
           button.setText(StringIds.zoomyDisabledText);
           button.setBackgroundColor(ContextCompat.getColor(this, ColorIds.inactive));
           AppConfig.zoomyEnabled = false;
        } else  {
            button.setText(StringIds.zoomyEnabledText);
            button.setBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
            AppConfig.zoomyEnabled = true;
        }

        saveZoomyEnabled();
    }

    /**
     * One listener is shared by the three switches. It picks the flag by the switch id, then saves
     * all three flags, so a tap on any switch rewrites every key.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //set up and save the current status callback for all toggles
        if (buttonView.getId() == ResourceIds.acceptRideSwitch)  AppConfig.acceptZoomyRide = isChecked;
        else if (buttonView.getId() == ResourceIds.autoDeclineSwitch)  AppConfig.zoomyAutoDecline = isChecked;
        else if (buttonView.getId() == ResourceIds.autoNavSwitch)  AppConfig.zoomyAutoNav = isChecked;

        this.saveZoomySettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityZoomy);

        // Runs before setupViews, which reads the AppConfig values the controls are restored from.
        this.functions.loadSettings(this);

        //color the status bar
        try {
            Window w = this.getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
        }catch (Exception e) {
        }

        this.setupActionBar();

        this.setupViews();


        //here we setup a typed method for handling back button presses
        this.getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        Zoomy.this.finish();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // homePressed is set before finish(), so the onStop that follows skips the service restart
        // and the notification.
        if (item.getItemId() == android.R.id.home) {
            this.homePressed = true;
            this.finish();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.homePressed = false;
        AppConfig.zoomyOpen = true;
        this.functions.loadSettings(this);

        if (AppConfig.dockingOnline && this.functions.isServiceRunning(this, SidebarOverlay.class)) {
            this.stopService(new Intent(this, SidebarOverlay.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!this.homePressed) {
            //at this point, we check to see if sidebars is enabled
            if (AppConfig.dockingOnline) this.startService(new Intent(this, SidebarOverlay.class));

            if (AppConfig.driverStatus.equals("ONLINE"))
                this.functions.showNotification(
                        "notify_status", "You are currently online", "Tap to return to Maxymo",
                        this
                );
        }

        // Reset so that a later stop, after the activity resumes, is not skipped.
        this.homePressed = false;
    }
}
