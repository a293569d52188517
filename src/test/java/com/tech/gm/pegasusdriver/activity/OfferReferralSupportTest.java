/*
 * Drives OfferScreen, Referral and Support under Robolectric against AppHarness's server. An offer
 * built from intent extras must show its price, hourly and per-mile rates, map markers and route,
 * and must report a rejection back to the server. Its countdown, its accept button and a local
 * broadcast decide when it closes and what becomes of AppConfig.offerAccepted. The referral test
 * seeds accounts through post, writes the code into saved settings and reloads them before the
 * screen opens. Support is checked by clicking each entry and reading the next started intent.
 */
package com.tech.gm.pegasusdriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.PlatformScreens;
import com.tech.gm.pegasusdriver.R;
import com.tech.gm.pegasusdriver.support.FAQ;
import com.tech.gm.pegasusdriver.support.Notifications;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.resources.ResourceIds;
import app.state.AppConfig;

/** The offer card, the referral counts and the support menu, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferReferralSupportTest extends AppHarness {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void settings() {
        PlatformScreens.restart();
        // Granted before each test, so the screens built afterwards see both fine location and
        // overlay hiding as allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.HIDE_OVERLAY_WINDOWS");
        // Points route requests at the harness server, which supplies the polyline checked in the
        // first test.
        AppConfig.routeServiceUrl = server.routeUrl();
        // A fixed device location near the offer's pickup, so AppConfig.location holds the same
        // position in every test.
        AppConfig.location = new Location("gps");
        AppConfig.location.setLatitude(40.70);
        AppConfig.location.setLongitude(-74.00);
    }

    /**
     * Builds an OfferScreen intent with a full set of offer extras, varying only the id and the
     * acceptance window. The numbers make the expected texts easy to work out: 5 minutes to pickup
     * plus 25 of trip give 30 mins, $15 over half an hour gives $30.00/hr, and 2.0 plus 8.0 miles
     * give 10.0 mi at $1.50/mi.
     */
    static Intent offer(String id, int secondsToAccept) {
        return new Intent(RuntimeEnvironment.getApplication(), OfferScreen.class).putExtra("offer_id", id).putExtra("type", "UBERX")
                .putExtra("store", "").putExtra("rating", 4.9).putExtra("offer", 15.0)
                .putExtra("time_to_pickup", 5).putExtra("trip_time", 25)
                .putExtra("distance_to_pickup", 2.0).putExtra("trip_distance", 8.0)
                .putExtra("pickup", "1 Pickup Pl").putExtra("pLat", 40.71).putExtra("pLng", -74.01)
                .putExtra("dropOff", "9 Dropoff Dr").putExtra("dLat", 40.80).putExtra("dLng", -73.95)
                .putExtra("timeToAccept", secondsToAccept);
    }

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    static String text(OfferScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void offerShowsItsRatesMapAndRouteAndItsRejectReachesTheServer() {
        // A $40 hourly minimum puts this offer's $30.00/hr below it, which is why the hourly text
        // is expected in red.
        AppConfig.uberXMinPerHour = 40;
        final OfferScreen screen = Robolectric.buildActivity(OfferScreen.class, offer("trip-1", 30)).setup().get();
        assertEquals("$15.00", text(screen, R.id.txtOfferPrice));
        assertEquals("30 mins | $30.00/hr", text(screen, R.id.txtHourliRate));
        assertEquals("10.0 mi | $1.50/mi", text(screen, R.id.txtPerUnit));
        assertEquals("1 Pickup Pl", text(screen, R.id.txtPickup));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.txtHourliRate)).getCurrentTextColor());
        // One-slot array so the map callback lambda can hand the map out, since a captured local
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.trip_map)).getMapAsync(m -> map[0] = m);
        // The map arrives asynchronously and the route only after the route request answers, so
        // the wait is for a polyline and not just for the map.
        await(() -> map[0] != null && !map[0].getPolylines().isEmpty());
        // Two markers are expected, matching the two ends given by pLat/pLng and dLat/dLng.
        assertEquals(2, map[0].getMarkers().size());
        // The point at index 20 of the first polyline must sit at the drop-off latitude 40.80,
        // within 1e-9.
        assertEquals(40.80, map[0].getPolylines().get(0).getPoints().get(20).latitude, 1e-9);

        // Rejecting finishes the screen at once, but the reply reaches the server later, hence the
        // await before it is read.
        screen.findViewById(R.id.btnRejectTrip).performClick();
        assertTrue(screen.isFinishing());
        await(() -> !server.offerReplies("trip-1").isEmpty());
        // Only the prefix of the stored reply is checked.
        assertTrue(server.offerReplies("trip-1").get(0).startsWith("reject:reject"));
        // Puts the minimum back to zero so later tests don't inherit the red-rate threshold.
        AppConfig.uberXMinPerHour = 0;
    }

    @Test
    public void theCountdownClosesTheOfferButNotOneAlreadyAccepted() {
        // A 3-second window, so idling 4 seconds lets the countdown expire.
        OfferScreen screen = Robolectric.buildActivity(OfferScreen.class, offer("trip-2", 3)).setup().get();
        // Set after the screen is up, so only the countdown's expiry can have cleared it.
        AppConfig.offerAccepted = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(screen.isFinishing());
        assertFalse(AppConfig.offerAccepted);

        // Accepting inside the window keeps the flag set even after the 3 seconds pass.
        screen = Robolectric.buildActivity(OfferScreen.class, offer("trip-3", 3)).setup().get();
        screen.findViewById(R.id.btnAcceptTrip).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(AppConfig.offerAccepted);

        final ActivityController<OfferScreen> closed = Robolectric.buildActivity(OfferScreen.class, offer("trip-4", 3)).setup();
        // The close command travels through LocalBroadcastManager, and idle() runs the delivery
        // queued on the main looper.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Maxymo").putExtra("Command", "uber_trip_close"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.get().isFinishing());
        // Tears the closed screen down fully, even though its own 3-second countdown would expire
        // during the next 4-second idle.
        closed.pause().stop().destroy();
        // The closed screen's countdown leaves the next accepted offer alone.
        screen = Robolectric.buildActivity(OfferScreen.class, offer("trip-5", 30)).setup().get();
        screen.findViewById(R.id.btnAcceptTrip).performClick();
        // Four seconds is past trip-4's 3-second window but inside trip-5's 30, so a cleared flag
        // could only come from the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(AppConfig.offerAccepted);
    }

    @Test
    public void referralShowsTheCodeItsQrAndTheServersCounts() throws Exception {
        // Registers and validates the referring account through the harness, then logs in to learn
        // the code the server issued.
        registerValidated("Ann", "ann@referral.example", "pw1");
        final String code = new JSONObject(post("command", "login_user", "email", "ann@referral.example", "password", "pw1")).getString("referralCode");
        // Two accounts sign up with the code and only the first starts a trial, which gives the
        // expected 2 Referrals and 1 Installed.
        post("command", "register", "name", "Bob", "email", "bob@referral.example", "password", "pw2", "referralCode", code);
        post("command", "register", "name", "Cy", "email", "cy@referral.example", "password", "pw3", "referralCode", code);
        post("command", "start_trial", "email", "bob@referral.example");
        // commit() writes synchronously, so the reload on the next line reads the email and the
        // code.
        app.getSharedPreferences(AppConfig.settingsPreferencesName, 0).edit()
                .putString("userEmail", "ann@referral.example").putString("referralCode", code).commit();
        // Reloads settings from the preferences just written, before Referral is built.
        new Functions().loadSettings(app);

        final Referral referral = Robolectric.buildActivity(Referral.class).setup().get();
        assertEquals("Referral Code: " + code, ((TextView) referral.findViewById(ResourceIds.resId2131363241)).getText().toString());
        // The image view must hold a drawable once setup is done.
        assertNotNull(((ImageView) referral.findViewById(ResourceIds.resId2131363219)).getDrawable());
        // The counts come from the server asynchronously, so the test waits for non-empty referral
        // text before comparing.
        await(() -> ((TextView) referral.findViewById(ResourceIds.resId2131363242)).getText().length() > 0);
        assertEquals("2 Referrals", ((TextView) referral.findViewById(ResourceIds.resId2131363242)).getText().toString());
        assertEquals("1 Installed", ((TextView) referral.findViewById(ResourceIds.resId2131363663)).getText().toString());

        // Sharing starts a chooser whose wrapped intent sits in EXTRA_INTENT; its text must carry
        // the code as a code= query parameter.
        referral.findViewById(ResourceIds.resId2131363338).performClick();
        final Intent shared = shadowOf(referral).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("?code=" + code));
    }

    @Test
    public void supportEntriesOpenTheirScreens() {
        final Support support = Robolectric.buildActivity(Support.class).setup().get();
        // Each row holds the button id, the activity it must open and the expected "command"
        // extra, which is null where the entry passes none.
        final Object[][] entries = {{R.id.faqButton, Notifications.class, null}, {R.id.requestHistory, RequestHistory.class, null},
                {R.id.notWorking, FAQ.class, "not_working"}, {R.id.changeAnimations, FAQ.class, "animations"},
                {R.id.updating, FAQ.class, "updating"}, {R.id.minRequirements, FAQ.class, "min_requirements"}, {R.id.billing, FAQ.class, "billing"}};
        for (Object[] e : entries) {
            support.findViewById((Integer) e[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is read once and
            // rows never see each other's intents.
            final Intent next = shadowOf(support).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            assertEquals(e[2], next.getStringExtra("command"));
        }
        // The email button also goes through a chooser, and the recipient is the first EXTRA_EMAIL
        // entry.
        support.findViewById(R.id.buttonSendEmail).performClick();
        final Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The terms button starts a view intent for the terms page, compared by its data string.
        support.findViewById(R.id.termsButton).performClick();
        assertEquals("https://helpdesk.example/users/terms.php", shadowOf(support).getNextStartedActivity().getDataString());
    }
}
