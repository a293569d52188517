/*
 * Collects a driver's Uber email and password, stores them through Functions, and switches to a
 * saved-login panel once both stored values are non-empty. onCreate wires the submit and close
 * buttons, then calls updatePanelVisibility, which reveals the panel and attaches its close, clear
 * and done handlers. submitCredentials and clearCredentials are the only places that write the
 * stored pair, and every close, cancel or done path just finishes the activity.
 */
package com.tech.gm.pegasusdriver.uber;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.tech.gm.pegasusdriver.utility.Functions;

public class UberAutoLoginScreen extends AppCompatActivity {

    final Functions functions = new Functions();
    /**
     * Assigned in onCreate before updatePanelVisibility first runs, because that method and
     * clearCredentials both change its visibility.
     */
    ConstraintLayout loginPanel;

    /**
     * Uses the window token of whichever view holds focus; when nothing is focused the keyboard is
     * left alone.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager
                    = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null)
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void submitCredentials(EditText uberDriverEmail, EditText uberDriverPassword, View view) {
        if (uberDriverEmail.getText().toString().trim().isEmpty() || uberDriverPassword.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "You must enter your Uber driver email & password to continue", Toast.LENGTH_SHORT).show();
            return;
        }

        functions.saveUberCredentials(uberDriverEmail.getText().toString().toLowerCase().trim(), uberDriverPassword.getText().toString().trim());
        uberDriverEmail.setText("");
        uberDriverPassword.setText("");
        hideKeyboard();
        updatePanelVisibility();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * Empty strings make a later updatePanelVisibility return early, so the panel stays hidden
     * until new credentials are submitted.
     */
    private void clearCredentials(View view) {
        functions.saveUberCredentials("", "");
        loginPanel.setVisibility(View.GONE);
    }

    private void onDoneClicked(View view) {
        finish();
    }

    /**
     * Panel buttons are looked up and given listeners only once credentials exist, so they have no
     * handlers while the panel is hidden.
     */
    private void updatePanelVisibility() {
        if (functions.getUberEmail().equals("") || functions.getUberPassword().equals("")) return;
        // show the panel
        loginPanel.setVisibility(View.VISIBLE);

        ImageView btnCloseViewPanel = findViewById(ResourceIds.panel_close_button);
        btnCloseViewPanel.setOnClickListener(this::onCancelClicked);

        Button btnClear = findViewById(ResourceIds.clear_credentials_button);
        btnClear.setOnClickListener(this::clearCredentials);

        Button btnDone = findViewById(ResourceIds.done_button);
        btnDone.setOnClickListener(this::onDoneClicked);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.uber_auto_login_screen);

        EditText uberDriverEmail = findViewById(ResourceIds.uber_email_input);
        EditText uberDriverPassword = findViewById(ResourceIds.uber_password_input);

        loginPanel = findViewById(ResourceIds.saved_login_panel);

        ImageView btnSubmit = findViewById(ResourceIds.submit_button);
        btnSubmit.setOnClickListener(view -> submitCredentials(uberDriverEmail, uberDriverPassword, view));

        ImageView btnClose = findViewById(ResourceIds.close_button);
        btnClose.setOnClickListener(this::onCloseClicked);

        updatePanelVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
