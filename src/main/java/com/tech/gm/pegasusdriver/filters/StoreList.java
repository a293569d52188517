/*
 * Lists the stored stores for one platform, chosen by the "filter_page" intent extra. The driver
 * can change each store's flags, delete a store, and set the platform's blocked-store delay and
 * ban override amount. onCreate opens StoreListDb, loads settings, and fills the two setting rows
 * from the AppConfig fields for that platform. Next, loadStores pulls a JSONArray from the
 * database and refreshList builds a StoreListAdapter over it. Tapping an item opens a bottom sheet
 * whose switches write each flag straight to the database; cancelling the sheet after a change
 * sends the flags through AccountSync.updateStore and rebuilds the list.
 */
package com.tech.gm.pegasusdriver.filters;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.list.StoreListAdapter;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.SheetStyles;
import app.resources.StringIds;

import app.state.AppConfig;

import app.database.StoreListDb;

import app.tracking.AccountSync;

public class StoreList extends AppCompatActivity {

    ListView listView;
    StoreListDb storeListDb;
    StoreListAdapter adapter;
    /**
     * Stores for the current platform; list positions index this array, and loadStores replaces it
     * as a whole.
     */
    JSONArray stores;
    TextView delayValue, banValue;
    RelativeLayout delayRow, banRow;
    final String venueOptionsTag = "MAXYMO_VENUE_OPTIONS";
    final Functions functions = new Functions();
    final AccountSync accountSync = new AccountSync();
    /**
     * These three hold the flags of the store whose sheet is open. They start from that store's
     * JSON strings, follow its switches, and are what the cancel listener sends.
     */
    boolean blockAutoAccept = false;
    boolean autoDecline = false;
    boolean blockAutoDecline = false;
    /**
     * Kept only when the intent has no extras; otherwise the "filter_page" extra replaces it.
     * Platform equal to this default picks the first set of settings keys, and any other value
     * picks the GH keys.
     */
    String platform = "Uber";
    /**
     * Last tapped position, used to scroll back after the list is rebuilt.
     */
    int selectedIndex = 0;
    /**
     * Set true by any store switch; the sheet's cancel listener syncs and reloads only when it is
     * true.
     */
    boolean changed = false;

    /**
     * index is the database idx from the store's JSON, not the list position. Confirming deletes
     * by store, platform, address and idx, then reloads and rebuilds the list before closing the
     * sheet.
     */
    private void showDeleteConfirm(int index, String store, String storeAddress) {
        final BottomSheetDialog bottomSheetDialog =
                new BottomSheetDialog(this, SheetStyles.bottomSheetTheme);
        LayoutInflater inflater = LayoutInflater.from(this);
        View bottomSheetView = inflater.inflate(LayoutIds.confirmSheet,
                findViewById(ResourceIds.bottomSheetContainer));

        TextView message = bottomSheetView.findViewById(ResourceIds.sheetMessage);
        TextView title = bottomSheetView.findViewById(ResourceIds.sheetTitle);
        Button deleteBtn = bottomSheetView.findViewById(ResourceIds.sheetConfirmButton);
        title.setText("Delete Store?");
        message.setText("Are you sure you wish to delete " + store +
                " from your list?, you will not be able to block this store again until" +
                " a new request from this store has been seen by Maxymo.");
        deleteBtn.setText("delete store");
        deleteBtn.setOnClickListener(view -> {
            storeListDb.deleteStore(store, platform, storeAddress, index);
            loadStores();
            refreshList();
            bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /**
     * Only refreshes the array; refreshList must follow for the list view to show the change.
     */
    private void loadStores() {
        stores = storeListDb.getStoresForApp(platform);
    }

    /**
     * SAVE stores the typed string under UBER_BAN_OVERRIDE_AMOUNT or GH_BAN_OVERRIDE_AMOUNT and
     * the parsed double in AppConfig. The prefill comes from the double, so a saved "10" reappears
     * as "10.0".
     */
    private void showBanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(LayoutIds.inputDialog, null);
        final EditText editText = view.findViewById(ResourceIds.inputField);
        builder.setTitle("Input ban override amount");
        builder.setMessage("Example: 0.00 for none or 10.00 for $10.00");
        builder.setView(view);
        builder.setCancelable(true);
        builder.setPositiveButton("SAVE", (dialog, which) -> {
            String input = editText.getText().toString();
            if (input.isEmpty()) return;
            // Digits and dots only. The typed string is stored in preferences, while AppConfig
            // holds the parsed double. A lone dot or a second dot fails the parse and gets the
            // toast, with nothing saved.
            if (editText.getText().toString().matches("[0-9.]+")) {
                try {
                    if (platform.equals("Uber")) {
                        AppConfig.uberBanOverrideAmount = Double.parseDouble(input);
                        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
                        editor.putString("UBER_BAN_OVERRIDE_AMOUNT", input);
                        editor.apply();
                    } else {
                        AppConfig.ghBanOverrideAmount = Double.parseDouble(input);
                        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
                        editor.putString("GH_BAN_OVERRIDE_AMOUNT", input);
                        editor.apply();
                    }
                    // Shown with two decimals in the default locale, so "10" becomes "10.00"
                    // inside banOverrideFormat, and some locales use a comma separator.
                    banValue.setText(getString(StringIds.banOverrideFormat, String.format(
                            Locale.getDefault(), "%.2f", Double.parseDouble(input))));
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Invalid number, please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Invalid number, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", null);
        if (platform.equals("Uber")) editText.setText(String.valueOf(AppConfig.uberBanOverrideAmount));
        else editText.setText(String.valueOf(AppConfig.ghBanOverrideAmount));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.show();
    }

    /**
     * Only digits pass, so no decimal is accepted even though the input type allows one. Empty
     * input closes the dialog without a toast.
     */
    private void showDelayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(LayoutIds.inputDialog, null);
        final EditText editText = view.findViewById(ResourceIds.inputField);
        builder.setTitle("Enter delay in seconds");
        builder.setMessage("Example 5 for 5 seconds");
        builder.setView(view);
        builder.setCancelable(true);
        builder.setPositiveButton("SAVE", (dialog, which) -> {
            String input = editText.getText().toString();
            if (input.isEmpty()) return;
            if (editText.getText().toString().matches("[0-9]+")) {
                try {
                    // One editor is shared by both branches, so the single apply below saves
                    // whichever key was written.
                    SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
                    if (platform.equals("Uber")) {
                        AppConfig.blockedStoreDelay = Integer.parseInt(editText.getText().toString());
                        editor.putInt("BLOCKED_STORE_DELAY", AppConfig.blockedStoreDelay);
                    } else {
                        AppConfig.ghBlockedStoreDelay = Integer.parseInt(editText.getText().toString());
                        editor.putInt("GH_BLOCKED_STORE_DELAY", AppConfig.ghBlockedStoreDelay);
                    }
                    editor.apply();
                    // Shown once saved, so a number too long for an int leaves the row as it was.
                    delayValue.setText(input);
                } catch (Exception ignored) {}
            } else {
                Toast.makeText(this, "Invalid number, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", null);
        if (platform.equals("Uber")) editText.setText(String.valueOf(AppConfig.blockedStoreDelay));
        else editText.setText(String.valueOf(AppConfig.ghBlockedStoreDelay));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.show();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Store Options");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.primary, null)));
            SpannableString s = new SpannableString(actionBar.getTitle());
            s.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.titleText, null)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(s);
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), DrawableIds.backArrow, null);
            if (upArrow != null) {
                upArrow.setColorFilter(getResources().getColor(ColorIds.titleText, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    private void initViews() {
        listView = findViewById(ResourceIds.storeListView);
    }

    private void setStatusBar() {
        try {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops the old adapter first. A new adapter and click listener are attached only when there
     * are stores; otherwise only the empty view is set.
     */
    private void refreshList() {
        listView.setAdapter(null);
        if (stores.length() > 0) {
            adapter = new StoreListAdapter(this, stores);
            listView.setAdapter(adapter);
            setItemClickListener();
            // Position 0 is skipped because a fresh adapter already starts at the top.
            if (selectedIndex != 0) listView.setSelection(selectedIndex);
        } else {
            listView.setEmptyView(findViewById(ResourceIds.emptyView));
        }
    }

    /**
     * Must be called after every new adapter is attached, which refreshList does.
     */
    public void setItemClickListener() {
        // position indexes the stores array. The "idx" read below is the database id that every
        // store update uses.
        listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {
            selectedIndex = position;
            try {
                JSONObject object = stores.getJSONObject(position);
                int idx = object.getInt("idx");
                // Capitalises only the first letter, so "BURGER BAR" becomes "Burger bar". An
                // empty name makes substring throw, and the catch below means no sheet opens.
                String store = object.getString("store").substring(0, 1).toUpperCase()
                        + object.getString("store").substring(1).toLowerCase();
                String storeAddress = object.getString("store_address");
                String blockAutoAccept = object.getString("block_auto_accept");
                String autoDecline = object.getString("auto_decline");
                String blockAutoDecline = object.getString("block_auto_decline");
                // Reset first so that any stored value other than "true" counts as false.
                this.blockAutoAccept = false;
                this.autoDecline = false;
                this.blockAutoDecline = false;
                if (blockAutoAccept.equals("true")) this.blockAutoAccept = true;
                if (autoDecline.equals("true")) this.autoDecline = true;
                if (blockAutoDecline.equals("true")) this.blockAutoDecline = true;

                final BottomSheetDialog bottomSheetDialog =
                        new BottomSheetDialog(this, SheetStyles.bottomSheetTheme);
                LayoutInflater inflater = LayoutInflater.from(this);
                View bottomSheetView = inflater.inflate(LayoutIds.storeOptionsSheet,
                        findViewById(ResourceIds.bottomSheetContainer));

                TextView storeName = bottomSheetView.findViewById(ResourceIds.storeName);
                TextView storeAddr = bottomSheetView.findViewById(ResourceIds.storeAddress);
                storeName.setText(store);
                storeAddr.setText(storeAddress);

                // Closes the options sheet before opening the confirm sheet, passing the database
                // idx rather than the position.
                bottomSheetView.findViewById(ResourceIds.deleteStoreButton)
                        .setOnClickListener(view2 -> {
                            bottomSheetDialog.dismiss();
                            showDeleteConfirm(idx, store, storeAddress);
                        });

                SwitchCompat autoDeclineSwitch = bottomSheetView.findViewById(ResourceIds.storeAutoDeclineSwitch);
                // Each switch is set before its listener is attached, so showing a stored value
                // does not mark changed or write to the database.
                autoDeclineSwitch.setChecked(this.autoDecline);
                autoDeclineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    changed = true;
                    this.autoDecline = isChecked;
                    storeListDb.setAutoDecline(idx, isChecked);
                });

                SwitchCompat blockAutoAcceptSwitch = bottomSheetView.findViewById(ResourceIds.storeBlockAutoAcceptSwitch);
                blockAutoAcceptSwitch.setChecked(this.blockAutoAccept);
                blockAutoAcceptSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    changed = true;
                    this.blockAutoAccept = isChecked;
                    storeListDb.setBlockAutoAccept(idx, isChecked);
                });

                SwitchCompat blockAutoDeclineSwitch = bottomSheetView.findViewById(ResourceIds.storeBlockAutoDeclineSwitch);
                blockAutoDeclineSwitch.setChecked(this.blockAutoDecline);
                blockAutoDeclineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    changed = true;
                    this.blockAutoDecline = isChecked;
                    storeListDb.setBlockAutoDecline(idx, isChecked);
                });

                // Runs only when the sheet is cancelled, by back or by tapping outside. The
                // dismiss call in the delete path does not trigger it.
                bottomSheetDialog.setOnCancelListener(dialogInterface -> {
                    if (changed) {
                        String autoDeclineText = this.autoDecline ? "true" : "false";
                        String blockAutoAcceptText = this.blockAutoAccept ? "true" : "false";
                        String blockAutoDeclineText = this.blockAutoDecline ? "true" : "false";
                        // The flags go back as the same "true"/"false" strings the JSON holds,
                        // with the store name lowercased.
                        accountSync.updateStore(platform, store.toLowerCase(), storeAddress, blockAutoAcceptText, blockAutoDeclineText, autoDeclineText);
                        loadStores();
                        refreshList();
                    }
                });

                bottomSheetDialog.setContentView(bottomSheetView);
                bottomSheetDialog.show();
            } catch (Exception ignored) {}
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.storeListActivity);
        setStatusBar();
        setupActionBar();
        initViews();
        // The database must exist before loadStores, and loadSettings must run before AppConfig
        // values are shown below.
        storeListDb = new StoreListDb(this);
        functions.loadSettings(this);

        delayValue = findViewById(ResourceIds.blockedStoreDelayText);
        banValue = findViewById(ResourceIds.banOverrideAmountText);
        delayRow = findViewById(ResourceIds.blockedStoreDelayLayout);
        banRow = findViewById(ResourceIds.banOverrideLayout);
        delayRow.setOnClickListener(view -> showDelayDialog());
        banRow.setOnClickListener(view -> showBanDialog());

        try {
            Bundle extras = getIntent().getExtras();
            // If extras exist without "filter_page", getString returns null and the check below
            // throws, so callers must send the extra whenever they send extras.
            if (extras != null) platform = extras.getString("filter_page");
        } catch (Exception ignored) {}

        Objects.requireNonNull(platform);
        if (platform.equals("Uber")) {
            delayValue.setText(String.valueOf(AppConfig.blockedStoreDelay));
            banValue.setText(getString(StringIds.banOverrideFormat, String.format(
                    Locale.getDefault(), "%.2f", AppConfig.uberBanOverrideAmount)));
        } else {
            delayValue.setText(String.valueOf(AppConfig.ghBlockedStoreDelay));
            banValue.setText(getString(StringIds.banOverrideFormat, String.format(
                    Locale.getDefault(), "%.2f", AppConfig.ghBanOverrideAmount)));
        }

        // The stores array must be loaded before refreshList reads its length.
        loadStores();
        listView.setAdapter(null);
        refreshList();

        // Back only finishes and does not set internalNavigation.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sets the flag that Ola.onStop checks before starting the overlay, then closes this
            // screen.
            AppConfig.internalNavigation = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume, so a flag left by an earlier up-button exit does not carry into
        // this screen.
        AppConfig.internalNavigation = false;
    }
}
