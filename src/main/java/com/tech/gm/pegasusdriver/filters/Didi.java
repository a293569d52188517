/*
 * A settings screen with one button that switches AppConfig.didiEnabled on and off. onCreate loads
 * the settings first, so the button starts from the stored value. Each click flips the flag,
 * repaints the button and saves the flag. The action bar's Up arrow closes the screen.
 */
package com.tech.gm.pegasusdriver.filters;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.utility.Functions;

/**
 * Settings screen for Didi: its on/off button. The state is AppConfig.didiEnabled, stored in
 * AppConfig.secondaryPreferences under "DIDI_ENABLED", the key General writes for a missing app.
 */
public class Didi extends AppCompatActivity {

    final Functions functions = new Functions();

    /**
     * The text and the color both follow the flag: primary when on, inactive when off.
     */
    private void showState(Button button) {
        button.setText(AppConfig.didiEnabled ? StringIds.didiEnabledText : StringIds.didiDisabledText);
        button.setBackgroundColor(ContextCompat.getColor(this, AppConfig.didiEnabled ? ColorIds.primary : ColorIds.inactive));
    }

    private void toggleDidi(Button button) {
        // The flag changes in memory first, so the repainted button and the saved value agree.
        AppConfig.didiEnabled = !AppConfig.didiEnabled;
        showState(button);
        // secondaryPreferences must already be loaded by loadSettings. apply writes in the
        // background without blocking the UI.
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("DIDI_ENABLED", AppConfig.didiEnabled);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityDidi);
        // Must run before showState below, or the button would show whatever value AppConfig held
        // before loading.
        functions.loadSettings(this);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and the styling is
        // skipped in that case.
        if (actionBar != null) {
            actionBar.setTitle("Didi");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, ColorIds.primary)));
            Drawable arrow = ResourcesCompat.getDrawable(getResources(), DrawableIds.backArrow, null);
            if (arrow != null) {
                // SRC_ATOP tints only the arrow's opaque pixels in actionBarText and keeps its
                // transparent background.
                arrow.setColorFilter(ContextCompat.getColor(this, ColorIds.actionBarText), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(arrow);
            }
        }

        Button button = findViewById(ResourceIds.didiToggleButton);
        showState(button);
        button.setOnClickListener(view -> toggleDidi(button));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back and simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
