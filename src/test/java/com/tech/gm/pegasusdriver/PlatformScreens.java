/*
 * Shared steps for the platform screens' tests, built around one rule: after every action the main
 * looper is idled, so the next lookup sees what the action posted. open, click, enter and dialog
 * all begin or end with idle. next reads the intent an action started without launching it.
 * openZones and drawZone go together: the first sets the static AppConfig.location and opens the
 * zone map for a preference key, and the second draws on that screen and reads the saved zone back
 * by the key in the screen's intent.
 */
package com.tech.gm.pegasusdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.tech.gm.pegasusdriver.geofence.GeoFenceMapRadius;
import com.tech.gm.pegasusdriver.utility.Functions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.resources.ResourceIds;
import app.state.AppConfig;
import geofence.GeofenceDatabase;

/** Helpers of the platform screens' tests (not a test): settings, sheets, and zones drawn by finger. */
public final class PlatformScreens {

    /**
     * No instances; every member is static.
     */
    private PlatformScreens() {
    }

    /** Reads the stored settings again, as the app does after a restart. */
    public static void restart() {
        // Both static preference references are dropped before loadSettings runs.
        AppConfig.preferences = null;
        AppConfig.secondaryPreferences = null;
        new Functions().loadSettings(RuntimeEnvironment.getApplication());
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The sheet or dialog shown last. */
    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types a value into the value editor sheet that is open and saves it. */
    public static void enter(int inputId, int saveId, String value) {
        // Requires the editor to be the latest dialog; with none shown, dialog() returns null and
        // the lookup below fails.
        final Dialog editor = dialog();
        ((EditText) editor.findViewById(inputId)).setText(value);
        editor.findViewById(saveId).performClick();
        idle();
    }

    /** Opens the zone map for a key, as LyftFilters does, centred on a known location. */
    public static GeoFenceMapRadius openZones(String key) {
        final Location here = new Location("test");
        here.setLatitude(40.75);
        here.setLongitude(-73.99);
        AppConfig.location = here;
        return open(GeoFenceMapRadius.class, new Intent().putExtra("shared_pref", key));
    }

    /** Draws a square by finger in the middle of the map and saves it; returns the zone's centre. */
    public static LatLng drawZone(GeoFenceMapRadius screen) {
        // Turns on drawing mode first; the touches below are sent straight to the overlay view.
        click(screen, ResourceIds.drawToggleCard);
        final View overlay = screen.findViewById(ResourceIds.mapTouchOverlay);
        final int[][] path = {{60, 40}, {220, 40}, {220, 200}, {60, 200}};
        // Five events for four corners. i = 0 is ACTION_DOWN at (60, 40), and i = 1 to 3 are moves
        // to the other corners. i = 4, past the end of path, is ACTION_UP, sent again at the last
        // corner (60, 200) through Math.min.
        for (int i = 0; i <= path.length; i++) {
            final int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            final int[] at = path[Math.min(i, path.length - 1)];
            final long now = SystemClock.uptimeMillis();
            overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
        }
        click(screen, ResourceIds.doneCard);
        // After Done has saved the zone, reads back the first zone stored under the same key with
        // the "all" filter.
        final List<LatLng> points = new GeofenceDatabase(screen).queryGeofences(screen.getIntent().getStringExtra("shared_pref"), "all").get(0).getPoints();
        // The centre is the midpoint of the first and third stored points, which for a square kept
        // in drawing order are opposite corners.
        return new LatLng((points.get(0).latitude + points.get(2).latitude) / 2, (points.get(0).longitude + points.get(2).longitude) / 2);
    }
}
