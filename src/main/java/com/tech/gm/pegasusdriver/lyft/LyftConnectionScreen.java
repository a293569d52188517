/*
 * Stores or removes the account's access token through Functions. onCreate picks one of two forms
 * once: token entry with a connect button, or a disconnect button. Both actions end in
 * finishWithRefresh so the caller learns that the connection changed.
 */
package com.tech.gm.pegasusdriver.lyft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tech.gm.pegasusdriver.utility.Functions;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

/**
 * Connects the Lyft account by its access token, kept through Functions. Signing in to Lyft itself
 * is not part of this app, so the token is entered here. Started with command "lyft_is_synced"
 * while a token is stored, it shows the connection and can remove it. Either change answers the
 * caller with RESULT_OK and message "refresh_lyft_connection".
 */
public class LyftConnectionScreen extends AppCompatActivity {
    final Functions functions = new Functions();

    private void finishWithRefresh() {
        // The caller reads the "message" extra from the result to know it should refresh.
        setResult(Activity.RESULT_OK, new Intent().putExtra("message", "refresh_lyft_connection"));
        finish();
    }

    private void connect(EditText tokenInput) {
        // Trimming makes an input of only spaces count as empty, so it is refused.
        String token = tokenInput.getText().toString().trim();
        if (token.isEmpty()) {
            Toast.makeText(this, "You must enter your Lyft access token to continue", Toast.LENGTH_SHORT).show();
            return;
        }
        functions.saveAccessToken(token);
        finishWithRefresh();
    }

    private void disconnect() {
        // An empty token counts as not connected, which is how the isEmpty check in onCreate reads
        // it next time.
        functions.saveAccessToken("");
        finishWithRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.lyftConnectionScreen);
        functions.loadSettings(this);
        TextView statusText = findViewById(ResourceIds.lyftConnectionStatus);
        EditText tokenInput = findViewById(ResourceIds.lyftTokenInput);
        Button connectButton = findViewById(ResourceIds.lyftConnectButton);
        Button disconnectButton = findViewById(ResourceIds.lyftDisconnectButton);
        // Both conditions are needed: the command without a stored token still shows the entry
        // form.
        boolean synced = "lyft_is_synced".equals(getIntent().getStringExtra("command"))
                && !functions.getAccessToken().isEmpty();
        statusText.setText(synced ? StringIds.connected : StringIds.notConnected);
        // Exactly one of the two forms is visible: the input with connect, or disconnect.
        tokenInput.setVisibility(synced ? View.GONE : View.VISIBLE);
        connectButton.setVisibility(synced ? View.GONE : View.VISIBLE);
        disconnectButton.setVisibility(synced ? View.VISIBLE : View.GONE);
        connectButton.setOnClickListener(v -> connect(tokenInput));
        disconnectButton.setOnClickListener(v -> disconnect());
    }
}
