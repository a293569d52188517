/*
 * Lets the user pick four overlay colours (accept and reject, each for day and night mode), store
 * them in AppConfig.preferences and preview the per-mile overlay while editing. The switch records
 * the preview state in overlayEnabled and AppConfig.overlayPreviewing, and launchOverlay then
 * starts the PerMileOverlay service with fixed sample figures. Saving a colour and returning to
 * the screen both call launchOverlay again while the preview is on. Pausing, pressing back or
 * pressing up stops the service if it is running. In test mode launchOverlay opens
 * TransparentActivity instead and turns the switch back off.
 */
package com.tech.gm.pegasusdriver.subActivities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import android.widget.CompoundButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.overlay.PerMileOverlay;
import com.tech.gm.pegasusdriver.overlay.TransparentActivity;
import com.tech.gm.pegasusdriver.utility.Functions;

public class OverlayOptions extends AppCompatActivity {

    /**
     * Colour swatch views, one per stored colour; saveColor retints them so the screen matches
     * what was just saved.
     */
    View acceptButton, rejectButton, acceptNightButton, rejectNightButton;
    SwitchCompat overlaySwitch;
    Functions utils = new Functions();
    final String colorPickerTag = "COLOR-PICKER";
    /**
     * Starts false on every creation, so no preview runs until the switch is checked; onResume and
     * saveColor read it to decide whether to relaunch.
     */
    boolean overlayEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.overlayOptionsLayout);
        makeStatusBarTransparent();
        setupActionBar();

        acceptButton = findViewById(ResourceIds.acceptColorIndicator);
        rejectButton = findViewById(ResourceIds.rejectColorIndicator);
        acceptNightButton = findViewById(ResourceIds.acceptNightColorIndicator);
        rejectNightButton = findViewById(ResourceIds.rejectNightColorIndicator);

        // The keys and defaults here must match the ones in the click handlers and saveColor; a
        // key that has never been written shows green for accept and red for reject.
        acceptButton.setBackgroundTintList(ColorStateList.valueOf(AppConfig.preferences.getInt("OVERLAY_ACCEPT_COLOR", Color.GREEN)));
        rejectButton.setBackgroundTintList(ColorStateList.valueOf(AppConfig.preferences.getInt("OVERLAY_REJECT_COLOR", Color.RED)));
        acceptNightButton.setBackgroundTintList(ColorStateList.valueOf(AppConfig.preferences.getInt("OVERLAY_ACCEPT_NIGHT_COLOR", Color.GREEN)));
        rejectNightButton.setBackgroundTintList(ColorStateList.valueOf(AppConfig.preferences.getInt("OVERLAY_REJECT_NIGHT_COLOR", Color.RED)));

        overlaySwitch = findViewById(ResourceIds.overlaySwitch);
        // The listener also fires when code calls setChecked, so launchOverlay's setChecked(false)
        // in test mode runs the off branch below.
        overlaySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onOverlayToggled(compoundButton, isChecked));
        findViewById(ResourceIds.acceptColorRow).setOnClickListener(this::onAcceptColorClick);
        findViewById(ResourceIds.rejectColorRow).setOnClickListener(this::onRejectColorClick);
        findViewById(ResourceIds.acceptNightColorRow).setOnClickListener(this::onAcceptNightColorClick);
        findViewById(ResourceIds.rejectNightColorRow).setOnClickListener(this::onRejectNightColorClick);

        // Back stops the preview service before finishing, so the overlay is not left running
        // after this screen closes.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                if (utils.isServiceRunning(OverlayOptions.this, PerMileOverlay.class)) {
                    Intent overlayIntent = new Intent(OverlayOptions.this, PerMileOverlay.class);
                    stopService(overlayIntent);
                }
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Checked: marks the preview as on in both places and starts it. Unchecked: clears both flags
     * and stops the service only if it is running.
     */
    private void onOverlayToggled(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            overlayEnabled = true;
            AppConfig.overlayPreviewing = true;
            launchOverlay();
        } else {
            overlayEnabled = false;
            AppConfig.overlayPreviewing = false;
            if (utils.isServiceRunning(this, PerMileOverlay.class)) {
                Intent overlayIntent = new Intent(OverlayOptions.this, PerMileOverlay.class);
                stopService(overlayIntent);
            }
        }
    }

    /**
     * Each row opens the picker with a task string that saveColor matches exactly, and with the
     * stored colour as the picker's starting colour.
     */
    private void onAcceptColorClick(View v) {
        showColorPicker("accept", AppConfig.preferences.getInt("OVERLAY_ACCEPT_COLOR", Color.GREEN));
    }

    private void onRejectColorClick(View view) {
        showColorPicker("reject", AppConfig.preferences.getInt("OVERLAY_REJECT_COLOR", Color.RED));
    }

    private void onAcceptNightColorClick(View v) {
        showColorPicker("accept_night_mode", AppConfig.preferences.getInt("OVERLAY_ACCEPT_NIGHT_COLOR", Color.GREEN));
    }

    private void onRejectNightColorClick(View v) {
        showColorPicker("reject_night_mode", AppConfig.preferences.getInt("OVERLAY_REJECT_NIGHT_COLOR", Color.RED));
    }

    /**
     * Live changes while the user drags in the picker are not applied; a colour is only stored
     * through the ok button in saveColor.
     */
    private static void onPreviewColorChanged(int color) {
    }

    /**
     * task must be one of the four strings passed by the click handlers. Any other value stores
     * nothing but still reaches the relaunch below. color is the picked colour.
     */
    private void saveColor(String task, DialogInterface dialog, int color, Integer[] allColors) {
        SharedPreferences.Editor editor;

        if (task.equals("accept")) {
            acceptButton.setBackgroundTintList(ColorStateList.valueOf(color));
            editor = AppConfig.preferences.edit();
            editor.putInt("OVERLAY_ACCEPT_COLOR", color);
            editor.apply();
        } else if (task.equals("reject")) {
            rejectButton.setBackgroundTintList(ColorStateList.valueOf(color));
            editor = AppConfig.preferences.edit();
            editor.putInt("OVERLAY_REJECT_COLOR", color);
            editor.apply();
        } else if (task.equals("accept_night_mode")) {
            acceptNightButton.setBackgroundTintList(ColorStateList.valueOf(color));
            editor = AppConfig.preferences.edit();
            editor.putInt("OVERLAY_ACCEPT_NIGHT_COLOR", color);
            editor.apply();
        } else if (task.equals("reject_night_mode")) {
            rejectNightButton.setBackgroundTintList(ColorStateList.valueOf(color));
            editor = AppConfig.preferences.edit();
            editor.putInt("OVERLAY_REJECT_NIGHT_COLOR", color);
            editor.apply();
        }

        // While the preview is on, the overlay intent is sent again after the new colour is
        // stored.
        if (overlayEnabled) {
            launchOverlay();
        }
    }

    /**
     * Cancelling stores nothing and leaves the swatch tints as they were.
     */
    private static void onColorPickerCancel(DialogInterface dialog, int which) {

    }

    @SuppressLint("CheckResult")
    private void showColorPicker(String task, int defaultColor) {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Select a color")
                .initialColor(defaultColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(8)
                .setOnColorChangedListener(OverlayOptions::onPreviewColorChanged)
                .setPositiveButton("ok", (dialog, color, allColors) -> saveColor(task, dialog, color, allColors))
                .setNegativeButton("cancel", (dialog, which) -> onColorPickerCancel(dialog, which))
                .build()
                .show();
    }

    /**
     * Gives the action bar its title, an up arrow and colorPrimary; the title and arrow are then
     * tinted with colorOnPrimary. If there is no action bar, nothing is done.
     */
    private void setupActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Overlay Options");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.colorPrimary, null)));

            // Set the text color of the ActionBar title
            SpannableString spannableString = new SpannableString(actionBar.getTitle());
            // The span runs from 0 to the full length, so every character of the title gets
            // colorOnPrimary.
            spannableString.setSpan(new ForegroundColorSpan(
                            getResources().getColor(ColorIds.colorOnPrimary, null)),
                    0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(spannableString);

            // Set the back button icon color
            Drawable backIcon = ResourcesCompat.getDrawable(getResources(), DrawableIds.backIcon, null);
            if (backIcon != null) {
                backIcon.setColorFilter(
                        getResources().getColor(ColorIds.colorOnPrimary, null),
                        PorterDuff.Mode.SRC_ATOP);
                // getSupportActionBar is called again here; it is the same bar already checked for
                // null above.
                this.getSupportActionBar().setHomeAsUpIndicator(backIcon);
            }
        }
    }

    /**
     * Clears the translucent flag and lets the window draw the status bar, then colours it
     * colorPrimary. Any exception is swallowed, which leaves the bar as the theme set it.
     */
    private void makeStatusBarTransparent() {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        } catch (Exception ignore) {
        }
    }

    /**
     * In test mode the switch is reset and a TransparentActivity with the "test" extra is opened
     * instead of the service. Example: the switch is checked, so onOverlayToggled(true) calls
     * this, setChecked(false) re-enters onOverlayToggled(false), and both flags end up false.
     */
    private void launchOverlay() {
        if (AppConfig.testMode) {
            overlayEnabled = false;
            overlaySwitch.setChecked(false);

            Intent overlayTransparent = new Intent(this, TransparentActivity.class);
            overlayTransparent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayTransparent.putExtra("test", true);
            startActivity(overlayTransparent);
        } else {
            // The extras are fixed sample figures, so the preview shows a made-up offer drawn with
            // the colours chosen here.
            Intent overlayIntent = new Intent(this, PerMileOverlay.class);
            overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayIntent.putExtra("app", "maxymo");
            overlayIntent.putExtra("type", "EATS");
            overlayIntent.putExtra("distance", "0.99");
            overlayIntent.putExtra("per_mile_amount", 9.99);
            overlayIntent.putExtra("per_min_amount", 0.99);
            // The current AppConfig.showKm setting is passed along with the sample values.
            overlayIntent.putExtra("kilometersUsed", AppConfig.showKm);

            startService(overlayIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back: it stops a running preview service, then finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            if (utils.isServiceRunning(this, PerMileOverlay.class)) {
                Intent overlayIntent = new Intent(OverlayOptions.this, PerMileOverlay.class);
                stopService(overlayIntent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping on pause and restarting in onResume when overlayEnabled is set means the
        // preview only runs while this screen is in front.
        if (utils.isServiceRunning(this, PerMileOverlay.class)) {
            Intent overlayIntent = new Intent(OverlayOptions.this, PerMileOverlay.class);
            stopService(overlayIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (overlayEnabled) {
            launchOverlay();
        }
    }
}
