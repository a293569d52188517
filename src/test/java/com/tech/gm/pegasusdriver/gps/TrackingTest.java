/*
 * Tests of going online from Dashboard and of the GPS fixes the tracking service keeps. Setup
 * signs in with a trial and clears the cached preferences, route database and location in
 * AppConfig. It starts offline with a ride state set for each service, grants fine location,
 * enables the GPS provider on the shadow LocationManager, and records every local broadcast with
 * action "Maxymo". goOnline presses the online switch and builds whichever service Dashboard asked
 * to start; feed pushes fixes through the shadow manager two seconds apart; points counts stored
 * route rows for one type.
 */
package com.tech.gm.pegasusdriver.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.activity.Dashboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds;
import app.state.AppConfig;

/** Going online from Dashboard, and the fixes the trackers keep. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends AppHarness {

    Application app;
    LocationManager locationManager;
    /**
     * Collects every "Maxymo" local broadcast in order; the tests count accepted fixes by its
     * size.
     */
    final List<Intent> heard = new ArrayList<>();
    /**
     * Shared clock for feed, advanced before each fix, so the first fix is stamped 1,002,000 ms.
     */
    long time = 1_000_000L;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        signInWithTrial();
        // Cleared so no state carries over from an earlier test; points() relies on the service
        // having set routeDatabase again, or it throws a NullPointerException.
        AppConfig.preferences = null;
        AppConfig.secondaryPreferences = null;
        AppConfig.routeDatabase = null;
        AppConfig.location = null;
        AppConfig.driverStatus = "OFFLINE";
        AppConfig.canTrackGps = true;
        // These states, with both services enabled, decide the ride tables: the first test expects
        // one "uber" row and no "lyft" row.
        AppConfig.uberState = "ON_RIDE";
        AppConfig.lyftState = "ONLINE";
        app.getSharedPreferences(AppConfig.settingsPreferencesName, 0).edit()
                .putBoolean("UBER_ENABLED", true).putBoolean("LYFT_SERVICE_ENABLED", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("Maxymo"));
    }

    /** Flips Dashboard's online switch and runs the tracking service it started. */
    Service goOnline() throws Exception {
        final Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(ResourceIds.dashboard_online).performClick();
        final Intent started = shadowOf(app).getNextStartedService();
        // The class is resolved from the started intent's name, so goOnline works whichever
        // tracker Dashboard picked, BackgroundService or LocationTrackingService.
        final Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        // create() and then startCommand(flags 0, startId 1) run the service the way a normal
        // start would.
        return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
    }

    /** A GPS fix at latitude lat (longitude -75), two seconds after the last one. */
    void feed(double lat, float metersPerSecond, float accuracy) {
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(-75.0);
        fix.setSpeed(metersPerSecond);
        fix.setAccuracy(accuracy);
        // Wall time and elapsed realtime come from one counter, so any two successive fixes are
        // exactly 2 s apart on both clocks, e.g. 1,002,000 ms and 1,002,000,000,000 ns.
        fix.setTime(time += 2000);
        fix.setElapsedRealtimeNanos(time * 1_000_000L);
        shadowOf(locationManager).simulateLocation(fix);
        // Location callbacks are posted to the main looper, so nothing is recorded until it idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int points(String type) {
        return AppConfig.routeDatabase.getRoute(type, 0).size();
    }

    @Test
    public void aFixWhileOnlineLandsInTheRideTablesAndTheBroadcast() throws Exception {
        final Service service = goOnline();
        assertTrue(service instanceof BackgroundService);
        assertEquals("ONLINE", AppConfig.driverStatus);
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("You are currently online", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Dashboard.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        feed(40.0, 10, 5);
        await(() -> heard.size() == 1);
        assertEquals(40.0, heard.get(0).getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(-75.0, heard.get(0).getDoubleExtra("Longitude", 0), 1e-9);
        assertEquals(1, points("maxymo"));
        assertEquals(1, points("uber"));
        assertEquals(0, points("lyft"));
        // Ten m/s is about 22.37 mph, and the top speed is expected as the whole number 22.
        assertEquals(22, AppConfig.topSpeed);
        assertEquals(1, AppConfig.rideRoutePoints.size());
    }

    @Test
    public void aRepeatedStartLeavesNoCallbackBehindOnceStopped() throws Exception {
        final Service service = goOnline();
        // A null intent with startId 2 stands in for the system restarting a sticky service; after
        // onDestroy no callback may remain, so the later fix leaves AppConfig.location and the
        // broadcasts untouched.
        service.onStartCommand(null, 0, 2);   // a sticky restart
        service.onDestroy();
        final Location before = AppConfig.location;
        feed(40.0, 10, 5);
        assertSame(before, AppConfig.location);
        assertEquals(0, heard.size());
    }

    @Test
    public void fixesAreDroppedWhileOfflineOrTooInaccurateSlowOrFar() throws Exception {
        goOnline();
        feed(40.0, 10, 5);
        feed(40.0003, 10, 500);   // accuracy radius above 200 m
        feed(40.0003, 0.5f, 5);   // about 1 mph
        feed(40.0100, 10, 5);     // 1.1 km from the last fix
        feed(40.0003, 10, 5);     // 33 m on at 22 mph: kept
        // Only the first and fifth fixes are kept, and the fifth counts as 33 m from the first, so
        // the 40.0100 fix never became the last fix.
        await(() -> heard.size() == 2);
        // Only the status is flipped; 40.0006 is another valid 33 m step, so the offline state
        // alone must drop it. The sleep and idle give any delayed handling time to post a third
        // broadcast.
        AppConfig.driverStatus = "OFFLINE";
        feed(40.0006, 10, 5);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
        assertEquals(2, points("maxymo"));
    }

    @Test
    public void withoutPlayServicesTheGpsProviderTrackerKeepsEachFixOnce() throws Exception {
        // Removing the package makes the checker report the services missing, so Dashboard starts
        // LocationTrackingService.
        shadowOf(app.getPackageManager()).removePackage(playservices.PlayServicesChecker.PLAY_SERVICES_PACKAGE);
        final Service service = goOnline();
        assertTrue(service instanceof LocationTrackingService);
        feed(41.0, 10, 5);
        await(() -> heard.size() == 1);
        // routePoints holds exactly one entry, so the single fix was stored only once.
        assertEquals(1, AppConfig.routePoints.size());
        assertEquals(1, points("uber"));
        assertEquals(41.0, AppConfig.location.getLatitude(), 1e-9);
    }

    @Test
    public void goingOfflineStopsTracking() throws Exception {
        goOnline();
        final Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        final SwitchCompat online = dashboard.findViewById(ResourceIds.dashboard_online);
        // The switch reads checked because goOnline already turned it on; a second click turns it
        // off.
        assertTrue(online.isChecked());
        online.performClick();
        assertEquals("OFFLINE", AppConfig.driverStatus);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Going offline stops BackgroundService and starts no new service.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
