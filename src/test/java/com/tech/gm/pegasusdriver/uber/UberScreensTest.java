/*
 * Robolectric tests of UberFilters: choices made on it and on UberServices must survive restart(),
 * a type switched off in UberServices must vanish from the filter list when the screen comes back,
 * and its rows must open the store list and the auto-login screen. The PlatformScreens helpers
 * click views, open screens and return the next intent a screen started.
 */
package com.tech.gm.pegasusdriver.uber;

import static com.tech.gm.pegasusdriver.PlatformScreens.click;
import static com.tech.gm.pegasusdriver.PlatformScreens.next;
import static com.tech.gm.pegasusdriver.PlatformScreens.open;
import static com.tech.gm.pegasusdriver.PlatformScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.filters.StoreList;
import com.tech.gm.pegasusdriver.utility.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.resources.ResourceIds;
import app.state.AppConfig;

/** UberFilters and the services, auto login and store screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class UberScreensTest extends AppHarness {

    /**
     * Reloads AppConfig from stored preferences before each test, since it is static and shared by
     * all tests.
     */
    @Before
    public void freshSettings() {
        restart();
    }

    /**
     * Returns the switch in the type list whose text equals label exactly, or null when that type
     * is not shown; every child is cast, so the list must hold only CompoundButtons.
     */
    static CompoundButton typeSwitch(UberFilters screen, String label) {
        final LinearLayout list = screen.findViewById(ResourceIds.uberTypeList);
        for (int i = 0; i < list.getChildCount(); i++) {
            final CompoundButton type = (CompoundButton) list.getChildAt(i);
            if (type.getText().toString().equals(label)) return type;
        }
        return null;
    }

    @Test
    public void typesSwitchedOnSurviveARestartAndHiddenTypesAreSwitchedOff() {
        // The controller is kept so the same screen can be stopped while UberServices changes
        // settings and then restarted, as when the user comes back to it.
        final ActivityController<UberFilters> controller = Robolectric.buildActivity(UberFilters.class).setup();
        final UberFilters screen = controller.get();
        click(screen, ResourceIds.uberEnabledButton);
        typeSwitch(screen, "UberX").setChecked(true);
        typeSwitch(screen, "UberXL").setChecked(true);
        click(screen, ResourceIds.uberServicesRow);
        assertEquals(UberServices.class.getName(), next(screen).getComponent().getClassName());
        controller.pause().stop();

        final UberServices services = open(UberServices.class, null);
        ((CompoundButton) services.findViewById(ResourceIds.uber_xl_switch)).setChecked(false);
        // On coming back the screen rebuilds its type list: UberXL is gone and UberX keeps its
        // check.
        controller.restart().resume();
        assertNull(typeSwitch(screen, "UberXL"));
        assertTrue(typeSwitch(screen, "UberX").isChecked());

        // Opposite values are set so the checks below pass only if restart() reloads them from
        // storage.
        AppConfig.uberEnabled = false;
        AppConfig.uberXEnabled = false;
        restart();
        assertTrue(AppConfig.uberEnabled);
        assertTrue(AppConfig.uberXEnabled);
        assertFalse(AppConfig.uberXlEnabled);
        // Turning UberXL off in UberServices also clears showUberXL.
        assertFalse(AppConfig.showUberXL);
        assertTrue(typeSwitch(open(UberFilters.class, null), "UberX").isChecked());
    }

    @Test
    public void rowsOpenAutoLoginAndTheUberStoreList() {
        final UberFilters screen = open(UberFilters.class, null);
        click(screen, ResourceIds.uberStoreListRow);
        final Intent stores = next(screen);
        assertEquals(StoreList.class.getName(), stores.getComponent().getClassName());
        // The store list learns which platform's page to show from the filter_page extra.
        assertEquals("Uber", stores.getStringExtra("filter_page"));
        click(screen, ResourceIds.uberAutoLoginRow);
        // The intent the auto-login row started is used to open that screen.
        final UberAutoLoginScreen login = open(UberAutoLoginScreen.class, next(screen));

        ((EditText) login.findViewById(ResourceIds.uber_email_input)).setText("Rider@Example.com");
        ((EditText) login.findViewById(ResourceIds.uber_password_input)).setText("Secret9 ");
        click(login, ResourceIds.submit_button);
        // The email is stored lower-cased and the password trimmed: "Secret9 " is kept as
        // "Secret9".
        assertEquals("rider@example.com", new Functions().getUberEmail());
        assertEquals("Secret9", new Functions().getUberPassword());
        assertEquals(View.VISIBLE, login.findViewById(ResourceIds.saved_login_panel).getVisibility());
        click(login, ResourceIds.clear_credentials_button);
        // Clearing leaves an empty email and hides the saved-login panel.
        assertEquals("", new Functions().getUberEmail());
        assertEquals(View.GONE, login.findViewById(ResourceIds.saved_login_panel).getVisibility());
    }
}
