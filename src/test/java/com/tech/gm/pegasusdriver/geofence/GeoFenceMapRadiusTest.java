/*
 * Tests for GeoFenceMapRadius that send raw touch events and card clicks, then compare the zones
 * GeofenceDatabase holds per key and zone type with the polygons on screen.map. openZones and
 * drawZone open the screen and trace a square; zoneMenu taps inside that square to reach the menu
 * for a zone. The tests cover showing and hiding by type, copying and deleting, cards pressed
 * before the map has loaded, and a trace too short to make a zone.
 */
package com.tech.gm.pegasusdriver.geofence;

import static com.tech.gm.pegasusdriver.PlatformScreens.click;
import static com.tech.gm.pegasusdriver.PlatformScreens.dialog;
import static com.tech.gm.pegasusdriver.PlatformScreens.drawZone;
import static com.tech.gm.pegasusdriver.PlatformScreens.idle;
import static com.tech.gm.pegasusdriver.PlatformScreens.openZones;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.tech.gm.pegasusdriver.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.resources.ResourceIds;
import geofence.GeofenceData;
import geofence.GeofenceDatabase;

/** Zones drawn by finger on the map, shown, hidden, copied and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceMapRadiusTest extends AppHarness {

    /**
     * DOWN and UP share one time and point, so the view sees a tap, not a drag; dispatchTouchEvent
     * sends it through the view's normal touch handling.
     */
    static void tap(View view, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the middle of the drawn square and picks an item of the zone's menu. */
    static void zoneMenu(GeoFenceMapRadius screen, int item) {
        // The point (140, 120) must lie inside the square drawZone traces; if that path changes,
        // this point must move with it. Menu items are picked by position, so callers rely on 1
        // copying a zone and 0 deleting it.
        tap(screen.findViewById(android.R.id.content), 140, 120);
        final AlertDialog menu = (AlertDialog) dialog();
        menu.getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void aZoneIsDrawnShownHiddenCopiedAndDeleted() {
        final GeoFenceMapRadius screen = openZones("LYFT_XL");
        final LatLng centre = drawZone(screen);
        final GeofenceDatabase store = new GeofenceDatabase(screen);
        List<GeofenceData> zones = store.queryGeofences("LYFT_XL", "pickup");
        assertEquals(1, zones.size());
        // The drawn square is stored as its four corners.
        assertEquals(4, zones.get(0).getPoints().size());
        assertNotEquals(0, centre.latitude, 0);
        assertEquals(1, screen.map.getPolygons().size());
        // After a zone is saved the toggle reads "Draw" again, meaning drawing mode has ended.
        assertEquals("Draw", ((android.widget.TextView) screen.findViewById(ResourceIds.drawToggleLabel)).getText().toString());

        // The status card only hides and shows: the polygon leaves the map and returns, while the
        // stored zone is untouched.
        click(screen, ResourceIds.pickupZoneStatus);
        assertEquals(0, screen.map.getPolygons().size());
        click(screen, ResourceIds.pickupZoneStatus);
        assertEquals(1, screen.map.getPolygons().size());

        // Item 1 copies the pickup zone as a dropoff zone, so both the store and the map gain a
        // second entry.
        zoneMenu(screen, 1);
        assertEquals(1, store.queryGeofences("LYFT_XL", "dropoff").size());
        assertEquals(2, screen.map.getPolygons().size());

        // With dropoff zones hidden, the menu acts on the pickup zone. Deleting it leaves only the
        // dropoff copy ("all" counts 1), and no polygon, because that copy is hidden.
        click(screen, ResourceIds.dropoffZoneStatus);
        zoneMenu(screen, 0);
        assertEquals(0, store.queryGeofences("LYFT_XL", "pickup").size());
        assertEquals(1, store.queryGeofences("LYFT_XL", "all").size());
        assertEquals(0, screen.map.getPolygons().size());
    }

    @Test
    public void theCardsCanBeTappedBeforeTheMapHasLoaded() {
        // Only create() runs, so the map has not loaded when the draw toggle and pickup status
        // cards are pressed.
        final ActivityController<GeoFenceMapRadius> controller = Robolectric.buildActivity(GeoFenceMapRadius.class,
                new Intent().putExtra("shared_pref", "LYFT")).create();
        controller.get().findViewById(ResourceIds.drawToggleCard).performClick();
        controller.get().findViewById(ResourceIds.pickupZoneStatus).performClick();
        // Completing the lifecycle afterwards must keep both earlier presses: drawing mode is on
        // and pickup zones stay hidden.
        controller.start().postCreate(null).resume().visible();
        idle();
        // Drawing starts once the map is there, and the hidden pickup zone stays off the map.
        drawZone(controller.get());
        assertEquals(1, new GeofenceDatabase(controller.get()).queryGeofences("LYFT", "pickup").size());
        assertEquals(0, controller.get().map.getPolygons().size());
    }

    @Test
    public void drawingTwoPointsSavesNothingAndDropoffZonesKeepTheirType() {
        final GeoFenceMapRadius screen = openZones("LYFT");
        click(screen, ResourceIds.dropoffZoneCard);
        click(screen, ResourceIds.drawToggleCard);
        final View overlay = screen.findViewById(ResourceIds.mapTouchOverlay);
        // A single tap on the overlay is too short a trace; Done then saves nothing of any type
        // and hides the Done card.
        tap(overlay, 50, 50);
        click(screen, ResourceIds.doneCard);
        assertEquals(0, new GeofenceDatabase(screen).queryGeofences("LYFT", "all").size());
        assertEquals(View.GONE, screen.findViewById(ResourceIds.doneCard).getVisibility());

        // The dropoff type picked before the failed attempt still applies, so the next drawn zone
        // is saved as dropoff.
        drawZone(screen);
        assertEquals(1, new GeofenceDatabase(screen).queryGeofences("LYFT", "dropoff").size());
    }
}
