/*
 * Keeps eight AppConfig availability flags and the current profile's preference file matched to
 * eight switches. onCreate loads the stored settings first, then bindSwitch sets each switch from
 * its field and attaches this activity as the shared listener. onCheckedChanged changes the one
 * field the switch id names, then rewrites all eight keys in one editor. The keys written here are
 * the ones Functions.loadSettings reads back into the same fields, with true when a key is absent.
 */
package com.tech.gm.pegasusdriver.lyft;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.tech.gm.pegasusdriver.utility.Functions;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

/**
 * Which Lyft vehicle types LyftFilters lists: one switch per type, saved on every change.
 * LyftFilters reloads the flags when the user comes back to it.
 */
public class LyftServices extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Used only in onCreate, to load the stored settings before the switches are set.
     */
    final Functions functions = new Functions();

    /**
     * id must name a SwitchCompat in the lyftServices layout; otherwise findViewById returns null
     * and setChecked throws a NullPointerException.
     */
    private void bindSwitch(int id, boolean available) {
        SwitchCompat typeSwitch = findViewById(id);
        // Checked before the listener is attached, so restoring the state writes nothing.
        typeSwitch.setChecked(available);
        typeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // All eight switches share this listener, so the id picks the field; an id that matches
        // none changes no field, but the save below still runs.
        int id = compoundButton.getId();
        if (id == ResourceIds.lyftStandardSwitch) {
            AppConfig.lyftStandardAvailable = checked;
        } else if (id == ResourceIds.lyftXlSwitch) {
            AppConfig.lyftXlAvailable = checked;
        } else if (id == ResourceIds.lyftComfortSwitch) {
            AppConfig.lyftComfortAvailable = checked;
        } else if (id == ResourceIds.lyftLuxSwitch) {
            AppConfig.lyftLuxAvailable = checked;
        } else if (id == ResourceIds.lyftLuxBlackSwitch) {
            AppConfig.lyftLuxBlackAvailable = checked;
        } else if (id == ResourceIds.lyftLuxBlackXlSwitch) {
            AppConfig.lyftLuxBlackXlAvailable = checked;
        } else if (id == ResourceIds.lyftGreenSwitch) {
            AppConfig.lyftGreenAvailable = checked;
        } else if (id == ResourceIds.lyftPreferredSwitch) {
            AppConfig.lyftPreferredAvailable = checked;
        }
        // All eight flags are written, not only the changed one, so after any toggle the file
        // matches AppConfig for every type. apply() writes to disk later, but the new values are
        // already in AppConfig and in the in-memory preferences.
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("LYFT_STANDARD_AVAILABLE", AppConfig.lyftStandardAvailable);
        editor.putBoolean("LYFT_XL_AVAILABLE", AppConfig.lyftXlAvailable);
        editor.putBoolean("LYFT_COMFORT_AVAILABLE", AppConfig.lyftComfortAvailable);
        editor.putBoolean("LYFT_LUX_AVAILABLE", AppConfig.lyftLuxAvailable);
        editor.putBoolean("LYFT_LUX_BLACK_AVAILABLE", AppConfig.lyftLuxBlackAvailable);
        editor.putBoolean("LYFT_LUX_BLACK_XL_AVAILABLE", AppConfig.lyftLuxBlackXlAvailable);
        editor.putBoolean("LYFT_GREEN_AVAILABLE", AppConfig.lyftGreenAvailable);
        editor.putBoolean("LYFT_PREFERRED_AVAILABLE", AppConfig.lyftPreferredAvailable);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.lyftServices);
        // Must come before the bindSwitch calls: it fills the AppConfig fields they read and opens
        // AppConfig.secondaryPreferences, which onCheckedChanged writes to.
        functions.loadSettings(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Lyft Services");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        bindSwitch(ResourceIds.lyftStandardSwitch, AppConfig.lyftStandardAvailable);
        bindSwitch(ResourceIds.lyftXlSwitch, AppConfig.lyftXlAvailable);
        bindSwitch(ResourceIds.lyftComfortSwitch, AppConfig.lyftComfortAvailable);
        bindSwitch(ResourceIds.lyftLuxSwitch, AppConfig.lyftLuxAvailable);
        bindSwitch(ResourceIds.lyftLuxBlackSwitch, AppConfig.lyftLuxBlackAvailable);
        bindSwitch(ResourceIds.lyftLuxBlackXlSwitch, AppConfig.lyftLuxBlackXlAvailable);
        bindSwitch(ResourceIds.lyftGreenSwitch, AppConfig.lyftGreenAvailable);
        bindSwitch(ResourceIds.lyftPreferredSwitch, AppConfig.lyftPreferredAvailable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above closes this screen like the back key; any other item goes to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
