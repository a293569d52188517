/*
 * Tests for GrubhubFilters and the screens it opens, each starting from a restart. The first test
 * sets switches and amounts, follows the rows to their screens through the intents next() returns,
 * then clears the in-memory AppConfig flags and restarts to prove every value is read back from
 * storage. The second test enters a login on GrubhubConnectionScreen, reads it back through
 * Functions, and checks that reopened screens show the connected state until disconnect.
 */
package com.tech.gm.pegasusdriver.grubhub;

import static com.tech.gm.pegasusdriver.PlatformScreens.click;
import static com.tech.gm.pegasusdriver.PlatformScreens.enter;
import static com.tech.gm.pegasusdriver.PlatformScreens.next;
import static com.tech.gm.pegasusdriver.PlatformScreens.open;
import static com.tech.gm.pegasusdriver.PlatformScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.filters.StoreList;
import com.tech.gm.pegasusdriver.utility.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.resources.ResourceIds;
import app.state.AppConfig;

/** GrubhubFilters and the account and store screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class GrubhubScreensTest extends AppHarness {

    @Before
    public void freshSettings() {
        restart();
    }

    static String text(GrubhubFilters screen, int id) {
        // Assumes the id names a TextView; any other view fails with a ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void filtersSurviveARestartAndTheRowsOpenTheirScreens() {
        GrubhubFilters screen = open(GrubhubFilters.class, null);
        click(screen, ResourceIds.grubhubEnabledButton);
        ((CompoundButton) screen.findViewById(ResourceIds.autoDeclineSwitch)).setChecked(true);
        ((CompoundButton) screen.findViewById(ResourceIds.showOverlaySwitch)).setChecked(true);
        click(screen, ResourceIds.autoAcceptPerOrderRow);
        // A lone "." is refused with a toast; the row is then opened again, so each later value
        // goes through a new input.
        enter(ResourceIds.amountInput, ResourceIds.amountSaveButton, ".");
        assertEquals("Invalid amount, please try again.", ShadowToast.getTextOfLatestToast());
        click(screen, ResourceIds.autoAcceptPerOrderRow);
        enter(ResourceIds.amountInput, ResourceIds.amountSaveButton, "12");
        click(screen, ResourceIds.autoDeclineDelayRow);
        enter(ResourceIds.amountInput, ResourceIds.amountSaveButton, "30");
        // The delay "30" is shown with its unit as "30 sec".
        assertEquals("30 sec", text(screen, ResourceIds.autoDeclineDelayText));

        click(screen, ResourceIds.storeListRow);
        final Intent stores = next(screen);
        assertEquals(StoreList.class.getName(), stores.getComponent().getClassName());
        // The store list is opened with "filter_page" set to "grub", the same page key
        // StoreListTest uses.
        assertEquals("grub", stores.getStringExtra("filter_page"));
        click(screen, ResourceIds.grubhubConnectionRow);
        assertEquals(GrubhubConnectionScreen.class.getName(), next(screen).getComponent().getClassName());

        // Cleared in memory only, so the "On" and checked switches read after the restart must
        // come from storage.
        AppConfig.grubhubEnabled = false;
        AppConfig.autoDeclineEnabled = false;
        AppConfig.overlayEnabled = false;
        restart();
        screen = open(GrubhubFilters.class, null);
        assertEquals("On", text(screen, ResourceIds.grubhubEnabledButton));
        // The bring-to-screen button was never pressed and stays "Off".
        assertEquals("Off", text(screen, ResourceIds.bringToScreenButton));
        assertTrue(((CompoundButton) screen.findViewById(ResourceIds.autoDeclineSwitch)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(ResourceIds.showOverlaySwitch)).isChecked());
        // The amount 12 is shown with a dollar sign and two decimals as "$12.00".
        assertEquals("$12.00", text(screen, ResourceIds.autoAcceptPerOrderText));
        assertEquals("30 sec", text(screen, ResourceIds.autoDeclineDelayText));
    }

    @Test
    public void connectionScreenSavesAndClearsTheDriverLogin() {
        final GrubhubConnectionScreen screen = open(GrubhubConnectionScreen.class, null);
        click(screen, ResourceIds.submitIcon);
        // Submitting empty fields shows this toast and saves nothing.
        assertEquals("You must enter your Grubhub driver email & password to continue", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(ResourceIds.emailInput)).setText(" Driver@Example.com ");
        ((EditText) screen.findViewById(ResourceIds.passwordInput)).setText(" Pass1 ");
        click(screen, ResourceIds.submitIcon);
        final Functions functions = new Functions();
        // The email is trimmed and lowercased, while the password is only trimmed, keeping its
        // case.
        assertEquals("driver@example.com", functions.getGrubhubEmail());
        assertEquals("Pass1", functions.getGrubhubPassword());
        assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.connectedOverlay).getVisibility());

        // A newly opened screen also shows the overlay, so the connected state comes from the
        // saved login, not from the first screen.
        assertEquals(View.VISIBLE, open(GrubhubConnectionScreen.class, null).findViewById(ResourceIds.connectedOverlay).getVisibility());
        click(screen, ResourceIds.disconnectButton);
        // Disconnecting clears the stored email to an empty string, and the next screen opened
        // hides the overlay.
        assertEquals("", functions.getGrubhubEmail());
        assertEquals(View.GONE, open(GrubhubConnectionScreen.class, null).findViewById(ResourceIds.connectedOverlay).getVisibility());
    }
}
