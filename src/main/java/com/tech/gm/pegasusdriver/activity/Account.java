/*
 * Shows the signed-in account's name, email, plan and subscription period end. The values are read
 * in onResume after the settings are reloaded, so returning to this screen always shows current
 * data. The subscription button opens the plans and closes this screen.
 */
package com.tech.gm.pegasusdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.payments.SubscriptionSelection;
import com.tech.gm.pegasusdriver.utility.Functions;

/**
 * The signed-in account and its subscription: the plan and when its period ends. It leads to the
 * plans (SubscriptionSelection), which comes back here.
 */
public class Account extends AppCompatActivity {

    final Functions functions = new Functions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAccount);

        findViewById(ResourceIds.accountSubscriptionButton).setOnClickListener(v -> {
            startActivity(new Intent(Account.this, SubscriptionSelection.class));
            // Finishing means this screen isn't left under the plans. Coming back builds it again
            // from fresh settings.
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading first makes the AppConfig fields reflect changes made on other screens.
        functions.loadSettings(this);

        ((TextView) findViewById(ResourceIds.accountName)).setText(AppConfig.userName);
        ((TextView) findViewById(ResourceIds.accountEmail)).setText(AppConfig.userEmail);
        ((TextView) findViewById(ResourceIds.accountPlan)).setText(getString(StringIds.accountPlan, AppConfig.accountStatus));

        // The period end is stored as text and defaults to "0" when missing. A non-numeric value
        // would throw NumberFormatException here.
        final long periodEnd = Long.parseLong(AppConfig.preferences.getString("current_period_end", "0"));
        final String end = functions.formatDate(periodEnd);
        ((TextView) findViewById(ResourceIds.accountPeriod)).setText(periodEnd == 0 ? getString(StringIds.accountNoPeriod)
                : functions.isSubscriptionExpired(this) ? getString(StringIds.accountExpired, end) : getString(StringIds.accountActiveUntil, end));
    }
}
