/*
 * Robolectric tests of the Ola, Zoomy and Didi settings screens that General opens. Values go in
 * through dialogs, a seek bar, switches and on/off buttons, and the tests check that bad input is
 * refused with a toast and good input updates AppConfig at once. Each test then clears the
 * AppConfig fields, calls restart to reload them from storage, and checks that the values survived
 * and show again on the screens, including General's Didi section.
 */
package com.tech.gm.pegasusdriver.filters;

import static com.tech.gm.pegasusdriver.PlatformScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.state.AppConfig;

/** The Ola, Zoomy and Didi screens that General opens. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSettingsTest extends AppHarness {

    @Before
    public void freshSettings() {
        // Each test starts from AppConfig reloaded from the stored settings.
        restart();
    }

    /**
     * Clicks a setting row, types into the dialog's input field and presses OK; the main looper is
     * then idled so any toast or update queued by the dialog runs before the checks.
     */
    static void enter(View row, String text) {
        row.performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputField)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void olaThresholdsSwitchesAndOnOffAreKeptAcrossARestart() {
        final Ola ola = Robolectric.buildActivity(Ola.class).setup().get();
        // A lone "." is not a number, so it is refused with a toast.
        enter(ola.findViewById(R.id.surgeAutoAcceptLayout), ".");
        assertEquals("Invalid amount, please try again.", ShadowToast.getTextOfLatestToast());
        enter(ola.findViewById(R.id.surgeAutoAcceptLayout), "1.5");
        enter(ola.findViewById(R.id.pickupTimeAutoDeclineLayout), "7");
        // The dialogs update AppConfig at once, not only the stored settings.
        assertEquals(1.5, AppConfig.olaSurgeAutoAccept, 0);
        assertEquals(7, AppConfig.olaMaxPickupTimeAutoDecline);
        // Negative amounts are refused too, which is why the auto-decline surge is still 0 after
        // the restart.
        enter(ola.findViewById(R.id.surgeAutoDeclineLayout), "-2");
        assertEquals("Invalid amount, please try again.", ShadowToast.getTextOfLatestToast());
        ((CompoundButton) ola.findViewById(R.id.autoAcceptSwitch)).setChecked(true);
        // The toggle turns Ola on; the text check after the restart confirms it.
        ola.findViewById(R.id.olaToggleButton).performClick();

        // Cleared in memory so the restart checks read only what was stored.
        AppConfig.olaSurgeAutoAccept = 0;
        AppConfig.olaMaxPickupTimeAutoDecline = 0;
        AppConfig.olaAutoAcceptEnabled = AppConfig.olaEnabled = false;
        restart();
        assertEquals(1.5, AppConfig.olaSurgeAutoAccept, 0);
        assertEquals(0, AppConfig.olaSurgeAutoDecline, 0);
        assertEquals(7, AppConfig.olaMaxPickupTimeAutoDecline);
        assertTrue(AppConfig.olaAutoAcceptEnabled && AppConfig.olaEnabled);

        final Ola again = Robolectric.buildActivity(Ola.class).setup().get();
        // Stored values are shown with an "x" suffix, and a value of 0 is shown as OFF.
        assertEquals("1.5x", ((TextView) again.findViewById(R.id.surgeAutoAcceptText)).getText().toString());
        assertEquals("OFF", ((TextView) again.findViewById(R.id.surgeAutoDeclineText)).getText().toString());
        assertEquals("Ola enabled", ((TextView) again.findViewById(R.id.olaToggleButton)).getText().toString());
    }

    @Test
    public void zoomyTimeSwitchesAndOnOffAreKeptAcrossARestart() {
        final Zoomy zoomy = Robolectric.buildActivity(Zoomy.class).setup().get();
        final SeekBar bar = zoomy.findViewById(R.id.maxTimeSeekBar);
        // The bar starts at 45 minutes, the default time.
        assertEquals(45, bar.getProgress());
        bar.setProgress(0);
        // setProgress does not run the listener's release step, so it is called by hand; that step
        // applies the value and snaps 0 to 1.
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Zero minutes is not allowed: the bar and the setting snap to 1.
        assertEquals(1, bar.getProgress());
        ((CompoundButton) zoomy.findViewById(R.id.autoNavSwitch)).setChecked(true);
        zoomy.findViewById(R.id.zoomyToggleButton).performClick();

        // Reset to the default 45 so that reading 1 after the reload proves the 1 was stored.
        AppConfig.maxZoomyTime = 45;
        AppConfig.zoomyAutoNav = AppConfig.zoomyEnabled = false;
        restart();
        assertEquals(1, AppConfig.maxZoomyTime);
        assertTrue(AppConfig.zoomyAutoNav && AppConfig.zoomyEnabled);
        // The switch and toggle used here leave the accept-ride setting off.
        assertFalse(AppConfig.acceptZoomyRide);
    }

    @Test
    public void didiOnOffIsKeptAcrossARestartAndShownInGeneral() {
        // Didi has to be installed for General to show its section at the end.
        GeneralTest.install(AppConfig.didiDriverPackage);
        final Didi didi = Robolectric.buildActivity(Didi.class).setup().get();
        final TextView button = didi.findViewById(R.id.didiToggleButton);
        // With nothing stored, the toggle starts in the disabled state.
        assertEquals("Didi disabled", button.getText().toString());
        button.performClick();
        assertEquals("Didi enabled", button.getText().toString());

        AppConfig.didiEnabled = false;
        restart();
        assertTrue(AppConfig.didiEnabled);
        final General general = Robolectric.buildActivity(General.class).setup().get();
        // The Didi section shows because Didi is installed and turned on; Ola is neither here, so
        // its section stays hidden.
        assertEquals(View.VISIBLE, general.findViewById(R.id.didiSection).getVisibility());
        assertEquals(View.GONE, general.findViewById(R.id.olaSection).getVisibility());
    }
}
