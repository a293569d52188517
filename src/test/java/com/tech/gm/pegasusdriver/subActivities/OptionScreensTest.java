/*
 * Robolectric tests that work each option screen's switches and rows, then overwrite the matching
 * AppConfig fields and call restart() to show that the choices come back from stored preferences
 * and not from memory. AppConfig and its preferences are static state shared by every test, so
 * freshSettings reloads them and clears testMode before each test. The helpers open a screen
 * through its full start-up, flip a switch through the screen's own listeners, and find the colour
 * picker inside a dialog's view tree.
 */
package com.tech.gm.pegasusdriver.subActivities;

import static com.tech.gm.pegasusdriver.PlatformScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.R;
import com.tech.gm.pegasusdriver.overlay.PerMileOverlay;
import com.tech.gm.pegasusdriver.overlay.SidebarOverlay;
import com.tech.gm.pegasusdriver.overlay.TransparentActivity;
import com.tech.gm.pegasusdriver.utility.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.state.AppConfig;

/** The option screens that General opens; each keeps its settings across a restart. */
@RunWith(RobolectricTestRunner.class)
public class OptionScreensTest extends AppHarness {

    /**
     * Runs before every test, in no fixed order; testMode must be reset here because
     * overlayColoursAreKeptAndThePreviewShowsThem leaves it true.
     */
    @Before
    public void freshSettings() {
        restart();
        AppConfig.testMode = false;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * listeners are set before the test touches them.
     */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * setChecked calls the screen's change listener at once, so the returned button shows whether
     * the screen let the change stand or put it back, as the sidebar does without permission.
     */
    static CompoundButton toggle(Activity screen, int id, boolean on) {
        final CompoundButton button = screen.findViewById(id);
        button.setChecked(on);
        return button;
    }

    /**
     * Depth-first search that returns the first ColorPickerView under view, or null; a view that
     * is not a ViewGroup fails the loop test at once and falls through to null.
     */
    static ColorPickerView picker(android.view.View view) {
        if (view instanceof ColorPickerView) return (ColorPickerView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            final ColorPickerView found = picker(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void soundsExcludeEachOtherAndVoiceSettingsAreKept() {
        final Fragment_sound_voice sound = open(Fragment_sound_voice.class);
        toggle(sound, R.id.soundMaxymo, true);
        final CompoundButton maxymo = sound.findViewById(R.id.soundMaxymo);
        // Switching Rs sounds on must switch Maxymo off, so only one sound set is on at a time.
        toggle(sound, R.id.soundRs, true);
        assertFalse(maxymo.isChecked());
        toggle(sound, R.id.speakAccepted, true);

        // The fields are set to the opposite of what the screen chose, so the checks below can
        // pass only if restart() reloads them from storage.
        AppConfig.rsSounds = false;
        AppConfig.maxymoSounds = true;
        restart();
        assertTrue(AppConfig.rsSounds);
        assertFalse(AppConfig.maxymoSounds);
        final Functions functions = new Functions();
        assertTrue(functions.isSpeakAcceptedEnabled());
        // Speaking incoming trips was never switched, so it stays at its off default.
        assertFalse(functions.isSpeakIncomingEnabled());
        assertTrue(((CompoundButton) open(Fragment_sound_voice.class).findViewById(R.id.speakAccepted)).isChecked());
    }

    @Test
    public void oneQuickLaunchAppIsChosenAndKept() {
        final Fragment_quicklaunch_options quick = open(Fragment_quicklaunch_options.class);
        toggle(quick, R.id.quickLaunchSpotify, true);
        toggle(quick, R.id.quickLaunchWaze, true);
        // Choosing Waze after Spotify leaves Spotify unchecked: only one quick-launch app is kept.
        assertFalse(((CompoundButton) quick.findViewById(R.id.quickLaunchSpotify)).isChecked());

        AppConfig.quickLaunchApp = "";
        restart();
        assertEquals("Waze", AppConfig.quickLaunchApp);
        assertTrue(((CompoundButton) open(Fragment_quicklaunch_options.class).findViewById(R.id.quickLaunchWaze)).isChecked());
    }

    @Test
    public void sidebarNeedsTheOverlayPermissionAndItsSettingsAreKept() {
        // Without overlay permission, switching docking on is undone at once and the permission
        // page is requested instead.
        ShadowSettings.setCanDrawOverlays(false);
        final Fragment_sidebar_options sidebar = open(Fragment_sidebar_options.class);
        assertFalse(toggle(sidebar, R.id.sidebarDocking, true).isChecked());
        // Lets main-looper work due within 500 ms run before the started activity is looked up.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        final Intent request = shadowOf(sidebar).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());

        // The settings page answers with no result code; the grant itself turns docking on.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(sidebar).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(((CompoundButton) sidebar.findViewById(R.id.sidebarDocking)).isChecked() && AppConfig.dockingOnline);
        toggle(sidebar, R.id.sidebarDocking, false);
        // Switching docking off stops the SidebarOverlay service.
        assertEquals(SidebarOverlay.class.getName(), shadowOf(sidebar).getNextStoppedService().getComponent().getClassName());
        // With the permission now held, docking turns on directly and stays on.
        assertTrue(toggle(sidebar, R.id.sidebarDocking, true).isChecked());
        toggle(sidebar, R.id.sidebarWaze, true);
        toggle(sidebar, R.id.sidebarDuh, true);
        // One click on the style row flips it from horizontal to vertical; the label reads
        // "Vertical" while the stored value is lower case.
        sidebar.findViewById(R.id.sidebarStyleLayout).performClick();
        assertEquals("Vertical", ((TextView) sidebar.findViewById(R.id.sidebarStyleText)).getText().toString());

        AppConfig.dockingOnline = AppConfig.showWaze = AppConfig.showDuh = false;
        AppConfig.sidebarStyle = "horizontal";
        restart();
        assertTrue(AppConfig.dockingOnline && AppConfig.showWaze && AppConfig.showDuh);
        // Google was never switched on, so its flag stays false.
        assertFalse(AppConfig.showGoogle);
        assertEquals("vertical", AppConfig.sidebarStyle);
    }

    @Test
    public void mapOptionsAreKept() {
        final Fragment_advanced_options map = open(Fragment_advanced_options.class);
        toggle(map, R.id.gpsSwitch, false);
        toggle(map, R.id.kmSwitch, true);
        toggle(map, R.id.ocrSwitch, true);
        toggle(map, R.id.pipSwitch, true);
        // Clicking the car icon row sets the marker type to "car".
        map.findViewById(R.id.carIconLayout).performClick();

        AppConfig.canTrackGps = true;
        AppConfig.showKm = AppConfig.pictureInPicture = false;
        AppConfig.markerType = "default";
        restart();
        assertFalse(AppConfig.canTrackGps);
        assertTrue(AppConfig.showKm && AppConfig.pictureInPicture && new Functions().isOcrEnabled());
        assertEquals("car", AppConfig.markerType);
        assertFalse(((CompoundButton) open(Fragment_advanced_options.class).findViewById(R.id.gpsSwitch)).isChecked());
    }

    @Test
    public void notificationChoicesAreKept() {
        final Fragment_notifications notifications = open(Fragment_notifications.class);
        toggle(notifications, R.id.tripSwitch, true);
        toggle(notifications, R.id.filtersFailedSwitch, true);

        AppConfig.tripNotify = AppConfig.filtersFailedNotify = false;
        restart();
        assertTrue(AppConfig.tripNotify && AppConfig.filtersFailedNotify);
        // Switches not touched in this test keep their off default.
        assertFalse(AppConfig.appNotify || AppConfig.filtersPassedNotify);
    }

    @Test
    public void overlayColoursAreKeptAndThePreviewShowsThem() {
        // Stores kilometres as the unit before restart, so the preview started below carries
        // kilometersUsed as true.
        AppConfig.preferences.edit().putBoolean("showKM", true).apply();
        restart();
        final OverlayOptions options = open(OverlayOptions.class);
        options.findViewById(R.id.rejectNightColorRow).performClick();
        final AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is found in the dialog's content, set to blue, and saved with the positive
        // button.
        picker(picker.getWindow().getDecorView()).setSelectedColor(Color.BLUE);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Saving a colour starts no service while the overlay switch is still off.
        assertNull(shadowOf(options).getNextStartedService());

        // Switching the overlay on starts PerMileOverlay as a preview and marks AppConfig as
        // previewing.
        toggle(options, R.id.overlaySwitch, true);
        assertTrue(AppConfig.overlayPreviewing);
        final Intent preview = shadowOf(options).getNextStartedService();
        assertEquals(PerMileOverlay.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("kilometersUsed", false));

        restart();
        assertEquals(Color.BLUE, AppConfig.preferences.getInt("OVERLAY_REJECT_NIGHT_COLOR", 0));
        // The day reject colour was never changed, so it is either absent or still red, and the
        // default of red covers both.
        assertEquals(Color.RED, AppConfig.preferences.getInt("OVERLAY_REJECT_COLOR", Color.RED));

        // In test mode the same switch opens TransparentActivity with a "test" extra; the intent
        // is read from the application's shadow, not from the newly opened screen.
        AppConfig.testMode = true;
        toggle(open(OverlayOptions.class), R.id.overlaySwitch, true);
        final Intent test = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), test.getComponent().getClassName());
        assertTrue(test.getBooleanExtra("test", false));
    }
}
