/*
 * Lets the driver choose which Uber service types are shown, keeping each choice in static
 * AppConfig flags and writing them to AppConfig.secondaryPreferences. onCreate loads settings
 * through Functions, styles the status bar and action bar, makes this activity the listener of
 * every service switch and then turns on the switches whose show flag is set. Each toggle updates
 * the matching flags in onCheckedChanged and saves them at once. The back gesture and the
 * action-bar up button also save before finishing.
 */
package com.tech.gm.pegasusdriver.uber;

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

/**
 * Implementing the listener here lets one onCheckedChanged serve all fifteen service switches,
 * told apart by view id.
 */
public class UberServices extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    final Functions functions = new Functions();
    /**
     * Kept so onCreate can style it; it stays null when the theme supplies no action bar.
     */
    ActionBar actionBar;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == ResourceIds.uber_go_switch) {
            if (isChecked) {
                AppConfig.showUberGo = true;
            } else {
                AppConfig.showUberGo = false;
                AppConfig.uberGoEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_green_switch) {
            if (isChecked) {
                AppConfig.showUberGreen = true;
            } else {
                AppConfig.showUberGreen = false;
                AppConfig.uberGreenEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_x_switch) {
            if (isChecked) {
                AppConfig.showUberX = true;
            } else {
                AppConfig.showUberX = false;
                AppConfig.uberXEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_xl_switch) {
            if (isChecked) {
                AppConfig.showUberXL = true;
            } else {
                AppConfig.showUberXL = false;
                AppConfig.uberXlEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_assist_switch) {
            if (isChecked) {
                AppConfig.showUberAssist = true;
            } else {
                AppConfig.showUberAssist = false;
                AppConfig.uberAssistEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_lux_switch) {
            if (isChecked) {
                AppConfig.showUberLux = true;
            } else {
                AppConfig.showUberLux = false;
                AppConfig.uberLuxEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_suv_switch) {
            if (isChecked) {
                AppConfig.showUberSuv = true;
            } else {
                AppConfig.showUberSuv = false;
                AppConfig.uberSuvEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_eats_switch) {
            if (isChecked) {
                AppConfig.showUberEats = true;
            } else {
                AppConfig.showUberEats = false;
                AppConfig.uberEatsEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_pool_switch) {
            if (isChecked) {
                AppConfig.showUberPool = true;
            } else {
                AppConfig.showUberPool = false;
                AppConfig.uberPoolEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_premier_switch) {
            if (isChecked) {
                AppConfig.showUberPremier = true;
            } else {
                AppConfig.showUberPremier = false;
                AppConfig.uberPremierEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_black_switch) {
            if (isChecked) {
                AppConfig.showUberBlack = true;
            } else {
                AppConfig.showUberBlack = false;
                AppConfig.uberBlackEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_select_switch) {
            if (isChecked) {
                AppConfig.showUberSelect = true;
            } else {
                AppConfig.showUberSelect = false;
                AppConfig.uberSelectEnabled = false;
            }

        } else if (compoundButton.getId() == ResourceIds.uber_vip_switch) {
            if (isChecked) {
                AppConfig.showUberVip = true;
            } else {
                AppConfig.showUberVip = false;
                AppConfig.uberVipEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_comfort_switch) {
            if (isChecked) {
                AppConfig.showUberComfort = true;
            } else {
                AppConfig.showUberComfort = false;
                AppConfig.uberComfortEnabled = false;
            }
        } else if (compoundButton.getId() == ResourceIds.uber_pet_switch) {
            if (isChecked) {
                AppConfig.showUberPet = true;
            } else {
                AppConfig.showUberPet = false;
                AppConfig.uberPetEnabled = false;
            }
        }

        // Runs after every change, including an id that matches no branch, so each toggle is
        // persisted immediately instead of only on leaving the screen.
        saveSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.uber_services);
        // Runs before the switch sync below, which reads the AppConfig show flags to decide which
        // switches to check.
        functions.loadSettings(this);

        // Change statusbar color
        try {
            // Status bar colouring is best-effort: any exception from these window calls is caught
            // and ignored, and the screen carries on with the default bar.
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.action_bar_background));
        } catch (Exception ignored) {
        }

        actionBar = getSupportActionBar();
        // Title, colours and up arrow are all skipped when no action bar is present.
        if (null != actionBar) {
            actionBar.setTitle("Uber Services");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.action_bar_background, null)));

            // The title is set again as a SpannableString whose span covers its full length, so
            // the action_bar_text colour reaches every character.
            SpannableString s = new SpannableString(actionBar.getTitle());
            s.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.action_bar_text, null)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(s);

            // The back arrow is tinted with the title colour using SRC_ATOP, which keeps its shape
            // but replaces its colour; if the drawable can't be loaded, the default indicator
            // stays.
            final Drawable upArrow = ResourcesCompat.getDrawable(getResources(), DrawableIds.back_arrow, null);
            if (null != upArrow) {
                upArrow.setColorFilter(
                        getResources().getColor(ColorIds.action_bar_text, null),
                        PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }

        // init switches
        SwitchCompat uberGo = findViewById(ResourceIds.uber_go_switch);
        SwitchCompat uberX = findViewById(ResourceIds.uber_x_switch);
        SwitchCompat uberXL = findViewById(ResourceIds.uber_xl_switch);
        SwitchCompat uberLux = findViewById(ResourceIds.uber_lux_switch);
        SwitchCompat uberPremier = findViewById(ResourceIds.uber_premier_switch);
        SwitchCompat uberSuv = findViewById(ResourceIds.uber_suv_switch);
        SwitchCompat uberEats = findViewById(ResourceIds.uber_eats_switch);
        SwitchCompat uberPool = findViewById(ResourceIds.uber_pool_switch);
        SwitchCompat uberBlack = findViewById(ResourceIds.uber_black_switch);
        SwitchCompat uberComfort = findViewById(ResourceIds.uber_comfort_switch);
        SwitchCompat uberSelect = findViewById(ResourceIds.uber_select_switch);
        SwitchCompat uberVip = findViewById(ResourceIds.uber_vip_switch);
        SwitchCompat uberAssist = findViewById(ResourceIds.uber_assist_switch);
        SwitchCompat uberGreen = findViewById(ResourceIds.uber_green_switch);
        SwitchCompat uberPet = findViewById(ResourceIds.uber_pet_switch);

        // set listener
        uberGo.setOnCheckedChangeListener(this);
        // Listeners are attached before the sync below, so each setChecked(true) that flips an
        // unchecked switch calls onCheckedChanged, re-sets the already-true show flag and runs
        // saveSettings once for that switch.
        uberX.setOnCheckedChangeListener(this);
        uberXL.setOnCheckedChangeListener(this);
        uberLux.setOnCheckedChangeListener(this);
        uberPremier.setOnCheckedChangeListener(this);
        uberSuv.setOnCheckedChangeListener(this);
        uberEats.setOnCheckedChangeListener(this);
        uberPool.setOnCheckedChangeListener(this);
        uberBlack.setOnCheckedChangeListener(this);
        uberComfort.setOnCheckedChangeListener(this);
        uberSelect.setOnCheckedChangeListener(this);
        uberVip.setOnCheckedChangeListener(this);
        uberAssist.setOnCheckedChangeListener(this);
        uberGreen.setOnCheckedChangeListener(this);
        uberPet.setOnCheckedChangeListener(this);

        // sync
        if (AppConfig.showUberGo) {
            uberGo.setChecked(true);
        }
        if (AppConfig.showUberGreen) {
            uberGreen.setChecked(true);
        }

        // Only true flags are pushed to the switches; a false flag leaves the switch in whatever
        // state the layout gives it.
        if (AppConfig.showUberX) {
            uberX.setChecked(true);
        }
        if (AppConfig.showUberXL) {
            uberXL.setChecked(true);
        }
        if (AppConfig.showUberAssist) {
            uberAssist.setChecked(true);
        }
        if (AppConfig.showUberLux) {
            uberLux.setChecked(true);
        }
        if (AppConfig.showUberSuv) {
            uberSuv.setChecked(true);
        }
        if (AppConfig.showUberEats) {
            uberEats.setChecked(true);
        }
        if (AppConfig.showUberPool) {
            uberPool.setChecked(true);
        }
        if (AppConfig.showUberPet) {
            uberPet.setChecked(true);
        }
        if (AppConfig.showUberPremier) {
            uberPremier.setChecked(true);
        }
        if (AppConfig.showUberBlack) {
            uberBlack.setChecked(true);
        }
        if (AppConfig.showUberComfort) {
            uberComfort.setChecked(true);
        }
        if (AppConfig.showUberSelect) {
            uberSelect.setChecked(true);
        }
        if (AppConfig.showUberVip) {
            uberVip.setChecked(true);
        }

        // callback for back button
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                saveSettings();
                finish();
            }
        };
        // Registered with this activity as lifecycle owner and enabled from the start, so system
        // back always saves the flags before finishing.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate takes the same save-then-finish path as back; other
        // menu items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            saveSettings();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts all fifteen show flags and fifteen Enabled flags into one editor and applies them
     * together. apply updates the in-memory preferences at once and writes to disk in the
     * background. The keys are stored exactly as spelled here, so any reader must use the same
     * strings: showUberGo, for example, is stored under "showUberGO".
     */
    public void saveSettings() {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("showUberGO", AppConfig.showUberGo);
        editor.putBoolean("showUberGreen", AppConfig.showUberGreen);
        editor.putBoolean("showUberX", AppConfig.showUberX);
        editor.putBoolean("showUberXL", AppConfig.showUberXL);
        editor.putBoolean("showUberLux", AppConfig.showUberLux);
        editor.putBoolean("showUberSuv", AppConfig.showUberSuv);
        editor.putBoolean("showUberEats", AppConfig.showUberEats);

        editor.putBoolean("showUberPool", AppConfig.showUberPool);
        editor.putBoolean("showUberPremier", AppConfig.showUberPremier);
        editor.putBoolean("showUberBlack", AppConfig.showUberBlack);
        editor.putBoolean("showUberSelect", AppConfig.showUberSelect);
        editor.putBoolean("showUberVip", AppConfig.showUberVip);
        editor.putBoolean("showUberAssist", AppConfig.showUberAssist);
        editor.putBoolean("showUberComfort", AppConfig.showUberComfort);
        editor.putBoolean("showUberPet", AppConfig.showUberPet);

        // Enabled flags are saved alongside the show flags because onCheckedChanged clears them
        // when a service is switched off.
        editor.putBoolean("UBER_PET_ENABLED", AppConfig.uberPetEnabled);
        editor.putBoolean("UBER_GREEN_ENABLED", AppConfig.uberGreenEnabled);
        editor.putBoolean("UBER_GO_ENABLED", AppConfig.uberGoEnabled);
        editor.putBoolean("UBER_POOL_ENABLED", AppConfig.uberPoolEnabled);
        editor.putBoolean("UBER_PREMIER_ENABLED", AppConfig.uberPremierEnabled);
        editor.putBoolean("UBER_X_ENABLED", AppConfig.uberXEnabled);
        editor.putBoolean("UBER_XL_ENABLED", AppConfig.uberXlEnabled);
        editor.putBoolean("UBER_LUX_ENABLED", AppConfig.uberLuxEnabled);
        editor.putBoolean("UBER_EATS_ENABLED", AppConfig.uberEatsEnabled);
        editor.putBoolean("UBER_SELECT_ENABLED", AppConfig.uberSelectEnabled);
        editor.putBoolean("UBER_BLACK_ENABLED", AppConfig.uberBlackEnabled);
        editor.putBoolean("UBER_SUV_ENABLED", AppConfig.uberSuvEnabled);
        editor.putBoolean("UBER_VIP_ENABLED", AppConfig.uberVipEnabled);
        editor.putBoolean("UBER_ASSIST_ENABLED", AppConfig.uberAssistEnabled);
        editor.putBoolean("UBER_COMFORT_ENABLED", AppConfig.uberComfortEnabled);
        editor.apply();
    }
}
