/*
 * Checks the events list against server events near a fixed device location and against rows put
 * straight into the event database. deviceHere places the device at a fixed GPS fix with the
 * location permission granted, and clears the static location and fetch time so a fresh Events
 * screen fetches from the server. Tests that want the stored rows instead set AppConfig.location
 * and a recent lastFetchTime themselves. Rows store their day as a weekday name plus
 * month/day/year in the US locale, and getEvents is asked by weekday name. That is why one test
 * changes the default locale and restoreLocale puts it back after each test.
 */
package com.tech.gm.pegasusdriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.subActivities.Fragment_event_details;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.database.EventDatabase;
import app.resources.ResourceIds;
import app.state.AppConfig;

/** Events near the device from the server stand-in, the seven-day strip and an event's details. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppHarness {

    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600_000L;
    final Application app = RuntimeEnvironment.getApplication();
    final Locale locale = Locale.getDefault();

    @Before
    public void deviceHere() {
        // Grants the location permission and gives the GPS provider a last fix stamped with the
        // current time, so a fresh screen has a current position to search near.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.75);
        here.setLongitude(-73.99);
        here.setTime(System.currentTimeMillis());
        final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AppConfig.location = null;
        // A zero fetch time marks the cache as never filled, so the screen asks the server.
        AppConfig.lastFetchTime = 0;
    }

    @After
    public void restoreLocale() {
        // Locale.setDefault changes the default for the whole process, so the value captured when
        // this test instance was created is put back.
        Locale.setDefault(locale);
    }

    static ListView list(Events events) {
        return events.findViewById(ResourceIds.eventList);
    }

    @Test
    public void todaysEventsNearTheDeviceOpenTheirDetails() {
        final long now = System.currentTimeMillis();
        // Both events start a minute from now and last three hours. Only the first lies near the
        // device; the second is across the country, so the list has one row.
        server.addEvent("Jazz Night", "Blue Hall", "1 Main St", 40.76, -73.98, now + 60_000, now + 3 * HOUR, "");
        server.addEvent("Far Away Fair", "Field", "9 Elm Rd", 34.05, -118.24, now + 60_000, now + 3 * HOUR, "");
        final Events events = Robolectric.buildActivity(Events.class).setup().get();
        await(() -> list(events).getAdapter() != null);

        assertEquals(1, list(events).getAdapter().getCount());
        final View row = list(events).getAdapter().getView(0, null, list(events));
        assertEquals("Jazz Night", ((TextView) row.findViewById(com.tech.gm.pegasusdriver.R.id.eventRowName)).getText().toString());
        // A nonzero fetch time shows that the list came from a server fetch.
        assertTrue(AppConfig.lastFetchTime > 0);

        list(events).performItemClick(row, 0, 0);
        final Intent details = shadowOf(events).getNextStartedActivity();
        assertEquals(Fragment_event_details.class.getName(), details.getComponent().getClassName());

        final Fragment_event_details screen = Robolectric.buildActivity(Fragment_event_details.class, details).setup().get();
        assertEquals("Jazz Night", ((TextView) screen.findViewById(ResourceIds.eventDetailsTitle)).getText().toString());
        assertEquals("Blue Hall", ((TextView) screen.findViewById(ResourceIds.eventDetailsCity)).getText().toString());
        assertEquals("1 Main St", ((TextView) screen.findViewById(ResourceIds.address)).getText().toString());
        assertTrue(((TextView) screen.findViewById(ResourceIds.distance)).getText().toString().endsWith("miles away"));
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(ResourceIds.map)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null);
        assertEquals(40.76, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);

        shadowOf(screen).clickMenuItem(ResourceIds.menuEventDetailsNavigate);
        // The navigate menu item starts a navigation intent to the event's coordinates.
        assertEquals("google.navigation:q=40.76,-73.98", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachDayListsOnlyItsOwnUpcomingEventsOnAnyLocale() {
        // Under a German default locale, a formatter using the default would give German weekday
        // names. The rows and the query both use US names, so the match must not depend on the
        // default.
        Locale.setDefault(Locale.GERMANY);
        final EventDatabase db = new EventDatabase(app);
        db.clear();
        final long now = System.currentTimeMillis();
        final java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("EEEE MM/dd/yy", Locale.US);
        final java.text.SimpleDateFormat name = new java.text.SimpleDateFormat("EEEE", Locale.US);
        // Rows for today, tomorrow and a week ago. The last has today's weekday name but an older
        // date, so the query must also tell rows apart by date.
        final String[][] rows = {{"1", "Today", day.format(now)}, {"2", "Tomorrow", day.format(now + 24 * HOUR)},
                {"3", "Last week", day.format(now - 7 * 24 * HOUR)}};
        for (String[] r : rows) {
            db.insertEvent(r[0], r[1], "07:00 PM", "10:00 PM", r[2], "40.7,-73.9", "Addr " + r[0], "Venue " + r[0], r[2], "");
        }
        // Asking by today's weekday name returns only the "1~Today~" row and not the same weekday
        // a week ago; each row comes back as text fields joined by "~".
        final ArrayList today = db.getEvents(name.format(now), app);
        assertEquals(1, today.size());
        assertTrue(((String) today.get(0)).startsWith("1~Today~"));

        AppConfig.location = new Location("gps");
        // With a location set and a fetch time of now, the list shows the stored rows: one for
        // today and tomorrow's row under the second day. The third day has none, so its empty view
        // becomes visible.
        AppConfig.lastFetchTime = System.currentTimeMillis();
        final Events events = Robolectric.buildActivity(Events.class).setup().get();
        assertEquals(1, list(events).getAdapter().getCount());
        events.findViewById(ResourceIds.day2_layout).performClick();
        assertEquals(1, list(events).getAdapter().getCount());
        assertTrue(((String) list(events).getAdapter().getItem(0)).startsWith("2~Tomorrow~"));
        events.findViewById(ResourceIds.day3_layout).performClick();
        assertEquals(View.VISIBLE, events.findViewById(ResourceIds.empty_view).getVisibility());
    }

    @Test
    public void aStaleCacheWithoutLocationRightsListsAnEventWithoutVenueThatOpensItsDetails() {
        // The location permission is denied and deviceHere left the fetch time at zero; the row
        // stored for today still appears, even with its venue empty.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppConfig.location = new Location("gps");
        final EventDatabase db = new EventDatabase(app);
        db.clear();
        final String today = new java.text.SimpleDateFormat("EEEE MM/dd/yy", Locale.US).format(System.currentTimeMillis());
        db.insertEvent("5", "Street Fair", "10:00 AM", "04:00 PM", today, "40.76,-73.98", "5 Oak Ave", "", today, "");
        final Events events = Robolectric.buildActivity(Events.class).setup().get();
        assertEquals(1, list(events).getCount());

        list(events).performItemClick(list(events).getAdapter().getView(0, null, list(events)), 0, 0);
        final Intent details = shadowOf(events).getNextStartedActivity();
        final Fragment_event_details screen = Robolectric.buildActivity(Fragment_event_details.class, details).setup().get();
        assertEquals("Street Fair", ((TextView) screen.findViewById(ResourceIds.eventDetailsTitle)).getText().toString());
        shadowOf(screen).clickMenuItem(ResourceIds.menuEventDetailsNavigate);
        // The navigation target comes from the row's stored "40.76,-73.98" coordinates.
        assertEquals("google.navigation:q=40.76,-73.98", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRefreshAfterLeavingAndComingBackStillGetsItsAnswer() {
        final Location sea = new Location(LocationManager.GPS_PROVIDER);
        // A fix at latitude -60 and longitude 0, a point with no event near it.
        sea.setLatitude(-60);
        sea.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, sea);
        AppConfig.location = sea;
        AppConfig.lastFetchTime = System.currentTimeMillis();
        // A cached row with a past date, lying at 0,0.
        new EventDatabase(app).insertEvent("9", "Cached", "07:00 PM", "08:00 PM", "Monday 01/01/24", "0,0", "", "", "", "");
        final ActivityController<Events> controller = Robolectric.buildActivity(Events.class).setup();
        // Takes the screen through stop and back to resumed before refreshing, the leaving and
        // coming back in the test's name.
        controller.pause().stop().restart().start().resume();
        final Events events = controller.get();

        shadowOf(events).clickMenuItem(ResourceIds.action_refresh);
        // The refresh finds nothing near the fix and ends with the no-events toast, and the
        // overlay is hidden again afterwards.
        await(() -> "No Events have been found, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, events.findViewById(ResourceIds.overlayLayout).getVisibility());
    }
}
