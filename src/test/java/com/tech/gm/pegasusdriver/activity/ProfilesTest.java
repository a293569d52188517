/*
 * Exercises the Profiles screen through its dialogs. addProfile fills in and confirms the name
 * dialog. openSheet clicks the row found at the name's position in Functions.loadProfiles and
 * returns the sheet dialog that opens. The single test takes a profile through saving, applying,
 * surviving a restart and deletion, and reads each result from AppConfig.primaryApp, Functions and
 * the shared_prefs directory.
 */
package com.tech.gm.pegasusdriver.activity;

import static com.tech.gm.pegasusdriver.PlatformScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.R;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.state.AppConfig;

/** Settings profiles: save the settings in use under a name, apply one, delete one. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends AppHarness {

    /**
     * Expects the name dialog to be the latest one shown; idleMainLooper runs any work the
     * positive button posted, so the list is settled on return.
     */
    static void addProfile(Profiles profiles, String name) {
        profiles.findViewById(R.id.addProfileButton).performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.profileNameInput)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Dialog openSheet(Profiles profiles, String name) {
        final ListView list = profiles.findViewById(R.id.profileList);
        // The row index comes from loadProfiles' order, which assumes the list shows profiles in
        // that same order; an unknown name gives -1.
        final int row = Arrays.asList(new Functions().loadProfiles().toArray()).indexOf(name);
        list.performItemClick(null, row, row);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aProfileKeepsTheSettingsItWasSavedWithAndCanBeAppliedAndDeleted() {
        restart();
        // The value saved into the new profile, later used to tell which profile's settings are
        // live.
        AppConfig.secondaryPreferences.edit().putString("primaryApp", "Uber").apply();
        Profiles profiles = Robolectric.buildActivity(Profiles.class).setup().get();
        addProfile(profiles, "night-shift");
        // This name is refused with a toast and nothing is added, as the next list check shows.
        assertEquals("Invalid profile name", ShadowToast.getTextOfLatestToast());
        addProfile(profiles, " Weekend ");
        // Surrounding spaces are dropped and the name is lowercased, so " Weekend " is stored as
        // weekend.
        assertEquals(Arrays.asList("Default Profile", "weekend"), new Functions().loadProfiles());

        openSheet(profiles, "weekend").findViewById(R.id.applyProfileButton).performClick();
        assertEquals("weekend", new Functions().getCurrentProfile(profiles));
        assertEquals("Uber", AppConfig.primaryApp);
        // Changed after applying, so this edit lands in the weekend profile's settings while
        // Default keeps the first value, as the later checks show.
        AppConfig.secondaryPreferences.edit().putString("primaryApp", "Lyft").apply();

        // After a restart the app opens the applied profile with its own settings.
        restart();
        assertEquals("Lyft", AppConfig.primaryApp);
        profiles = Robolectric.buildActivity(Profiles.class).setup().get();
        final ListView list = profiles.findViewById(R.id.profileList);
        // The list marks the active profile by its checked position.
        assertEquals("weekend", list.getItemAtPosition(list.getCheckedItemPosition()));

        openSheet(profiles, "Default Profile").findViewById(R.id.applyProfileButton).performClick();
        // Applying Default brings back the value saved before the edit.
        assertEquals("Uber", AppConfig.primaryApp);
        openSheet(profiles, "weekend").findViewById(R.id.deleteProfileButton).performClick();
        assertEquals(Arrays.asList("Default Profile"), new Functions().loadProfiles());
        // With the active profile deleted, the current profile falls back to the main settings
        // file name.
        assertEquals(AppConfig.settingsPreferencesName, new Functions().getCurrentProfile(profiles));
        // Shared preferences files sit in shared_prefs beside the files directory, and weekend.xml
        // must be gone from there.
        final File prefsDir = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "shared_prefs");
        assertFalse(new File(prefsDir, "weekend.xml").exists());
        // Default Profile cannot be deleted: its sheet keeps the delete button hidden.
        assertTrue(openSheet(profiles, "Default Profile").findViewById(R.id.deleteProfileButton).getVisibility() != android.view.View.VISIBLE);
    }
}
