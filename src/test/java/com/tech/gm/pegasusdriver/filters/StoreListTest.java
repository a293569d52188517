/*
 * Robolectric tests for the StoreList screen, each run against a newly registered account whose
 * email is written to preferences before the app is restarted. The first test follows one store
 * from the local StoreListDb to the account copy on the test server: through a rule change in the
 * store's sheet, then through deletion. The second test checks that the delay and override values
 * are kept apart per page and survive a restart. tapRow and answer click and then idle, so any
 * dialog the click opens can be read at once with dialog().
 */
package com.tech.gm.pegasusdriver.filters;

import static com.tech.gm.pegasusdriver.PlatformScreens.dialog;
import static com.tech.gm.pegasusdriver.PlatformScreens.idle;
import static com.tech.gm.pegasusdriver.PlatformScreens.open;
import static com.tech.gm.pegasusdriver.PlatformScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tech.gm.pegasusdriver.AppHarness;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.database.StoreListDb;
import app.resources.ResourceIds;
import app.state.AppConfig;

/** The store rules of Grubhub and Uber, kept on the device and on the account. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest extends AppHarness {

    /**
     * Static because JUnit builds a new test instance per method; the counter carries over between
     * tests in one run, so the first registration uses "stores1" and the next "stores2", and no
     * two tests register the same email.
     */
    static int drivers;
    String email;

    @Before
    public void signedIn() throws Exception {
        // Order matters: restart, register, write userEmail, then restart again, so the restarted
        // state starts from the newly registered account.
        restart();
        email = "stores" + (++drivers) + "@example.com";
        // Setup fails here unless the response's success flag is true; getBoolean throws if the
        // flag is missing, and signedIn passes that on.
        assertTrue(new JSONObject(post("command", "register", "name", "Dana", "password", "secret1", "email", email)).getBoolean("success"));
        AppConfig.preferences.edit().putString("userEmail", email).commit();
        restart();
    }

    /**
     * The row view comes from the adapter because performItemClick needs a view; position doubles
     * as the id. The idle afterwards lets the sheet the click opens appear before the caller reads
     * dialog().
     */
    static void tapRow(StoreList screen, int position) {
        final ListView list = screen.findViewById(ResourceIds.storeListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static void answer(String text) {
        // Assumes the newest dialog is an AlertDialog with an inputField; any other dialog fails
        // with a ClassCastException.
        final AlertDialog input = (AlertDialog) dialog();
        ((EditText) input.findViewById(ResourceIds.inputField)).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aStoreRuleIsSetAndTheStoreDeletedOnTheDeviceAndTheAccount() {
        // A store seen in an offer is kept, and uploaded to the account.
        final StoreListDb stores = new StoreListDb(RuntimeEnvironment.getApplication());
        // The name is stored in capitals, yet the sheet shows "Burger bar" and the account holds
        // "burger bar", so the test expects the case to change on display and on upload.
        stores.addStore("BURGER BAR", "grub", "1 Main St", "false", "false", "false", true);
        await(() -> server.stores(email).size() == 1);

        // The "grub" value of "filter_page" must match the app key passed to addStore, or the list
        // shows nothing and tapRow(0) has no row.
        final StoreList screen = open(StoreList.class, new Intent().putExtra("filter_page", "grub"));
        tapRow(screen, 0);
        Dialog sheet = dialog();
        assertEquals("Burger bar", ((TextView) sheet.findViewById(ResourceIds.storeName)).getText().toString());
        ((CompoundButton) sheet.findViewById(ResourceIds.storeAutoDeclineSwitch)).setChecked(true);
        // The switch writes "auto_decline" to the local database at once as the string "true",
        // while the account copy is only checked after the sheet is cancelled.
        assertEquals("true", stores.getStoresForApp("grub").optJSONObject(0).optString("auto_decline"));
        sheet.cancel();
        idle();
        await(() -> "true".equals(server.stores(email).get(0).get("auto_decline")));
        final Map<String, String> onAccount = server.stores(email).get(0);
        // Only the changed rule moves; block_auto_accept keeps the "false" given to addStore.
        assertEquals("false", onAccount.get("block_auto_accept"));
        assertEquals("burger bar", onAccount.get("store"));
        final ListView list = screen.findViewById(ResourceIds.storeListView);
        // A freshly built row view shows the auto icon, so the list reflects the rule without the
        // screen being reopened.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(ResourceIds.storeRowAutoIcon).getVisibility());

        tapRow(screen, 0);
        // Deleting takes two dialogs: the sheet's delete button opens a confirm sheet, and the
        // next dialog() call returns that newer one.
        dialog().findViewById(ResourceIds.deleteStoreButton).performClick();
        dialog().findViewById(ResourceIds.sheetConfirmButton).performClick();
        idle();
        assertEquals(0, stores.getStoresForApp("grub").length());
        await(() -> server.stores(email).isEmpty());
        // With no stores left, the empty view is shown in place of the list.
        assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.emptyView).getVisibility());
    }

    @Test
    public void delayAndBanOverrideAreKeptPerPlatform() {
        StoreList screen = open(StoreList.class, new Intent().putExtra("filter_page", "grub"));
        screen.findViewById(ResourceIds.blockedStoreDelayLayout).performClick();
        answer("12");
        screen.findViewById(ResourceIds.banOverrideLayout).performClick();
        // "7..5" is not a number, so a toast appears; the later "$7.50" shows that only the valid
        // "7.5" was saved.
        answer("7..5");
        assertEquals("Invalid number, please try again.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(ResourceIds.banOverrideLayout).performClick();
        answer("7.5");
        screen.findViewById(ResourceIds.blockedStoreDelayLayout).performClick();
        // The delay takes whole numbers only: "2.5" is refused, while the override accepts
        // decimals, and "12" stays in place.
        answer("2.5");
        assertEquals("Invalid number, please try again.", ShadowToast.getTextOfLatestToast());
        // The "Uber" page keeps its own delay; entering 3 there must not change the 12 on the
        // "grub" page.
        screen = open(StoreList.class, new Intent().putExtra("filter_page", "Uber"));
        screen.findViewById(ResourceIds.blockedStoreDelayLayout).performClick();
        answer("3");

        // Zeroing the in-memory grub values before the restart proves the 12 and 7.5 read back
        // afterwards come from storage; blockedStoreDelay reloads as the other page's 3.
        AppConfig.ghBlockedStoreDelay = 0;
        AppConfig.ghBanOverrideAmount = 0;
        restart();
        assertEquals(3, AppConfig.blockedStoreDelay);
        screen = open(StoreList.class, new Intent().putExtra("filter_page", "grub"));
        assertEquals("12", ((TextView) screen.findViewById(ResourceIds.blockedStoreDelayText)).getText().toString());
        // 7.5 is shown with a dollar sign and two decimals as "$7.50".
        assertEquals("$7.50", ((TextView) screen.findViewById(ResourceIds.banOverrideAmountText)).getText().toString());
    }
}
