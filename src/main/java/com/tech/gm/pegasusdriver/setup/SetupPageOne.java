package com.tech.gm.pegasusdriver.setup;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.tech.gm.pegasusdriver.payments.SubscriptionSelection;

/** The first-run page that Login opens: it introduces the app and leads on. */
public class SetupPageOne extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.setup_page_one);

        findViewById(ResourceIds.setup_continue).setOnClickListener(v -> {
            startActivity(new Intent(SetupPageOne.this, SubscriptionSelection.class));
            finish();
        });
    }
}
