/*
 * Publishes the running service through a static field, so other code can reach it without binding
 * to it. The field is set when the system connects the service and cleared when it is destroyed,
 * so callers must check getInstance for null on every use. Accessibility events and interrupts are
 * ignored; takeScreenshot2 is the only work the service does.
 */
package com.tech.gm.pegasusdriver.services;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

import com.tech.gm.pegasusdriver.utility.Functions;

/**
 * The app's accessibility service. While the user has it turned on, getInstance returns the
 * running service, and takeScreenshot2 saves what is on screen (API 30 and up).
 */
public class Accessibility extends AccessibilityService {

    /**
     * Set in onServiceConnected and cleared in onDestroy; null before the first connection and
     * after the service stops.
     */
    private static Accessibility instance;
    private final Functions functions = new Functions();

    /** The running service, or null while the user has not turned it on. */
    public static Accessibility getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    /** Saves the default display as screenshots/TAG_millis.png in the app's files. */
    public void takeScreenshot2(String tag) {
        // takeScreenshot exists only from API 30, so older devices return here with nothing saved;
        // below API 30, capture goes through ScreenshotPermission and Functions.requestScreenshot.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        // The main executor makes both callbacks run on the main thread.
        takeScreenshot(Display.DEFAULT_DISPLAY, getMainExecutor(), new TakeScreenshotCallback() {
            @Override
            public void onSuccess(@NonNull ScreenshotResult result) {
                final Bitmap shot = Bitmap.wrapHardwareBuffer(result.getHardwareBuffer(), result.getColorSpace());
                result.getHardwareBuffer().close();
                // wrapHardwareBuffer returns null when the buffer can't be wrapped, and then no
                // file is written. The copy to ARGB_8888 gives a software bitmap that
                // saveScreenshot compresses to PNG.
                if (shot != null) {
                    functions.saveScreenshot(shot.copy(Bitmap.Config.ARGB_8888, false), tag, Accessibility.this);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("Accessibility", "screenshot failed: " + errorCode);
            }
        });
    }
}
