/*
 * Lists the user's saved settings profiles and lets them switch to, delete or add one. onCreate
 * loads the names through Functions, makes sure "Default Profile" is present, sorts them and binds
 * them to a single-choice ListView whose checked row mirrors the current profile. Tapping a row
 * opens a bottom sheet whose Apply and Delete buttons save the current profile, rebuild
 * AppConfig.secondaryPreferences and reload settings; closing the sheet re-checks the current
 * profile. The add button opens a dialog, and a valid name from it is appended to the shared
 * profileNames list, which is then saved and redrawn through the same adapter.
 */
package com.tech.gm.pegasusdriver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tech.gm.pegasusdriver.utility.Functions;

import app.list.ProfileAdapter;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.SheetStyles;
import app.state.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Profiles extends AppCompatActivity {



    final String profileTag = "PROFILE";

    ListView listView;
    /**
     * Backing list shared by the adapter and every handler here; each change to it is followed by
     * adapter.notifyDataSetChanged() so the ListView shows the same entries.
     */
    ArrayList<String> profileNames;
    ArrayAdapter<String> adapter;

    final Functions functions = new Functions();



    /**
     * Deletes the profile's preferences file directly from the shared_prefs directory next to
     * getFilesDir(); for "work" that is shared_prefs/work.xml. Returns the result of
     * File.delete(), which deleteProfile does not check.
     */
    private boolean deleteProfilePrefs(Context context, String profileName) {
        File directory = new File(context.getFilesDir().getParentFile() + "/shared_prefs");
        File file = new File(directory, profileName + ".xml");
        return file.delete();
    }



    private void applyProfile(String profileName, BottomSheetDialog bottomSheetDialog, View view) {

        // Order matters: the current profile is saved first so that initPreferences, and then
        // loadSettings, read the newly chosen profile's preferences.
        functions.saveCurrentProfile(profileName);
        AppConfig.secondaryPreferences = functions.initPreferences(this);

        functions.loadSettings(this);

        bottomSheetDialog.dismiss();
    }



    /**
     * Removes the preferences file and the list entry, saves the shorter list, then makes the
     * first remaining name current, or a fixed fallback name when the list is empty. Preferences
     * and settings are then reloaded the same way as in applyProfile.
     */
    private void deleteProfile(String profileName, BottomSheetDialog bottomSheetDialog, View view) {

        deleteProfilePrefs(this, profileName);

        profileNames.remove(profileName);

        functions.saveProfiles(profileNames);


        // With names ["Default Profile", "work"], deleting "work" leaves "Default Profile" at
        // index 0, and that entry becomes current.
        if (profileNames.size() > 0) {
            functions.saveCurrentProfile(profileNames.get(0));
        } else {
            functions.saveCurrentProfile("maxymoSettings");
        }

        AppConfig.secondaryPreferences = functions.initPreferences(this);

        functions.loadSettings(this);

        adapter.notifyDataSetChanged();

        bottomSheetDialog.dismiss();

    }



    /**
     * The row is checked before the sheet opens so it looks selected while the options are shown;
     * if the sheet is closed without applying, selectCurrentProfile moves the check back.
     */
    private void handleItemClick(AdapterView<?> adapterView, View view, int position, long id) {


        listView.setItemChecked(position, true);

        String selectedItem = profileNames.get(position);

        showProfileOptions(selectedItem);

    }



    private void onOptionsSheetDismissed(DialogInterface dialog) {
        selectCurrentProfile();
    }




    /**
     * Input is trimmed and lowercased, then rejected with a toast if any character is not a
     * letter, digit or underscore, so "my work" is refused. Accepted names are appended at the end
     * of the list, which is only sorted again on the next onCreate.
     */
    private void addProfileFromInput(EditText editText, DialogInterface dialog, int which) {

        String userInput = editText.getText().toString().trim().toLowerCase();

        Pattern pattern = Pattern.compile("[^a-zA-Z0-9_]");

        Matcher matcher = pattern.matcher(userInput);

        if (matcher.find()) {
            Toast.makeText(Profiles.this, "Invalid profile name", Toast.LENGTH_SHORT).show();
        } else {
            // An empty name, or one already listed, is not added.
            if (!userInput.isEmpty() && !profileNames.contains(userInput) && !userInput.equalsIgnoreCase("default profile")) {
                userInput = userInput.replace(" ", "_");
                profileNames.add(userInput);
                functions.saveProfiles(profileNames);
                adapter.notifyDataSetChanged();
            }
        }

    }



    /**
     * Sets the title, then rebuilds it as a SpannableString so the whole text is drawn in
     * colorOnPrimary over the colorPrimary bar. The up-arrow drawable is tinted the same colour
     * with SRC_ATOP. If the action bar or the drawable is missing, that step is skipped.
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setTitle("Profiles");

            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.colorPrimary, null)));

            SpannableString s = new SpannableString(actionBar.getTitle());

            s.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.colorOnPrimary, null)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            actionBar.setTitle(s);

            Drawable upArrowDrawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.upIndicator, null);

            if (upArrowDrawable != null) {
                upArrowDrawable.setColorFilter(getResources().getColor(ColorIds.colorOnPrimary, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrowDrawable);
            }

        }

    }



    private void setTransparentStatusBar() {

        // Any exception from these window calls is swallowed, leaving the default status bar.
        try {

            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));

        } catch (Exception e) {
        }

    }



    /**
     * Reads the current profile name and checks its row; setSelection scrolls that row into view.
     * If the name is not in the list, the first row is checked instead and the stored current
     * profile stays as it is. An empty list checks nothing.
     */
    private void selectCurrentProfile() {

        String selectedProfile = functions.getCurrentProfile(Profiles.this);

        int selectedPosition = profileNames.indexOf(selectedProfile);

        if (selectedPosition != -1) {
            listView.setItemChecked(selectedPosition, true); // Check the position
            listView.setSelection(selectedPosition); // Scroll to show the selected item
        } else if (profileNames.size() > 0) {
            // Select the first item if the saved profile is not found
            listView.setItemChecked(0, true);
            listView.setSelection(0);
        }

    }



    private void onAddButtonClick(View view) {
        showNewProfileDialog();
    }



    /**
     * Builds a new sheet for each tap. Its buttons capture profileTitle and the sheet, so each
     * action closes it, which fires the dismiss listener and re-syncs the checked row.
     */
    private void showProfileOptions(String profileTitle) {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Profiles.this, SheetStyles.bottomSheetTheme);

        View view = LayoutInflater.from(Profiles.this).inflate(LayoutIds.profileOptionsSheet, findViewById(ResourceIds.resId2131362927));

        TextView titleTextView = view.findViewById(ResourceIds.resId2131363588);
        titleTextView.setText(profileTitle);

        Button applyButton = view.findViewById(ResourceIds.resId2131362477);

        applyButton.setOnClickListener(view1 -> applyProfile(profileTitle, bottomSheetDialog, view1));

        Button deleteButton = view.findViewById(ResourceIds.resId2131362337);

        // INVISIBLE rather than GONE keeps the layout spacing while stopping the default entry
        // from being deleted.
        if (profileTitle.equals("Default Profile")) {
            deleteButton.setVisibility(View.INVISIBLE);
        }

        deleteButton.setOnClickListener(view2 -> deleteProfile(profileTitle, bottomSheetDialog, view2));

        bottomSheetDialog.setOnDismissListener(dialog -> onOptionsSheetDismissed(dialog));

        bottomSheetDialog.setContentView(view);

        bottomSheetDialog.show();

    }



    /**
     * Cancel passes a null listener, so it only closes the dialog.
     */
    private void showNewProfileDialog() {

        View view = LayoutInflater.from(Profiles.this).inflate(LayoutIds.newProfileDialog, null);

        EditText editText = view.findViewById(ResourceIds.resId2131362676);


        new AlertDialog.Builder(Profiles.this)
                .setTitle("Enter profile name")
                .setView(view)
                .setPositiveButton("Save", (dialog, which) -> addProfileFromInput(editText, dialog, which))
                .setNegativeButton("Cancel", null)
                .show();

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default entry is added before sorting so it takes its sorted place.
        // selectCurrentProfile runs only after setAdapter and setChoiceMode, because ListView
        // ignores setItemChecked until a choice mode is set.
        setContentView(LayoutIds.profilesLayout);


        setupActionBar();
        setTransparentStatusBar();


        listView = findViewById(ResourceIds.resId2131363203);
        profileNames = functions.loadProfiles();

        if (!profileNames.contains("Default Profile")) {
            profileNames.add("Default Profile");
        }

        Collections.sort(profileNames);

        adapter = new ProfileAdapter(Profiles.this, LayoutIds.profileItem, profileNames);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        selectCurrentProfile();

        listView.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id));


        Button addButton = findViewById(ResourceIds.resId2131361966);

        addButton.setOnClickListener(view -> onAddButtonClick(view));


        // Back simply finishes the activity, the same as the Up button handled in
        // onOptionsItemSelected.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

    }




    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }



}
