/*
 * The entry screen after sign-in. onCreate makes sure the settings are loaded and leaves for the
 * plans when the subscription has expired, before wiring any view. Otherwise it binds each entry
 * to its screen through opensOnClick, and binds the online switch to Functions.setOnlineStatus,
 * asking for location permission first when tracking needs it.
 */
package com.tech.gm.pegasusdriver.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.calendar.Summary;
import com.tech.gm.pegasusdriver.filters.General;
import com.tech.gm.pegasusdriver.payments.SubscriptionSelection;
import com.tech.gm.pegasusdriver.utility.Functions;

/**
 * Where a signed-in user lands: the account's greeting and an entry for each screen that no
 * other screen opens. An account whose trial or plan has ended goes to the plans instead.
 */
public class Dashboard extends AppCompatActivity {

    final Functions functions = new Functions();

    /**
     * Starts the target screen without finishing the dashboard, so Back returns here.
     */
    private void opensOnClick(int entryId, Class<?> screen) {
        findViewById(entryId).setOnClickListener(v -> startActivity(new Intent(Dashboard.this, screen)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_dashboard);

        // Settings are loaded only if nothing in this process has loaded them yet.
        if (AppConfig.preferences == null) {
            functions.loadSettings(this);
        }
        if (functions.isSubscriptionExpired(this)) {
            startActivity(new Intent(Dashboard.this, SubscriptionSelection.class));
            finish();
            // Returning here skips all the view wiring, so an expired account never sees the
            // dashboard.
            return;
        }

        ((TextView) findViewById(ResourceIds.dashboard_user)).setText(AppConfig.userEmail);

        opensOnClick(ResourceIds.dashboard_account, Account.class);

        // Going online
        final ActivityResultLauncher<String[]> locationPermission = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                granted -> functions.setOnlineStatus(this, true));
        final SwitchCompat onlineSwitch = findViewById(ResourceIds.dashboard_online);
        // Any status other than exactly "OFFLINE" shows the switch as on.
        onlineSwitch.setChecked(!AppConfig.driverStatus.equals("OFFLINE"));
        onlineSwitch.setOnCheckedChangeListener((button, online) -> {
            // The prompt appears only when going online with GPS tracking allowed and fine
            // location not yet granted. Going offline never prompts.
            if (online && AppConfig.canTrackGps && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Coarse location is requested together with fine, as the platform expects for
                // precise-location requests.
                locationPermission.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION});
            } else {
                // In every other case the new switch state is applied right away.
                functions.setOnlineStatus(this, online);
            }
        });

        opensOnClick(ResourceIds.dashboard_settings, General.class);
        opensOnClick(ResourceIds.dashboard_earnings, Summary.class);
        opensOnClick(ResourceIds.dashboard_events, Events.class);
        opensOnClick(ResourceIds.dashboard_referral, Referral.class);
        opensOnClick(ResourceIds.dashboard_support, Support.class);
        opensOnClick(ResourceIds.dashboard_request_history, RequestHistory.class);
    }
}
