/*
 * Tests for ICFilters and its locations list, each starting from a restart. editText searches a
 * view tree for the add dialog's input, and addLocation opens that dialog from the options menu,
 * fills it and confirms. The first test checks that entered values persist and that this screen's
 * bring-to-screen flag is kept apart from the general one. The second checks that locations are
 * stored in lowercase, that repeats are refused regardless of case, and that a long press deletes.
 */
package com.tech.gm.pegasusdriver.instacart;

import static com.tech.gm.pegasusdriver.PlatformScreens.click;
import static com.tech.gm.pegasusdriver.PlatformScreens.dialog;
import static com.tech.gm.pegasusdriver.PlatformScreens.enter;
import static com.tech.gm.pegasusdriver.PlatformScreens.idle;
import static com.tech.gm.pegasusdriver.PlatformScreens.next;
import static com.tech.gm.pegasusdriver.PlatformScreens.open;
import static com.tech.gm.pegasusdriver.PlatformScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tech.gm.pegasusdriver.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.database.LocationDatabase;
import app.resources.ResourceIds;
import app.state.AppConfig;

/** ICFilters and its locations list. */
@RunWith(RobolectricTestRunner.class)
public class ICScreensTest extends AppHarness {

    @Before
    public void freshSettings() {
        restart();
    }

    /**
     * Depth-first search in child order: it returns the first EditText found, or null when the
     * tree has none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static void addLocation(ICFiltersLocations screen, String name) {
        shadowOf(screen).clickMenuItem(ResourceIds.actionAddLocation);
        final AlertDialog add = (AlertDialog) dialog();
        // Searching from the decor view covers the dialog's whole window, so no view id is needed.
        editText(add.getWindow().getDecorView()).setText(name);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void filtersSurviveARestartApartFromGrubhubs() {
        ICFilters screen = open(ICFilters.class, null);
        click(screen, ResourceIds.icEnabledButton);
        // This sets icBringToScreen; after the restart it is true while the general bringToScreen
        // flag stays false.
        click(screen, ResourceIds.bringToScreenButton);
        click(screen, ResourceIds.minOfferRow);
        enter(ResourceIds.editValueInput, ResourceIds.editValueSave, "5");
        click(screen, ResourceIds.maxItemsRow);
        enter(ResourceIds.editValueInput, ResourceIds.editValueSave, "4");
        click(screen, ResourceIds.locationsRow);
        assertEquals(ICFiltersLocations.class.getName(), next(screen).getComponent().getClassName());

        AppConfig.icEnabled = false;
        AppConfig.icBringToScreen = false;
        restart();
        assertTrue(AppConfig.icBringToScreen);
        assertFalse(AppConfig.bringToScreen);
        screen = open(ICFilters.class, null);
        assertEquals("On", ((TextView) screen.findViewById(ResourceIds.icEnabledButton)).getText().toString());
        // The minimum offer 5 is shown as "$5.00", while the item limit 4 stays a plain "4".
        assertEquals("$5.00", ((TextView) screen.findViewById(ResourceIds.minOfferValue)).getText().toString());
        assertEquals("4", ((TextView) screen.findViewById(ResourceIds.maxItemsValue)).getText().toString());
    }

    @Test
    public void locationsAreAddedOnceAndDeleted() {
        final ICFiltersLocations screen = open(ICFiltersLocations.class, null);
        addLocation(screen, "Home Depot");
        // "HOME DEPOT" matches the stored "home depot" without regard to case, so it is refused.
        addLocation(screen, "HOME DEPOT");
        assertEquals("Location already exists or empty", ShadowToast.getTextOfLatestToast());
        addLocation(screen, "Home Depot 5th St");
        assertEquals("Location added", ShadowToast.getTextOfLatestToast());
        final LocationDatabase store = new LocationDatabase(screen);
        // Both names were stored lowercased, and a longer name containing an existing one still
        // counts as new.
        assertEquals(Arrays.asList("home depot", "home depot 5th st"), store.getAllLocations());

        final ListView list = screen.findViewById(ResourceIds.locationsList);
        // The listener is called directly for position 0, "home depot", with a null view;
        // confirming the dialog deletes it, and the adapter shrinks to one row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("home depot 5th st"), store.getAllLocations());
        assertEquals(1, list.getAdapter().getCount());
    }
}
