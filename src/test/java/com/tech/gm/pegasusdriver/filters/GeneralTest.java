/*
 * Robolectric tests of the General settings hub, run against a package manager that reports only
 * the driver apps passed to install. Each test starts from restart, which reloads AppConfig from
 * the stored settings. The tests change values on General, clear the matching AppConfig fields and
 * restart, so a passing check proves the value came from storage. They also check that rows for
 * missing apps are hidden and their services turned off, that each row opens its screen, and when
 * leaving General starts the sidebar service.
 */
package com.tech.gm.pegasusdriver.filters;

import static com.tech.gm.pegasusdriver.PlatformScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.R;
import com.tech.gm.pegasusdriver.activity.Dashboard;
import com.tech.gm.pegasusdriver.activity.Profiles;
import com.tech.gm.pegasusdriver.grubhub.GrubhubFilters;
import com.tech.gm.pegasusdriver.instacart.ICFilters;
import com.tech.gm.pegasusdriver.lyft.LyftFilters;
import com.tech.gm.pegasusdriver.overlay.SidebarOverlay;
import com.tech.gm.pegasusdriver.subActivities.Fragment_advanced_options;
import com.tech.gm.pegasusdriver.subActivities.Fragment_notifications;
import com.tech.gm.pegasusdriver.subActivities.Fragment_quicklaunch_options;
import com.tech.gm.pegasusdriver.subActivities.Fragment_sidebar_options;
import com.tech.gm.pegasusdriver.subActivities.Fragment_sound_voice;
import com.tech.gm.pegasusdriver.subActivities.OverlayOptions;
import com.tech.gm.pegasusdriver.uber.UberFilters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.state.AppConfig;

/** The general settings hub: its own settings, the rows it hides and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class GeneralTest extends AppHarness {

    /**
     * Adds a bare PackageInfo with only the package name for each name given, which is enough for
     * the app to treat that package as installed.
     */
    public static void install(String... packages) {
        for (String name : packages) {
            final PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * Every driver package the hub checks; installing all of them keeps every row visible.
     */
    static final String[] DRIVER_APPS = {AppConfig.uberDriverPackage, AppConfig.lyftDriverPackage, AppConfig.grubhubDriverPackage,
            AppConfig.instacartShopperPackage, AppConfig.didiDriverPackage, AppConfig.olaDriverPackage, AppConfig.zoomyDriverPackage,
            AppConfig.doordashDriverPackage, AppConfig.justEatCourierPackage};

    @Before
    public void freshSettings() {
        restart();
        // Set after the reload so each test starts with Instacart available; the hidden-rows test
        // turns it off again.
        AppConfig.icAvailable = true;
    }

    /**
     * Clicks a row and returns the intent General recorded, or null if the click started nothing.
     */
    static Intent opened(Activity from, int rowId) {
        from.findViewById(rowId).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void generalSettingsAreKeptAcrossARestart() {
        install(DRIVER_APPS);
        // The controller is kept so the screen can be paused and stopped like a user leaving it
        // before the reload.
        ActivityController<General> controller = Robolectric.buildActivity(General.class).setup();
        General general = controller.get();
        ((CompoundButton) general.findViewById(R.id.filterOnlySwitch)).setChecked(true);
        ((CompoundButton) general.findViewById(R.id.autoAirportSwitch)).setChecked(true);
        ((CompoundButton) general.findViewById(R.id.trackIncomeSwitch)).setChecked(true);
        ((CompoundButton) general.findViewById(R.id.dasherSwitchBtn)).setChecked(true);
        ((EditText) general.findViewById(R.id.startDelayInput)).setText("12");
        // Tapping the Uber brand row picks Uber as the primary app, which the checks after the
        // reload expect.
        general.findViewById(R.id.uberBrandRow).performClick();
        controller.pause().stop();

        // Clearing the in-memory values means the checks after the restart pass only if General
        // stored them.
        AppConfig.filterOnly = AppConfig.autoAirport = AppConfig.trackIncome = AppConfig.dasherSwitchEnabled = false;
        AppConfig.startDelay = 0;
        AppConfig.primaryApp = "";
        restart();
        assertTrue(AppConfig.filterOnly && AppConfig.autoAirport && AppConfig.trackIncome && AppConfig.dasherSwitchEnabled);
        assertEquals(12, AppConfig.startDelay);
        assertEquals("Uber", AppConfig.primaryApp);

        // A fresh screen has to show the stored values in its own views as well.
        general = Robolectric.buildActivity(General.class).setup().get();
        assertTrue(((CompoundButton) general.findViewById(R.id.filterOnlySwitch)).isChecked());
        assertEquals("12", ((EditText) general.findViewById(R.id.startDelayInput)).getText().toString());
    }

    @Test
    public void rowsOfDriverAppsThatAreNotInstalledAreHiddenAndTheirServicesTurnedOff() {
        // Only Uber and Instacart are installed, and Instacart is also marked unavailable, so its
        // row should hide even though its package is present.
        install(AppConfig.uberDriverPackage, AppConfig.instacartShopperPackage);
        AppConfig.icAvailable = false;
        // Turns on services for apps that are not installed, so the test can see General switch
        // them off.
        AppConfig.secondaryPreferences.edit().putBoolean("UBER_ENABLED", true).putBoolean("OLA_ENABLED", true)
                .putBoolean("ICEnabled", true).putBoolean("dasherPauseControllerEnabled", true).apply();

        final General general = Robolectric.buildActivity(General.class).setup().get();
        assertEquals(View.VISIBLE, general.findViewById(R.id.uberSettingsRow).getVisibility());
        assertEquals(View.VISIBLE, general.findViewById(R.id.uberSection).getVisibility());
        // Every row tied to a missing or unavailable app, including the DoorDash and Just Eat
        // control rows, has to be gone.
        for (int id : new int[]{R.id.olaSettingsRow, R.id.olaBrandRow, R.id.instacartSettingsRow, R.id.lyftSettingsRow,
                R.id.didiSettingsRow, R.id.zoomySettingsRow, R.id.grubhubSettingsRow, R.id.doordashControlsRow, R.id.justEatControlsRow}) {
            assertEquals(View.GONE, general.findViewById(id).getVisibility());
        }
        // The reload shows that General wrote the services off to storage and left Uber, which is
        // installed, on.
        restart();
        assertTrue(AppConfig.uberEnabled);
        assertFalse(AppConfig.olaEnabled || AppConfig.icEnabled || AppConfig.dasherPauseEnabled);
    }

    @Test
    public void dashboardOpensGeneralWhichOpensEverySettingsScreen() {
        // Signed in so the Dashboard opens normally.
        signInWithTrial();
        final Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(R.id.dashboard_settings).performClick();
        assertEquals(General.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // All driver apps installed so every settings row is shown and can be clicked.
        install(DRIVER_APPS);
        final General general = Robolectric.buildActivity(General.class).setup().get();
        // Pairs of a row id and the activity class it is expected to open.
        final Object[][] rows = {{R.id.uberSettingsRow, UberFilters.class}, {R.id.lyftSettingsRow, LyftFilters.class},
                {R.id.grubhubSettingsRow, GrubhubFilters.class}, {R.id.instacartSettingsRow, ICFilters.class},
                {R.id.olaSettingsRow, Ola.class}, {R.id.didiSettingsRow, Didi.class}, {R.id.zoomySettingsRow, Zoomy.class},
                {R.id.soundVoiceRow, Fragment_sound_voice.class}, {R.id.sidebarOptionsRow, Fragment_sidebar_options.class},
                {R.id.quicklaunchRow, Fragment_quicklaunch_options.class}, {R.id.overlayOptionsView, OverlayOptions.class},
                {R.id.advancedOptionsRow, Fragment_advanced_options.class}, {R.id.notificationsRow, Fragment_notifications.class},
                {R.id.profilesRow, Profiles.class}};
        for (Object[] row : rows) {
            assertEquals(((Class<?>) row[1]).getName(), opened(general, (Integer) row[0]).getComponent().getClassName());
        }
    }

    @Test
    public void leavingTheAppFromGeneralStartsTheSidebarWhenItIsOn() {
        // Sets the dockingOnline setting that the sidebar check depends on.
        AppConfig.preferences.edit().putBoolean("dockingOnline", true).apply();
        ActivityController<General> controller = Robolectric.buildActivity(General.class).setup();
        // Leaving General for one of these screens must not start any service.
        for (int row : new int[]{R.id.notificationsRow, R.id.profilesRow, R.id.overlayOptionsView}) {
            opened(controller.get(), row);
            controller.pause().stop();
            assertNull(shadowOf(controller.get()).getNextStartedService());
            // Brings General back to the front before trying the next row.
            controller.restart().resume();
        }

        // A fresh General that is stopped without opening another screen has to start the sidebar
        // overlay service.
        controller = Robolectric.buildActivity(General.class).setup().pause().stop();
        assertEquals(SidebarOverlay.class.getName(), shadowOf(controller.get()).getNextStartedService().getComponent().getClassName());
    }
}
