/*
 * The page's single button decides where the first run goes. Its click reloads the settings so
 * that accountStatus and the stored period end are current. It then opens Dashboard and stores
 * isFirstRun false only when the account is past "install" and its period has not expired;
 * otherwise it opens SubscriptionSelection and leaves the flag set. Either way this page finishes,
 * so back does not lead to it again.
 */
package com.tech.gm.pegasusdriver.setup;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.activity.Dashboard;
import com.tech.gm.pegasusdriver.payments.SubscriptionSelection;
import com.tech.gm.pegasusdriver.utility.Functions;

/**
 * The first-run page that Login opens: it introduces the app and leads on to the plan choice,
 * which ends the first run. An account whose plan or trial is still running has nothing to
 * choose, so its first run ends here.
 */
public class SetupPageOne extends AppCompatActivity {

    final Functions functions = new Functions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.setup_page_one);

        findViewById(ResourceIds.setup_continue).setOnClickListener(v -> {
            functions.loadSettings(this);
            // Both conditions must hold: an account still at "install" goes to the plan choice
            // even with a running period, and an expired period goes there whatever the status. A
            // period end that was never stored counts as expired.
            if (!AppConfig.accountStatus.equals("install") && !functions.isSubscriptionExpired(this)) {
                AppConfig.preferences.edit().putBoolean("isFirstRun", false).apply();
                startActivity(new Intent(SetupPageOne.this, Dashboard.class));
            } else {
                startActivity(new Intent(SetupPageOne.this, SubscriptionSelection.class));
            }
            finish();
        });
    }
}
