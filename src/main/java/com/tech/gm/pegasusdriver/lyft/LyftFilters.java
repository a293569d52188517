/*
 * Lets the driver view and change ride-filter settings: global switches and buttons on the main
 * layout, a filter sheet for each vehicle type, a multiple-stops options sheet, a navigation-app
 * picker and a numeric value editor sheet. onCreate fills the main layout from AppConfig after
 * loadSettings. onResume reloads settings, shows only the rows of available vehicle types and
 * refreshes the connection status. Global controls write both the AppConfig field and its
 * preference, while the per-type sheet handlers write only preferences, under keys built from the
 * shared prefPrefix field that showVehicleSettings sets before its sheet appears. The
 * navigatingAway flag tells onStop whether to start the SidebarOverlay service, which onResume
 * stops while this screen is shown.
 */
package com.tech.gm.pegasusdriver.lyft;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tech.gm.pegasusdriver.geofence.GeoFenceMapRadius;
import com.tech.gm.pegasusdriver.overlay.SidebarOverlay;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.Locale;
import java.util.Objects;

import androidx.activity.result.contract.ActivityResultContracts;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.SheetStyles;
import app.resources.StringIds;

import app.state.AppConfig;

/**
 * The activity is its own click listener only for the services row (see setupToggles and onClick);
 * every other control gets its own lambda, which calls a private handler in this class.
 */
public class LyftFilters extends AppCompatActivity implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Tag passed to Functions.logError when building a vehicle filter sheet throws.
     */
    private final String logTag = "DRIVERTOOL_LYFT_FILTERS";
    /**
     * One helper instance per activity. It supplies loadSettings, getAccessToken, capitalize and
     * isServiceRunning, which this screen calls on every resume and before each sheet is built.
     */
    final Functions functions = new Functions();
    /**
     * Preference key prefix of the vehicle type whose sheet was opened last, such as "LYFT" for
     * the standard type or "LYFT_XL". Handlers read this field when they run rather than capturing
     * it, so each edit, switch and radio tap writes keys of the type whose sheet
     * showVehicleSettings set up most recently. It stays empty until the first sheet is built.
     */
    String prefPrefix = "";
    /**
     * Kept after setupActionBar so the bar's title, background and up arrow can be styled in one
     * place.
     */
    ActionBar actionBar;
    /**
     * Stored so onClick can compare the tapped view's id against this row's id.
     */
    RelativeLayout servicesRow;
    /**
     * Set to true just before this screen starts another of the app's screens or finishes through
     * the up button, so onStop does not start the overlay for those moves. onResume and onStop
     * both reset it to false.
     */
    private boolean navigatingAway = false;

    /**
     * Registered in a field initializer, so the launcher exists before the activity is STARTED,
     * which the activity result API requires. openLyftConnection uses it only when no access token
     * is stored; its result goes to handleConnectionResult.
     */
    private final ActivityResultLauncher<Intent> connectionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleConnectionResult(result));

    /**
     * The framework creates the activity through this no-argument constructor. Nothing is set up
     * here because views and settings are available only from onCreate.
     */
    public LyftFilters() {
    }

    /**
     * Opens the editor for the auto-decline maximum trip time of the current type, for example key
     * "LYFT_XL_AUTO_DECLINE_MAX_TIME_ALLOWED". The "time" type makes the row show minutes once
     * saved.
     */
    private void editAutoDeclineMaxTime(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_MAX_TIME_ALLOWED", "time", valueText);
    }

    /**
     * Same pattern for the auto-decline pickup time, for example "LYFT_AUTO_DECLINE_PICKUP_TIME"
     * on the standard sheet. The value is stored as an int.
     */
    private void editAutoDeclinePickupTime(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_PICKUP_TIME", "time", valueText);
    }

    /**
     * Same pattern for the auto-decline minimum travel time. The value is stored as an int, and
     * the row shows minutes.
     */
    private void editAutoDeclineMinTravelTime(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_MIN_TRAVEL_TIME", "time", valueText);
    }

    /**
     * Builds the editor sheet for one preference. The type decides how the current value is read:
     * "time" and "time_seconds" read an int, any other type reads a string. saveEditedValue writes
     * ints and strings in that same split, so both methods must agree on the type for a key. The
     * key and the row's TextView are handed to the save button so the row can be updated in place.
     */
    private void showValueEditor(String key, String type, final TextView valueText) {
        // A new dialog is built on every tap, so no state carries over from an earlier edit.
        final BottomSheetDialog dialog = new BottomSheetDialog(this, SheetStyles.bottomSheetTheme);
        View layout = LayoutInflater.from(this).inflate(
                LayoutIds.valueEditorSheet,
                this.findViewById(ResourceIds.sheetRoot)
        );

        // Holds the text the save button later parses.
        final EditText input = layout.findViewById(ResourceIds.valueInput);
        // The keyboard offers a decimal point even for whole-number time fields. saveEditedValue
        // rejects such input for time types.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Puts focus on the field, so typing goes straight into it.
        input.requestFocus();


        // The hint tells the driver whether a whole number or a decimal is expected for this type.
        TextView inputTitle = layout.findViewById(ResourceIds.inputHint);
        // Both time types hold whole numbers and share the same storage as ints.
        if (type.equals("time") || type.equals("time_seconds")) {
            inputTitle.setText("Enter a whole number, example: 5");

            // SharedPreferences.getInt throws ClassCastException when the key holds another type.
            // The empty catch then leaves the field blank instead of closing the sheet.
            try {
                // A missing key reads as 0, so the field shows "0", which saveEditedValue turns
                // into "off" if saved as is.
                int value = AppConfig.secondaryPreferences.getInt(key, 0);
                input.setText(String.valueOf(value));
            } catch (Exception ignored) {
            }
        } else {
            // Amount, rating and distance types store their values as strings of a double.
            inputTitle.setText("Enter a digit with decimal: example 4.5");
            // A missing key falls back to "0.00", which parses to 0.0 and shows as "0.00".
            double value =
                Double.parseDouble(AppConfig.secondaryPreferences.getString(key, "0.00"));
            // Locale.US keeps a dot as the decimal separator, which Double.parseDouble needs when
            // the value is saved. For example a stored "4.5" shows as "4.50".
            String formattedValue = String.format(Locale.US, "%.2f", value);
            input.setText(formattedValue);
        }

        // Moves the cursor after the last character, so for "4.50" it lands at index 4 and the
        // driver can delete or append straight away.
        input.setSelection(input.getText().length());

        View done = layout.findViewById(ResourceIds.saveButton);
        // The lambda captures this editor's dialog, field, type, key and row text, so each open
        // sheet saves to its own key.
        done.setOnClickListener(v -> this.saveEditedValue(dialog, input, type, key, valueText, v));

        // Only the save button calls saveEditedValue, so closing the sheet by a swipe or an
        // outside tap stores nothing and leaves the row text unchanged.
        dialog.setOnDismissListener(dialogInterface -> onEditorDismissed(dialogInterface));

        // The sheet resizes above the keyboard instead of being covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The layout becomes the dialog's content only after all of its views have been
        // configured.
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Opens the editor for the auto-decline maximum distance to pickup. The "distance" type labels
     * the row in miles or kilometres by usesMileUnits.
     */
    private void editAutoDeclineMaxPickupDistance(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_MAX_DISTANCE_TO_PICKUP", "distance", valueText);
    }

    /**
     * Closes the sheet, then parses and stores the typed value and updates the row text. Empty
     * input stores nothing and leaves the row unchanged. Only the preference is written; the
     * matching AppConfig field changes only on the next loadSettings.
     */
    private void saveEditedValue(
        BottomSheetDialog dialog,
        EditText input,
        String type,
        String key,
        TextView valueText,
        View view
    ) {
        // The sheet closes first, so it is gone even when the input is rejected and only the toast
        // remains.
        dialog.dismiss();
        String inputString = input.getText().toString();
        // An empty field falls through both branches, so no preference is written.
        if (!inputString.isEmpty()) {
            if (type.equals("time") || type.equals("time_seconds")) {
                try {
                    // Integer.parseInt accepts only whole numbers: "12" gives 12, while "2.5" or a
                    // value beyond the int range throws and reaches the toast below.
                    int value = Integer.parseInt(inputString);
                    // Negative input is clamped, so "-4" is stored as 0 and the row shows "off".
                    if (value < 0) {
                        value = 0;
                    }

                    // putInt matches the getInt that showValueEditor uses to prefill this key next
                    // time.
                    SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
                    editor.putInt(key, value);
                    editor.apply();
                    // Zero means the filter is off for both time types.
                    if (value == 0) {
                        valueText.setText(this.getString(StringIds.off));
                    } else if (type.equals("time")) {
                        // "time" rows show minutes; for example 15 is passed as the string "15"
                        // into the minutesValue format.
                        valueText.setText(this.getString(StringIds.minutesValue, String.valueOf(value)));
                    } else {
                        // Only "time_seconds" reaches this branch, since the outer test allows
                        // just the two time types.
                        valueText.setText(this.getString(StringIds.secondsValue, String.valueOf(value)));
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Invalid amount, please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Each of amount, rating, surge and distance formats the row text its own way; any
                // other type shows the raw double. Text that is no number, such as a lone dot,
                // gets the toast and saves nothing.
                double value;
                try {
                    // Double.parseDouble accepts input such as "4.5" or "12". The early return
                    // below skips both the row update and the write.
                    value = Double.parseDouble(inputString);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Invalid amount, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The two surge editors in this class pass type "amount", so after an edit their
                // rows keep the amountValue format that showVehicleSettings gave them at first.
                switch (type) {
                    case "amount":
                        // An exact 0.0 shows "off"; any other value, negatives included, is
                        // formatted.
                        if (value == 0.0) {
                            valueText.setText(this.getString(StringIds.off));
                        } else {
                            // Two decimals in US format, for example 12.5 becomes "12.50" inside
                            // the amountValue text.
                            valueText.setText(
                                this.getString(
                                    StringIds.amountValue,
                                    String.format(Locale.US, "%.2f", value)
                                )
                            );
                        }
                        break;
                    case "rating":
                        // Ratings are capped at 5.0 before both display and storage: typing "6"
                        // shows "5.0" and stores "5.0". Values below zero are not clamped here.
                        if (value > 5.0) {
                            value = 5.0;
                        }

                        if (value == 0.0) {
                            valueText.setText(this.getString(StringIds.off));
                        } else {
                            // Ratings use String.valueOf rather than two decimals, so 4.75 shows
                            // "4.75" and 4 shows "4.0".
                            valueText.setText(String.valueOf(value));
                        }
                        break;
                    case "surge":
                        if (value == 0.0) {
                            valueText.setText(this.getString(StringIds.off));
                        } else {
                            valueText.setText(this.getString(StringIds.surgeValue, String.valueOf(value)));
                        }
                        break;
                    // Distance values are stored exactly as typed; usesMileUnits picks only the
                    // unit label, and no conversion takes place.
                    case "distance":
                        if (value == 0.0) {
                            valueText.setText(this.getString(StringIds.off));
                        } else if (this.usesMileUnits()) {
                            valueText.setText(
                                this.getString(
                                    StringIds.milesValue,
                                    String.format(Locale.US, "%.2f", value)
                                )
                            );
                        } else {
                            valueText.setText(
                                this.getString(
                                    StringIds.kilometersValue,
                                    String.format(Locale.US, "%.2f", value)
                                )
                            );
                        }
                        break;
                    default:
                        // Any type not listed shows the parsed double as text, for example "3.0".
                        valueText.setText(String.valueOf(value));
                }

                // The write happens after the switch, so the capped rating is the value stored.
                // String.valueOf gives "4.5" for 4.5 even though the row shows "4.50";
                // showValueEditor reformats it when the editor opens again.
                SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
                editor.putString(key, String.valueOf(value));
                editor.apply();
            }

        }
    }

    /**
     * Opens the editor for the auto-decline maximum distance to drop-off, stored as a string of a
     * double.
     */
    private void editAutoDeclineMaxDropOffDistance(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_MAX_DISTANCE_TO_DROP_OFF", "distance", valueText);
    }

    /**
     * Registered as the editor's dismiss listener; it takes no action on dismissal.
     */
    private static void onEditorDismissed(DialogInterface dialog) {
    }

    /**
     * Opens the editor for the auto-decline maximum trip distance of the current type.
     */
    private void editAutoDeclineMaxDistance(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_MAX_DISTANCE_ALLOWED", "distance", valueText);
    }

    /**
     * Status refreshes only when a RESULT_OK result carries message
     * "refresh_lyft_connection"; otherwise it waits for the next onResume.
     */
    private void handleConnectionResult(ActivityResult result) {
        // A cancelled or failed connection screen returns another code and changes nothing here.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            // getStringExtra returns null when the extra is not a String, so the null check below
            // is still needed after hasExtra.
            if (data != null && data.hasExtra("message")) {
                String command = data.getStringExtra("message");
                if (command != null && command.equals("refresh_lyft_connection")) {
                    this.refreshConnectionStatus();
                }
            }
        }

    }

    /**
     * Static because it needs no instance state; the three radios are passed in from
     * showNavAppDialog.
     */
    private static void selectNavNone(RadioButton none, RadioButton google, RadioButton waze, View view) {
        // Clearing both the AppConfig field and the stored preference keeps the current session
        // and later loads in agreement.
        AppConfig.lyftNavApp = "";
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putString("LYFT_NAV_APP", "");
        editor.apply();
        // Each of the three radios is set explicitly, so exactly one of them stays checked after
        // the tap.
        none.setChecked(true);
        google.setChecked(false);
        waze.setChecked(false);
    }

    /**
     * Flips the AppConfig flag and changes the button's label and colour to match the new state.
     */
    private void toggleBringToScreen(Button button, View view) {
        if (AppConfig.lyftBringToScreen) {
            button.setText(StringIds.off);
            button.setBackgroundColor(ContextCompat.getColor(this, ColorIds.buttonOff));
            AppConfig.lyftBringToScreen = false;
        } else {
            button.setText(StringIds.on);
            button.setBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
            AppConfig.lyftBringToScreen = true;
        }

        // Runs after the flag is flipped, because saveBringToScreen writes the current AppConfig
        // value.
        this.saveBringToScreen();
    }

    /**
     * Saves "google" as the navigation choice, then starts navigation to a fixed destination and
     * updates the radios.
     */
    private void selectNavGoogle(RadioButton none, RadioButton google, RadioButton waze, View view) {
        // The choice is stored before Maps is launched, so it is kept even when the app is missing
        // and only a toast appears.
        AppConfig.lyftNavApp = "google";
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putString("LYFT_NAV_APP", "google");
        editor.apply();
        String destination = "1600 Amphitheatre Parkway, Mountain View, CA";
        // The activity itself is passed as the context that starts the navigation intent.
        this.openGoogleMaps(destination, this);
        none.setChecked(false);
        google.setChecked(true);
        waze.setChecked(false);
    }

    /**
     * An empty vehicle type selects the standard filters, whose prefix becomes "LYFT" in
     * showVehicleSettings.
     */
    private void openStandardSettings(View view) {
        this.showVehicleSettings("");
    }

    /**
     * Saves "waze" as the navigation choice, then opens a Waze link to a fixed destination and
     * updates the radios.
     */
    private void selectNavWaze(RadioButton none, RadioButton google, RadioButton waze, View view) {
        // Both the AppConfig field and the preference get the same value, as in the other two
        // choices.
        AppConfig.lyftNavApp = "waze";
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putString("LYFT_NAV_APP", "waze");
        editor.apply();
        String destination = "100 Sample Ave, Springfield, ST 00000";
        // Launching happens before the radios change, but openWaze catches its own failures, so
        // the radio update still runs.
        this.openWaze(destination, this);
        none.setChecked(false);
        google.setChecked(false);
        waze.setChecked(true);
    }

    /**
     * Opens the filter sheet with prefix "LYFT_COMFORT".
     */
    private void openComfortSettings(View view) {
        this.showVehicleSettings("COMFORT");
    }

    private void openGoogleMaps(String address, Context context) {
        // Uri.encode escapes spaces and commas in the address. "mode=d" asks Google Maps for
        // driving navigation.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(address) + "&mode=d");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the intent to the Maps package stops other apps from handling the navigation
        // URI.
        mapIntent.setPackage("com.google.android.apps.maps");
        // resolveActivity returns null when no installed activity matches, so a toast is shown
        // instead of startActivity throwing ActivityNotFoundException.
        if (mapIntent.resolveActivity(this.getPackageManager()) != null) {
            context.startActivity(mapIntent);
        } else {
            Toast.makeText(this, "Google Maps is not installed", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the filter sheet with prefix "LYFT_LUX_BLACK" and title "Lux Black".
     */
    private void openLuxBlackSettings(View view) {
        this.showVehicleSettings("LUX_BLACK");
    }

    /**
     * Builds a Waze https link for the address and starts it with ACTION_VIEW.
     */
    private void openWaze(String address, Context context) {
        try {
            // Only spaces are escaped: "12 Main St" becomes "12%20Main%20St".
            String encodedAddress = address.replace(" ", "%20");
            // As an https URL, the link can be handled by any app that claims it, such as Waze or
            // a browser.
            String url = "https://waze.com/ul?q=" + encodedAddress;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Every exception, including ActivityNotFoundException, shows the same toast.
            Toast.makeText(context, "Waze is not installed", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the filter sheet with prefix "LYFT_GREEN". Its title comes from functions.capitalize.
     */
    private void openGreenSettings(View view) {
        this.showVehicleSettings("GREEN");
    }

    /**
     * Persists the current AppConfig flag under "LYFT_BRING_TO_SCREEN"; toggleBringToScreen calls
     * it after changing the flag.
     */
    private void saveBringToScreen() {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("LYFT_BRING_TO_SCREEN", AppConfig.lyftBringToScreen);
        editor.apply();
    }

    /**
     * "PREF" gives prefix "LYFT_PREF" and the title "Preferred".
     */
    private void openPreferredSettings(View view) {
        this.showVehicleSettings("PREF");
    }

    /**
     * Persists the current AppConfig flag under "LYFT_SERVICE_ENABLED"; toggleServiceEnabled calls
     * it after changing the flag.
     */
    private void saveServiceEnabled() {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("LYFT_SERVICE_ENABLED", AppConfig.lyftServiceEnabled);
        editor.apply();
    }

    /**
     * Opens the filter sheet with prefix "LYFT_LUX_BLACK_XL" and title "Lux Black XL".
     */
    private void openLuxBlackXlSettings(View view) {
        this.showVehicleSettings("LUX_BLACK_XL");
    }

    /**
     * Styles the support action bar: title, up button, background colour, title colour and a
     * tinted back arrow.
     */
    private void setupActionBar() {
        this.actionBar = this.getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar; the styling is then
        // skipped.
        if (this.actionBar != null) {
            this.actionBar.setTitle("Lyft");
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            // The background is a flat ColorDrawable in the primary colour.
            Drawable color = new ColorDrawable(
                this.getResources().getColor(
                    ColorIds.primary, null
                )
            );

            this.actionBar.setBackgroundDrawable(color);
            // The span covers the whole text, from 0 to its length.
            SpannableString s = new SpannableString(this.actionBar.getTitle());
            s.setSpan(
                new ForegroundColorSpan(
                    this.getResources().getColor(ColorIds.titleText, null)
                ),
                0,
                s.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
            // Replaces the plain title with the spanned one, so only the colour changes and the
            // text stays the same.
            this.actionBar.setTitle(s);
            // ResourcesCompat.getDrawable may return null, so the arrow is tinted and set only
            // when it loads.
            Drawable upArrow = ResourcesCompat.getDrawable(
                getResources(),
                DrawableIds.backArrow,
                null
            );
            if (upArrow != null) {
                // SRC_ATOP paints the title colour over the arrow's opaque pixels and keeps its
                // transparent parts, so only the arrow shape is tinted.
                upArrow.setColorFilter(
                    getResources().getColor(ColorIds.titleText, null), PorterDuff.Mode.SRC_ATOP
                );
                this.getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * "XL" gives prefix "LYFT_XL". The title comes from functions.capitalize.
     */
    private void openXlSettings(View view) {
        this.showVehicleSettings("XL");
    }

    /**
     * Only the ON state is applied here; when the flag is false, the label and colour come from
     * the layout.
     */
    private void setupBringToScreenButton() {
        Button button = findViewById(ResourceIds.bringToScreenButton);
        if (AppConfig.lyftBringToScreen) {
            button.setText(StringIds.on);
            button.setBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
        }
        // The listener is attached after the initial state is shown, and each tap calls
        // toggleBringToScreen.
        button.setOnClickListener(view -> this.toggleBringToScreen(button, view));
    }

    /**
     * "LUX" gives prefix "LYFT_LUX" and the title "Lux".
     */
    private void openLuxSettings(View view) {
        this.showVehicleSettings("LUX");
    }

    /**
     * Listeners are attached only to rows of available types. A row hidden later keeps its old
     * listener but cannot be tapped.
     */
    private void updateServiceRowVisibility() {
        // The rows are looked up on each call, since onResume runs this after every return from
        // another screen.
        RelativeLayout standardRow = findViewById(ResourceIds.standardRow);
        RelativeLayout xlRow = findViewById(ResourceIds.xlRow);
        RelativeLayout luxRow = findViewById(ResourceIds.luxRow);
        RelativeLayout luxBlackRow = findViewById(ResourceIds.luxBlackRow);
        RelativeLayout luxBlackXlRow = findViewById(ResourceIds.luxBlackXlRow);
        RelativeLayout preferredRow = findViewById(ResourceIds.preferredRow);
        RelativeLayout comfortRow = findViewById(ResourceIds.comfortRow);
        RelativeLayout greenRow = findViewById(ResourceIds.greenRow);
        // Each availability flag hides its row with GONE, so hidden rows also take no space in the
        // list.
        if (!AppConfig.lyftStandardAvailable) {
            standardRow.setVisibility(View.GONE);
        } else {
            standardRow.setVisibility(View.VISIBLE);
            standardRow.setOnClickListener(v -> this.openStandardSettings(v));
        }

        if (!AppConfig.lyftComfortAvailable) {
            comfortRow.setVisibility(View.GONE);
        } else {
            comfortRow.setVisibility(View.VISIBLE);
            comfortRow.setOnClickListener(v -> this.openComfortSettings(v));
        }

        if (!AppConfig.lyftLuxBlackAvailable) {
            luxBlackRow.setVisibility(View.GONE);
        } else {
            luxBlackRow.setVisibility(View.VISIBLE);
            luxBlackRow.setOnClickListener(v -> this.openLuxBlackSettings(v));
        }

        if (!AppConfig.lyftGreenAvailable) {
            greenRow.setVisibility(View.GONE);
        } else {
            greenRow.setVisibility(View.VISIBLE);
            greenRow.setOnClickListener(v -> this.openGreenSettings(v));
        }

        if (!AppConfig.lyftPreferredAvailable) {
            preferredRow.setVisibility(View.GONE);
        } else {
            preferredRow.setVisibility(View.VISIBLE);
            preferredRow.setOnClickListener(v -> this.openPreferredSettings(v));
        }

        if (!AppConfig.lyftLuxBlackXlAvailable) {
            luxBlackXlRow.setVisibility(View.GONE);
        } else {
            luxBlackXlRow.setVisibility(View.VISIBLE);
            luxBlackXlRow.setOnClickListener(v -> this.openLuxBlackXlSettings(v));
        }

        if (!AppConfig.lyftXlAvailable) {
            xlRow.setVisibility(View.GONE);
        } else {
            xlRow.setVisibility(View.VISIBLE);
            xlRow.setOnClickListener(v -> this.openXlSettings(v));
        }

        if (!AppConfig.lyftLuxAvailable) {
            luxRow.setVisibility(View.GONE);
        } else {
            luxRow.setVisibility(View.VISIBLE);
            luxRow.setOnClickListener(v -> this.openLuxSettings(v));
        }

    }

    /**
     * Marks the move as in-app before starting the connection screen, so onStop does not start the
     * overlay.
     */
    private void openLyftConnection(View view) {
        this.navigatingAway = true;
        Intent intent = new Intent(this, LyftConnectionScreen.class);
        // A non-empty access token means the account is connected.
        if (!this.functions.getAccessToken().equals("")) {
            // The already-connected case starts the screen with a command extra and expects no
            // result back.
            intent.putExtra("command", "lyft_is_synced");
            this.startActivity(intent);
        } else {
            // Without a token the screen is started for a result, which handleConnectionResult
            // uses to refresh the status.
            this.connectionLauncher.launch(intent);
        }

    }

    /**
     * Sets the status text from the stored access token and wires the connect button. onResume and
     * handleConnectionResult call it.
     */
    private void refreshConnectionStatus() {
        TextView statusText = this.findViewById(ResourceIds.connectionStatusText);
        Button connectButton = this.findViewById(ResourceIds.connectionButton);

        if (!functions.getAccessToken().equals("")) {
            statusText.setText(StringIds.connected);
        } else {
            statusText.setText(StringIds.notConnected);
        }

        // Each call replaces the earlier click listener, so repeated refreshes never stack
        // listeners.
        connectButton.setOnClickListener(v -> openLyftConnection(v));
    }

    /**
     * Click target of the navigation-app row; it opens the picker sheet.
     */
    private void openNavAppDialog(View view) {
        this.showNavAppDialog();
    }

    /**
     * Shows the current global settings and attaches their listeners. Each switch is set before
     * its listener is attached, so the initial setChecked does not write a preference.
     */
    private void setupToggles() {
        this.servicesRow = this.findViewById(ResourceIds.servicesRow);
        // Passing this routes the tap to onClick, which matches the row's id.
        this.servicesRow.setOnClickListener(this);

        Button enableServiceButton = this.findViewById(ResourceIds.serviceEnabledButton);
        // Only the ON look is applied here; otherwise the button keeps the layout's label and
        // colour.
        if (AppConfig.lyftServiceEnabled) {
            enableServiceButton.setText(StringIds.on);
            enableServiceButton.setBackgroundColor(ContextCompat.getColor(this,
                ColorIds.primary));
        }

        // Each tap flips lyftServiceEnabled and saves it.
        enableServiceButton.setOnClickListener(v -> toggleServiceEnabled(enableServiceButton,
            v));

        // Last-ride mode switch. Its listener stores both the AppConfig field and
        // "LYFT_LAST_RIDE_MODE".
        SwitchCompat lastRideModeSwitch = this.findViewById(ResourceIds.lastRideModeSwitch);
        if (AppConfig.lyftLastRideMode) {
            lastRideModeSwitch.setChecked(true);
        }

        lastRideModeSwitch.setOnCheckedChangeListener(
            (compoundButton, checked) -> saveLastRideMode(compoundButton, checked)
        );

        // Keep-online switch, backed by "LYFT_KEEP_ONLINE".
        SwitchCompat keepOnlineSwitch = this.findViewById(ResourceIds.keepOnlineSwitch);
        if (AppConfig.lyftKeepOnline) {
            keepOnlineSwitch.setChecked(true);
        }

        keepOnlineSwitch.setOnCheckedChangeListener(
            (compoundButton, checked) -> saveKeepOnline(compoundButton, checked)
        );

        // Overlay switch, backed by "LYFT_SHOW_OVERLAY".
        SwitchCompat showOverlaySwitch = this.findViewById(ResourceIds.showOverlaySwitch);
        if (AppConfig.lyftShowOverlay) {
            showOverlaySwitch.setChecked(true);
        }

        showOverlaySwitch.setOnCheckedChangeListener(
            (compoundButton, checked) -> saveShowOverlay(compoundButton, checked)
        );

        // Per-mile overlay switch, backed by "LYFT_SHOW_PER_MILE_OVERLAY".
        SwitchCompat perMileOverlaySwitch = this.findViewById(ResourceIds.perMileOverlaySwitch);
        if (AppConfig.lyftShowPerMileOverlay) {
            perMileOverlaySwitch.setChecked(true);
        }

        perMileOverlaySwitch.setOnCheckedChangeListener(
            (compoundButton, checked) -> savePerMileOverlay(compoundButton, checked)
        );

        // Clear-blockers switch, backed by "LYFT_CLEAR_BLOCKERS".
        SwitchCompat clearBlockersSwitch = this.findViewById(ResourceIds.clearBlockersSwitch);
        if (AppConfig.lyftClearBlockers) {
            clearBlockersSwitch.setChecked(true);
        }

        clearBlockersSwitch.setOnCheckedChangeListener(
            (compoundButton, checked) -> saveClearBlockers(compoundButton, checked)
        );

        // Opens the multiple-stops options sheet.
        RelativeLayout optionsRow = this.findViewById(ResourceIds.optionsRow);
        optionsRow.setOnClickListener(view -> openOptionsSheet(view));

        // Opens the navigation-app picker sheet.
        RelativeLayout navAppRow = this.findViewById(ResourceIds.navAppRow);
        navAppRow.setOnClickListener(view -> openNavAppDialog(view));
    }

    /**
     * Same pattern as toggleBringToScreen: change the flag together with the button's look, then
     * persist.
     */
    private void toggleServiceEnabled(Button button, View view) {
        if (AppConfig.lyftServiceEnabled) {
            button.setText(StringIds.off);
            button.setBackgroundColor(ContextCompat.getColor(this, ColorIds.buttonOff));
            AppConfig.lyftServiceEnabled = false;
        } else {
            button.setText(StringIds.on);
            button.setBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
            AppConfig.lyftServiceEnabled = true;
        }

        // Must follow the flag change, since saveServiceEnabled writes the current AppConfig
        // value.
        this.saveServiceEnabled();
    }

    /**
     * FLAG_TRANSLUCENT_STATUS must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
     * setStatusBarColor to take effect. Failures are ignored, so styling cannot stop the screen
     * from opening.
     */
    private void setupStatusBar() {
        try {
            Window w = this.getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(
                ContextCompat.getColor(
                    this, ColorIds.primary
                )
            );
        } catch (Exception e) {
        }

    }

    /**
     * Static because it needs only the checked state. The AppConfig field changes first, so the
     * running app sees the new value before the asynchronous apply finishes.
     */
    private static void saveLastRideMode(CompoundButton compoundButton, boolean checked) {
        AppConfig.lyftLastRideMode = checked;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("LYFT_LAST_RIDE_MODE", AppConfig.lyftLastRideMode);
        editor.apply();
    }

    /**
     * The notice card appears whenever the notice is enabled. Its text view becomes visible only
     * when the text is not empty, so an empty notice shows the card without the message.
     */
    private void showLyftNotice() {
        if (AppConfig.lyftNoticeEnabled) {
            TextView notice = this.findViewById(ResourceIds.noticeText);
            if (!AppConfig.lyftNoticeText.isEmpty()) {
                notice.setText(AppConfig.lyftNoticeText);
                notice.setVisibility(View.VISIBLE);
            }

            CardView noticeBox = this.findViewById(ResourceIds.noticeCard);
            noticeBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the keep-online choice in AppConfig, then in "LYFT_KEEP_ONLINE".
     */
    private static void saveKeepOnline(CompoundButton compoundButton, boolean checked) {
        AppConfig.lyftKeepOnline = checked;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("LYFT_KEEP_ONLINE", AppConfig.lyftKeepOnline);
        editor.apply();
    }

    /**
     * Builds the sheet with the accept and decline switches for multiple-stop rides.
     */
    private void showOptionsSheet() {
        // Settings are reloaded first, so the switches show the values currently stored.
        this.functions.loadSettings(this);
        BottomSheetDialog sheet = new BottomSheetDialog(this, SheetStyles.bottomSheetTheme);
        View view = LayoutInflater.from(this).inflate(LayoutIds.multipleStopsSheet,
            this.findViewById(ResourceIds.sheetRoot));
        SwitchCompat acceptStopsSwitch = view.findViewById(ResourceIds.acceptMultipleStopsSwitch);
        // Checked before the listener is attached, so setting up the sheet writes nothing.
        if (AppConfig.lyftAcceptMultipleStops) {
            acceptStopsSwitch.setChecked(true);
        }

        acceptStopsSwitch.setOnCheckedChangeListener(
            (compoundButton, checked) -> saveAcceptMultipleStops(compoundButton, checked)
        );

        SwitchCompat declineStopsSwitch = view.findViewById(ResourceIds.declineMultipleStopsSwitch);
        if (AppConfig.lyftDeclineMultipleStops) {
            declineStopsSwitch.setChecked(true);
        }

        declineStopsSwitch.setOnCheckedChangeListener(
            (compoundButton, checked) -> saveDeclineMultipleStops(compoundButton, checked)
        );

        // Opens the sheet fully expanded instead of peeking, so both switches are visible.
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.setContentView(view);
        sheet.show();
    }

    /**
     * Stores the overlay choice in AppConfig, then in "LYFT_SHOW_OVERLAY".
     */
    private static void saveShowOverlay(CompoundButton compoundButton, boolean checked) {
        AppConfig.lyftShowOverlay = checked;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("LYFT_SHOW_OVERLAY", AppConfig.lyftShowOverlay);
        editor.apply();
    }

    /**
     * Shows the filter sheet for one vehicle type. An empty vehicleType is the standard type, with
     * prefix "LYFT" and title "lyftX". Known types replace every base value with their own. "eats"
     * or any other vehicleType keeps the standard values while prefPrefix becomes "LYFT_" plus
     * vehicleType. Any exception while building is logged, and no sheet is shown.
     */
    private void showVehicleSettings(String vehicleType) {
        // Runs before anything is read, so the sheet shows values written by earlier edits, which
        // update only preferences.
        this.functions.loadSettings(this);
        try {
            // For example, "XL" gives "LYFT_XL", and the handlers then build keys such as
            // "LYFT_XL_MIN_RATING".
            this.prefPrefix = "LYFT_" + vehicleType;
            // An empty vehicleType would give "LYFT_", so the standard type uses "LYFT" alone.
            if (vehicleType.isEmpty()) {
                this.prefPrefix = "LYFT";
            }

            // These locals start from the standard type's values; the switch below overwrites all
            // of them for each known type.
            boolean enabled = AppConfig.lyftEnabled;
            int pickupTime = AppConfig.lyftPickupTime;
            int minTravelTime = AppConfig.lyftMinTravelTime;
            int maxTimeAllowed = AppConfig.lyftMaxTimeAllowed;
            boolean autoAcceptEnabled = AppConfig.lyftAutoAcceptEnabled;
            double minRating = AppConfig.lyftMinRating;
            double minSurgeAmount = AppConfig.lyftMinSurgeAmount;
            double upfrontEarnings = AppConfig.lyftUpfrontEarnings;
            double minPerHour = AppConfig.lyftMinPerHour;
            double minPerMile = AppConfig.lyftMinPerMile;
            double maxDistanceAllowed = AppConfig.lyftMaxDistanceAllowed;
            double maxDistanceToPickup = AppConfig.lyftMaxDistanceToPickup;
            double maxDistanceToDropOff = AppConfig.lyftMaxDistanceToDropOff;
            int autoDeclineMaxTimeAllowed = AppConfig.lyftAutoDeclineMaxTimeAllowed;
            int autoDeclinePickupTime = AppConfig.lyftAutoDeclinePickupTime;
            int autoDeclineMinTravelTime = AppConfig.lyftAutoDeclineMinTravelTime;
            boolean autoDeclineEnabled = AppConfig.lyftAutoDeclineEnabled;
            double autoDeclineMinRating = AppConfig.lyftAutoDeclineMinRating;
            double autoDeclineMinSurgeAmount = AppConfig.lyftAutoDeclineMinSurgeAmount;
            double autoDeclineUpfrontEarnings = AppConfig.lyftAutoDeclineUpfrontEarnings;
            double autoDeclineMinPerHour = AppConfig.lyftAutoDeclineMinPerHour;
            double autoDeclineMinPerMile = AppConfig.lyftAutoDeclineMinPerMile;
            double autoDeclineMaxDistanceAllowed = AppConfig.lyftAutoDeclineMaxDistanceAllowed;
            double autoDeclineMaxDistanceToPickup = AppConfig.lyftAutoDeclineMaxDistanceToPickup;
            double autoDeclineMaxDistanceToDropOff = AppConfig.lyftAutoDeclineMaxDistanceToDropOff;
            String longTrips = AppConfig.lyftLongTrips;
            double declineOverrideAmount = AppConfig.lyftDeclineOverrideAmount;
            // Each known case reads the same set of fields from its own group in AppConfig.
            switch (vehicleType) {
                case "XL":
                    enabled = AppConfig.lyftXlEnabled;
                    pickupTime = AppConfig.lyftXlPickupTime;
                    minTravelTime = AppConfig.lyftXlMinTravelTime;
                    maxTimeAllowed = AppConfig.lyftXlMaxTimeAllowed;
                    autoAcceptEnabled = AppConfig.lyftXlAutoAcceptEnabled;
                    minRating = AppConfig.lyftXlMinRating;
                    minSurgeAmount = AppConfig.lyftXlMinSurgeAmount;
                    upfrontEarnings = AppConfig.lyftXlUpfrontEarnings;
                    minPerHour = AppConfig.lyftXlMinPerHour;
                    minPerMile = AppConfig.lyftXlMinPerMile;
                    maxDistanceAllowed = AppConfig.lyftXlMaxDistanceAllowed;
                    maxDistanceToPickup = AppConfig.lyftXlMaxDistanceToPickup;
                    maxDistanceToDropOff = AppConfig.lyftXlMaxDistanceToDropOff;
                    autoDeclinePickupTime = AppConfig.lyftXlAutoDeclinePickupTime;
                    autoDeclineMinTravelTime = AppConfig.lyftXlAutoDeclineMinTravelTime;
                    autoDeclineMaxTimeAllowed = AppConfig.lyftXlAutoDeclineMaxTimeAllowed;
                    autoDeclineEnabled = AppConfig.lyftXlAutoDeclineEnabled;
                    autoDeclineMinRating = AppConfig.lyftXlAutoDeclineMinRating;
                    autoDeclineMinSurgeAmount = AppConfig.lyftXlAutoDeclineMinSurgeAmount;
                    autoDeclineUpfrontEarnings = AppConfig.lyftXlAutoDeclineUpfrontEarnings;
                    autoDeclineMinPerHour = AppConfig.lyftXlAutoDeclineMinPerHour;
                    autoDeclineMinPerMile = AppConfig.lyftXlAutoDeclineMinPerMile;
                    autoDeclineMaxDistanceAllowed = AppConfig.lyftXlAutoDeclineMaxDistanceAllowed;
                    autoDeclineMaxDistanceToPickup = AppConfig.lyftXlAutoDeclineMaxDistanceToPickup;
                    autoDeclineMaxDistanceToDropOff = AppConfig.lyftXlAutoDeclineMaxDistanceToDropOff;
                    longTrips = AppConfig.lyftXlLongTrips;
                    declineOverrideAmount = AppConfig.lyftXlDeclineOverrideAmount;
                    break;
                case "COMFORT":
                    enabled = AppConfig.lyftComfortEnabled;
                    pickupTime = AppConfig.lyftComfortPickupTime;
                    minTravelTime = AppConfig.lyftComfortMinTravelTime;
                    maxTimeAllowed = AppConfig.lyftComfortMaxTimeAllowed;
                    autoAcceptEnabled = AppConfig.lyftComfortAutoAcceptEnabled;
                    minRating = AppConfig.lyftComfortMinRating;
                    minSurgeAmount = AppConfig.lyftComfortMinSurgeAmount;
                    upfrontEarnings = AppConfig.lyftComfortUpfrontEarnings;
                    minPerHour = AppConfig.lyftComfortMinPerHour;
                    minPerMile = AppConfig.lyftComfortMinPerMile;
                    maxDistanceAllowed = AppConfig.lyftComfortMaxDistanceAllowed;
                    maxDistanceToPickup = AppConfig.lyftComfortMaxDistanceToPickup;
                    maxDistanceToDropOff = AppConfig.lyftComfortMaxDistanceToDropOff;
                    autoDeclinePickupTime = AppConfig.lyftComfortAutoDeclinePickupTime;
                    autoDeclineMinTravelTime = AppConfig.lyftComfortAutoDeclineMinTravelTime;
                    autoDeclineMaxTimeAllowed = AppConfig.lyftComfortAutoDeclineMaxTimeAllowed;
                    autoDeclineEnabled = AppConfig.lyftComfortAutoDeclineEnabled;
                    autoDeclineMinRating = AppConfig.lyftComfortAutoDeclineMinRating;
                    autoDeclineMinSurgeAmount = AppConfig.lyftComfortAutoDeclineMinSurgeAmount;
                    autoDeclineUpfrontEarnings = AppConfig.lyftComfortAutoDeclineUpfrontEarnings;
                    autoDeclineMinPerHour = AppConfig.lyftComfortAutoDeclineMinPerHour;
                    autoDeclineMinPerMile = AppConfig.lyftComfortAutoDeclineMinPerMile;
                    autoDeclineMaxDistanceAllowed = AppConfig.lyftComfortAutoDeclineMaxDistanceAllowed;
                    autoDeclineMaxDistanceToPickup = AppConfig.lyftComfortAutoDeclineMaxDistanceToPickup;
                    autoDeclineMaxDistanceToDropOff = AppConfig.lyftComfortAutoDeclineMaxDistanceToDropOff;
                    longTrips = AppConfig.lyftComfortLongTrips;
                    declineOverrideAmount = AppConfig.lyftComfortDeclineOverrideAmount;
                    break;
                case "LUX":
                    enabled = AppConfig.lyftLuxEnabled;
                    pickupTime = AppConfig.lyftLuxPickupTime;
                    minTravelTime = AppConfig.lyftLuxMinTravelTime;
                    maxTimeAllowed = AppConfig.lyftLuxMaxTimeAllowed;
                    autoAcceptEnabled = AppConfig.lyftLuxAutoAcceptEnabled;
                    minRating = AppConfig.lyftLuxMinRating;
                    minSurgeAmount = AppConfig.lyftLuxMinSurgeAmount;
                    upfrontEarnings = AppConfig.lyftLuxUpfrontEarnings;
                    minPerHour = AppConfig.lyftLuxMinPerHour;
                    minPerMile = AppConfig.lyftLuxMinPerMile;
                    maxDistanceAllowed = AppConfig.lyftLuxMaxDistanceAllowed;
                    maxDistanceToPickup = AppConfig.lyftLuxMaxDistanceToPickup;
                    maxDistanceToDropOff = AppConfig.lyftLuxMaxDistanceToDropOff;
                    autoDeclinePickupTime = AppConfig.lyftLuxAutoDeclinePickupTime;
                    autoDeclineMinTravelTime = AppConfig.lyftLuxAutoDeclineMinTravelTime;
                    autoDeclineMaxTimeAllowed = AppConfig.lyftLuxAutoDeclineMaxTimeAllowed;
                    autoDeclineEnabled = AppConfig.lyftLuxAutoDeclineEnabled;
                    autoDeclineMinRating = AppConfig.lyftLuxAutoDeclineMinRating;
                    autoDeclineMinSurgeAmount = AppConfig.lyftLuxAutoDeclineMinSurgeAmount;
                    autoDeclineUpfrontEarnings = AppConfig.lyftLuxAutoDeclineUpfrontEarnings;
                    autoDeclineMinPerHour = AppConfig.lyftLuxAutoDeclineMinPerHour;
                    autoDeclineMinPerMile = AppConfig.lyftLuxAutoDeclineMinPerMile;
                    autoDeclineMaxDistanceAllowed = AppConfig.lyftLuxAutoDeclineMaxDistanceAllowed;
                    autoDeclineMaxDistanceToPickup = AppConfig.lyftLuxAutoDeclineMaxDistanceToPickup;
                    autoDeclineMaxDistanceToDropOff = AppConfig.lyftLuxAutoDeclineMaxDistanceToDropOff;
                    longTrips = AppConfig.lyftLuxLongTrips;
                    declineOverrideAmount = AppConfig.lyftLuxDeclineOverrideAmount;
                    break;
                case "LUX_BLACK":
                    enabled = AppConfig.lyftLuxBlackEnabled;
                    pickupTime = AppConfig.lyftLuxBlackPickupTime;
                    minTravelTime = AppConfig.lyftLuxBlackMinTravelTime;
                    maxTimeAllowed = AppConfig.lyftLuxBlackMaxTimeAllowed;
                    autoAcceptEnabled = AppConfig.lyftLuxBlackAutoAcceptEnabled;
                    minRating = AppConfig.lyftLuxBlackMinRating;
                    minSurgeAmount = AppConfig.lyftLuxBlackMinSurgeAmount;
                    upfrontEarnings = AppConfig.lyftLuxBlackUpfrontEarnings;
                    minPerHour = AppConfig.lyftLuxBlackMinPerHour;
                    minPerMile = AppConfig.lyftLuxBlackMinPerMile;
                    maxDistanceAllowed = AppConfig.lyftLuxBlackMaxDistanceAllowed;
                    maxDistanceToPickup = AppConfig.lyftLuxBlackMaxDistanceToPickup;
                    maxDistanceToDropOff = AppConfig.lyftLuxBlackMaxDistanceToDropOff;
                    autoDeclinePickupTime = AppConfig.lyftLuxBlackAutoDeclinePickupTime;
                    autoDeclineMinTravelTime = AppConfig.lyftLuxBlackAutoDeclineMinTravelTime;
                    autoDeclineMaxTimeAllowed = AppConfig.lyftLuxBlackAutoDeclineMaxTimeAllowed;
                    autoDeclineEnabled = AppConfig.lyftLuxBlackAutoDeclineEnabled;
                    autoDeclineMinRating = AppConfig.lyftLuxBlackAutoDeclineMinRating;
                    autoDeclineMinSurgeAmount = AppConfig.lyftLuxBlackAutoDeclineMinSurgeAmount;
                    autoDeclineUpfrontEarnings = AppConfig.lyftLuxBlackAutoDeclineUpfrontEarnings;
                    autoDeclineMinPerHour = AppConfig.lyftLuxBlackAutoDeclineMinPerHour;
                    autoDeclineMinPerMile = AppConfig.lyftLuxBlackAutoDeclineMinPerMile;
                    autoDeclineMaxDistanceAllowed = AppConfig.lyftLuxBlackAutoDeclineMaxDistanceAllowed;
                    autoDeclineMaxDistanceToPickup = AppConfig.lyftLuxBlackAutoDeclineMaxDistanceToPickup;
                    autoDeclineMaxDistanceToDropOff = AppConfig.lyftLuxBlackAutoDeclineMaxDistanceToDropOff;
                    longTrips = AppConfig.lyftLuxBlackLongTrips;
                    declineOverrideAmount = AppConfig.lyftLuxBlackDeclineOverrideAmount;
                    break;
                case "LUX_BLACK_XL":
                    enabled = AppConfig.lyftLuxBlackXlEnabled;
                    pickupTime = AppConfig.lyftLuxBlackXlPickupTime;
                    minTravelTime = AppConfig.lyftLuxBlackXlMinTravelTime;
                    maxTimeAllowed = AppConfig.lyftLuxBlackXlMaxTimeAllowed;
                    autoAcceptEnabled = AppConfig.lyftLuxBlackXlAutoAcceptEnabled;
                    minRating = AppConfig.lyftLuxBlackXlMinRating;
                    minSurgeAmount = AppConfig.lyftLuxBlackXlMinSurgeAmount;
                    upfrontEarnings = AppConfig.lyftLuxBlackXlUpfrontEarnings;
                    minPerHour = AppConfig.lyftLuxBlackXlMinPerHour;
                    minPerMile = AppConfig.lyftLuxBlackXlMinPerMile;
                    maxDistanceAllowed = AppConfig.lyftLuxBlackXlMaxDistanceAllowed;
                    maxDistanceToPickup = AppConfig.lyftLuxBlackXlMaxDistanceToPickup;
                    maxDistanceToDropOff = AppConfig.lyftLuxBlackXlMaxDistanceToDropOff;
                    autoDeclinePickupTime = AppConfig.lyftLuxBlackXlAutoDeclinePickupTime;
                    autoDeclineMinTravelTime = AppConfig.lyftLuxBlackXlAutoDeclineMinTravelTime;
                    autoDeclineMaxTimeAllowed = AppConfig.lyftLuxBlackXlAutoDeclineMaxTimeAllowed;
                    autoDeclineEnabled = AppConfig.lyftLuxBlackXlAutoDeclineEnabled;
                    autoDeclineMinRating = AppConfig.lyftLuxBlackXlAutoDeclineMinRating;
                    autoDeclineMinSurgeAmount = AppConfig.lyftLuxBlackXlAutoDeclineMinSurgeAmount;
                    autoDeclineUpfrontEarnings = AppConfig.lyftLuxBlackXlAutoDeclineUpfrontEarnings;
                    autoDeclineMinPerHour = AppConfig.lyftLuxBlackXlAutoDeclineMinPerHour;
                    autoDeclineMinPerMile = AppConfig.lyftLuxBlackXlAutoDeclineMinPerMile;
                    autoDeclineMaxDistanceAllowed = AppConfig.lyftLuxBlackXlAutoDeclineMaxDistanceAllowed;
                    autoDeclineMaxDistanceToPickup = AppConfig.lyftLuxBlackXlAutoDeclineMaxDistanceToPickup;
                    autoDeclineMaxDistanceToDropOff = AppConfig.lyftLuxBlackXlAutoDeclineMaxDistanceToDropOff;
                    longTrips = AppConfig.lyftLuxBlackXlLongTrips;
                    declineOverrideAmount = AppConfig.lyftLuxBlackXlDeclineOverrideAmount;
                    break;
                case "GREEN":
                    enabled = AppConfig.lyftGreenEnabled;
                    pickupTime = AppConfig.lyftGreenPickupTime;
                    minTravelTime = AppConfig.lyftGreenMinTravelTime;
                    maxTimeAllowed = AppConfig.lyftGreenMaxTimeAllowed;
                    autoAcceptEnabled = AppConfig.lyftGreenAutoAcceptEnabled;
                    minRating = AppConfig.lyftGreenMinRating;
                    minSurgeAmount = AppConfig.lyftGreenMinSurgeAmount;
                    upfrontEarnings = AppConfig.lyftGreenUpfrontEarnings;
                    minPerHour = AppConfig.lyftGreenMinPerHour;
                    minPerMile = AppConfig.lyftGreenMinPerMile;
                    maxDistanceAllowed = AppConfig.lyftGreenMaxDistanceAllowed;
                    maxDistanceToPickup = AppConfig.lyftGreenMaxDistanceToPickup;
                    maxDistanceToDropOff = AppConfig.lyftGreenMaxDistanceToDropOff;
                    autoDeclinePickupTime = AppConfig.lyftGreenAutoDeclinePickupTime;
                    autoDeclineMinTravelTime = AppConfig.lyftGreenAutoDeclineMinTravelTime;
                    autoDeclineMaxTimeAllowed = AppConfig.lyftGreenAutoDeclineMaxTimeAllowed;
                    autoDeclineEnabled = AppConfig.lyftGreenAutoDeclineEnabled;
                    autoDeclineMinRating = AppConfig.lyftGreenAutoDeclineMinRating;
                    autoDeclineMinSurgeAmount = AppConfig.lyftGreenAutoDeclineMinSurgeAmount;
                    autoDeclineUpfrontEarnings = AppConfig.lyftGreenAutoDeclineUpfrontEarnings;
                    autoDeclineMinPerHour = AppConfig.lyftGreenAutoDeclineMinPerHour;
                    autoDeclineMinPerMile = AppConfig.lyftGreenAutoDeclineMinPerMile;
                    autoDeclineMaxDistanceAllowed = AppConfig.lyftGreenAutoDeclineMaxDistanceAllowed;
                    autoDeclineMaxDistanceToPickup = AppConfig.lyftGreenAutoDeclineMaxDistanceToPickup;
                    autoDeclineMaxDistanceToDropOff = AppConfig.lyftGreenAutoDeclineMaxDistanceToDropOff;
                    longTrips = AppConfig.lyftGreenLongTrips;
                    declineOverrideAmount = AppConfig.lyftGreenDeclineOverrideAmount;
                    break;
                case "PREF":
                    enabled = AppConfig.lyftPreferredEnabled;
                    pickupTime = AppConfig.lyftPreferredPickupTime;
                    minTravelTime = AppConfig.lyftPreferredMinTravelTime;
                    maxTimeAllowed = AppConfig.lyftPreferredMaxTimeAllowed;
                    autoAcceptEnabled = AppConfig.lyftPreferredAutoAcceptEnabled;
                    minRating = AppConfig.lyftPreferredMinRating;
                    minSurgeAmount = AppConfig.lyftPreferredMinSurgeAmount;
                    upfrontEarnings = AppConfig.lyftPreferredUpfrontEarnings;
                    minPerHour = AppConfig.lyftPreferredMinPerHour;
                    minPerMile = AppConfig.lyftPreferredMinPerMile;
                    maxDistanceAllowed = AppConfig.lyftPreferredMaxDistanceAllowed;
                    maxDistanceToPickup = AppConfig.lyftPreferredMaxDistanceToPickup;
                    maxDistanceToDropOff = AppConfig.lyftPreferredMaxDistanceToDropOff;
                    autoDeclinePickupTime = AppConfig.lyftPreferredAutoDeclinePickupTime;
                    autoDeclineMinTravelTime = AppConfig.lyftPreferredAutoDeclineMinTravelTime;
                    autoDeclineMaxTimeAllowed = AppConfig.lyftPreferredAutoDeclineMaxTimeAllowed;
                    autoDeclineEnabled = AppConfig.lyftPreferredAutoDeclineEnabled;
                    autoDeclineMinRating = AppConfig.lyftPreferredAutoDeclineMinRating;
                    autoDeclineMinSurgeAmount = AppConfig.lyftPreferredAutoDeclineMinSurgeAmount;
                    autoDeclineUpfrontEarnings = AppConfig.lyftPreferredAutoDeclineUpfrontEarnings;
                    autoDeclineMinPerHour = AppConfig.lyftPreferredAutoDeclineMinPerHour;
                    autoDeclineMinPerMile = AppConfig.lyftPreferredAutoDeclineMinPerMile;
                    autoDeclineMaxDistanceAllowed = AppConfig.lyftPreferredAutoDeclineMaxDistanceAllowed;
                    autoDeclineMaxDistanceToPickup = AppConfig.lyftPreferredAutoDeclineMaxDistanceToPickup;
                    autoDeclineMaxDistanceToDropOff = AppConfig.lyftPreferredAutoDeclineMaxDistanceToDropOff;
                    longTrips = AppConfig.lyftPreferredLongTrips;
                    declineOverrideAmount = AppConfig.lyftPreferredDeclineOverrideAmount;
                    break;
                // "eats" and unknown types keep the standard values read above.
                case "eats":
                default:
                    break;
            }

            // A new dialog is built for each open, so its views are never shared with an earlier
            // sheet.
            BottomSheetDialog dialog = new BottomSheetDialog(this, SheetStyles.bottomSheetTheme);
            View view = LayoutInflater.from(this).inflate(LayoutIds.vehicleFiltersSheet,
                this.findViewById(ResourceIds.sheetRoot));
            LinearLayout closeButton = view.findViewById(ResourceIds.closeButton);
            // The close button is the way out of this sheet, since dragging is disabled below.
            closeButton.setOnClickListener(v -> dismissSheet(dialog, v));

            TextView title = view.findViewById(ResourceIds.vehicleSheetTitle);
            // Types without an explicit title pass vehicleType through functions.capitalize.
            switch (vehicleType) {
                case "LUX_BLACK":
                    title.setText("Lux Black");
                    break;
                case "LUX_BLACK_XL":
                    title.setText("Lux Black XL");
                    break;
                case "PREF":
                    title.setText("Preferred");
                    break;
                case "":
                    title.setText("lyftX");
                    break;
                case "LUX":
                    title.setText("Lux");
                    break;
                default:
                    title.setText(this.functions.capitalize(vehicleType));
            }

            // Enabled switch. It is checked before its listener is attached, so building the sheet
            // writes nothing.
            SwitchCompat enabledSwitch = view.findViewById(ResourceIds.vehicleEnabledSwitch);
            if (enabled) {
                enabledSwitch.setChecked(true);
            }

            // Writes prefPrefix + "_ENABLED", for example "LYFT_COMFORT_ENABLED".
            enabledSwitch.setOnCheckedChangeListener((compoundButton, checked) -> saveVehicleEnabled(compoundButton, checked));

            RadioButton longTripsOff = view.findViewById(ResourceIds.longTripsOffRadio);
            RadioButton longTripsOn = view.findViewById(ResourceIds.longTripsOnRadio);
            RadioButton longTripsOnly = view.findViewById(ResourceIds.longTripsOnlyRadio);
            // "OFF" and "ON" select their radios; any other stored value selects the "only" radio.
            if (longTrips.equals("OFF")) {
                longTripsOff.setChecked(true);
            } else if (longTrips.equals("ON")) {
                longTripsOn.setChecked(true);
            } else {
                longTripsOnly.setChecked(true);
            }

            // Each radio writes its fixed value under prefPrefix + "_LONG_TRIPS" when tapped.
            longTripsOff.setOnClickListener(v -> setLongTripsOff(v));
            longTripsOn.setOnClickListener(v -> setLongTripsOn(v));
            longTripsOnly.setOnClickListener(v -> setLongTripsOnly(v));

            // Auto-accept switch. It writes prefPrefix + "_AUTO_ACCEPT_ENABLED".
            SwitchCompat autoAcceptSwitch = view.findViewById(ResourceIds.autoAcceptSwitch);
            if (autoAcceptEnabled) {
                autoAcceptSwitch.setChecked(true);
            }

            autoAcceptSwitch.setOnCheckedChangeListener((compoundButton, checked) -> saveAutoAcceptEnabled(compoundButton, checked));

            // Money rows show "off" at 0.0, otherwise two decimals in amountValue; for example 20
            // shows as "20.00".
            TextView upfrontEarningsText = view.findViewById(ResourceIds.upfrontEarningsValue);
            if (upfrontEarnings == 0.0) {
                upfrontEarningsText.setText(this.getString(StringIds.off));
            } else {
                upfrontEarningsText.setText(this.getString(StringIds.amountValue,
                    String.format(Locale.US, "%.2f", upfrontEarnings)));
            }

            RelativeLayout upfrontEarningsRow = view.findViewById(ResourceIds.upfrontEarningsRow);
            // Editing uses type "amount", which formats the row the same way after saving.
            upfrontEarningsRow.setOnClickListener(v -> editUpfrontEarnings(upfrontEarningsText, v));

            TextView minPerHourText = view.findViewById(ResourceIds.minPerHourValue);
            if (minPerHour == 0.0) {
                minPerHourText.setText(this.getString(StringIds.off));
            } else {
                minPerHourText.setText(this.getString(StringIds.amountValue,
                    String.format(Locale.US, "%.2f", minPerHour)));
            }

            RelativeLayout minPerHourRow = view.findViewById(ResourceIds.minPerHourRow);
            minPerHourRow.setOnClickListener(v -> editMinPerHour(minPerHourText, v));

            TextView minPerMileText = view.findViewById(ResourceIds.minPerMileValue);
            if (minPerMile == 0.0) {
                minPerMileText.setText(this.getString(StringIds.off));
            } else {
                minPerMileText.setText(this.getString(StringIds.amountValue,
                    String.format(Locale.US, "%.2f", minPerMile)));
            }

            RelativeLayout minPerMileRow = view.findViewById(ResourceIds.minPerMileRow);
            minPerMileRow.setOnClickListener(v -> editMinPerMile(minPerMileText, v));

            // Ratings show the raw double, such as "4.8", matching the "rating" branch of
            // saveEditedValue.
            TextView minRatingText = view.findViewById(ResourceIds.minRatingValue);
            if (minRating == 0.0) {
                minRatingText.setText(this.getString(StringIds.off));
            } else {
                minRatingText.setText(String.valueOf(minRating));
            }

            RelativeLayout minRatingRow = view.findViewById(ResourceIds.minRatingRow);
            minRatingRow.setOnClickListener(v -> editMinRating(minRatingText, v));

            // The surge minimum uses the amountValue format, like the other money rows.
            TextView minSurgeText = view.findViewById(ResourceIds.minSurgeValue);
            if (minSurgeAmount == 0.0) {
                minSurgeText.setText(this.getString(StringIds.off));
            } else {
                minSurgeText.setText(this.getString(StringIds.amountValue,
                    String.format(Locale.US, "%.2f", minSurgeAmount)));
            }

            RelativeLayout minSurgeRow = view.findViewById(ResourceIds.minSurgeRow);
            minSurgeRow.setOnClickListener(v -> editMinSurgeAmount(minSurgeText, v));

            // Time rows show "off" at 0, otherwise a whole number in minutesValue, such as "15".
            TextView maxTimeText = view.findViewById(ResourceIds.maxTimeValue);
            if (maxTimeAllowed == 0) {
                maxTimeText.setText(this.getString(StringIds.off));
            } else {
                maxTimeText.setText(this.getString(StringIds.minutesValue, String.valueOf(maxTimeAllowed)));
            }

            RelativeLayout maxTimeRow = view.findViewById(ResourceIds.maxTimeRow);
            maxTimeRow.setOnClickListener(v -> editMaxTime(maxTimeText, v));

            TextView pickupTimeText = view.findViewById(ResourceIds.pickupTimeValue);
            if (pickupTime == 0) {
                pickupTimeText.setText(this.getString(StringIds.off));
            } else {
                pickupTimeText.setText(this.getString(StringIds.minutesValue, String.valueOf(pickupTime)));
            }

            RelativeLayout pickupTimeRow = view.findViewById(ResourceIds.pickupTimeRow);
            pickupTimeRow.setOnClickListener(v -> editPickupTime(pickupTimeText, v));

            TextView minTravelTimeText = view.findViewById(ResourceIds.minTravelTimeValue);
            if (minTravelTime == 0) {
                minTravelTimeText.setText(this.getString(StringIds.off));
            } else {
                minTravelTimeText.setText(this.getString(StringIds.minutesValue, String.valueOf(minTravelTime)));
            }

            RelativeLayout minTravelTimeRow = view.findViewById(ResourceIds.minTravelTimeRow);
            minTravelTimeRow.setOnClickListener(v -> editMinTravelTime(minTravelTimeText, v));

            // Distance rows use the miles or kilometres label from usesMileUnits with two
            // decimals; for example 3.5 shows as "3.50". No conversion is applied.
            TextView maxPickupDistanceText = view.findViewById(ResourceIds.maxPickupDistanceValue);
            if (maxDistanceToPickup == 0.0) {
                maxPickupDistanceText.setText(this.getString(StringIds.off));
            } else if (this.usesMileUnits()) {
                maxPickupDistanceText.setText(this.getString(StringIds.milesValue,
                    String.format(Locale.US, "%.2f", maxDistanceToPickup)));
            } else {
                maxPickupDistanceText.setText(this.getString(StringIds.kilometersValue,
                    String.format(Locale.US, "%.2f", maxDistanceToPickup)));
            }

            RelativeLayout maxPickupDistanceRow = view.findViewById(ResourceIds.maxPickupDistanceRow);
            maxPickupDistanceRow.setOnClickListener(v -> editMaxPickupDistance(maxPickupDistanceText, v));

            TextView maxDropOffDistanceText = view.findViewById(ResourceIds.maxDropOffDistanceValue);
            if (maxDistanceToDropOff == 0.0) {
                maxDropOffDistanceText.setText(this.getString(StringIds.off));
            } else if (this.usesMileUnits()) {
                maxDropOffDistanceText.setText(this.getString(StringIds.milesValue,
                    String.format(Locale.US, "%.2f", maxDistanceToDropOff)));
            } else {
                maxDropOffDistanceText.setText(this.getString(StringIds.kilometersValue,
                    String.format(Locale.US, "%.2f", maxDistanceToDropOff)));
            }

            RelativeLayout maxDropOffDistanceRow = view.findViewById(ResourceIds.maxDropOffDistanceRow);
            maxDropOffDistanceRow.setOnClickListener(v -> editMaxDropOffDistance(maxDropOffDistanceText, v));

            TextView maxDistanceText = view.findViewById(ResourceIds.maxDistanceValue);
            if (maxDistanceAllowed == 0.0) {
                maxDistanceText.setText(this.getString(StringIds.off));
            } else if (this.usesMileUnits()) {
                maxDistanceText.setText(this.getString(StringIds.milesValue,
                    String.format(Locale.US, "%.2f", maxDistanceAllowed)));
            } else {
                maxDistanceText.setText(this.getString(StringIds.kilometersValue,
                    String.format(Locale.US, "%.2f", maxDistanceAllowed)));
            }

            RelativeLayout maxDistanceRow = view.findViewById(ResourceIds.maxDistanceRow);
            maxDistanceRow.setOnClickListener(v -> editMaxDistance(maxDistanceText, v));

            // Auto-decline switch. It writes prefPrefix + "_AUTO_DECLINE_ENABLED".
            SwitchCompat autoDeclineSwitch = view.findViewById(ResourceIds.autoDeclineSwitch);
            if (autoDeclineEnabled) {
                autoDeclineSwitch.setChecked(true);
            }

            autoDeclineSwitch.setOnCheckedChangeListener((compoundButton, checked) -> saveAutoDeclineEnabled(compoundButton, checked));

            RelativeLayout geoFenceRow = view.findViewById(ResourceIds.geoFenceRow);
            // The geofence row is made visible only when geofencing is enabled; otherwise it keeps
            // the layout's visibility.
            if (AppConfig.geoFenceEnabled) {
                geoFenceRow.setVisibility(View.VISIBLE);
            }

            // Opens the geofence screen for the current prefix.
            geoFenceRow.setOnClickListener(v -> openGeoFence(v));

            // The decline override amount shares the money row format.
            TextView declineOverrideText = view.findViewById(ResourceIds.declineOverrideValue);
            if (declineOverrideAmount == 0.0) {
                declineOverrideText.setText(this.getString(StringIds.off));
            } else {
                declineOverrideText.setText(this.getString(StringIds.amountValue,
                    String.format(Locale.US, "%.2f", declineOverrideAmount)));
            }

            RelativeLayout declineOverrideRow = view.findViewById(ResourceIds.declineOverrideRow);
            declineOverrideRow.setOnClickListener(v -> editDeclineOverrideAmount(declineOverrideText, v));

            // The auto-decline block below repeats the filter rows above, with keys that carry the
            // "_AUTO_DECLINE" part.
            TextView autoDeclineUpfrontText = view.findViewById(ResourceIds.autoDeclineUpfrontValue);
            if (autoDeclineUpfrontEarnings == 0.0) {
                autoDeclineUpfrontText.setText(this.getString(StringIds.off));
            } else {
                autoDeclineUpfrontText.setText(this.getString(StringIds.amountValue,
                    String.format(Locale.US, "%.2f", autoDeclineUpfrontEarnings)));
            }

            RelativeLayout autoDeclineUpfrontRow = view.findViewById(ResourceIds.autoDeclineUpfrontRow);
            autoDeclineUpfrontRow.setOnClickListener(v -> editAutoDeclineUpfrontEarnings(autoDeclineUpfrontText, v));

            TextView autoDeclineMinPerHourText = view.findViewById(ResourceIds.autoDeclineMinPerHourValue);
            if (autoDeclineMinPerHour == 0.0) {
                autoDeclineMinPerHourText.setText(this.getString(StringIds.off));
            } else {
                autoDeclineMinPerHourText.setText(this.getString(StringIds.amountValue,
                    String.format(Locale.US, "%.2f", autoDeclineMinPerHour)));
            }

            RelativeLayout autoDeclineMinPerHourRow = view.findViewById(ResourceIds.autoDeclineMinPerHourRow);
            autoDeclineMinPerHourRow.setOnClickListener(v -> editAutoDeclineMinPerHour(autoDeclineMinPerHourText, v));

            TextView autoDeclineMinPerMileText = view.findViewById(ResourceIds.autoDeclineMinPerMileValue);
            if (autoDeclineMinPerMile == 0.0) {
                autoDeclineMinPerMileText.setText(this.getString(StringIds.off));
            } else {
                autoDeclineMinPerMileText.setText(this.getString(StringIds.amountValue,
                    String.format(Locale.US, "%.2f", autoDeclineMinPerMile)));
            }

            RelativeLayout autoDeclineMinPerMileRow = view.findViewById(ResourceIds.autoDeclineMinPerMileRow);
            autoDeclineMinPerMileRow.setOnClickListener(v -> editAutoDeclineMinPerMile(autoDeclineMinPerMileText, v));

            TextView autoDeclineMinRatingText = view.findViewById(ResourceIds.autoDeclineMinRatingValue);
            if (autoDeclineMinRating == 0.0) {
                autoDeclineMinRatingText.setText(this.getString(StringIds.off));
            } else {
                autoDeclineMinRatingText.setText(String.valueOf(autoDeclineMinRating));
            }

            RelativeLayout autoDeclineMinRatingRow = view.findViewById(ResourceIds.autoDeclineMinRatingRow);
            autoDeclineMinRatingRow.setOnClickListener(v -> editAutoDeclineMinRating(autoDeclineMinRatingText, v));

            TextView autoDeclineMinSurgeText = view.findViewById(ResourceIds.autoDeclineMinSurgeValue);
            if (autoDeclineMinSurgeAmount == 0.0) {
                autoDeclineMinSurgeText.setText(this.getString(StringIds.off));
            } else {
                autoDeclineMinSurgeText.setText(this.getString(StringIds.amountValue,
                    String.format(Locale.US, "%.2f", autoDeclineMinSurgeAmount)));
            }

            RelativeLayout autoDeclineMinSurgeRow = view.findViewById(ResourceIds.autoDeclineMinSurgeRow);
            autoDeclineMinSurgeRow.setOnClickListener(v -> editAutoDeclineMinSurgeAmount(autoDeclineMinSurgeText, v));

            TextView autoDeclineMaxTimeText = view.findViewById(ResourceIds.autoDeclineMaxTimeValue);
            if (autoDeclineMaxTimeAllowed == 0) {
                autoDeclineMaxTimeText.setText(this.getString(StringIds.off));
            } else {
                autoDeclineMaxTimeText.setText(this.getString(StringIds.minutesValue,
                    String.valueOf(autoDeclineMaxTimeAllowed)));
            }

            RelativeLayout autoDeclineMaxTimeRow = view.findViewById(ResourceIds.autoDeclineMaxTimeRow);
            autoDeclineMaxTimeRow.setOnClickListener(v -> editAutoDeclineMaxTime(autoDeclineMaxTimeText, v));

            TextView autoDeclinePickupTimeText = view.findViewById(ResourceIds.autoDeclinePickupTimeValue);
            if (autoDeclinePickupTime == 0) {
                autoDeclinePickupTimeText.setText(this.getString(StringIds.off));
            } else {
                autoDeclinePickupTimeText.setText(this.getString(StringIds.minutesValue,
                    String.valueOf(autoDeclinePickupTime)));
            }

            RelativeLayout autoDeclinePickupTimeRow = view.findViewById(ResourceIds.autoDeclinePickupTimeRow);
            autoDeclinePickupTimeRow.setOnClickListener(v -> editAutoDeclinePickupTime(autoDeclinePickupTimeText, v));

            TextView autoDeclineMinTravelTimeText = view.findViewById(ResourceIds.autoDeclineMinTravelTimeValue);
            if (autoDeclineMinTravelTime == 0) {
                autoDeclineMinTravelTimeText.setText(this.getString(StringIds.off));
            } else {
                autoDeclineMinTravelTimeText.setText(this.getString(StringIds.minutesValue,
                    String.valueOf(autoDeclineMinTravelTime)));
            }

            RelativeLayout autoDeclineMinTravelTimeRow = view.findViewById(ResourceIds.autoDeclineMinTravelTimeRow);
            autoDeclineMinTravelTimeRow.setOnClickListener(
                v -> editAutoDeclineMinTravelTime(autoDeclineMinTravelTimeText, v));

            TextView autoDeclineMaxPickupDistanceText =
                view.findViewById(ResourceIds.autoDeclineMaxPickupDistanceValue);
            if (autoDeclineMaxDistanceToPickup == 0.0) {
                autoDeclineMaxPickupDistanceText.setText(this.getString(StringIds.off));
            } else if (this.usesMileUnits()) {
                autoDeclineMaxPickupDistanceText.setText(this.getString(StringIds.milesValue,
                    String.format(Locale.US, "%.2f", autoDeclineMaxDistanceToPickup)));
            } else {
                autoDeclineMaxPickupDistanceText.setText(this.getString(StringIds.kilometersValue,
                    String.format(Locale.US, "%.2f", autoDeclineMaxDistanceToPickup)));
            }

            RelativeLayout autoDeclineMaxPickupDistanceRow =
                view.findViewById(ResourceIds.autoDeclineMaxPickupDistanceRow);
            autoDeclineMaxPickupDistanceRow.setOnClickListener(
                v -> editAutoDeclineMaxPickupDistance(autoDeclineMaxPickupDistanceText, v));

            TextView autoDeclineMaxDropOffDistanceText =
                view.findViewById(ResourceIds.autoDeclineMaxDropOffDistanceValue);
            if (autoDeclineMaxDistanceToDropOff == 0.0) {
                autoDeclineMaxDropOffDistanceText.setText(this.getString(StringIds.off));
            } else if (this.usesMileUnits()) {
                autoDeclineMaxDropOffDistanceText.setText(this.getString(StringIds.milesValue,
                    String.format(Locale.US, "%.2f", autoDeclineMaxDistanceToDropOff)));
            } else {
                autoDeclineMaxDropOffDistanceText.setText(this.getString(StringIds.kilometersValue,
                    String.format(Locale.US, "%.2f", autoDeclineMaxDistanceToDropOff)));
            }

            RelativeLayout autoDeclineMaxDropOffDistanceRow =
                view.findViewById(ResourceIds.autoDeclineMaxDropOffDistanceRow);
            autoDeclineMaxDropOffDistanceRow.setOnClickListener(
                v -> editAutoDeclineMaxDropOffDistance(autoDeclineMaxDropOffDistanceText, v));

            TextView autoDeclineMaxDistanceText = view.findViewById(ResourceIds.autoDeclineMaxDistanceValue);
            if (autoDeclineMaxDistanceAllowed == 0.0) {
                autoDeclineMaxDistanceText.setText(this.getString(StringIds.off));
            } else if (this.usesMileUnits()) {
                autoDeclineMaxDistanceText.setText(this.getString(StringIds.milesValue,
                    String.format(Locale.US, "%.2f", autoDeclineMaxDistanceAllowed)));
            } else {
                autoDeclineMaxDistanceText.setText(this.getString(StringIds.kilometersValue,
                    String.format(Locale.US, "%.2f", autoDeclineMaxDistanceAllowed)));
            }

            RelativeLayout autoDeclineMaxDistanceRow = view.findViewById(ResourceIds.autoDeclineMaxDistanceRow);
            autoDeclineMaxDistanceRow.setOnClickListener(
                v -> editAutoDeclineMaxDistance(autoDeclineMaxDistanceText, v));

            // Dragging is turned off, so the sheet cannot be swiped away and closes through the
            // close button.
            dialog.getBehavior().setDraggable(false);
            // Expanded so the long list opens at full height instead of a peek.
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            // Any exception while reading values or building views is logged with its message, and
            // the sheet is not shown.
            Functions.logError(logTag, "Error " + e.getMessage(), e);
        }
    }

    /**
     * Stores the per-mile overlay choice in AppConfig, then in "LYFT_SHOW_PER_MILE_OVERLAY".
     */
    private static void savePerMileOverlay(CompoundButton compoundButton, boolean checked) {
        AppConfig.lyftShowPerMileOverlay = checked;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("LYFT_SHOW_PER_MILE_OVERLAY", AppConfig.lyftShowPerMileOverlay);
        editor.apply();
    }

    // True unless metric units are selected, whatever the country.
    private boolean usesMileUnits() {
        boolean isUs = AppConfig.country.equals("US");
        boolean miles = true;
        if (isUs) {
            if (AppConfig.showKm) {
                miles = false;
            }
        } else {
            // For example, country "CA" with showKm false gives true, which means miles.
            miles = !AppConfig.showKm;
        }
        return miles;
    }

    /**
     * Stores the clear-blockers choice in AppConfig, then in "LYFT_CLEAR_BLOCKERS".
     */
    private static void saveClearBlockers(CompoundButton compoundButton, boolean checked) {
        AppConfig.lyftClearBlockers = checked;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("LYFT_CLEAR_BLOCKERS", AppConfig.lyftClearBlockers);
        editor.apply();
    }

    /**
     * Builds the picker for none, Google Maps or Waze, with the radio for the current choice
     * checked.
     */
    private void showNavAppDialog() {
        BottomSheetDialog sheet = new BottomSheetDialog(this, SheetStyles.bottomSheetTheme);
        View view = LayoutInflater.from(this).inflate(LayoutIds.navAppSheet,
            this.findViewById(ResourceIds.sheetRoot));
        RadioButton noneRadio = view.findViewById(ResourceIds.navNoneRadio);
        RadioButton googleRadio = view.findViewById(ResourceIds.navGoogleRadio);
        RadioButton wazeRadio = view.findViewById(ResourceIds.navWazeRadio);
        // A stored value other than these three leaves every radio unchecked.
        if (AppConfig.lyftNavApp.equals("")) {
            noneRadio.setChecked(true);
        } else if (AppConfig.lyftNavApp.equals("google")) {
            googleRadio.setChecked(true);
        } else if (AppConfig.lyftNavApp.equals("waze")) {
            wazeRadio.setChecked(true);
        }

        LinearLayout noneRow = view.findViewById(ResourceIds.navNoneRow);
        LinearLayout googleRow = view.findViewById(ResourceIds.navGoogleRow);
        LinearLayout wazeRow = view.findViewById(ResourceIds.navWazeRow);
        // The row taps, not the radios, carry the handlers; each handler sets all three radios
        // itself.
        noneRow.setOnClickListener(v -> selectNavNone(noneRadio, googleRadio, wazeRadio, v));
        googleRow.setOnClickListener(
            v -> this.selectNavGoogle(noneRadio, googleRadio, wazeRadio, v)
        );
        wazeRow.setOnClickListener(
            v -> this.selectNavWaze(noneRadio, googleRadio, wazeRadio, v)
        );

        Window window = sheet.getWindow();
        // Throws NullPointerException when the dialog has no window, before the window is used.
        Objects.requireNonNull(window);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sheet.setContentView(view);
        sheet.show();
    }

    /**
     * Click target of the options row; it defers to showOptionsSheet.
     */
    private void openOptionsSheet(View view) {
        this.showOptionsSheet();
    }

    /**
     * Stores the accept choice in AppConfig, then in "LYFT_ACCEPT_MULTIPLE_STOPS".
     */
    private static void saveAcceptMultipleStops(CompoundButton compoundButton, boolean checked) {
        AppConfig.lyftAcceptMultipleStops = checked;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("LYFT_ACCEPT_MULTIPLE_STOPS", AppConfig.lyftAcceptMultipleStops);
        editor.apply();
    }

    /**
     * Stores the decline choice in AppConfig, then in "LYFT_DECLINE_MULTIPLE_STOPS".
     */
    private static void saveDeclineMultipleStops(CompoundButton compoundButton, boolean checked) {
        AppConfig.lyftDeclineMultipleStops = checked;
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean("LYFT_DECLINE_MULTIPLE_STOPS", AppConfig.lyftDeclineMultipleStops);
        editor.apply();
    }

    /**
     * Static close handler for the vehicle sheet. The tapped view is not used.
     */
    private static void dismissSheet(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Writes only the preference, for example "LYFT_ENABLED" on the standard sheet; the AppConfig
     * field updates on the next loadSettings.
     */
    private void saveVehicleEnabled(CompoundButton compoundButton, boolean checked) {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean(this.prefPrefix + "_ENABLED", checked);
        editor.apply();
    }

    /**
     * "OFF", "ON" and "ONLY" are the values that showVehicleSettings checks when it picks the
     * radio to check.
     */
    private void setLongTripsOff(View view) {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putString(this.prefPrefix + "_LONG_TRIPS", "OFF");
        editor.apply();
    }

    private void setLongTripsOn(View view) {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putString(this.prefPrefix + "_LONG_TRIPS", "ON");
        editor.apply();
    }

    private void setLongTripsOnly(View view) {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putString(this.prefPrefix + "_LONG_TRIPS", "ONLY");
        editor.apply();
    }

    /**
     * Like the other per-type savers, it writes only the preference under the current prefix.
     */
    private void saveAutoAcceptEnabled(CompoundButton compoundButton, boolean checked) {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean(this.prefPrefix + "_AUTO_ACCEPT_ENABLED", checked);
        editor.apply();
    }

    /**
     * Upfront earnings minimum, edited as an "amount" and stored as a string of a double.
     */
    private void editUpfrontEarnings(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_UPFRONT_EARNINGS", "amount", valueText);
    }

    /**
     * Minimum earnings per hour, edited as an "amount".
     */
    private void editMinPerHour(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_MIN_PER_HOUR", "amount", valueText);
    }

    /**
     * Minimum earnings per mile, edited as an "amount".
     */
    private void editMinPerMile(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_MIN_PER_MILE", "amount", valueText);
    }

    /**
     * Minimum rating, edited as a "rating", so input above 5 is capped at 5.0.
     */
    private void editMinRating(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_MIN_RATING", "rating", valueText);
    }

    /**
     * Minimum surge, edited as an "amount" so its row keeps the two-decimal money format.
     */
    private void editMinSurgeAmount(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_MIN_SURGE_AMOUNT", "amount", valueText);
    }

    /**
     * Maximum trip time in whole minutes, stored with putInt.
     */
    private void editMaxTime(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_MAX_TIME_ALLOWED", "time", valueText);
    }

    /**
     * Pickup time limit in whole minutes, stored with putInt.
     */
    private void editPickupTime(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_PICKUP_TIME", "time", valueText);
    }

    /**
     * Minimum travel time in whole minutes, stored with putInt.
     */
    private void editMinTravelTime(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_MIN_TRAVEL_TIME", "time", valueText);
    }

    /**
     * Maximum distance to pickup, edited as a "distance".
     */
    private void editMaxPickupDistance(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_MAX_DISTANCE_TO_PICKUP", "distance", valueText);
    }

    /**
     * Maximum distance to drop-off, edited as a "distance".
     */
    private void editMaxDropOffDistance(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_MAX_DISTANCE_TO_DROP_OFF", "distance", valueText);
    }

    /**
     * Maximum trip distance, edited as a "distance".
     */
    private void editMaxDistance(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_MAX_DISTANCE_ALLOWED", "distance", valueText);
    }

    /**
     * Writes only prefPrefix + "_AUTO_DECLINE_ENABLED", for example
     * "LYFT_LUX_AUTO_DECLINE_ENABLED".
     */
    private void saveAutoDeclineEnabled(CompoundButton compoundButton, boolean checked) {
        SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        editor.putBoolean(this.prefPrefix + "_AUTO_DECLINE_ENABLED", checked);
        editor.apply();
    }

    /**
     * The geofence screen gets the current prefix as the "shared_pref" extra, so the screen it
     * opens receives the prefix of the sheet's vehicle type.
     */
    private void openGeoFence(View view) {
        Intent intent = new Intent(this, GeoFenceMapRadius.class);
        intent.putExtra("shared_pref", this.prefPrefix);
        this.startActivity(intent);
    }

    /**
     * The decline override amount is stored as a string of a double under prefPrefix +
     * "_DECLINE_OVERRIDE_AMOUNT".
     */
    private void editDeclineOverrideAmount(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_DECLINE_OVERRIDE_AMOUNT", "amount", valueText);
    }

    /**
     * Auto-decline upfront earnings, edited as an "amount".
     */
    private void editAutoDeclineUpfrontEarnings(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_UPFRONT_EARNINGS", "amount", valueText);
    }

    /**
     * Auto-decline earnings per hour, edited as an "amount".
     */
    private void editAutoDeclineMinPerHour(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_MIN_PER_HOUR", "amount", valueText);
    }

    /**
     * Auto-decline earnings per mile, edited as an "amount".
     */
    private void editAutoDeclineMinPerMile(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_MIN_PER_MILE", "amount", valueText);
    }

    /**
     * Auto-decline rating, edited as a "rating" and capped at 5.0.
     */
    private void editAutoDeclineMinRating(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_MIN_RATING", "rating", valueText);
    }

    /**
     * Auto-decline surge minimum, edited as an "amount".
     */
    private void editAutoDeclineMinSurgeAmount(TextView valueText, View view) {
        this.showValueEditor(this.prefPrefix + "_AUTO_DECLINE_MIN_SURGE_AMOUNT", "amount", valueText);
    }

    @Override
    public void onCheckedChanged(
        CompoundButton compoundButton,
        boolean checked) {
        // Reads the id without using it; every switch here has its own lambda listener.
        compoundButton.getId();
    }

    @Override
    public void onClick(View view) {
        // Only the services row routes through this listener; it opens the services screen, marked
        // as an in-app move.
        if (view.getId() == ResourceIds.servicesRow) {
            this.navigatingAway = true;
            this.startActivity(new Intent(this, LyftServices.class));
        }

    }

    /**
     * Order matters here. The content view must be set before any findViewById. loadSettings runs
     * before setupToggles, setupBringToScreenButton and showLyftNotice, which all read AppConfig.
     * Service rows and connection status are handled in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.lyftFiltersActivity);
        this.setupStatusBar();
        this.setupActionBar();
        this.functions.loadSettings(this);
        this.setupToggles();
        this.setupBringToScreenButton();
        this.showLyftNotice();
        // Passing true enables the callback from the start, so back presses reach it.
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            // Closes the screen on back press.
            @Override
            public void handleOnBackPressed() {
                LyftFilters.this.finish();
            }
        };
        // Registered with this activity as the lifecycle owner, so the dispatcher removes the
        // callback when the activity is destroyed. navigatingAway stays false on this path, so
        // onStop may start the overlay.
        this.getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button is reported as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            // Marked as an in-app move, so onStop does not start the overlay when the screen
            // closes this way.
            this.navigatingAway = true;
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each return, so a flag set before leaving does not affect the next stop.
        navigatingAway = false;
        // Reloads settings so the row visibility and connection status use current values.
        this.functions.loadSettings(this);
        this.updateServiceRowVisibility();
        this.refreshConnectionStatus();
        // While docking is online, the overlay is stopped as long as this screen is shown, and
        // only if it is running.
        if (AppConfig.dockingOnline && this.functions.isServiceRunning(this, SidebarOverlay.class)) {
            this.stopService(new Intent(this, SidebarOverlay.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the screen stops for any reason other than a marked move, and docking is online,
        // the overlay is started again.
        if (!navigatingAway && AppConfig.dockingOnline) {
            this.startService(new Intent(this, SidebarOverlay.class));
        }
        // Reset after the check, so the next stop is judged on its own.
        navigatingAway = false;
    }
}
