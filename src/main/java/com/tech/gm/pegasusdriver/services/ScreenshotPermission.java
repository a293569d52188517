/*
 * Shows the system's screen-capture consent dialog and acts on the answer. onCreate launches the
 * dialog; onCaptureResult keeps the granted Intent, asks Functions.requestScreenshot for one
 * capture, and closes the activity whether or not the user agreed. Later requestScreenshot calls
 * build their projection from that same stored Intent.
 */
package com.tech.gm.pegasusdriver.services;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.tech.gm.pegasusdriver.utility.Functions;

import app.state.AppConfig;

/**
 * Below API 30: asks the user once for screen capture. The grant is kept in AppConfig.intent, the
 * screenshot the sidebar asked for is taken, and the screen closes.
 */
public class ScreenshotPermission extends AppCompatActivity {

    private final Functions functions = new Functions();

    /**
     * Registered in a field initialiser so the launcher exists before the activity starts, which
     * the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> captureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCaptureResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a rotation the pending result still comes back through the
        // launcher, and launching again would open a second dialog.
        if (savedInstanceState == null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            captureLauncher.launch(manager.createScreenCaptureIntent());
        }
    }

    private void onCaptureResult(ActivityResult result) {
        // A cancelled dialog or missing data stores nothing, so any earlier grant in
        // AppConfig.intent stays.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            AppConfig.intent = result.getData();
            // notify is true, so a toast follows once the image has been saved.
            functions.requestScreenshot(true, this);
        }
        finish();
    }
}
