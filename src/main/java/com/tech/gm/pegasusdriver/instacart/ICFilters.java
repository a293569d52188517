/*
 * Lets the user view and edit Instacart filter settings: minimum amounts, maximum item, unit and
 * distance limits, and several on/off options. onCreate builds the screen, wires each row, button
 * and switch to a handler, and fills the labels from the shared static AppConfig fields. Numeric
 * rows open showEditDialog, which writes the entered value to AppConfig.secondaryPreferences and
 * updates the row's label. Toggles and switches flip an AppConfig flag and persist it under a
 * fixed preference key. The locations row opens ICFiltersLocations.
 */
package com.tech.gm.pegasusdriver.instacart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.Locale;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.SheetStyles;
import app.resources.StringIds;

import app.state.AppConfig;

public class ICFilters extends AppCompatActivity {
    final String logTag = "EXAMPLEAPP_IC_FILTERS";
    final Functions functions = new Functions();

    // Edits the preference stored under key; type is "int", "distance" or "amount" and selects parsing and display format.
    private void showEditDialog(String key, String type, TextView textView) {
        // The sheet is built fresh on every call, so each row tap gets its own dialog, its own
        // input field and its own save listener tied to that row's key and label.
        BottomSheetDialog dialog = new BottomSheetDialog(this, SheetStyles.bottomSheetDialogTheme);

        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialogEditValue, findViewById(ResourceIds.editValueRoot));

        EditText dialogEditText = dialogView.findViewById(ResourceIds.editValueInput);
        // The keyboard accepts decimals even for "int" fields, so input such as 4.5 reaches
        // Integer.parseInt and is rejected in the save handler.
        dialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialogEditText.requestFocus();
        TextView hintView = dialogView.findViewById(ResourceIds.editValueHint);
        hintView.setText("Enter a decimal number: example 4.5");

        // Prefill depends on the type. Integers are read with getInt. Distance and amount are
        // stored as strings and parsed, then shown with one or two decimals, so a stored "12.345"
        // is prefilled as "12.3" or "12.35".
        if (type.equals("int")) {
            dialogEditText.setText(String.valueOf(AppConfig.secondaryPreferences.getInt(key, 0)));
            hintView.setText("Enter a number, example: 5");
            try {
                dialogEditText.setText(String.valueOf(AppConfig.secondaryPreferences.getInt(key, 0)));
            } catch (Exception ignore) {
            }
        } else if (type.equals("distance")) {
            dialogEditText.setText(String.format(Locale.US, "%.1f",
                    Double.parseDouble(AppConfig.secondaryPreferences.getString(key, "0.00"))));
        } else {
            dialogEditText.setText(String.format(Locale.US, "%.2f",
                    Double.parseDouble(AppConfig.secondaryPreferences.getString(key, "0.00"))));
        }

        // Places the cursor after the prefilled text so typing continues from the end of the
        // value.
        dialogEditText.setSelection(dialogEditText.getText().length());

        dialogView.findViewById(ResourceIds.editValueSave).setOnClickListener(v -> {
            // The sheet closes before validation, so invalid input only shows a toast and the user
            // must reopen the row to try again.
            dialog.dismiss();
            String input = dialogEditText.getText().toString();
            // An empty field leaves the stored value and the label unchanged.
            if (input.isEmpty())
                return;

            if (type.equals("int")) {
                try {
                    int count = Integer.parseInt(input);
                    // Negative counts are clamped to zero, which the label shows as unset.
                    // Entering -3 stores 0.
                    if (count < 0)
                        count = 0;
                    SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
                    editor.putInt(key, count);
                    editor.apply();
                    textView.setText(count == 0 ? getString(StringIds.unset) : String.valueOf(count));
                } catch (Exception e) {
                    Toast.makeText(this, "Invalid amount, please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                double value;
                try {
                    value = Double.parseDouble(input);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Invalid amount, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the label is formatted. The preference keeps String.valueOf(value), so
                // entering 4.567 displays "4.57" but stores "4.567". An amount of zero displays as
                // unset.
                if (type.equals("amount")) {
                    if (value == 0) {
                        textView.setText(getString(StringIds.unset));
                    } else {
                        textView.setText(getString(StringIds.amountFormat,
                                String.format(Locale.US, "%.2f", value)));
                    }
                } else if (type.equals("distance")) {
                    // Distance always uses distanceFormat, zero included, so entering 0 shows
                    // "0.0" rather than unset.
                    textView.setText(getString(StringIds.distanceFormat,
                            String.format(Locale.US, "%.1f", value)));
                } else {
                    textView.setText(String.valueOf(value));
                }

                // Only the preference and the passed label change here. The AppConfig fields that
                // refreshValues reads are not updated by this handler.
                SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
                editor.putString(key, String.valueOf(value));
                editor.apply();
            }
        });

        // Resizes the sheet when the keyboard appears so the input and save button stay visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private void toggleIcEnabled(MaterialButton materialButton, View view) {
        // Flips the in-memory flag first, then persists the new value, so AppConfig and the
        // "ICEnabled" preference end with the same state. The off state shows the unset string and
        // the off color.
        if (AppConfig.icEnabled) {
            AppConfig.icEnabled = false;
            materialButton.setText(StringIds.unset);
            materialButton.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorOff));
        } else {
            AppConfig.icEnabled = true;
            materialButton.setText(StringIds.enabled);
            materialButton.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        }
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("ICEnabled", AppConfig.icEnabled);
        editor.apply();
    }

    private void toggleBringToScreen(MaterialButton materialButton, View view) {
        // Works the same way as toggleIcEnabled but for the bring-to-screen flag, persisted under
        // "ICBringToScreen".
        if (AppConfig.icBringToScreen) {
            AppConfig.icBringToScreen = false;
            materialButton.setText(StringIds.unset);
            materialButton.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorOff));
        } else {
            AppConfig.icBringToScreen = true;
            materialButton.setText(StringIds.enabled);
            materialButton.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        }
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("ICBringToScreen", AppConfig.icBringToScreen);
        editor.apply();
    }

    private void onMaxItemsClick(View view) {
        showEditDialog("IC_MAX_ITEMS", "int", findViewById(ResourceIds.maxItemsValue));
    }

    private void onMaxUnitsClick(View view) {
        showEditDialog("IC_MAX_UNITS", "int", findViewById(ResourceIds.maxUnitsValue));
    }

    private void onMaxDistanceClick(View view) {
        showEditDialog("IC_MAX_DISTANCE", "distance", findViewById(ResourceIds.maxDistanceValue));
    }

    private void openLocations(View view) {
        startActivity(new Intent(this, ICFiltersLocations.class));
    }

    private void onBtsMinOfferClick(View view) {
        showEditDialog("IC_BTS_MIN_OFFER", "amount", findViewById(ResourceIds.btsMinOfferValue));
    }

    /**
     * Static because it touches only the shared AppConfig state and preferences, not the activity.
     * The switch state is written straight to AppConfig.icAccept and stored under "ICAccept".
     */
    private static void onAcceptChanged(CompoundButton buttonView, boolean isChecked) {
        AppConfig.icAccept = isChecked;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("ICAccept", AppConfig.icAccept);
        editor.apply();
    }

    private static void onShowOverlayChanged(CompoundButton buttonView, boolean isChecked) {
        AppConfig.icShowOverlay = isChecked;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("ICShowOverlay", AppConfig.icShowOverlay);
        editor.apply();
    }

    private void onMinOfferClick(View view) {
        showEditDialog("IC_MIN_OFFER", "amount", findViewById(ResourceIds.minOfferValue));
    }

    private void onMinTipClick(View view) {
        showEditDialog("IC_MIN_TIP", "amount", findViewById(ResourceIds.minTipValue));
    }

    private void onMinPerMileClick(View view) {
        showEditDialog("IC_MIN_PER_MILE", "amount", findViewById(ResourceIds.minPerMileValue));
    }

    private void onMinPerHourClick(View view) {
        showEditDialog("IC_MIN_PER_HOUR", "amount", findViewById(ResourceIds.minPerHourValue));
    }

    /**
     * Labels follow one rule: a zero value shows the unset string. Otherwise amounts use two
     * decimals inside amountFormat, distance uses one decimal inside distanceFormat, and counts
     * are shown as whole numbers. For example, maxDistance 12.34 shows "12.3" and minTip 3.5 shows
     * "3.50".
     */
    private void refreshValues() {
        TextView minOfferText = findViewById(ResourceIds.minOfferValue);
        TextView minTipText = findViewById(ResourceIds.minTipValue);
        TextView minPerMileText = findViewById(ResourceIds.minPerMileValue);
        TextView minPerHourText = findViewById(ResourceIds.minPerHourValue);
        TextView maxItemsText = findViewById(ResourceIds.maxItemsValue);
        TextView maxUnitsText = findViewById(ResourceIds.maxUnitsValue);
        TextView maxDistanceText = findViewById(ResourceIds.maxDistanceValue);
        TextView btsMinOfferText = findViewById(ResourceIds.btsMinOfferValue);

        if (AppConfig.instacartMinOffer == 0.0) {
            minOfferText.setText(getString(StringIds.unset));
        } else {
            minOfferText.setText(getString(StringIds.amountFormat,
                    String.format(Locale.US, "%.2f", AppConfig.instacartMinOffer)));
        }

        if (AppConfig.minTip == 0.0) {
            minTipText.setText(getString(StringIds.unset));
        } else {
            minTipText.setText(getString(StringIds.amountFormat,
                    String.format(Locale.US, "%.2f", AppConfig.minTip)));
        }

        if (AppConfig.instacartMinPerMile == 0.0) {
            minPerMileText.setText(getString(StringIds.unset));
        } else {
            minPerMileText.setText(getString(StringIds.amountFormat,
                    String.format(Locale.US, "%.2f", AppConfig.instacartMinPerMile)));
        }

        if (AppConfig.instacartMinPerHour == 0.0) {
            minPerHourText.setText(getString(StringIds.unset));
        } else {
            minPerHourText.setText(getString(StringIds.amountFormat,
                    String.format(Locale.US, "%.2f", AppConfig.instacartMinPerHour)));
        }

        // maxItems and maxUnits are compared with integer zero, while the other fields are
        // compared with 0.0.
        if (AppConfig.maxItems == 0) {
            maxItemsText.setText(getString(StringIds.unset));
        } else {
            maxItemsText.setText(String.valueOf(AppConfig.maxItems));
        }

        if (AppConfig.maxUnits == 0) {
            maxUnitsText.setText(getString(StringIds.unset));
        } else {
            maxUnitsText.setText(String.valueOf(AppConfig.maxUnits));
        }

        if (AppConfig.maxDistance == 0.0) {
            maxDistanceText.setText(getString(StringIds.unset));
        } else {
            maxDistanceText.setText(getString(StringIds.distanceFormat,
                    String.format(Locale.US, "%.1f", AppConfig.maxDistance)));
        }

        if (AppConfig.btsMinOffer == 0.0) {
            btsMinOfferText.setText(getString(StringIds.unset));
        } else {
            btsMinOfferText.setText(getString(StringIds.amountFormat,
                    String.format(Locale.US, "%.2f", AppConfig.btsMinOffer)));
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Instacart");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.colorPrimary, null)));
            // The title is wrapped in a span that covers its full length so the whole text is
            // drawn in colorOnPrimary against the primary-colored bar.
            SpannableString spannableString = new SpannableString(actionBar.getTitle());
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.colorOnPrimary, null)),
                    0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(spannableString);

            Drawable upArrow = ResourcesCompat.getDrawable(getResources(),
                    DrawableIds.navigationIcon, null);
            // getDrawable may return null, so the tinted up arrow is only applied when the
            // drawable resolves.
            if (upArrow != null) {
                upArrow.setColorFilter(getResources().getColor(ColorIds.colorOnPrimary, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    private void setupListeners() {
        MaterialButton btnIcEnabled = findViewById(ResourceIds.icEnabledButton);
        // Only the enabled state is styled here. When the flag is off, the button keeps whatever
        // text and color the layout gives it.
        if (AppConfig.icEnabled) {
            btnIcEnabled.setText(StringIds.enabled);
            btnIcEnabled.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        }

        btnIcEnabled.setOnClickListener(view -> toggleIcEnabled(btnIcEnabled, view));

        MaterialButton btnBringToScreen = findViewById(ResourceIds.bringToScreenButton);
        if (AppConfig.icBringToScreen) {
            btnBringToScreen.setText(StringIds.enabled);
            btnBringToScreen.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        }

        btnBringToScreen.setOnClickListener(view -> toggleBringToScreen(btnBringToScreen, view));

        findViewById(ResourceIds.locationsRow).setOnClickListener(this::openLocations);
        findViewById(ResourceIds.btsMinOfferRow).setOnClickListener(this::onBtsMinOfferClick);

        SwitchCompat switchICAccept = findViewById(ResourceIds.acceptSwitch);
        // The stored state is restored before the listener is attached. If the order were
        // reversed, the initial setChecked would fire the listener and rewrite the preference.
        if (AppConfig.icAccept) {
            switchICAccept.setChecked(true);
        }

        switchICAccept.setOnCheckedChangeListener(ICFilters::onAcceptChanged);
        SwitchCompat switchICShowOverlay = findViewById(ResourceIds.showOverlaySwitch);
        if (AppConfig.icShowOverlay) {
            switchICShowOverlay.setChecked(true);
        }

        switchICShowOverlay.setOnCheckedChangeListener(ICFilters::onShowOverlayChanged);

        findViewById(ResourceIds.minOfferRow).setOnClickListener(this::onMinOfferClick);
        findViewById(ResourceIds.minTipRow).setOnClickListener(this::onMinTipClick);
        findViewById(ResourceIds.minPerMileRow).setOnClickListener(this::onMinPerMileClick);
        findViewById(ResourceIds.minPerHourRow).setOnClickListener(this::onMinPerHourClick);
        findViewById(ResourceIds.maxItemsRow).setOnClickListener(this::onMaxItemsClick);
        findViewById(ResourceIds.maxUnitsRow).setOnClickListener(this::onMaxUnitsClick);
        findViewById(ResourceIds.maxDistanceRow).setOnClickListener(this::onMaxDistanceClick);
    }

    private void setTransparentStatusBar() {
        try {
            Window window = getWindow();
            // The translucent flag is cleared and system bar backgrounds are enabled because
            // setStatusBarColor has no effect otherwise. Any exception is swallowed, so the screen
            // still opens with the default status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the setup methods below.
        setContentView(LayoutIds.icFilters);

        // loadSettings runs before setupListeners and refreshValues, which both read AppConfig
        // fields to set the initial button, switch and label states.
        functions.loadSettings(this);
        setTransparentStatusBar();
        setupActionBar();
        setupListeners();
        refreshValues();

        // Back simply closes the screen. Edits are already saved when each dialog, toggle or
        // switch applies them.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupActionBar, and tapping it closes the
        // screen the same way Back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
