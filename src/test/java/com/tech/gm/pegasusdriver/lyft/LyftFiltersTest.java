/*
 * Tests for LyftFilters and the screens it opens: global switches and sheets, per-vehicle filters,
 * account connection, and the sidebar service. Each test restarts and then turns dockingOnline off
 * in memory, so only the last test, which sets it in storage, can start the sidebar. Values are
 * entered through sheets and input dialogs, then the in-memory AppConfig fields are cleared and
 * the app restarted, to prove they are read back from storage. Launched screens are checked
 * through next() or the shadow's result calls.
 */
package com.tech.gm.pegasusdriver.lyft;

import static com.tech.gm.pegasusdriver.PlatformScreens.click;
import static com.tech.gm.pegasusdriver.PlatformScreens.dialog;
import static com.tech.gm.pegasusdriver.PlatformScreens.enter;
import static com.tech.gm.pegasusdriver.PlatformScreens.next;
import static com.tech.gm.pegasusdriver.PlatformScreens.open;
import static com.tech.gm.pegasusdriver.PlatformScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.geofence.GeoFenceMapRadius;
import com.tech.gm.pegasusdriver.overlay.SidebarOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.resources.ResourceIds;
import app.state.AppConfig;

/** LyftFilters and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class LyftFiltersTest extends AppHarness {

    @Before
    public void freshSettings() {
        restart();
        // Set after the restart, so it overrides whatever the restart loaded.
        AppConfig.dockingOnline = false;
    }

    /**
     * Takes any root view, so it serves both activity windows and dialog decor views.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void check(View root, int id) {
        ((CompoundButton) root.findViewById(id)).setChecked(true);
    }

    @Test
    public void globalTogglesAndSheetsSurviveARestart() {
        LyftFilters screen = open(LyftFilters.class, null);
        click(screen, ResourceIds.serviceEnabledButton);
        check(screen.getWindow().getDecorView(), ResourceIds.keepOnlineSwitch);
        click(screen, ResourceIds.optionsRow);
        check(dialog().getWindow().getDecorView(), ResourceIds.declineMultipleStopsSwitch);
        click(screen, ResourceIds.navAppRow);
        dialog().findViewById(ResourceIds.navWazeRow).performClick();
        // Picking this navigation row starts a view intent, and its data string must match this
        // encoded text exactly.
        assertEquals("https://waze.com/ul?q=100%20Sample%20Ave,%20Springfield,%20ST%2000000", next(screen).getDataString());
        click(screen, ResourceIds.navAppRow);
        dialog().findViewById(ResourceIds.navGoogleRow).performClick();
        // The other navigation app is missing, so a toast appears; yet lyftNavApp reloads as
        // "google", so the choice is saved even though nothing launched.
        assertEquals("Google Maps is not installed", ShadowToast.getTextOfLatestToast());

        AppConfig.lyftServiceEnabled = false;
        AppConfig.lyftKeepOnline = false;
        AppConfig.lyftNavApp = "";
        restart();
        screen = open(LyftFilters.class, null);
        assertEquals("On", text(screen.getWindow().getDecorView(), ResourceIds.serviceEnabledButton));
        assertTrue(((CompoundButton) screen.findViewById(ResourceIds.keepOnlineSwitch)).isChecked());
        assertTrue(AppConfig.lyftDeclineMultipleStops);
        assertEquals("google", AppConfig.lyftNavApp);
    }

    @Test
    public void eachVehicleTypeKeepsItsFiltersAndOpensItsZones() {
        LyftFilters screen = open(LyftFilters.class, null);
        click(screen, ResourceIds.luxBlackRow);
        Dialog sheet = dialog();
        // The sheet is titled for the vehicle row that opened it.
        assertEquals("Lux Black", text(sheet.getWindow().getDecorView(), ResourceIds.vehicleSheetTitle));
        check(sheet.getWindow().getDecorView(), ResourceIds.autoAcceptSwitch);
        sheet.findViewById(ResourceIds.longTripsOnlyRadio).performClick();
        sheet.findViewById(ResourceIds.minRatingRow).performClick();
        enter(ResourceIds.valueInput, ResourceIds.saveButton, ".");
        assertEquals("Invalid amount, please try again.", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(ResourceIds.minRatingRow).performClick();
        // A minimum rating of 7 is saved as 5.0 and shown as "5.0", so values above 5 are brought
        // down to 5.
        enter(ResourceIds.valueInput, ResourceIds.saveButton, "7");
        sheet.findViewById(ResourceIds.pickupTimeRow).performClick();
        // The pickup time takes whole numbers only: "4.5" is refused and the value stays 0.
        enter(ResourceIds.valueInput, ResourceIds.saveButton, "4.5");
        assertEquals("Invalid amount, please try again.", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(ResourceIds.autoDeclineMaxTimeRow).performClick();
        enter(ResourceIds.valueInput, ResourceIds.saveButton, "45");
        sheet.findViewById(ResourceIds.geoFenceRow).performClick();
        final Intent zones = next(screen);
        assertEquals(GeoFenceMapRadius.class.getName(), zones.getComponent().getClassName());
        // The zones screen is opened with the "LYFT_LUX_BLACK" key, the same way
        // GeoFenceMapRadiusTest opens "LYFT" and "LYFT_XL".
        assertEquals("LYFT_LUX_BLACK", zones.getStringExtra("shared_pref"));

        restart();
        assertTrue(AppConfig.lyftLuxBlackAutoAcceptEnabled);
        assertEquals("ONLY", AppConfig.lyftLuxBlackLongTrips);
        assertEquals(5.0, AppConfig.lyftLuxBlackMinRating, 0);
        assertEquals(0, AppConfig.lyftLuxBlackPickupTime);
        assertEquals(45, AppConfig.lyftLuxBlackAutoDeclineMaxTimeAllowed);
        // Setting 45 on the vehicle leaves the general max time at 0, so the per-vehicle fields
        // are separate.
        assertEquals(0, AppConfig.lyftAutoDeclineMaxTimeAllowed);
        screen = open(LyftFilters.class, null);
        click(screen, ResourceIds.luxBlackRow);
        sheet = dialog();
        assertEquals("5.0", text(sheet.getWindow().getDecorView(), ResourceIds.minRatingValue));
        assertEquals("45 min", text(sheet.getWindow().getDecorView(), ResourceIds.autoDeclineMaxTimeValue));
        assertTrue(((CompoundButton) sheet.findViewById(ResourceIds.longTripsOnlyRadio)).isChecked());
    }

    @Test
    public void connectionScreenConnectsAndDisconnectsTheAccount() {
        final LyftFilters screen = open(LyftFilters.class, null);
        click(screen, ResourceIds.connectionButton);
        final Intent forResult = shadowOf(screen).getNextStartedActivityForResult().intent;
        // While unconnected, the screen is started for a result with no "command" extra.
        assertNull(forResult.getStringExtra("command"));
        final LyftConnectionScreen connect = open(LyftConnectionScreen.class, forResult);
        ((EditText) connect.findViewById(ResourceIds.lyftTokenInput)).setText(" token-1 ");
        click(connect, ResourceIds.lyftConnectButton);
        assertTrue(connect.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        // The test hands the connection screen's result intent back to the filters screen itself;
        // after that the status reads "Connected".
        shadowOf(screen).receiveResult(forResult, Activity.RESULT_OK, shadowOf(connect).getResultIntent());
        assertEquals("Connected", text(screen.getWindow().getDecorView(), ResourceIds.connectionStatusText));

        click(screen, ResourceIds.connectionButton);
        final Intent synced = next(screen);
        // Once connected, the same button starts the screen with command "lyft_is_synced", which
        // hides the token input.
        assertEquals("lyft_is_synced", synced.getStringExtra("command"));
        final LyftConnectionScreen connected = open(LyftConnectionScreen.class, synced);
        assertEquals(View.GONE, connected.findViewById(ResourceIds.lyftTokenInput).getVisibility());
        click(connected, ResourceIds.lyftDisconnectButton);
        // Disconnecting clears the stored access token to an empty string.
        assertEquals("", new com.tech.gm.pegasusdriver.utility.Functions().getAccessToken());
    }

    @Test
    public void servicesHideVehicleRowsAndTheSidebarWaitsWhileInTheApp() {
        // Written to storage and then reloaded by the restart, because freshSettings had set it to
        // false in memory.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.settingsPreferencesName, 0).edit().putBoolean("dockingOnline", true).commit();
        restart();
        final ActivityController<LyftFilters> controller = Robolectric.buildActivity(LyftFilters.class).setup();
        final LyftFilters screen = controller.get();
        click(screen, ResourceIds.servicesRow);
        assertEquals(LyftServices.class.getName(), next(screen).getComponent().getClassName());
        controller.pause().stop();
        // This stop follows a click that opened another screen of the app, and no service is
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        final LyftServices services = open(LyftServices.class, null);
        ((CompoundButton) services.findViewById(ResourceIds.lyftXlSwitch)).setChecked(false);
        controller.restart().resume();
        // Switching XL off hides only the XL row when LyftFilters resumes; the Lux row stays.
        assertEquals(View.GONE, screen.findViewById(ResourceIds.xlRow).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.luxRow).getVisibility());
        controller.pause().stop();
        // This stop follows no such click, and SidebarOverlay is started.
        assertEquals(SidebarOverlay.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        restart();
        // XL stays unavailable after a restart, so the switch in LyftServices was saved.
        assertFalse(AppConfig.lyftXlAvailable);
    }
}
