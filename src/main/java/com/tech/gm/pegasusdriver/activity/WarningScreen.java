/*
 * Stops the user while an accessibility service from AppConfig.mystroPackage or
 * AppConfig.muverDriverPackage is active, showing one warning panel for it. The check runs on
 * every resume, so after the user visits the system accessibility settings and returns, the screen
 * checks again and moves on to Dashboard once neither service is active. Tapping a warning panel
 * opens those settings, while the bypass button saves AppConfig.appBypassed in preferences and
 * goes to Dashboard without the check.
 */
package com.tech.gm.pegasusdriver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.tech.gm.pegasusdriver.R;
import com.tech.gm.pegasusdriver.utility.Functions;

import app.state.AppConfig;

public class WarningScreen extends AppCompatActivity implements View.OnClickListener{
    /**
     * The first and second panels only serve as tap targets here; their visibility is left as the
     * layout sets it.
     */
    LinearLayout firstWarningLayout,overlayWarningLayout,secondWarningLayout, bypassWarningLayout;

    Button bypassButton;

    final Functions functions = new Functions();

    /**
     * The first match wins, so with both services on only the overlay warning shows; the other
     * panel is hidden, as it may show from an earlier check. With neither on, the user goes
     * straight to Dashboard.
     */
    private void updateWarningVisibility(){
        if(functions.isAccessibilityServiceActive(AppConfig.mystroPackage,this)){
            overlayWarningLayout.setVisibility(View.VISIBLE);
            bypassWarningLayout.setVisibility(View.GONE);
        } else if(functions.isAccessibilityServiceActive(AppConfig.muverDriverPackage,this)){
            overlayWarningLayout.setVisibility(View.GONE);
            bypassWarningLayout.setVisibility(View.VISIBLE);
        }else{
            startActivity(new Intent(WarningScreen.this,Dashboard.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Every warning panel leads to the same system accessibility settings page; coming back
        // triggers onResume and a new check.
        if(viewId == R.id.first_warning_layout || viewId == R.id.second_warning_layout || viewId == R.id.overlay_warning_layout || viewId == R.id.bypass_warning_layout){
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }else if(viewId == R.id.bypass_btn){
            // Kept in AppConfig for this run and in preferences under "appBypassed" so it outlasts
            // the process.
            AppConfig.appBypassed = true;
            SharedPreferences.Editor editor = AppConfig.preferences.edit();
            editor.putBoolean("appBypassed", AppConfig.appBypassed);
            editor.apply();
            startActivity(new Intent(WarningScreen.this,Dashboard.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warning_screen);

        firstWarningLayout = findViewById(R.id.first_warning_layout);
        overlayWarningLayout = findViewById(R.id.overlay_warning_layout);
        secondWarningLayout = findViewById(R.id.second_warning_layout);
        bypassWarningLayout = findViewById(R.id.bypass_warning_layout);

        bypassButton = findViewById(R.id.bypass_btn);

        firstWarningLayout.setOnClickListener(this);
        overlayWarningLayout.setOnClickListener(this);
        secondWarningLayout.setOnClickListener(this);
        bypassWarningLayout.setOnClickListener(this);

        bypassButton.setOnClickListener(this);

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume; nothing on this screen clears it.
        AppConfig.warningActive = true;
        // Runs here rather than in onCreate so a change made in the settings is seen when the user
        // returns.
        updateWarningVisibility();
    }
}
