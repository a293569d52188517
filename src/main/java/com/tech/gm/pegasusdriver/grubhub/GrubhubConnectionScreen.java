/*
 * Takes a Grubhub email and password from two input fields and passes them to
 * functions.saveGrubhubCredentials. A connected overlay is shown once the Functions getters return
 * both values non-empty. onCreate binds the submit and back icons and then calls
 * refreshOverlayState, which also binds the overlay's close, disconnect and done buttons.
 * Submitting calls refreshOverlayState again. Disconnecting passes two empty strings and hides the
 * overlay.
 */
package com.tech.gm.pegasusdriver.grubhub;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tech.gm.pegasusdriver.utility.Functions;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class GrubhubConnectionScreen extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Assigned in onCreate before the first refreshOverlayState call, which reads it.
     */
    ConstraintLayout overlayLayout;
    final Functions functions = new Functions();

    /**
     * Uses the window token of the focused view. With no focused view or no input method service,
     * nothing happens.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void submitCredentials(EditText emailField, EditText passwordField, View v) {
        if (emailField.getText().toString().trim().isEmpty() || passwordField.getText().toString().trim().isEmpty()) {
            Toast.makeText(GrubhubConnectionScreen.this, "You must enter your Grubhub driver email & password to continue", Toast.LENGTH_SHORT).show();
        } else {
            functions.saveGrubhubCredentials(emailField.getText().toString().toLowerCase().trim(), passwordField.getText().toString().trim());
            emailField.setText("");
            passwordField.setText("");
            hideKeyboard();
            refreshOverlayState();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * Empty strings fail refreshOverlayState's non-empty check, so the overlay stays hidden on
     * later refreshes.
     */
    private void disconnectGrubhub(View v) {
        functions.saveGrubhubCredentials("", "");
        overlayLayout.setVisibility(View.GONE);
    }

    private void onDoneClicked(View v) {
        finish();
    }

    /**
     * Returns early, without touching visibility or binding buttons, unless both getters return
     * non-empty text. A repeat call re-binds the same three listeners, replacing the earlier ones.
     */
    private void refreshOverlayState() {
        if (!functions.getGrubhubEmail().equals("") && !functions.getGrubhubPassword().equals("")) {
            overlayLayout.setVisibility(View.VISIBLE);
        } else {
            return;
        }

        this.findViewById(ResourceIds.closeIcon).setOnClickListener(v -> onCloseClicked(v));
        this.findViewById(ResourceIds.disconnectButton).setOnClickListener(v -> disconnectGrubhub(v));
        this.findViewById(ResourceIds.doneButton).setOnClickListener(v -> onDoneClicked(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.grubhubConnectionLayout);

        EditText emailField = this.findViewById(ResourceIds.emailInput);
        EditText passwordField = this.findViewById(ResourceIds.passwordInput);
        overlayLayout = this.findViewById(ResourceIds.connectedOverlay);

        this.findViewById(ResourceIds.submitIcon).setOnClickListener(v -> submitCredentials(emailField, passwordField, v));
        this.findViewById(ResourceIds.backIcon).setOnClickListener(v -> onBackClicked(v));

        refreshOverlayState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
