/*
 * Robolectric tests that start the per-mile offer overlay and the on-trip card as services, and
 * the transparent offer activity, then read text, text colours and tints off the views they put on
 * screen. The overlay helper builds and starts a service, runs the main looper so posted work
 * finishes, and returns the newest window-manager view tagged with its service. Later commands can
 * then go to that same service, and a test can ask whether it stopped itself. The tests write
 * static AppConfig fields, so device() puts the ones they depend on back before every test.
 */
package com.tech.gm.pegasusdriver.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.PlatformScreens;
import com.tech.gm.pegasusdriver.grubhub.GrubhubFilters;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds;
import app.state.AppConfig;

/** The offer card overlay, the offer card screen and the on-trip card. */
@RunWith(RobolectricTestRunner.class)
public class OfferCardsTest extends AppHarness {

    /**
     * Colour values written into the night-theme settings and then expected back on the card; they
     * differ from Color.RED and Color.GREEN, so a match shows the settings were read rather than
     * the defaults.
     */
    static final int BLUE = 0xFF2040E0, NIGHT_GREEN = 0xFF00A000;
    Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Nulled so no earlier test's preferences object carries over; a test that wants saved
        // settings assigns its own, as the night-colour test does.
        AppConfig.preferences = null;
        AppConfig.themeMode = "day";
        // Thresholds the offers are judged against: a Lyft XL offer paying $0.40 a minute makes
        // $24.00 an hour, below 30, so its hourly and per-minute figures take the reject colour.
        AppConfig.lyftXlMinPerHour = 30;
        AppConfig.lyftXlMinRating = 4.5;
        AppConfig.uberXMinPerHour = 20;
        AppConfig.debugEnabled = false;
        // Without overlay permission the services would not be expected to add their cards to the
        // window manager.
        ShadowSettings.setCanDrawOverlays(true);
    }

    View overlay(Class<? extends Service> type, Intent extras) {
        // startCommand(0, 1) delivers the extras to onStartCommand with start id 1; a later direct
        // call uses id 2.
        final ServiceController<? extends Service> service = Robolectric.buildService(type, extras).create().startCommand(0, 1);
        // Work the service posts to the main thread has run only after this idle, so views read
        // before it could be incomplete.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow window manager keeps every view added so far; the last entry is the card this
        // call just added.
        final List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        // The service is kept in the view's tag so tests can send it a new offer or check
        // isStoppedBySelf.
        views.get(views.size() - 1).setTag(service.get());
        return views.get(views.size() - 1);
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at the lookup.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int color(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void thePreviewOfOverlayOptionsPassesEveryDefaultThreshold() throws Exception {
        // With no offer extra the offer is taken as zero; kilometersUsed switches the unit label,
        // and 0.99 a minute times 60 gives the $59.40 hourly figure.
        final Intent preview = new Intent(app, PerMileOverlay.class).putExtra("app", "maxymo").putExtra("type", "EATS")
                .putExtra("distance", "0.99").putExtra("per_mile_amount", 9.99).putExtra("per_min_amount", 0.99)
                .putExtra("kilometersUsed", true);
        final View card = overlay(PerMileOverlay.class, preview);
        assertEquals("0.99", text(card, ResourceIds.milesText));
        assertEquals("Per km", text(card, ResourceIds.perMilesAmount));
        assertEquals("$9.99", text(card, ResourceIds.perMiles));
        assertEquals("$59.40", text(card, ResourceIds.perHoursAmount));
        assertEquals(Color.GREEN, color(card, ResourceIds.perMinutesAmount));
        assertEquals(Color.GREEN, color(card, ResourceIds.perHoursAmount));
        assertEquals(ColorStateList.valueOf(Color.GREEN), card.findViewById(ResourceIds.cardLayout).getBackgroundTintList());
        assertEquals(View.GONE, card.findViewById(ResourceIds.ratingLayout).getVisibility());
        assertEquals(View.GONE, card.findViewById(ResourceIds.overlayOpenApp).getVisibility());
        // The log line reads "$0.0" because no offer extra was supplied.
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "log.txt").toPath())).contains("showing overlay for  | offer $0.0"));
    }

    @Test
    public void aFailingOfferAfterAPassingOneTakesTheAcceptTintOffTheCard() {
        // $1.50 a mile passes, so the first card is tinted with the accept colour.
        final View card = overlay(PerMileOverlay.class, new Intent().putExtra("distance", "2.0").putExtra("per_mile_amount", 1.5));
        assertEquals(ColorStateList.valueOf(Color.GREEN), card.findViewById(ResourceIds.cardLayout).getBackgroundTintList());
        ((Service) card.getTag()).onStartCommand(new Intent().putExtra("distance", "2.0").putExtra("per_mile_amount", 0.5), 0, 2);
        assertEquals(Color.RED, color(card, ResourceIds.perMiles));
        assertNull(card.findViewById(ResourceIds.cardLayout).getBackgroundTintList());
    }

    @Test
    public void anOffersMetricsTakeTheColoursOfTheThresholdsSetInSettings() {
        AppConfig.themeMode = "night";
        // Settings are read from the same preference store the app uses, so the colours saved
        // below reach the overlay.
        AppConfig.preferences = new com.tech.gm.pegasusdriver.utility.Functions().getSettingsPrefs(app);
        AppConfig.preferences.edit().putInt("OVERLAY_REJECT_NIGHT_COLOR", BLUE).putInt("OVERLAY_ACCEPT_NIGHT_COLOR", NIGHT_GREEN).apply();
        // Per hour is 0.4 × 60 = 24 < 30, which fails; per mile 1.5 and rating 4.9 ≥ 4.5 pass, so
        // not every metric passes and the card gets no tint.
        final Intent offer = new Intent(app, PerMileOverlay.class).putExtra("app", "lyft").putExtra("type", "XL")
                .putExtra("distance", "6.2").putExtra("per_mile_amount", 1.5).putExtra("per_min_amount", 0.4)
                .putExtra("rating", 4.9).putExtra("rider", "Sam").putExtra("offer", 12.0);
        final View card = overlay(PerMileOverlay.class, offer);
        assertEquals("$24.00", text(card, ResourceIds.perHoursAmount));
        assertEquals(BLUE, color(card, ResourceIds.perHoursAmount));
        assertEquals(BLUE, color(card, ResourceIds.perMinutesAmount));
        assertEquals(NIGHT_GREEN, color(card, ResourceIds.perMiles));
        assertEquals(NIGHT_GREEN, color(card, ResourceIds.ratingText));
        assertNull(card.findViewById(ResourceIds.cardLayout).getBackgroundTintList());
        assertEquals("Sam", text(card, ResourceIds.overlayRiderName));

        // The Lyft driver app is installed with a launcher activity so the open-app button has
        // something to launch.
        final PackageInfo lyft = new PackageInfo();
        lyft.packageName = AppConfig.lyftDriverPackage;
        shadowOf(app.getPackageManager()).installPackage(lyft);
        final ComponentName main = new ComponentName(lyft.packageName, "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        card.findViewById(ResourceIds.overlayOpenApp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppConfig.lyftDriverPackage, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aGrubhubOfferIsColouredByThePerMileSetOnItsScreen() {
        // The per-mile threshold is saved through the Grubhub screen, so the overlay must read it
        // from wherever that screen stores it.
        PlatformScreens.restart();
        final GrubhubFilters screen = PlatformScreens.open(GrubhubFilters.class, null);
        PlatformScreens.click(screen, ResourceIds.autoAcceptPerMileRow);
        PlatformScreens.enter(ResourceIds.amountInput, ResourceIds.amountSaveButton, "2");
        PlatformScreens.restart();
        // $1.50 a mile is below the $2 set above, so per mile shows red and the card stays
        // untinted.
        final View card = overlay(PerMileOverlay.class, new Intent().putExtra("app", "grubhub").putExtra("distance", "4.0")
                .putExtra("per_mile_amount", 1.5));
        assertEquals(Color.RED, color(card, ResourceIds.perMiles));
        assertNull(card.findViewById(ResourceIds.cardLayout).getBackgroundTintList());
    }

    @Test
    public void theCardClosesOnATapOrWhenItsTimerRunsOut() {
        final View tapped = overlay(PerMileOverlay.class, new Intent().putExtra("distance", "1.0"));
        final View content = tapped.findViewById(ResourceIds.overlayContent);
        // Down at (40, 40) and up at (44, 42) move only a few pixels, so the pair counts as a tap
        // rather than a drag.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 44, 42, 0));
        assertTrue(shadowOf((Service) tapped.getTag()).isStoppedBySelf());

        // With a 5000 ms timer the card must stay up at first and be closed once six seconds of
        // looper time have passed.
        final View timed = overlay(PerMileOverlay.class, new Intent().putExtra("distance", "1.0").putExtra("timer", 5000));
        assertFalse(shadowOf((Service) timed.getTag()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shadowOf((Service) timed.getTag()).isStoppedBySelf());
    }

    @Test
    public void theOnTripCardShowsTimeDistancePayoutAndPerMile() {
        AppConfig.themeMode = "night";
        // Two points with the same longitude and latitudes 0.014472° apart make a route just under
        // one mile.
        AppConfig.rideRoutePoints = new ArrayList<>(List.of(new LatLng(40.0, -75.0), new LatLng(40.014472, -75.0)));
        // A start time 65 minutes ago should display as 1 h 05 min.
        final View card = overlay(onTrip.class, new Intent().putExtra("payout", 20.0)
                .putExtra("startTime", System.currentTimeMillis() - 65 * 60000L));
        assertEquals("1 h 05 min", text(card, ResourceIds.resId2131363586));
        assertEquals("1.0 mi", text(card, ResourceIds.resId2131362403));
        assertEquals("$20.00", text(card, ResourceIds.resId2131363129));
        // $20 over the shown 1.0 mi would be $20.00; $20.03 shows the per-mile figure divides by
        // the unrounded distance, not the displayed one.
        assertEquals("$20.03", text(card, ResourceIds.resId2131363252));   // 0.9985 mi
        assertEquals(ColorStateList.valueOf(Color.parseColor("#3E3E3E")), card.getBackgroundTintList());
    }

    @Test
    public void theOfferCardScreenShowsTheOfferHeldInAppConfigAndClosesOnItsButton() throws Exception {
        // The screen reads its offer from AppConfig.jsonState rather than from its intent: pickup
        // 1.2 + drop-off 3.3 gives the 4.5 distance, and 0.3 × 60 = $18.00 an hour, below the
        // UberX minimum of 20.
        AppConfig.jsonState = new JSONObject("{\"app\":\"uber\",\"type\":\"UBERX\",\"rating\":4.6,\"offer\":9.5,"
                + "\"per_minute_rate\":0.3,\"per_mile\":1.4,\"distanceToPickup\":1.2,\"distanceToDropOff\":3.3}");
        // Reset so the assertion after the close button proves that button set the flag.
        AppConfig.actionTaken = false;
        final TransparentActivity screen = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        assertEquals("4.5", text(root, ResourceIds.distanceText));
        assertEquals("$18.00", text(root, ResourceIds.perHourText));
        assertEquals(Color.RED, color(root, ResourceIds.perHourText));
        assertEquals(Color.RED, color(root, ResourceIds.perMinuteText));
        assertEquals(Color.GREEN, color(root, ResourceIds.perMileText));
        assertEquals(Color.GREEN, color(root, ResourceIds.ratingText));
        root.findViewById(ResourceIds.closeButton).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(AppConfig.actionTaken);
    }

    @Test
    public void inTestModeTheCardShowsNoOfferAndStaysOnATouch() {
        // The test extra makes the screen show no offer, so the hourly figure reads n/a.
        final TransparentActivity screen = Robolectric.buildActivity(TransparentActivity.class,
                new Intent().putExtra("test", true)).setup().get();
        final View root = screen.findViewById(ResourceIds.overlayRoot);
        assertEquals("n/a", text(root, ResourceIds.perHourText));
        final MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // The source is marked as touchscreen so the event is handled as a real finger touch; the
        // screen must still not finish.
        touch.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(touch);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmptyOfferClosesTheScreenAndIsLoggedInDebugMode() {
        // An empty offer object must close the screen at once without counting as an action taken.
        AppConfig.jsonState = new JSONObject();
        AppConfig.debugEnabled = true;
        // Debug logs are filed on the server under the saved user email, so one is stored before
        // the screen opens.
        new com.tech.gm.pegasusdriver.utility.Functions().getSettingsPrefs(app).edit().putString("userEmail", "logger@example.com").commit();
        final TransparentActivity screen = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertFalse(AppConfig.actionTaken);
        // The log reaches the server asynchronously, hence polling with await before reading the
        // first entry.
        await(() -> !server.debugLogs("logger@example.com").isEmpty());
        assertEquals("Object is null", server.debugLogs("logger@example.com").get(0).get("message"));
    }
}
