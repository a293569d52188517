/*
 * Builds the screen from the TYPES table, where each row joins a label, a getter for the show
 * flag, a getter and setter for the enabled flag, and the preference key. The Uber button flips
 * AppConfig.uberEnabled and saves it at once. onResume reloads the settings and rebuilds the list
 * of type switches each time, so the list always follows the stored flags. Each switch writes only
 * its own key when toggled.
 */
package com.tech.gm.pegasusdriver.uber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.tech.gm.pegasusdriver.filters.StoreList;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.state.AppConfig;

/**
 * Uber settings: the Uber switch, an on/off switch for each service type that UberServices shows,
 * and the ways to UberServices, UberAutoLoginScreen and the Uber store list. Every change is saved
 * at once to its AppConfig field and to AppConfig.secondaryPreferences.
 */
public class UberFilters extends AppCompatActivity {
    final Functions functions = new Functions();

    /** One service type: its label, whether UberServices shows it, and its enabled flag and key. */
    private static final class ServiceType {
        final String label;
        /**
         * shown and enabled are lambdas over static AppConfig fields, so each call reads the value
         * loadSettings or a setter last put there, not a copy taken when TYPES was built.
         */
        final BooleanSupplier shown;
        final BooleanSupplier enabled;
        final Consumer<Boolean> setEnabled;
        final String key;

        ServiceType(String label, BooleanSupplier shown, BooleanSupplier enabled, Consumer<Boolean> setEnabled, String key) {
            this.label = label;
            this.shown = shown;
            this.enabled = enabled;
            this.setEnabled = setEnabled;
            this.key = key;
        }
    }

    /**
     * The array order is the order of the switches on screen. Each key is the one loadSettings
     * reads into the same field, with false as the default.
     */
    private static final ServiceType[] TYPES = {
            new ServiceType("UberX", () -> AppConfig.showUberX, () -> AppConfig.uberXEnabled, v -> AppConfig.uberXEnabled = v, "UBER_X_ENABLED"),
            new ServiceType("UberXL", () -> AppConfig.showUberXL, () -> AppConfig.uberXlEnabled, v -> AppConfig.uberXlEnabled = v, "UBER_XL_ENABLED"),
            new ServiceType("Uber Go", () -> AppConfig.showUberGo, () -> AppConfig.uberGoEnabled, v -> AppConfig.uberGoEnabled = v, "UBER_GO_ENABLED"),
            new ServiceType("Uber Green", () -> AppConfig.showUberGreen, () -> AppConfig.uberGreenEnabled, v -> AppConfig.uberGreenEnabled = v, "UBER_GREEN_ENABLED"),
            new ServiceType("Uber Comfort", () -> AppConfig.showUberComfort, () -> AppConfig.uberComfortEnabled, v -> AppConfig.uberComfortEnabled = v, "UBER_COMFORT_ENABLED"),
            new ServiceType("Uber Pool", () -> AppConfig.showUberPool, () -> AppConfig.uberPoolEnabled, v -> AppConfig.uberPoolEnabled = v, "UBER_POOL_ENABLED"),
            new ServiceType("Uber Pet", () -> AppConfig.showUberPet, () -> AppConfig.uberPetEnabled, v -> AppConfig.uberPetEnabled = v, "UBER_PET_ENABLED"),
            new ServiceType("Uber Assist", () -> AppConfig.showUberAssist, () -> AppConfig.uberAssistEnabled, v -> AppConfig.uberAssistEnabled = v, "UBER_ASSIST_ENABLED"),
            new ServiceType("Uber Select", () -> AppConfig.showUberSelect, () -> AppConfig.uberSelectEnabled, v -> AppConfig.uberSelectEnabled = v, "UBER_SELECT_ENABLED"),
            new ServiceType("Uber Premier", () -> AppConfig.showUberPremier, () -> AppConfig.uberPremierEnabled, v -> AppConfig.uberPremierEnabled = v, "UBER_PREMIER_ENABLED"),
            new ServiceType("Uber Black", () -> AppConfig.showUberBlack, () -> AppConfig.uberBlackEnabled, v -> AppConfig.uberBlackEnabled = v, "UBER_BLACK_ENABLED"),
            new ServiceType("Uber SUV", () -> AppConfig.showUberSuv, () -> AppConfig.uberSuvEnabled, v -> AppConfig.uberSuvEnabled = v, "UBER_SUV_ENABLED"),
            new ServiceType("Uber Lux", () -> AppConfig.showUberLux, () -> AppConfig.uberLuxEnabled, v -> AppConfig.uberLuxEnabled = v, "UBER_LUX_ENABLED"),
            new ServiceType("Uber VIP", () -> AppConfig.showUberVip, () -> AppConfig.uberVipEnabled, v -> AppConfig.uberVipEnabled = v, "UBER_VIP_ENABLED"),
            new ServiceType("Uber Eats", () -> AppConfig.showUberEats, () -> AppConfig.uberEatsEnabled, v -> AppConfig.uberEatsEnabled = v, "UBER_EATS_ENABLED")};

    /**
     * Reads only AppConfig.uberEnabled, so it must run again after every change to the flag to
     * keep the button's text and colour in step.
     */
    private void showEnabled(Button button) {
        button.setText(AppConfig.uberEnabled ? StringIds.on : StringIds.off);
        button.setBackgroundColor(ContextCompat.getColor(this, AppConfig.uberEnabled ? ColorIds.primary : ColorIds.buttonOff));
    }

    private void toggleUberEnabled(Button button) {
        // The field is flipped first, so the stored value and the button both show the new state.
        AppConfig.uberEnabled = !AppConfig.uberEnabled;
        AppConfig.secondaryPreferences.edit().putBoolean("UBER_ENABLED", AppConfig.uberEnabled).apply();
        showEnabled(button);
    }

    /**
     * Only the changed type's key is written; the other types' keys keep their stored values.
     */
    private void saveTypeEnabled(ServiceType type, boolean checked) {
        type.setEnabled.accept(checked);
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean(type.key, checked);
        editor.apply();
    }

    /** One switch per shown type, rebuilt on every resume so changes made on UberServices show. */
    private void showServiceTypes() {
        LinearLayout list = findViewById(ResourceIds.uberTypeList);
        // Cleared first so that each resume does not append a second set of switches.
        list.removeAllViews();
        for (ServiceType type : TYPES) {
            // A type whose show flag is false gets no switch, but its enabled field and stored key
            // keep their values.
            if (!type.shown.getAsBoolean()) continue;
            SwitchCompat typeSwitch = new SwitchCompat(this);
            typeSwitch.setText(type.label);
            // 48 dp as pixels, cut to an int: at density 2.0 this is 96 px, at 2.75 it is 132.
            typeSwitch.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
            // Checked before the listener is attached, so building the list saves nothing.
            typeSwitch.setChecked(type.enabled.getAsBoolean());
            typeSwitch.setOnCheckedChangeListener((button, checked) -> saveTypeEnabled(type, checked));
            list.addView(typeSwitch);
        }
    }

    /**
     * With filterPage null no extra is sent; only the store list row passes one.
     */
    private void open(Class<?> screen, String filterPage) {
        Intent intent = new Intent(this, screen);
        if (filterPage != null) intent.putExtra("filter_page", filterPage);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.uberFilters);
        // Loaded here because showEnabled reads AppConfig.uberEnabled below; onResume loads again
        // right after, before it builds the switch list.
        functions.loadSettings(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Uber");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Button enabledButton = findViewById(ResourceIds.uberEnabledButton);
        showEnabled(enabledButton);
        enabledButton.setOnClickListener(v -> toggleUberEnabled(enabledButton));
        findViewById(ResourceIds.uberServicesRow).setOnClickListener(v -> open(UberServices.class, null));
        findViewById(ResourceIds.uberAutoLoginRow).setOnClickListener(v -> open(UberAutoLoginScreen.class, null));
        // StoreList treats "Uber" as the Uber store list.
        findViewById(ResourceIds.uberStoreListRow).setOnClickListener(v -> open(StoreList.class, "Uber"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads before rebuilding, so the switches show the show and enabled flags as they are
        // stored now.
        functions.loadSettings(this);
        showServiceTypes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
