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

        // Going online

        // Settings
        addEntry("Settings", com.tech.gm.pegasusdriver.filters.General.class);

        // Earnings

        // Events, referral, support and offers
    }
}
