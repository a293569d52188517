/*
 * Manages a list of location names stored in LocationDatabase. onCreate loads all names into the
 * locations list, which also backs the ListView's ArrayAdapter. The add menu action opens a dialog
 * that saves a new name, and a long press asks for confirmation before deleting one. Each database
 * change is mirrored in locations and followed by notifyDataSetChanged, so the list on screen
 * matches the stored data.
 */
package com.tech.gm.pegasusdriver.instacart;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import app.database.LocationDatabase;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.Menus;
import app.resources.ResourceIds;

public class ICFiltersLocations extends AppCompatActivity {
    /**
     * storage, adapter and locations are assigned in onCreate. All handlers below assume onCreate
     * has already run.
     */
    private LocationDatabase storage;
    private ArrayAdapter<String> adapter;
    /**
     * This is the same list object given to the adapter, so adding or removing items here changes
     * what the ListView shows once notifyDataSetChanged is called.
     */
    private List<String> locations;

    /**
     * position was captured when the long-click happened. It is only valid while the list has not
     * changed between the prompt and the confirmation.
     */
    private void deleteLocation(String name, int position, DialogInterface dialog, int which) {
        // The row is removed from the database by name and from the list by index. Both refer to
        // the same entry only if the list has not changed since the long press.
        storage.deleteLocation(name);
        locations.remove(position);
        adapter.notifyDataSetChanged();
        Toast.makeText(this, "Location deleted", Toast.LENGTH_SHORT).show();
    }

    private boolean onLocationLongClick(AdapterView parent, View view, int position, long id) {
        // The name is read now and captured by the dialog lambda together with position, so the
        // confirmation deletes the entry that was pressed.
        String name = locations.get(position);

        new AlertDialog.Builder(this).setTitle("Delete Location")
                .setMessage("Are you sure you want to delete " + name + "?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> deleteLocation(name, position, dialog, which))
                .setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();

        // Returning true consumes the long press, so no regular item click follows it.
        return true;
    }

    private void addLocation(EditText editText, DialogInterface dialog, int which) {
        // Names are lowercased before the duplicate check and before saving, so "Main St" and
        // "main st" count as the same location. Whitespace is not trimmed, so a name made only of
        // spaces passes the empty check.
        String name = editText.getText().toString().toLowerCase();

        // An empty name and a duplicate name share one toast, and neither one is written to
        // storage or to the list.
        if (name.isEmpty() || storage.hasLocation(name)) {
            Toast.makeText(this, "Location already exists or empty", Toast.LENGTH_SHORT).show();
        } else {
            storage.saveLocation(name);
            locations.add(name);
            adapter.notifyDataSetChanged();
            Toast.makeText(this, "Location added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A static method is used as the negative button handler, and cancel closes the add dialog
     * without saving anything.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Locations");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.colorPrimary, null)));
            SpannableString spannableString = new SpannableString(actionBar.getTitle());
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.colorOnPrimary, null)),
                    0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(spannableString);

            Drawable upArrow = ResourcesCompat.getDrawable(getResources(),
                    DrawableIds.navigationIcon, null);
            if (upArrow != null) {
                upArrow.setColorFilter(getResources().getColor(ColorIds.colorOnPrimary, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    private void setTransparentStatusBar() {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        } catch (Exception ignore) {
        }
    }

    private void showAddLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Location");

        // The EditText is created in code rather than inflated, and it is passed to addLocation so
        // the entered text is read when Add is tapped.
        final EditText input = new EditText(this);
        input.setHint("Enter location");
        builder.setView(input);

        builder.setPositiveButton("Add", (dialog, which) -> addLocation(input, dialog, which));
        builder.setNegativeButton("Cancel", ICFiltersLocations::cancelDialog);

        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.icFiltersLocations);

        setTransparentStatusBar();
        setupActionBar();
        storage = new LocationDatabase(this);

        ListView listView = findViewById(ResourceIds.locationsList);
        // The adapter wraps this list directly instead of copying it, which is why the add and
        // delete handlers modify locations rather than the adapter.
        locations = storage.getAllLocations();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, locations);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this::onLocationLongClick);

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This inflates the menu that holds the actionAddLocation item, which
        // onOptionsItemSelected handles.
        getMenuInflater().inflate(Menus.locations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // The add action opens the input dialog. The actual save happens in addLocation when the
        // dialog's Add button is tapped.
        if (id == ResourceIds.actionAddLocation) {
            showAddLocationDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
