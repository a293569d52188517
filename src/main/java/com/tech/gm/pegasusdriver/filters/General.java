/*
 * Settings screen for general driver options: on create it inflates layout_general, colors the
 * status and action bars, looks up its views, hides controller rows for packages that are absent
 * and binds this activity as the shared click and checked-change handler. Its state is not held in
 * the class but in fields reached through the static import of AppConfig, which the switches, the
 * primary-app icons and the start delay input read and write, and which savePreferences and
 * saveServiceFlags write to two SharedPreferences objects. Each resume reloads settings, refreshes
 * the switches, clears the flags of services whose packages are missing and then shows or hides
 * service sections from those flags. Leaving through a sub-screen, back or home sets
 * navigatingAway so that onStop saves without starting the SidebarOverlay service; a stop with the
 * flag still false starts it when dockingOnline is set.
 */
package com.tech.gm.pegasusdriver.filters;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tech.gm.pegasusdriver.activity.Profiles;
import com.tech.gm.pegasusdriver.grubhub.GrubhubFilters;
import com.tech.gm.pegasusdriver.instacart.ICFilters;
import com.tech.gm.pegasusdriver.lyft.LyftFilters;
import com.tech.gm.pegasusdriver.overlay.SidebarOverlay;
import com.tech.gm.pegasusdriver.subActivities.Fragment_advanced_options;
import com.tech.gm.pegasusdriver.subActivities.Fragment_notifications;
import com.tech.gm.pegasusdriver.subActivities.Fragment_quicklaunch_options;
import com.tech.gm.pegasusdriver.subActivities.Fragment_sidebar_options;
import com.tech.gm.pegasusdriver.subActivities.Fragment_sound_voice;
import com.tech.gm.pegasusdriver.subActivities.OverlayOptions;
import com.tech.gm.pegasusdriver.uber.UberFilters;
import com.tech.gm.pegasusdriver.utility.Functions;

import com.tech.gm.pegasusdriver.R;

import static app.state.AppConfig.*;

/**
 * One instance is the listener for every switch and most rows, so onClick and onCheckedChanged
 * tell the sources apart only by view id; profilesRow and overlayOptionsView are bound through
 * method references instead and never reach onClick.
 */
public class General extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    //images for selecting primary apps
    ImageView zoomyIcon;
    ImageView uberIcon;
    ImageView maxymoIcon;
    ImageView lyftIcon;
    ImageView olaIcon;
    ImageView didiIcon;
    ImageView grubhubIcon;
    ImageView instacartIcon;
    ImageView defaultIcon;
    ImageView doordashIcon;

    //row and section visibility
    RelativeLayout uberSettingsRow;
    RelativeLayout lyftSettingsRow;
    RelativeLayout grubhubSettingsRow;
    RelativeLayout instacartSettingsRow;
    RelativeLayout zoomySettingsRow;
    RelativeLayout didiSettingsRow;
    RelativeLayout olaSettingsRow;
    /**
     * doordashControlsRow and justEatControlsRow are hidden in initViews, once per creation,
     * rather than on each resume like the settings and brand rows.
     */
    RelativeLayout doordashControlsRow;
    RelativeLayout justEatControlsRow;
    RelativeLayout uberBrandRow;
    RelativeLayout lyftBrandRow;
    RelativeLayout grubhubBrandRow;
    RelativeLayout doordashBrandRow;
    RelativeLayout instacartBrandRow;
    RelativeLayout zoomyBrandRow;
    RelativeLayout didiBrandRow;
    RelativeLayout olaBrandRow;
    /**
     * Sections are shown or hidden from the enabled flags in updateRowVisibility, while the
     * settings and brand rows above are hidden from package checks in hideDisabledRows.
     */
    LinearLayout uberSection;
    LinearLayout lyftSection;
    LinearLayout grubhubSection;
    LinearLayout instacartSection;
    LinearLayout zoomySection;
    LinearLayout didiSection;
    LinearLayout olaSection;

    //menu navigation buttons
    RelativeLayout soundVoiceRow;
    RelativeLayout sidebarOptionsRow;
    RelativeLayout quicklaunchRow;
    RelativeLayout advancedOptionsRow;
    RelativeLayout notificationsRow;
    RelativeLayout profilesRow;

    //switches
    private SwitchCompat autoAirportSwitch;
    private SwitchCompat filterOnlySwitch;
    private SwitchCompat trackIncomeSwitch;
    private SwitchCompat dasherPauseSwitch;
    private SwitchCompat dasherSwitch;
    private SwitchCompat justEatPauseSwitch;
    private SwitchCompat justEatSwitch;

    //delay input
    EditText startDelayInput;

    /**
     * Used for the isPackageInstalled checks and the loadSettings calls; one instance lives as
     * long as the activity.
     */
    final Functions functions = new Functions();
    ActionBar actionBar;
    /**
     * True while the screen is being left on purpose; onStop reads it to decide whether to start
     * SidebarOverlay and then resets it, and onResume clears it as well.
     */
    private boolean navigatingAway = false;

    /**
     * Hides rows for services whose driver apps are not installed,
     * disables the corresponding flags and saves them.
     */
    private void hideDisabledRows() {

        // Each check here only clears a flag and hides rows; none sets a flag back to true, so a
        // flag cleared here stays false until something else changes it.
        if (!functions.isPackageInstalled(uberDriverPackage, this)) {
            uberSettingsRow.setVisibility(View.GONE);
            uberBrandRow.setVisibility(View.GONE);
            uberEnabled = false;
        }

        // Only the brand row is hidden for doordashDriverPackage and no flag changes here; its
        // controller row and switch flags are handled in initViews.
        if (!functions.isPackageInstalled(doordashDriverPackage, this)) {
            doordashBrandRow.setVisibility(View.GONE);
        }

        // The rows stay if either lyftDriverPackage or lyftDriverBetaPackage is present; both must
        // be absent to clear lyftServiceEnabled.
        if (!functions.isPackageInstalled(lyftDriverPackage, this) && !functions.isPackageInstalled(lyftDriverBetaPackage, this)) {
            lyftSettingsRow.setVisibility(View.GONE);
            lyftBrandRow.setVisibility(View.GONE);
            lyftServiceEnabled = false;
        }

        if (!functions.isPackageInstalled(grubhubDriverPackage, this)) {
            grubhubSettingsRow.setVisibility(View.GONE);
            grubhubBrandRow.setVisibility(View.GONE);
            grubhubEnabled = false;
        }

        // Unlike the other checks this uses OR: the rows are hidden and icEnabled cleared when the
        // package is missing or when icAvailable is false, even with the package installed.
        if (!functions.isPackageInstalled(instacartShopperPackage, this) || !icAvailable) {
            instacartSettingsRow.setVisibility(View.GONE);
            instacartBrandRow.setVisibility(View.GONE);
            icEnabled = false;
        }

        // As with the lyft pair, either didiDriverPackage or didiDriverAuPackage keeps the rows.
        if (!functions.isPackageInstalled(didiDriverPackage, this) && !functions.isPackageInstalled(didiDriverAuPackage, this)) {
            didiSettingsRow.setVisibility(View.GONE);
            didiBrandRow.setVisibility(View.GONE);
            didiEnabled = false;
        }

        if (!functions.isPackageInstalled(olaDriverPackage, this)) {
            olaSettingsRow.setVisibility(View.GONE);
            olaBrandRow.setVisibility(View.GONE);
            olaEnabled = false;
        }

        if (!functions.isPackageInstalled(zoomyDriverPackage, this)) {
            zoomySettingsRow.setVisibility(View.GONE);
            zoomyBrandRow.setVisibility(View.GONE);
            zoomyEnabled = false;
        }

        // Both writes run on every call, so each resume persists the current in-memory flags even
        // when no check changed anything.
        savePreferences();
        saveServiceFlags();
    }

    /**
     * Saves the start delay input value to settings; invalid input counts as 0.
     */
    private void saveStartDelay() {
        String s = startDelayInput.getText().toString();

        try {
            // Examples: "12" stores 12 and "-5" gives max(-5, 0) = 0, while "", "abc" or
            // "99999999999" (beyond int range) make parseInt throw and fall to 0 in the catch.
            startDelay = java.lang.Math.max(Integer.parseInt(s), 0);
        } catch (Exception e) {
            startDelay = 0;
        }

        // Only onStop calls this method, so a typed value is kept when the screen stops;
        // populateSwitches writes startDelay back into the input on the next resume.
        SharedPreferences.Editor editor = secondaryPreferences.edit();
        editor.putInt("startDelay", startDelay);
        editor.apply();
    }

    /**
     * Navigates to the Overlay Options screen.
     */
    private void openOverlayOptions(View v) {
        // Set before startActivity so the onStop caused by this launch does not start the overlay
        // service.
        navigatingAway = true;
        Intent intent = new Intent(this, OverlayOptions.class);
        startActivity(intent);
    }

    /**
     * Navigates to the Profiles screen.
     */
    private void openProfiles(View v) {
        // Same rule as openOverlayOptions: the flag must be set before the launch triggers onStop.
        navigatingAway = true;
        Intent intent = new Intent(this, Profiles.class);
        startActivity(intent);
    }

    /**
     * Loads current settings and populates the switches and the delay input.
     */
    private void populateSwitches() {
        // Called on each resume, so values changed on other screens are read before setChecked
        // runs.
        functions.loadSettings(this);

        startDelayInput.setText(String.valueOf(startDelay));

        // bindListeners has already attached this activity in onCreate, so each setChecked that
        // flips a switch fires onCheckedChanged, which writes the same value back and saves; for
        // dasherPauseBtn the flag already equals isChecked, so no info sheet appears.
        filterOnlySwitch.setChecked(filterOnly);
        autoAirportSwitch.setChecked(autoAirport);
        trackIncomeSwitch.setChecked(trackIncome);

        dasherPauseSwitch.setChecked(dasherPauseEnabled);
        dasherSwitch.setChecked(dasherSwitchEnabled);

        justEatPauseSwitch.setChecked(justEatsPauseEnabled);
        justEatSwitch.setChecked(justEatsSwitchEnabled);
    }

    /**
     * Persists main preferences (tracking, timers, notifications, controllers,
     * filter mode and primary app) to SharedPreferences.
     */
    private void savePreferences() {
        // The first group goes to preferences and the rest to secondaryPreferences; values this
        // screen never edits, such as canTrackGps or autoTimer, are written back with their
        // current in-memory values.
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("canTrackGPS", canTrackGps);
        editor.putBoolean("goBackToMaxymo", goBackToMaxymo);
        editor.putBoolean("autoAirport", autoAirport);
        editor.putBoolean("AutoTimer", autoTimer);
        editor.putBoolean("showNotifications", showNotifications);
        editor.putBoolean("trackIncome", trackIncome);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the frequent calls from switches and clicks do not block the UI thread.
        editor.apply();

        SharedPreferences.Editor editor2 = secondaryPreferences.edit();

        editor2.putBoolean("justEatsPauseControllerEnabled", justEatsPauseEnabled);
        editor2.putBoolean("justEatsSwitchControllerEnabled", justEatsSwitchEnabled);

        editor2.putBoolean("dasherSwitchControllerEnabled", dasherSwitchEnabled);
        editor2.putBoolean("dasherPauseControllerEnabled", dasherPauseEnabled);
        editor2.putBoolean("FILTER_ONLY", filterOnly);
        // primaryApp holds one of the strings assigned in onClick, or the empty string for the
        // default choice.
        editor2.putString("primaryApp", primaryApp);

        editor2.apply();
    }

    /**
     * Saves per-service enabled flags to SharedPreferences.
     */
    private void saveServiceFlags() {
        // Kept apart from savePreferences and called only from hideDisabledRows, so toggling
        // switches on this screen does not rewrite these flags.
        SharedPreferences.Editor editor = secondaryPreferences.edit();

        editor.putBoolean("ZOOMY_ENABLED", zoomyEnabled);
        editor.putBoolean("DIDI_ENABLED", didiEnabled);
        editor.putBoolean("OLA_ENABLED", olaEnabled);
        editor.putBoolean("GRUBHUB_ENABLED", grubhubEnabled);
        editor.putBoolean("ICEnabled", icEnabled);
        editor.putBoolean("UBER_ENABLED", uberEnabled);
        editor.putBoolean("LYFT_SERVICE_ENABLED", lyftServiceEnabled);

        editor.apply();
    }

    /**
     * Registers click and checked-change listeners for the interactive UI elements.
     */
    private void bindListeners() {
        // Must run after every findViewById in initViews, because each field used here is null
        // before it is assigned.
        autoAirportSwitch.setOnCheckedChangeListener(this);
        filterOnlySwitch.setOnCheckedChangeListener(this);

        notificationsRow.setOnClickListener(this);

        didiSettingsRow.setOnClickListener(this);
        uberSettingsRow.setOnClickListener(this);
        zoomySettingsRow.setOnClickListener(this);
        lyftSettingsRow.setOnClickListener(this);
        instacartSettingsRow.setOnClickListener(this);
        olaSettingsRow.setOnClickListener(this);
        grubhubSettingsRow.setOnClickListener(this);

        trackIncomeSwitch.setOnCheckedChangeListener(this);
        dasherPauseSwitch.setOnCheckedChangeListener(this);
        dasherSwitch.setOnCheckedChangeListener(this);

        justEatPauseSwitch.setOnCheckedChangeListener(this);
        justEatSwitch.setOnCheckedChangeListener(this);

        instacartBrandRow.setOnClickListener(this);
        olaBrandRow.setOnClickListener(this);
        zoomyBrandRow.setOnClickListener(this);
        doordashBrandRow.setOnClickListener(this);
        uberBrandRow.setOnClickListener(this);
        // defaultIcon and maxymoIcon are clicked directly, whereas the other apps are picked
        // through their brand rows; onClick matches these ids.
        defaultIcon.setOnClickListener(this);
        didiBrandRow.setOnClickListener(this);
        lyftBrandRow.setOnClickListener(this);
        grubhubBrandRow.setOnClickListener(this);
        maxymoIcon.setOnClickListener(this);

        soundVoiceRow.setOnClickListener(this);
        sidebarOptionsRow.setOnClickListener(this);
        quicklaunchRow.setOnClickListener(this);
        advancedOptionsRow.setOnClickListener(this);

        // Looked up locally because no other method needs it; its handler is a method reference,
        // not onClick.
        RelativeLayout overlayOptionsView = findViewById(R.id.overlayOptionsView);
        overlayOptionsView.setOnClickListener(this::openOverlayOptions);
    }

    /**
     * Configures the action bar with a back arrow and a colored title.
     */
    private void setupActionBar() {
        actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the theme has no action bar, in which case the
        // title, color and arrow are left untouched.
        if (actionBar != null) {
            actionBar.setTitle("General");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar, null)));

            // The title is set first as plain text and then read back so the whole string, from 0
            // to its length, can be wrapped in a color span.
            SpannableString spannable = new SpannableString(actionBar.getTitle());
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTitle, null)),
                    0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(spannable);

            Drawable arrowDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.back_arrow, null);
            if (arrowDrawable != null) {
                // SRC_ATOP keeps the arrow's shape and replaces its color with colorTitle.
                arrowDrawable.setColorFilter(getResources().getColor(R.color.colorTitle, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(arrowDrawable);
            }
        }
    }

    /**
     * Loads settings, initializes all views, hides the controller rows of
     * apps that are not installed, marks the selected app and binds listeners.
     */
    private void initViews() {
        // Settings must be loaded before the package checks below, which overwrite the loaded
        // controller flags, and before updateSelectedApp reads primaryApp.
        functions.loadSettings(this);

        autoAirportSwitch = findViewById(R.id.autoAirportSwitch);
        filterOnlySwitch = findViewById(R.id.filterOnlySwitch);

        startDelayInput = findViewById(R.id.startDelayInput);

        dasherSwitch = findViewById(R.id.dasherSwitchBtn);
        dasherPauseSwitch = findViewById(R.id.dasherPauseBtn);

        justEatPauseSwitch = findViewById(R.id.justEatPauseBtn);
        justEatSwitch = findViewById(R.id.justEatSwitchBtn);

        trackIncomeSwitch = findViewById(R.id.trackIncomeSwitch);

        advancedOptionsRow = findViewById(R.id.advancedOptionsRow);
        soundVoiceRow = findViewById(R.id.soundVoiceRow);
        sidebarOptionsRow = findViewById(R.id.sidebarOptionsRow);
        quicklaunchRow = findViewById(R.id.quicklaunchRow);
        notificationsRow = findViewById(R.id.notificationsRow);

        didiSettingsRow = findViewById(R.id.didiSettingsRow);
        grubhubSettingsRow = findViewById(R.id.grubhubSettingsRow);
        instacartSettingsRow = findViewById(R.id.instacartSettingsRow);
        lyftSettingsRow = findViewById(R.id.lyftSettingsRow);

        doordashBrandRow = findViewById(R.id.doordashBrandRow);

        olaSettingsRow = findViewById(R.id.olaSettingsRow);
        uberSettingsRow = findViewById(R.id.uberSettingsRow);
        zoomySettingsRow = findViewById(R.id.zoomySettingsRow);

        defaultIcon = findViewById(R.id.defaultIcon);
        maxymoIcon = findViewById(R.id.maxymoIcon);
        lyftIcon = findViewById(R.id.lyftIcon);
        doordashIcon = findViewById(R.id.doordashIcon);
        uberIcon = findViewById(R.id.uberIcon);
        didiIcon = findViewById(R.id.didiIcon);
        instacartIcon = findViewById(R.id.instacartIcon);
        grubhubIcon = findViewById(R.id.grubhubIcon);
        olaIcon = findViewById(R.id.olaIcon);
        zoomyIcon = findViewById(R.id.zoomyIcon);

        profilesRow = findViewById(R.id.profilesRow);
        // Bound here through a method reference; onClick has no branch for this row.
        profilesRow.setOnClickListener(this::openProfiles);

        doordashControlsRow = findViewById(R.id.doordashControlsRow);
        // The doordash controller flags are cleared and saved here, once per creation, not on each
        // resume as the service flags are in hideDisabledRows.
        if (!functions.isPackageInstalled(doordashDriverPackage, this)) {
            dasherPauseEnabled = false;
            dasherSwitchEnabled = false;

            doordashControlsRow.setVisibility(View.GONE);
            savePreferences();
        }

        justEatControlsRow = findViewById(R.id.justEatControlsRow);
        // Either justEatCourierPackage or delcoCourierPackage keeps the row and its two flags.
        if (!functions.isPackageInstalled(justEatCourierPackage, this) && !functions.isPackageInstalled(delcoCourierPackage, this)) {
            justEatControlsRow.setVisibility(View.GONE);
            justEatsPauseEnabled = false;
            justEatsSwitchEnabled = false;
            savePreferences();
        }

        uberBrandRow = findViewById(R.id.uberBrandRow);
        lyftBrandRow = findViewById(R.id.lyftBrandRow);
        grubhubBrandRow = findViewById(R.id.grubhubBrandRow);
        didiBrandRow = findViewById(R.id.didiBrandRow);
        olaBrandRow = findViewById(R.id.olaBrandRow);
        zoomyBrandRow = findViewById(R.id.zoomyBrandRow);
        instacartBrandRow = findViewById(R.id.instacartBrandRow);

        didiSection = findViewById(R.id.didiSection);
        grubhubSection = findViewById(R.id.grubhubSection);
        instacartSection = findViewById(R.id.instacartSection);
        lyftSection = findViewById(R.id.lyftSection);
        olaSection = findViewById(R.id.olaSection);
        uberSection = findViewById(R.id.uberSection);
        zoomySection = findViewById(R.id.zoomySection);

        // Every icon field must be assigned first, since updateSelectedApp sets a tint or color
        // filter on each of them.
        updateSelectedApp();
        bindListeners();
    }

    /**
     * Gives the status bar the action bar color.
     */
    private void setTransparentStatusBar() {
        try {
            Window window = getWindow();
            // The translucent flag is cleared and system bar backgrounds enabled because
            // setStatusBarColor has no visible effect without them; any exception leaves the bar
            // as the theme set it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorActionBar));
        } catch (Exception ignored) {
        }
    }

    /**
     * Displays an information bottom sheet (shown when the dasher pause control is turned on).
     */
    private void showInfoSheet() {
        // A new dialog is built on each call; tapping infoTitle dismisses it.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.styleBottomSheet);

        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.layout_info_sheet, findViewById(R.id.sheetTitle));
        bottomSheet.findViewById(R.id.infoTitle).setOnClickListener(v -> bottomSheetDialog.dismiss());
        bottomSheetDialog.setContentView(bottomSheet);
        bottomSheetDialog.show();
    }

    /**
     * Shows/hides each service's section based on whether the service is enabled.
     */
    private void updateRowVisibility() {
        // Both branches are set so a section hidden earlier reappears once its flag is true again,
        // for example after a change made on another screen.
        if(!grubhubEnabled) {
            grubhubSection.setVisibility(View.GONE);
        }else {
            grubhubSection.setVisibility(View.VISIBLE);
        }

        if(!icEnabled) {
            instacartSection.setVisibility(View.GONE);
        }else {
            instacartSection.setVisibility(View.VISIBLE);

        }

        if(!lyftServiceEnabled) {
            lyftSection.setVisibility(View.GONE);
        } else {
            lyftSection.setVisibility(View.VISIBLE);
        }

        if(!uberEnabled) {
            uberSection.setVisibility(View.GONE);
        }else {
            uberSection.setVisibility(View.VISIBLE);
        }

        if(!didiEnabled) {
            didiSection.setVisibility(View.GONE);
        }else {
            didiSection.setVisibility(View.VISIBLE);
        }

        if(!olaEnabled) {
            olaSection.setVisibility(View.GONE);
        }else {
            olaSection.setVisibility(View.VISIBLE);
        }

        if(!zoomyEnabled) {
            zoomySection.setVisibility(View.GONE);
        }else {
            zoomySection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the selected-app indicator icons to reflect the current primary app.
     */
    public void updateSelectedApp() {
        // Matching is by exact string; the empty string marks the default choice and tints
        // defaultIcon's background, while the other icons get a MULTIPLY color filter. Example:
        // primaryApp "Lyft" gives lyftIcon colorActive and every other icon, plus defaultIcon's
        // background, colorInactive; a value matching no branch leaves all of them inactive.
        if(primaryApp.equals("")) {
            defaultIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorNone)));
        } else {
            defaultIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorInactive)));
        }

        if(primaryApp.equals("Maxymo")) {
            maxymoIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorActive), PorterDuff.Mode.MULTIPLY);
        } else {
            maxymoIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorInactive), PorterDuff.Mode.MULTIPLY);
        }

        if(primaryApp.equals("Doordash")) {
            doordashIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorActive), PorterDuff.Mode.MULTIPLY);
        } else {
            doordashIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorInactive), PorterDuff.Mode.MULTIPLY);
        }

        // The grubhub brand row stores the short string "Grub", so this check must keep that exact
        // value.
        if(primaryApp.equals("Grub")) {
            grubhubIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorActive), PorterDuff.Mode.MULTIPLY);
        } else {
            grubhubIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorInactive), PorterDuff.Mode.MULTIPLY);
        }

        if(primaryApp.equals("Instacart")) {
            instacartIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorActive), PorterDuff.Mode.MULTIPLY);
        } else {
            instacartIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorInactive), PorterDuff.Mode.MULTIPLY);
        }

        if(primaryApp.equals("Lyft")) {
            lyftIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorActive), PorterDuff.Mode.MULTIPLY);
        } else {
            lyftIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorInactive), PorterDuff.Mode.MULTIPLY);
        }

        if(primaryApp.equals("Uber")) {
            uberIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorActive), PorterDuff.Mode.MULTIPLY);
        } else {
            uberIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorInactive), PorterDuff.Mode.MULTIPLY);
        }

        if(primaryApp.equals("Didi")) {
            didiIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorActive), PorterDuff.Mode.MULTIPLY);
        } else {
            didiIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorInactive), PorterDuff.Mode.MULTIPLY);
        }

        if(primaryApp.equals("Ola")) {
            olaIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorActive), PorterDuff.Mode.MULTIPLY);
        } else {
            olaIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorInactive), PorterDuff.Mode.MULTIPLY);
        }

        if(primaryApp.equals("Zoomy")) {
            zoomyIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorActive), PorterDuff.Mode.MULTIPLY);
        } else {
            zoomyIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorInactive), PorterDuff.Mode.MULTIPLY);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; this screen reads no activity result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles toggle/checkbox changes for all switch controls.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Branches compare view ids; an id with no branch still reaches savePreferences below.
        if(buttonView.getId() == R.id.filterOnlySwitch) {
            filterOnly = isChecked;

        } else if(buttonView.getId() == R.id.autoAirportSwitch) {
            autoAirport = isChecked;

        } else if(buttonView.getId() == R.id.trackIncomeSwitch) {
            trackIncome = isChecked;

        } else if(buttonView.getId() == R.id.dasherPauseBtn) {
            // The sheet appears only on an off-to-on change as judged by the stored flag, which is
            // why the flag is updated after this check; checking a switch whose flag is already
            // true shows nothing.
            if(isChecked && !dasherPauseEnabled) {
                showInfoSheet();
            }
            dasherPauseEnabled = isChecked;

        }else if(buttonView.getId() == R.id.dasherSwitchBtn) {
            dasherSwitchEnabled = isChecked;

        }else if(buttonView.getId() == R.id.justEatPauseBtn) {
            justEatsPauseEnabled = isChecked;

        }else if(buttonView.getId() == R.id.justEatSwitchBtn) {
            justEatsSwitchEnabled = isChecked;

        }

        // Every toggle is persisted at once instead of waiting for the screen to stop.
        savePreferences();
    }

    /**
     * Handles click events for navigation rows, icon selections, and brand rows.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each sub-screen launch sets navigatingAway first so the onStop it causes skips the
        // overlay service.
        if (id == R.id.didiSettingsRow) {
            navigatingAway = true;
            startActivity(new Intent(this, Didi.class));

        } else if (id == R.id.grubhubSettingsRow) {
            navigatingAway = true;
            startActivity(new Intent(this, GrubhubFilters.class));

        } else if (id == R.id.instacartSettingsRow) {
            navigatingAway = true;
            startActivity(new Intent(this, ICFilters.class));

        } else if (id == R.id.lyftSettingsRow) {
            navigatingAway = true;
            startActivity(new Intent(this, LyftFilters.class));

        } else if (id == R.id.olaSettingsRow) {
            navigatingAway = true;
            startActivity(new Intent(this, Ola.class));

        } else if (id == R.id.uberSettingsRow) {
            navigatingAway = true;
            startActivity(new Intent(this, UberFilters.class));

        } else if (id == R.id.zoomySettingsRow) {
            navigatingAway = true;
            startActivity(new Intent(this, Zoomy.class));

        } else if (id == R.id.sidebarOptionsRow) {
            navigatingAway = true;
            startActivity(new Intent(this, Fragment_sidebar_options.class));

        } else if (id == R.id.advancedOptionsRow) {
            navigatingAway = true;
            startActivity(new Intent(this, Fragment_advanced_options.class));

        } else if (id == R.id.notificationsRow) {
            navigatingAway = true;
            startActivity(new Intent(this, Fragment_notifications.class));

        } else if (id == R.id.soundVoiceRow) {
            navigatingAway = true;
            startActivity(new Intent(this, Fragment_sound_voice.class));

        } else if (id == R.id.quicklaunchRow) {
            navigatingAway = true;
            startActivity(new Intent(this, Fragment_quicklaunch_options.class));

        } else if (id == R.id.defaultIcon) {
            // Picking an app sets primaryApp, repaints the icons and saves at once; the empty
            // string selects the default.
            primaryApp = "";
            updateSelectedApp();
            savePreferences();

        } else if (id == R.id.doordashBrandRow) {
            primaryApp = "Doordash";
            updateSelectedApp();
            savePreferences();

        } else if (id == R.id.maxymoIcon) {
            primaryApp = "Maxymo";
            updateSelectedApp();
            savePreferences();

        } else if (id == R.id.uberBrandRow) {
            primaryApp = "Uber";
            updateSelectedApp();
            savePreferences();

        } else if (id == R.id.lyftBrandRow) {
            primaryApp = "Lyft";
            updateSelectedApp();
            savePreferences();

        } else if (id == R.id.grubhubBrandRow) {
            primaryApp = "Grub";
            updateSelectedApp();
            savePreferences();

        } else if (id == R.id.instacartBrandRow) {
            primaryApp = "Instacart";
            updateSelectedApp();
            savePreferences();

        } else if (id == R.id.zoomyBrandRow) {
            primaryApp = "Zoomy";
            updateSelectedApp();
            savePreferences();

        } else if (id == R.id.didiBrandRow) {
            primaryApp = "Didi";
            updateSelectedApp();
            savePreferences();

        } else if (id == R.id.olaBrandRow) {
            primaryApp = "Ola";
            updateSelectedApp();
            savePreferences();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls search it.
        setContentView(R.layout.layout_general);

        setTransparentStatusBar();
        setupActionBar();
        initViews();

        // Back is always intercepted: it saves and finishes with navigatingAway set, so the onStop
        // that follows saves again but does not start the overlay service.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigatingAway = true;
                savePreferences();
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setupActionBar behaves like back: save, mark as leaving, finish.
        if(item.getItemId() == android.R.id.home) {
            savePreferences();
            navigatingAway = true;
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each return so a later stop that is not a navigation starts the overlay
        // again.
        navigatingAway = false;
        inGeneralSettings = true;
        populateSwitches();
        // Clears and stores the flag of each service whose app is missing, before the sections are
        // shown from the flags.
        hideDisabledRows();
        updateRowVisibility();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The delay is saved before the other preferences; both run on every stop, including the
        // one after back or home.
        saveStartDelay();
        savePreferences();

        // The sidebar overlay service is started only when the screen stops while navigatingAway
        // is still false, and only if dockingOnline is set. Sub-screen rows, back and home all
        // set the flag beforehand to skip this.
        if(!navigatingAway) {
            if(dockingOnline) {
                Intent sidebarIntent = new Intent(this, SidebarOverlay.class);
                startService(sidebarIntent);
            }
        }

        // Reset after the check so the next stop is judged afresh even if onResume does not run
        // first.
        navigatingAway = false;
    }
}
