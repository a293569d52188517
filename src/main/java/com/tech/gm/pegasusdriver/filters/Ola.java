/*
 * Lets the driver view and edit four thresholds, the on/off state and two auto-mode switches for
 * one ride filter. Each saved change goes at once to an AppConfig field and to
 * AppConfig.secondaryPreferences. onCreate runs Functions.loadSettings and then initViews, which
 * fills every row from AppConfig and makes this activity the click and checked-change listener.
 * onClick picks a preference key and a target TextView from the tapped row and opens a dialog; its
 * SAVE handler checks the input, rewrites the TextView and the AppConfig field, and stores the
 * value. onResume and onStop read AppConfig.internalNavigation and dockingOnline to decide whether
 * to stop or start the SidebarOverlay service.
 */
package com.tech.gm.pegasusdriver.filters;

import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.tech.gm.pegasusdriver.overlay.SidebarOverlay;
import com.tech.gm.pegasusdriver.utility.Functions;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.state.AppConfig;

/**
 * Settings screen for the Ola filters: surge and pickup-time thresholds for auto-accept and
 * auto-decline, the two auto switches and the on/off button. Dialog edits go to
 * AppConfig.secondaryPreferences and to the AppConfig fields that initViews reads when filling
 * the rows.
 */
public class Ola extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tapping a row opens that row's edit dialog. The matching value TextView is passed to the
     * dialog as the target its SAVE handler rewrites.
     */
    RelativeLayout surgeAcceptRow, pickupAcceptRow, surgeDeclineRow, pickupDeclineRow;
    TextView surgeAcceptValue, pickupAcceptValue, surgeDeclineValue, pickupDeclineValue;
    /**
     * Used for loadSettings and for checking whether the overlay service is running.
     */
    final Functions functions = new Functions();

    /**
     * SAVE handler for a surge dialog; empty input is dropped without a toast. The typed text is
     * what gets stored and shown, while AppConfig gets the parsed double, so "1.50" is saved and
     * shown as 1.50 while olaSurgeAutoAccept becomes 1.5. The key OLA_SURGE_AUTO_ACCEPT sets the
     * accept field, and any other key sets the decline field.
     */
    private void saveSurgeAmount(EditText editText, TextView target, String preferenceKey, DialogInterface dialog, int which) {
        String input = editText.getText().toString();
        if (input.equals("") || input.isEmpty()) return;
        // Only digits and dots pass, so a minus sign or a comma gets the toast and nothing is
        // saved; so does a lone dot or a second dot, which the parse rejects.
        if (!input.matches("[0-9.]+")) {
            Toast.makeText(this, "Invalid amount, please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        double amount;
        try {
            amount = Double.parseDouble(input);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid amount, please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // A parsed zero, whether typed as "0" or "0.00", shows OFF, matching how initViews shows a
        // stored zero.
        if (amount == 0.0) target.setText("OFF");
        else target.setText(getString(StringIds.surgeFormat, input));
        if (preferenceKey.equals("OLA_SURGE_AUTO_ACCEPT")) AppConfig.olaSurgeAutoAccept = amount;
        else AppConfig.olaSurgeAutoDecline = amount;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putString(preferenceKey, input);
        editor.apply();
    }

    /**
     * SAVE handler for a pickup-time dialog, storing whole minutes as an int. Text that is not an
     * integer, such as "2.5", makes parseInt throw, so only the toast appears. Any key other than
     * OLA_MAX_PICKUP_TIME_AUTO_ACCEPT updates the decline field.
     */
    private void savePickupTime(EditText editText, TextView target, String preferenceKey, DialogInterface dialog, int which) {
        String input = editText.getText().toString();
        if (input.equals("") || input.isEmpty()) return;
        try {
            int minutes = Integer.parseInt(input);
            // Negative values are clamped, so "-3" is shown and saved as 0.
            if (minutes < 0) minutes = 0;
            target.setText(getString(StringIds.minutesFormat, String.valueOf(minutes)));
            if (preferenceKey.equals("OLA_MAX_PICKUP_TIME_AUTO_ACCEPT")) AppConfig.olaMaxPickupTimeAutoAccept = minutes;
            else AppConfig.olaMaxPickupTimeAutoDecline = minutes;
            SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
            editor.putInt(preferenceKey, minutes);
            editor.apply();
        } catch (Exception ignored) {
            Toast.makeText(this, "Invalid amount, please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the label and colour from the state before the flip: when enabled, it shows the off
     * text and off colour and then sets the flag false. The new flag is then persisted.
     */
    private void toggleOla(Button button, View view) {
        if (AppConfig.olaEnabled) {
            button.setText(StringIds.toggleOffText);
            button.setBackgroundColor(ContextCompat.getColor(this, ColorIds.buttonOff));
            AppConfig.olaEnabled = false;
        } else {
            button.setText(StringIds.toggleOnText);
            button.setBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
            AppConfig.olaEnabled = true;
        }
        saveOlaEnabled();
    }

    /**
     * Writes both flags together, so toggling one switch also rewrites the other switch's current
     * AppConfig value.
     */
    private void saveAutoFlags() {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("OLA_AUTO_DECLINE_ENABLED", AppConfig.olaAutoDeclineEnabled);
        editor.putBoolean("OLA_AUTO_ACCEPT_ENABLED", AppConfig.olaAutoAcceptEnabled);
        editor.apply();
    }

    private void saveOlaEnabled() {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("OLA_ENABLED", AppConfig.olaEnabled);
        editor.apply();
    }

    /**
     * Prefills from preferences with a default of 0, so a key that was never saved shows 0. The
     * input type allows a decimal point, but savePickupTime rejects such input.
     */
    private void showPickupTimeDialog(String preferenceKey, TextView target) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(LayoutIds.inputDialog, null);
        final EditText editText = view.findViewById(ResourceIds.inputField);
        alertBuilder.setTitle("Set Time");
        alertBuilder.setMessage("Example 5 for 5 minutes");
        alertBuilder.setView(view);
        alertBuilder.setCancelable(true);
        alertBuilder.setPositiveButton("SAVE", (dialog, which) -> savePickupTime(editText, target, preferenceKey, dialog, which));
        alertBuilder.setNegativeButton("Cancel", null);
        editText.setText(String.valueOf(AppConfig.secondaryPreferences.getInt(preferenceKey, 0)));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        alertBuilder.show();
    }

    /**
     * Tints the title with a span covering its full length and colours the up arrow to match. This
     * only happens when the action bar exists.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Ola");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.primary, null)));
            // Wraps the title set just above so the colour span can be applied to it.
            SpannableString s = new SpannableString(actionBar.getTitle());
            s.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.titleText, null)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(s);
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), DrawableIds.backArrow, null);
            if (upArrow != null) {
                upArrow.setColorFilter(getResources().getColor(ColorIds.titleText, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * Reads AppConfig to fill the rows, so it must run after loadSettings in onCreate.
     */
    private void initViews() {
        // Accept row
        surgeAcceptRow = findViewById(ResourceIds.surgeAutoAcceptLayout);
        pickupAcceptRow = findViewById(ResourceIds.pickupTimeAutoAcceptLayout);
        surgeAcceptValue = findViewById(ResourceIds.surgeAutoAcceptText);
        pickupAcceptValue = findViewById(ResourceIds.pickupTimeAutoAcceptText);
        surgeAcceptRow.setOnClickListener(this);
        pickupAcceptRow.setOnClickListener(this);

        // String.valueOf prints the double as is, so a stored 1.5 is passed to surgeFormat as
        // "1.5".
        if (AppConfig.olaSurgeAutoAccept == 0.0) surgeAcceptValue.setText("OFF");
        else surgeAcceptValue.setText(getString(StringIds.surgeFormat, String.valueOf(AppConfig.olaSurgeAutoAccept)));
        pickupAcceptValue.setText(getString(StringIds.minutesFormat, String.valueOf(AppConfig.olaMaxPickupTimeAutoAccept)));

        // Decline row
        surgeDeclineRow = findViewById(ResourceIds.surgeAutoDeclineLayout);
        pickupDeclineRow = findViewById(ResourceIds.pickupTimeAutoDeclineLayout);
        surgeDeclineValue = findViewById(ResourceIds.surgeAutoDeclineText);
        pickupDeclineValue = findViewById(ResourceIds.pickupTimeAutoDeclineText);
        surgeDeclineRow.setOnClickListener(this);
        pickupDeclineRow.setOnClickListener(this);

        if (AppConfig.olaSurgeAutoDecline == 0.0) surgeDeclineValue.setText("OFF");
        else surgeDeclineValue.setText(getString(StringIds.surgeFormat, String.valueOf(AppConfig.olaSurgeAutoDecline)));
        pickupDeclineValue.setText(getString(StringIds.minutesFormat, String.valueOf(AppConfig.olaMaxPickupTimeAutoDecline)));

        // Enable/Disable button
        Button btn = findViewById(ResourceIds.olaToggleButton);
        // Only the enabled state is restyled here; when disabled, the button keeps the label and
        // colour from its layout.
        if (AppConfig.olaEnabled) {
            btn.setText(StringIds.toggleOnText);
            btn.setBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
        }
        btn.setOnClickListener(v -> toggleOla(btn, v));

        // Auto switches
        SwitchCompat switchAccept = findViewById(ResourceIds.autoAcceptSwitch);
        SwitchCompat switchDecline = findViewById(ResourceIds.autoDeclineSwitch);
        // The saved state is applied before the listeners are attached, so restoring it does not
        // call onCheckedChanged or write preferences.
        if (AppConfig.olaAutoAcceptEnabled) switchAccept.setChecked(true);
        if (AppConfig.olaAutoDeclineEnabled) switchDecline.setChecked(true);
        switchAccept.setOnCheckedChangeListener(this);
        switchDecline.setOnCheckedChangeListener(this);
    }

    /**
     * Any exception here is swallowed, and the status bar keeps its default look.
     */
    private void setStatusBar() {
        try {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
        } catch (Exception ignored) {
        }
    }

    /**
     * Prefills with the stored string, defaulting to "0", so the driver edits exactly what was
     * typed last time.
     */
    public void showSurgeDialog(final String preferenceKey, final TextView target) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(LayoutIds.inputDialog, null);
        final EditText editText = view.findViewById(ResourceIds.inputField);
        alertBuilder.setTitle("Input minimum surge amount");
        alertBuilder.setMessage("Example 0 for off or 1.5 for 1.5x");
        alertBuilder.setView(view);
        alertBuilder.setCancelable(true);
        alertBuilder.setPositiveButton("SAVE", (dialog, which) -> saveSurgeAmount(editText, target, preferenceKey, dialog, which));
        alertBuilder.setNegativeButton("Cancel", null);
        String stored = AppConfig.secondaryPreferences.getString(preferenceKey, "0");
        editText.setText(stored);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        alertBuilder.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Sets whichever flag matches the switch id and then saves both flags.
        int id = buttonView.getId();
        if (id == ResourceIds.autoAcceptSwitch) AppConfig.olaAutoAcceptEnabled = isChecked;
        else if (id == ResourceIds.autoDeclineSwitch) AppConfig.olaAutoDeclineEnabled = isChecked;
        saveAutoFlags();
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped row to its preference key and value TextView. Keys differ by accept and
        // decline, which the save handlers use to choose the AppConfig field.
        int id = v.getId();
        if (id == ResourceIds.surgeAutoAcceptLayout) showSurgeDialog("OLA_SURGE_AUTO_ACCEPT", surgeAcceptValue);
        else if (id == ResourceIds.surgeAutoDeclineLayout) showSurgeDialog("OLA_SURGE_AUTO_DECLINE", surgeDeclineValue);
        else if (id == ResourceIds.pickupTimeAutoAcceptLayout) showPickupTimeDialog("OLA_MAX_PICKUP_TIME_AUTO_ACCEPT", pickupAcceptValue);
        else if (id == ResourceIds.pickupTimeAutoDeclineLayout) showPickupTimeDialog("OLA_MAX_PICKUP_TIME_AUTO_DECLINE", pickupDeclineValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.olaActivity);
        setupActionBar();
        setStatusBar();
        // Settings must be loaded before initViews reads AppConfig.
        functions.loadSettings(this);
        initViews();

        // Back only finishes and leaves internalNavigation as it is, so onStop may start the
        // overlay.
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
        if (item.getItemId() == android.R.id.home) {
            // Marks the exit as in-app navigation so onStop does not start the overlay service.
            AppConfig.internalNavigation = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the navigation flag, reloads settings and, when docking is online, stops a
        // running SidebarOverlay while this screen is shown.
        AppConfig.internalNavigation = false;
        AppConfig.appInForeground = true;
        functions.loadSettings(this);
        if (AppConfig.dockingOnline) {
            if (functions.isServiceRunning(this, SidebarOverlay.class)) {
                stopService(new Intent(this, SidebarOverlay.class));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The overlay is started only when the screen is left without the up button and docking is
        // online. The flag is then cleared either way.
        if (!AppConfig.internalNavigation) {
            if (AppConfig.dockingOnline) {
                startService(new Intent(this, SidebarOverlay.class));
            }
        }
        AppConfig.internalNavigation = false;
    }
}
