package com.tech.gm.pegasusdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.utility.Functions;

/**
 * Where a signed-in user lands: the account's greeting and an entry for each screen that no
 * other screen opens.
 */
public class Dashboard extends AppCompatActivity {

    final Functions functions = new Functions();

    LinearLayout entries;

    private void addEntry(String label, Class<?> screen) {
        final Button entry = new Button(this);
        entry.setText(label);
        entry.setOnClickListener(v -> startActivity(new Intent(Dashboard.this, screen)));
        entries.addView(entry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_dashboard);

        if (AppConfig.preferences == null) {
            functions.loadSettings2(this);
        }

        ((TextView) findViewById(ResourceIds.dashboard_user)).setText(AppConfig.userEmail);
        entries = findViewById(ResourceIds.dashboard_entries);

        // Account
        addEntry("Account", Account.class);

        // Going online
        final androidx.activity.result.ActivityResultLauncher<String[]> locationPermission = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(),
                granted -> functions.setOnlineStatus(this, true));
        final androidx.appcompat.widget.SwitchCompat onlineSwitch = new androidx.appcompat.widget.SwitchCompat(this);
        onlineSwitch.setText("Online");
        onlineSwitch.setChecked(!AppConfig.driverStatus.equals("OFFLINE"));
        onlineSwitch.setOnCheckedChangeListener((button, online) -> {
            if (online && AppConfig.canTrackGps && androidx.core.content.ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                locationPermission.launch(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION});
            } else {
                functions.setOnlineStatus(this, online);
            }
        });
        entries.addView(onlineSwitch);

        // Settings
        addEntry("Settings", com.tech.gm.pegasusdriver.filters.General.class);

        // Earnings
        addEntry("Earnings", com.tech.gm.pegasusdriver.calendar.Summary.class);

        // Events, referral, support and offers
        addEntry("Events", Events.class);
        addEntry("Referral", Referral.class);
        addEntry("Support", Support.class);
        addEntry("Request history", RequestHistory.class);
    }
}
