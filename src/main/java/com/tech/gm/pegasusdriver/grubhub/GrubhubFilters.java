/*
 * Settings screen for Grubhub filters, held in static AppConfig fields and written to
 * AppConfig.secondaryPreferences on each change. onCreate calls Functions.loadSettings, styles the
 * status bar and action bar, runs initViews to show current values, and only then runs
 * bindSwitchListeners. Tapping a value row opens a bottom-sheet editor (showValueEditor). Its save
 * button hands the row's preference key, value type and display view to saveEditedValue. Switch
 * changes go through onCheckedChanged, which sets one AppConfig flag and then saves all eight
 * flags together.
 */
package com.tech.gm.pegasusdriver.grubhub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.tech.gm.pegasusdriver.filters.StoreList;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.Locale;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.SheetStyles;
import app.resources.StringIds;
import app.state.AppConfig;

public class GrubhubFilters extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Eight switches. onCheckedChanged maps each one by id to one AppConfig boolean, and
     * saveSwitchFlags writes each to one preference key.
     */
    SwitchCompat autoAcceptSwitch;
    SwitchCompat autoDeclineSwitch;
    SwitchCompat oneClickDeclineSwitch;
    SwitchCompat declineMultiStopSwitch;
    SwitchCompat declineOrderPaySwitch;
    SwitchCompat acceptOrderPaySwitch;
    SwitchCompat acceptShopPaySwitch;
    SwitchCompat declineShopPaySwitch;

    /**
     * Value labels filled by initViews and rewritten by saveEditedValue after an edit.
     */
    TextView autoAcceptPerOrderValue;
    TextView autoDeclinePerOrderValue;
    TextView autoDeclineDelayValue;
    TextView overrideAmountValue;
    TextView autoAcceptMaxDistanceValue;
    TextView autoDeclineMaxDistanceValue;
    TextView autoAcceptPerMileValue;
    TextView autoDeclinePerMileValue;
    /**
     * Clickable rows. onClick maps each row id to a preference key, a value type and one of the
     * labels above.
     */
    RelativeLayout acceptPerOrderRow;
    RelativeLayout declinePerOrderRow;
    RelativeLayout declineDelayRow;
    RelativeLayout overrideAmountRow;
    RelativeLayout acceptMaxDistanceRow;
    RelativeLayout declineMaxDistanceRow;
    RelativeLayout acceptPerMileRow;
    RelativeLayout declinePerMileRow;

    final String tag = "SAMPLEAPP_GRUBHUB_FILTERS";

    /**
     * Builds a bottom sheet whose field starts with the saved value. "time" and "time_seconds"
     * read an int (default 0) and show it whole. Other types read a string (default "0.00") and
     * show it with two decimals, e.g. a saved "4.5" shows "4.50". If the int read throws, the
     * field is left empty. The cursor is placed at the end of the text.
     */
    private void showValueEditor(String prefKey, String valueType, TextView target) {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this, SheetStyles.dialogTheme);
        View sheetView = LayoutInflater.from(this).inflate(LayoutIds.valueEditorLayout, findViewById(ResourceIds.amountSheetRoot));
        EditText amountField = sheetView.findViewById(ResourceIds.amountInput);
        // The two flags are distinct bits, so adding them equals OR-ing them: a numeric keyboard
        // that also accepts a decimal point.
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountField.requestFocus();

        TextView hintView = sheetView.findViewById(ResourceIds.amountHint);
        if (valueType.equals("time") || valueType.equals("time_seconds")) {
            hintView.setText("Enter a whole number, example: 5");
            try {
                int saved = AppConfig.secondaryPreferences.getInt(prefKey, 0);
                amountField.setText(String.valueOf(saved));
            } catch (Exception ignored) {
            }
        } else {
            hintView.setText("Enter a digit with decimal: example 4.5");
            double saved = Double.parseDouble(AppConfig.secondaryPreferences.getString(prefKey, "0.00"));
            amountField.setText(String.format(Locale.US, "%.2f", saved));
        }

        amountField.setSelection(amountField.getText().length());
        // The lambda captures the dialog, field, type, key and target label, so saveEditedValue
        // knows where to store and what to redraw.
        sheetView.findViewById(ResourceIds.amountSaveButton).setOnClickListener(vw -> saveEditedValue(dialog, amountField, valueType, prefKey, target, vw));

        // Adjust-resize, so the sheet shrinks to stay above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(sheetView);
        dialog.show();
    }

    /**
     * Dismisses first, so the sheet closes on every outcome, including empty input, which returns
     * without saving.
     */
    private void saveEditedValue(com.google.android.material.bottomsheet.BottomSheetDialog dialog, EditText amountField, String valueType, String prefKey, TextView target, View v) {
        dialog.dismiss();
        String raw = amountField.getText().toString();
        if (raw.isEmpty()) {
            return;
        }

        // Time types parse as int and clamp negatives to 0, e.g. "-3" is stored as 0. They are
        // written with putInt and shown in minutes or seconds format by type. Text such as "2.5"
        // makes parseInt throw and shows the toast.
        if (valueType.equals("time") || valueType.equals("time_seconds")) {
            try {
                int val = Integer.parseInt(raw);
                if (val < 0) val = 0;
                SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
                editor.putInt(prefKey, val);
                editor.apply();
                if (valueType.equals("time")) {
                    target.setText(getString(StringIds.minutesFormat, String.valueOf(val)));
                } else {
                    target.setText(getString(StringIds.secondsFormat, String.valueOf(val)));
                }
            } catch (Exception e) {
                Toast.makeText(this, "Invalid amount, please try again.", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The value is stored via String.valueOf, so an input of "4.5" is saved as "4.5" and
        // displayed as "4.50". Only "amount" shows the none text for 0; a zero distance shows
        // "0.00". Text that is no number, such as a lone dot, gets the toast and saves nothing.
        double val;
        try {
            val = Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid amount, please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (valueType.equals("amount")) {
            if (val == 0) {
                target.setText(getString(StringIds.noneText));
            } else {
                target.setText(getString(StringIds.amountFormat, String.format(Locale.US, "%.2f", val)));
            }
        } else if (valueType.equals("distance")) {
            if (usesMiles()) {
                target.setText(getString(StringIds.distanceMilesFormat, String.format(Locale.US, "%.2f", val)));
            } else {
                target.setText(getString(StringIds.distanceKmFormat, String.format(Locale.US, "%.2f", val)));
            }
        } else {
            target.setText(String.valueOf(val));
        }

        // Written after the label is updated, e.g. input "12" is stored as "12.0". showValueEditor
        // parses this string the next time the sheet opens.
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putString(prefKey, String.valueOf(val));
        editor.apply();
    }

    /**
     * Sets the shared AppConfig.subScreenOpened flag before launching the connection screen. This
     * activity is not finished, so it stays beneath.
     */
    private void openConnectionScreen(View v) {
        AppConfig.subScreenOpened = true;
        startActivity(new Intent(GrubhubFilters.this, GrubhubConnectionScreen.class));
    }

    /**
     * Same flag as the connection row, plus a "filter_page" extra of "grub" passed to StoreList.
     */
    private void openStoreList(View v) {
        AppConfig.subScreenOpened = true;
        Intent intent = new Intent(GrubhubFilters.this, StoreList.class);
        intent.putExtra("filter_page", "grub");
        startActivity(intent);
    }

    /**
     * Flips AppConfig.grubhubEnabled and restyles the button to match. Off shows the none text on
     * the inactive color; on shows the on text on the accent color. The new value is then saved
     * under "GRUBHUB_ENABLED".
     */
    private void toggleGrubhubEnabled(Button btn, View v) {
        if (AppConfig.grubhubEnabled) {
            btn.setText(StringIds.noneText);
            btn.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorInactive));
            AppConfig.grubhubEnabled = false;
        } else {
            btn.setText(StringIds.onText);
            btn.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorAccent));
            AppConfig.grubhubEnabled = true;
        }
        saveGrubhubEnabled();
    }

    /**
     * Same pattern as toggleGrubhubEnabled, for AppConfig.bringToScreen, saved under
     * "ghBringToScreen".
     */
    private void toggleBringToScreen(Button btn, View v) {
        if (AppConfig.bringToScreen) {
            btn.setText(StringIds.noneText);
            btn.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorInactive));
            AppConfig.bringToScreen = false;
        } else {
            btn.setText(StringIds.onText);
            btn.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorAccent));
            AppConfig.bringToScreen = true;
        }
        saveBringToScreen();
    }

    /**
     * Uses only the checked value. It sets AppConfig.overlayEnabled and saves it under
     * "GHShowOverlay".
     */
    private static void saveOverlayFlag(CompoundButton checkbox, boolean checked) {
        AppConfig.overlayEnabled = checked;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("GHShowOverlay", AppConfig.overlayEnabled);
        editor.apply();
    }

    private void saveBringToScreen() {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("ghBringToScreen", AppConfig.bringToScreen);
        editor.apply();
    }

    /**
     * Writes all eight flags in one apply, so a change to any one switch rewrites every key from
     * AppConfig's current values. Key case is part of the key and differs between entries, e.g.
     * "ghAutoAcceptEnabled" vs "GHOneClickDecline".
     */
    private void saveSwitchFlags() {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("ghDeclineMultiStop", AppConfig.declineMultiStop);
        editor.putBoolean("ghAutoAcceptEnabled", AppConfig.autoAcceptEnabled);
        editor.putBoolean("ghAutoDeclineEnabled", AppConfig.autoDeclineEnabled);
        editor.putBoolean("GHOneClickDecline", AppConfig.oneClickDecline);
        editor.putBoolean("GHDeclineOrderPay", AppConfig.declineOrderPay);
        editor.putBoolean("GHAcceptOrderPay", AppConfig.acceptOrderPay);
        editor.putBoolean("GHAcceptShopPay", AppConfig.acceptShopPay);
        editor.putBoolean("GHDeclineShopPay", AppConfig.declineShopPay);
        editor.apply();
    }

    private void saveGrubhubEnabled() {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("GRUBHUB_ENABLED", AppConfig.grubhubEnabled);
        editor.apply();
    }

    /**
     * Registers this activity as click listener for the eight value rows and as checked-change
     * listener for the eight switches. It must run after initViews, which assigns these fields;
     * before that they are null.
     */
    private void bindSwitchListeners() {
        acceptPerOrderRow.setOnClickListener(this);
        declinePerOrderRow.setOnClickListener(this);
        declineDelayRow.setOnClickListener(this);
        overrideAmountRow.setOnClickListener(this);
        acceptMaxDistanceRow.setOnClickListener(this);
        declineMaxDistanceRow.setOnClickListener(this);
        acceptPerMileRow.setOnClickListener(this);
        declinePerMileRow.setOnClickListener(this);
        autoAcceptSwitch.setOnCheckedChangeListener(this);
        declineMultiStopSwitch.setOnCheckedChangeListener(this);
        declineOrderPaySwitch.setOnCheckedChangeListener(this);
        acceptOrderPaySwitch.setOnCheckedChangeListener(this);
        autoDeclineSwitch.setOnCheckedChangeListener(this);
        oneClickDeclineSwitch.setOnCheckedChangeListener(this);
        acceptShopPaySwitch.setOnCheckedChangeListener(this);
        declineShopPaySwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Runs only when an action bar exists. It sets the title, up arrow and accent background,
     * recolors the title text with a span, and tints the navigation icon with SRC_ATOP so it draws
     * in the on-accent color.
     */
    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("GrubHub");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.colorAccent, null)));
            SpannableString title = new SpannableString(actionBar.getTitle());
            // The span colors the whole title.
            title.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.colorOnAccent, null)), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(title);
            Drawable nav = ResourcesCompat.getDrawable(getResources(), DrawableIds.navIcon, null);
            if (nav != null) {
                nav.setColorFilter(getResources().getColor(ColorIds.colorOnAccent, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(nav);
            }
        }
    }

    private void bindConnectionRow() {
        findViewById(ResourceIds.grubhubConnectionRow).setOnClickListener(v -> openConnectionScreen(v));
    }

    private void bindStoreListRow() {
        findViewById(ResourceIds.storeListRow).setOnClickListener(v -> openStoreList(v));
    }

    /**
     * Each toggle button gets the on text and accent color only when its flag is true; otherwise
     * it keeps the layout's styling. Each value row shows the none text when its stored value is
     * 0, else a formatted value, e.g. grubhubMinOffer "7.5" shows amountFormat with "7.50". The
     * string fields are read with Double.parseDouble, so they must hold numeric text.
     */
    private void initViews() {
        bindStoreListRow();
        Button enabledToggle = findViewById(ResourceIds.grubhubEnabledButton);
        Button bringToScreenToggle = findViewById(ResourceIds.bringToScreenButton);

        if (AppConfig.grubhubEnabled) {
            enabledToggle.setText(StringIds.onText);
            enabledToggle.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorAccent));
        }

        if (AppConfig.bringToScreen) {
            bringToScreenToggle.setText(StringIds.onText);
            bringToScreenToggle.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorAccent));
        }

        enabledToggle.setOnClickListener(v -> toggleGrubhubEnabled(enabledToggle, v));
        bringToScreenToggle.setOnClickListener(v -> toggleBringToScreen(bringToScreenToggle, v));

        autoAcceptSwitch = this.findViewById(ResourceIds.autoAcceptSwitch);
        autoDeclineSwitch = this.findViewById(ResourceIds.autoDeclineSwitch);
        oneClickDeclineSwitch = this.findViewById(ResourceIds.oneClickDeclineSwitch);
        autoAcceptPerOrderValue = this.findViewById(ResourceIds.autoAcceptPerOrderText);
        autoDeclinePerOrderValue = this.findViewById(ResourceIds.autoDeclinePerOrderText);
        autoDeclineDelayValue = this.findViewById(ResourceIds.autoDeclineDelayText);
        overrideAmountValue = this.findViewById(ResourceIds.overrideAmountText);
        autoAcceptMaxDistanceValue = this.findViewById(ResourceIds.autoAcceptMaxDistanceText);
        autoDeclineMaxDistanceValue = this.findViewById(ResourceIds.autoDeclineMaxDistanceText);
        autoAcceptPerMileValue = this.findViewById(ResourceIds.autoAcceptPerMileText);
        autoDeclinePerMileValue = this.findViewById(ResourceIds.autoDeclinePerMileText);
        declineMultiStopSwitch = this.findViewById(ResourceIds.declineMultiStopSwitch);
        declineOrderPaySwitch = this.findViewById(ResourceIds.declineOrderPaySwitch);
        acceptOrderPaySwitch = this.findViewById(ResourceIds.acceptOrderPaySwitch);
        acceptShopPaySwitch = this.findViewById(ResourceIds.acceptShopPaySwitch);
        declineShopPaySwitch = this.findViewById(ResourceIds.declineShopPaySwitch);
        acceptPerOrderRow = this.findViewById(ResourceIds.autoAcceptPerOrderRow);
        declinePerOrderRow = this.findViewById(ResourceIds.autoDeclinePerOrderRow);
        declineDelayRow = this.findViewById(ResourceIds.autoDeclineDelayRow);
        overrideAmountRow = this.findViewById(ResourceIds.overrideAmountRow);
        acceptMaxDistanceRow = this.findViewById(ResourceIds.autoAcceptMaxDistanceRow);
        declineMaxDistanceRow = this.findViewById(ResourceIds.autoDeclineMaxDistanceRow);
        acceptPerMileRow = this.findViewById(ResourceIds.autoAcceptPerMileRow);
        declinePerMileRow = this.findViewById(ResourceIds.autoDeclinePerMileRow);

        // set up displayed values for each row
        if (Double.parseDouble(AppConfig.grubhubMinOffer) == 0) {
            autoAcceptPerOrderValue.setText(getString(StringIds.noneText));
        } else {
            autoAcceptPerOrderValue.setText(getString(StringIds.amountFormat, String.format(Locale.US, "%.2f", Double.parseDouble(AppConfig.grubhubMinOffer))));
        }

        if (Double.parseDouble(AppConfig.autoDeclinePerOrderAmount) == 0) {
            autoDeclinePerOrderValue.setText(getString(StringIds.noneText));
        } else {
            autoDeclinePerOrderValue.setText(getString(StringIds.amountFormat, String.format(Locale.US, "%.2f", Double.parseDouble(AppConfig.autoDeclinePerOrderAmount))));
        }

        if (Double.parseDouble(AppConfig.grubhubMinPerMile) == 0) {
            autoAcceptPerMileValue.setText(getString(StringIds.noneText));
        } else {
            autoAcceptPerMileValue.setText(getString(StringIds.amountFormat, String.format(Locale.US, "%.2f", Double.parseDouble(AppConfig.grubhubMinPerMile))));
        }

        if (Double.parseDouble(AppConfig.autoDeclinePerMileAmount) == 0) {
            autoDeclinePerMileValue.setText(getString(StringIds.noneText));
        } else {
            autoDeclinePerMileValue.setText(getString(StringIds.amountFormat, String.format(Locale.US, "%.2f", Double.parseDouble(AppConfig.autoDeclinePerMileAmount))));
        }

        // The delay is already an int, so it is compared directly. For example, 30 shows
        // secondsFormat with "30".
        int delaySeconds = AppConfig.autoDeclineDelaySeconds;
        if (delaySeconds == 0) {
            autoDeclineDelayValue.setText(getString(StringIds.noneText));
        } else {
            autoDeclineDelayValue.setText(getString(StringIds.secondsFormat, String.valueOf(delaySeconds)));
        }

        // overrideAmount is compared and formatted directly, without parsing a string.
        if (AppConfig.overrideAmount == 0) {
            overrideAmountValue.setText(getString(StringIds.noneText));
        } else {
            overrideAmountValue.setText(getString(StringIds.amountFormat, String.format(Locale.US, "%.2f", AppConfig.overrideAmount)));
        }

        // A nonzero distance shows the stored string as it is, e.g. "5.0", without the mile or km
        // format that saveEditedValue applies after an edit.
        if (Double.parseDouble(AppConfig.autoAcceptMaxDistance) == 0) {
            autoAcceptMaxDistanceValue.setText(getString(StringIds.noneText));
        } else {
            autoAcceptMaxDistanceValue.setText(AppConfig.autoAcceptMaxDistance);
        }

        if (Double.parseDouble(AppConfig.autoDeclineMaxDistance) == 0) {
            autoDeclineMaxDistanceValue.setText(getString(StringIds.noneText));
        } else {
            autoDeclineMaxDistanceValue.setText(AppConfig.autoDeclineMaxDistance);
        }

        // Switches are checked here before bindSwitchListeners attaches this activity as listener.
        // Restoring state therefore does not call saveSwitchFlags.
        if (AppConfig.autoAcceptEnabled) autoAcceptSwitch.setChecked(true);
        if (AppConfig.autoDeclineEnabled) autoDeclineSwitch.setChecked(true);
        if (AppConfig.oneClickDecline) oneClickDeclineSwitch.setChecked(true);
        if (AppConfig.declineMultiStop) declineMultiStopSwitch.setChecked(true);
        if (AppConfig.declineOrderPay) declineOrderPaySwitch.setChecked(true);
        if (AppConfig.acceptOrderPay) acceptOrderPaySwitch.setChecked(true);
        if (AppConfig.acceptShopPay) acceptShopPaySwitch.setChecked(true);
        if (AppConfig.declineShopPay) declineShopPaySwitch.setChecked(true);

        // This switch gets its own lambda before its state is restored, unlike the eight above. If
        // it starts unchecked and overlayEnabled is true, setChecked(true) fires saveOverlayFlag
        // once, re-saving true.
        SwitchCompat overlaySwitch = this.findViewById(ResourceIds.showOverlaySwitch);
        overlaySwitch.setOnCheckedChangeListener((compound, checked) -> saveOverlayFlag(compound, checked));
        if (AppConfig.overlayEnabled) overlaySwitch.setChecked(true);

        bindConnectionRow();
    }

    /**
     * Colors the status bar with the accent color. Any exception is swallowed, leaving the status
     * bar as it was.
     */
    private void setTransparentStatusBar() {
        try {
            Window window = this.getWindow();
            // The translucent-status flag is cleared, and the draws-system-bar-backgrounds flag,
            // which setStatusBarColor needs to take effect, is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorAccent));
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns miles unless showKm is set, whatever the country code.
     */
    private boolean usesMiles() {
        if (AppConfig.country.equals("US")) {
            return !AppConfig.showKm;
        }
        return !AppConfig.showKm;
    }

    @Override
    public void onCheckedChanged(CompoundButton compound, boolean checked) {
        int id = compound.getId();
        if (id == ResourceIds.autoAcceptSwitch) {
            AppConfig.autoAcceptEnabled = checked;
        } else if (id == ResourceIds.autoDeclineSwitch) {
            AppConfig.autoDeclineEnabled = checked;
        } else if (id == ResourceIds.oneClickDeclineSwitch) {
            AppConfig.oneClickDecline = checked;
        } else if (id == ResourceIds.declineMultiStopSwitch) {
            AppConfig.declineMultiStop = checked;
        } else if (id == ResourceIds.declineOrderPaySwitch) {
            AppConfig.declineOrderPay = checked;
        } else if (id == ResourceIds.acceptOrderPaySwitch) {
            AppConfig.acceptOrderPay = checked;
        } else if (id == ResourceIds.acceptShopPaySwitch) {
            AppConfig.acceptShopPay = checked;
        } else if (id == ResourceIds.declineShopPaySwitch) {
            AppConfig.declineShopPay = checked;
        }
        saveSwitchFlags();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.autoAcceptPerOrderRow) {
            showValueEditor("ghAutoAcceptPerOrderAmount", "amount", autoAcceptPerOrderValue);
        } else if (id == ResourceIds.autoAcceptPerMileRow) {
            showValueEditor("ghAutoAcceptPerMile", "amount", autoAcceptPerMileValue);
        } else if (id == ResourceIds.autoAcceptMaxDistanceRow) {
            showValueEditor("ghAutoAcceptMaxDistance", "distance", autoAcceptMaxDistanceValue);
        } else if (id == ResourceIds.autoDeclinePerOrderRow) {
            showValueEditor("ghAutoDeclinePerOrderAmount", "amount", autoDeclinePerOrderValue);
        } else if (id == ResourceIds.autoDeclinePerMileRow) {
            showValueEditor("ghAutoDeclinePerMile", "amount", autoDeclinePerMileValue);
        } else if (id == ResourceIds.autoDeclineMaxDistanceRow) {
            showValueEditor("ghAutoDeclineMaxDistance", "distance", autoDeclineMaxDistanceValue);
        } else if (id == ResourceIds.autoDeclineDelayRow) {
            showValueEditor("ghAutoDeclineDelay", "time_seconds", autoDeclineDelayValue);
        } else if (id == ResourceIds.overrideAmountRow) {
            showValueEditor("GH_AD_OVERRIDE_AMOUNT", "amount", overrideAmountValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.grubhubFiltersLayout);

        Functions functions = new Functions();
        // Called before initViews reads AppConfig to fill the screen.
        functions.loadSettings(this);

        setTransparentStatusBar();
        setupActionBar();
        initViews();
        bindSwitchListeners();

        // Back presses and the home menu item both just finish the activity.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home and closes the screen. Other
        // items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
