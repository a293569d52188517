/*
 * Shows a ride or delivery offer as a floating card and colours each figure against minimums held
 * in AppConfig. Those minimums are chosen per app label and offer type. onCreate loads settings,
 * inflates the layout, makes the card draggable and sets up dismissal by touch and by the back
 * button. onResume then calls showOffer, which reads AppConfig.jsonState and passes the parsed
 * figures to bindOffer for colouring. The card's position is saved in shared preferences between
 * runs. The static overlayActive flag and AppConfig.actionTaken are shared state written on the
 * exit paths.
 */
package com.tech.gm.pegasusdriver.overlay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.state.AppConfig;
import app.tracking.AccountSync;
import app.ui.AppNavigator;

import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TransparentActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance: set true in onCreate, and set false by the close
     * button, back press, touchscreen dismissal and onDestroy.
     */
    public static boolean overlayActive = false;
    final String logTag = "TRANSPARENT_ACTIVITY";
    private final Functions functions = new Functions();
    private final AccountSync eventLogger = new AccountSync();
    private final AppNavigator appLauncher = new AppNavigator();
    RelativeLayout overlayLayout;
    /**
     * Filled in by showOffer; onResume reads it right after that call to choose the auto-close
     * timeout, so showOffer must run first.
     */
    String offerType = "";
    /**
     * Auto-close delay in seconds; onResume raises it to 30 for "eats" or "delivery" offers before
     * the timer is scheduled.
     */
    int timeoutSeconds = 11;
    /**
     * Set when the launching intent carries a "test" extra; it then skips showOffer, the
     * auto-close timer and touchscreen dismissal.
     */
    boolean testMode = false;
    /**
     * Created at most once per activity instance in onResume, and cancelled in onDestroy.
     */
    private Timer autoCloseTimer;

    /**
     * Both variants come from preferences and default to plain green; the night value is used only
     * when AppConfig.themeMode is exactly "night".
     */
    private int getAcceptColor() {
        int light = AppConfig.preferences.getInt("OVERLAY_ACCEPT_COLOR", Color.GREEN);
        int night = AppConfig.preferences.getInt("OVERLAY_ACCEPT_NIGHT_COLOR", Color.GREEN);
        return AppConfig.themeMode.equals("night") ? night : light;
    }

    /**
     * Same light/night choice as getAcceptColor, with red as the default for both stored values.
     */
    private int getRejectColor() {
        int light = AppConfig.preferences.getInt("OVERLAY_REJECT_COLOR", Color.RED);
        int night = AppConfig.preferences.getInt("OVERLAY_REJECT_NIGHT_COLOR", Color.RED);
        return AppConfig.themeMode.equals("night") ? night : light;
    }

    /**
     * Neutral text colour, hard-coded rather than read from preferences: dark on the light theme,
     * near-white on the night theme.
     */
    private int getTextColor() {
        int light = Color.parseColor("#141d26");
        int night = Color.parseColor("#fcfcfc");
        return AppConfig.themeMode.equals("night") ? night : light;
    }

    private boolean onOverlayTouch(View v, MotionEvent event) {
        if (!testMode) {
            // Only touchscreen-sourced events dismiss the overlay, so input from other sources
            // such as a mouse falls through and is not consumed here.
            if ((event.getSource() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
                // performClick runs the click listener (onOverlayClick) before the activity
                // finishes, and returning true consumes the event.
                v.performClick();
                overlayActive = false;
                AppConfig.actionTaken = true;
                finish();
                return true;
            }
        }
        // In test mode, or for non-touchscreen input, returning false leaves the event to the
        // view's normal handling.
        return false;
    }

    private void onOverlayClick(View v) {
        Log.e(logTag, "168 on touch");
    }

    /**
     * Bound to the open-app button in bindOffer; any label other than the two matched here does
     * nothing when the button is tapped.
     */
    private void openRideApp(String app, View v) {
        if (app.equals("uber")) {
            appLauncher.openApp(AppConfig.uberDriverPackage, 0, this);
        } else if (app.equals("lyft")) {
            appLauncher.openApp(AppConfig.lyftDriverPackage, 0, this);
        }
    }

    private void showOffer() {
        boolean show = false;

        // An empty or null state object takes the else branch, which finishes the activity with
        // actionTaken false.
        if (AppConfig.jsonState != null && AppConfig.jsonState.length() > 0) {
            if (AppConfig.debugEnabled) {
                eventLogger.sendDebugLog("Overlay Event", "Showing | object: " + AppConfig.jsonState, "uber", this);
            }

            // get app and offer type from object
            String app = AppConfig.jsonState.optString("app", "");
            offerType = AppConfig.jsonState.optString("type", "");

            // get ride information from object
            double rating = AppConfig.jsonState.optDouble("rating", -1);
            // Missing numeric fields default to -1, so the later "> 0" checks treat them as absent
            // and leave their text and colour untouched.
            double total = AppConfig.jsonState.optDouble("offer", -1);
            double perMinute = AppConfig.jsonState.optDouble("per_minute_rate", -1);
            double perMile = AppConfig.jsonState.optDouble("per_mile", -1);
            double distanceToPickUp = AppConfig.jsonState.optDouble("distanceToPickup", -1);
            // A missing drop-off distance adds nothing to the trip distance.
            double dropOff = AppConfig.jsonState.optDouble("distanceToDropOff", 0);

            // Pickup distance plus drop-off distance; for example, 1.2 plus 5.3 gives 6.5, which
            // setDistanceText shows as "6.5".
            double distance = distanceToPickUp + dropOff;
            // Hourly rate is derived from the per-minute rate, for example 0.25 × 60 = 15.0. A
            // missing rate (-1) gives -60, which the "perHour > 0" check in bindOffer skips.
            double perHour = 60.0 * perMinute;

            // show offer only when rating and pickup distance are present
            if (rating != -1 && distanceToPickUp != -1) {
                // When either rating or pickup distance is missing, nothing is bound and the
                // activity stays open until the auto-close timer or the user closes it.
                show = true;
            }

            if (show) {
                bindOffer(app, total, rating, distance, perMile, perMinute, perHour, offerType);
            }
        } else {
            // Both branches finish without marking an action; the debug branch also sends a debug
            // log and shows a toast first.
            if (AppConfig.debugEnabled) {
                eventLogger.sendDebugLog("Overlay Event", "Object is null", "uber", this);
                Toast.makeText(this, "Overlay object is empty", Toast.LENGTH_SHORT).show();
                AppConfig.actionTaken = false;
                finish();
            } else {
                AppConfig.actionTaken = false;
                finish();
            }
        }
    }

    /**
     * Starts from default minimums and overrides each with the AppConfig value for the app label
     * and offer type, but only when that value is positive. Each figure above zero is then
     * coloured with the accept or reject colour. The card background gets the accept tint only if
     * no check fails; otherwise the tint is left as it was.
     */
    private void bindOffer(String appLabel, double total, double rating, double distance, double perMile, double perMinute, double perHour, String offerType) {
        LinearLayout ridesInformation = findViewById(ResourceIds.ridesInformation);
        LinearLayout openAppButton = findViewById(ResourceIds.openAppButton);
        openAppButton.setOnClickListener(view -> openRideApp(appLabel, view));
        ImageView logo = findViewById(ResourceIds.appLogo);

        // Used only when perHourThreshold is not positive; the default minimums are replaced only
        // by positive values.
        double defaultPerMinuteThreshold = 0.33;

        double ratingThreshold = 4.0;
        double perHourThreshold = 10.0;
        double perMileThreshold = 1.0;
        double totalThreshold = 3.0;

        // Offer types that match no branch keep the defaults: rating 4.0, 10.0 per hour, 1.0 per
        // mile and a 3.0 total.
        if (appLabel.equals("uber")) {
            logo.setBackground(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.uberIcon));

            // EATS and GREEN have no rating override, so they keep the 4.0 default rating minimum.
            if (offerType.equals("EATS")) {
                if (AppConfig.uberEatsMinPerHour > 0) perHourThreshold = AppConfig.uberEatsMinPerHour;
                if (AppConfig.uberEatsMinPerMile > 0) perMileThreshold = AppConfig.uberEatsMinPerMile;
            } else if (offerType.equals("UBERX")) {
                if (AppConfig.uberXMinPerHour > 0) perHourThreshold = AppConfig.uberXMinPerHour;
                if (AppConfig.uberXMinPerMile > 0) perMileThreshold = AppConfig.uberXMinPerMile;
                if (AppConfig.uberXMinRating > 0) ratingThreshold = AppConfig.uberXMinRating;
            } else if (offerType.equals("XL")) {
                if (AppConfig.uberXlMinPerHour > 0) perHourThreshold = AppConfig.uberXlMinPerHour;
                if (AppConfig.uberXlMinPerMile > 0) perMileThreshold = AppConfig.uberXlMinPerMile;
                if (AppConfig.uberXlMinRating > 0) ratingThreshold = AppConfig.uberXlMinRating;
            } else if (offerType.equals("COMFORT")) {
                if (AppConfig.uberComfortMinPerHour > 0) perHourThreshold = AppConfig.uberComfortMinPerHour;
                if (AppConfig.uberComfortMinPerMile > 0) perMileThreshold = AppConfig.uberComfortMinPerMile;
                if (AppConfig.uberComfortMinRating > 0) ratingThreshold = AppConfig.uberComfortMinRating;
            } else if (offerType.equals("UBERGO")) {
                if (AppConfig.uberGoMinPerHour > 0) perHourThreshold = AppConfig.uberGoMinPerHour;
                if (AppConfig.uberGoMinPerMile > 0) perMileThreshold = AppConfig.uberGoMinPerMile;
                if (AppConfig.uberGoMinRating > 0) ratingThreshold = AppConfig.uberGoMinRating;
            } else if (offerType.equals("ASSIST")) {
                if (AppConfig.uberAssistMinPerHour > 0) perHourThreshold = AppConfig.uberAssistMinPerHour;
                if (AppConfig.uberAssistMinPerMile > 0) perMileThreshold = AppConfig.uberAssistMinPerMile;
                if (AppConfig.uberAssistMinRating > 0) ratingThreshold = AppConfig.uberAssistMinRating;
            } else if (offerType.equals("GREEN")) {
                if (AppConfig.uberGreenMinPerHour > 0) perHourThreshold = AppConfig.uberGreenMinPerHour;
                if (AppConfig.uberGreenMinPerMile > 0) perMileThreshold = AppConfig.uberGreenMinPerMile;
            } else if (offerType.equals("BLACK")) {
                if (AppConfig.uberBlackMinPerHour > 0) perHourThreshold = AppConfig.uberBlackMinPerHour;
                if (AppConfig.uberBlackMinPerMile > 0) perMileThreshold = AppConfig.uberBlackMinPerMile;
                if (AppConfig.uberBlackMinRating > 0) ratingThreshold = AppConfig.uberBlackMinRating;
            } else if (offerType.equals("LUX")) {
                if (AppConfig.uberLuxMinPerHour > 0) perHourThreshold = AppConfig.uberLuxMinPerHour;
                if (AppConfig.uberLuxMinPerMile > 0) perMileThreshold = AppConfig.uberLuxMinPerMile;
                if (AppConfig.uberLuxMinRating > 0) ratingThreshold = AppConfig.uberLuxMinRating;
            } else if (offerType.equals("POOL")) {
                if (AppConfig.uberPoolMinPerHour > 0) perHourThreshold = AppConfig.uberPoolMinPerHour;
                if (AppConfig.uberPoolMinPerMile > 0) perMileThreshold = AppConfig.uberPoolMinPerMile;
                if (AppConfig.uberPoolMinRating > 0) ratingThreshold = AppConfig.uberPoolMinRating;
            } else if (offerType.equals("PET")) {
                if (AppConfig.uberPetMinPerHour > 0) perHourThreshold = AppConfig.uberPetMinPerHour;
                if (AppConfig.uberPetMinPerMile > 0) perMileThreshold = AppConfig.uberPetMinPerMile;
                if (AppConfig.uberPetMinRating > 0) ratingThreshold = AppConfig.uberPetMinRating;
            } else if (offerType.equals("SELECT")) {
                if (AppConfig.uberSelectMinPerHour > 0) perHourThreshold = AppConfig.uberSelectMinPerHour;
                if (AppConfig.uberSelectMinPerMile > 0) perMileThreshold = AppConfig.uberSelectMinPerMile;
                if (AppConfig.uberSelectMinRating > 0) ratingThreshold = AppConfig.uberSelectMinRating;
            } else if (offerType.equals("SUV")) {
                if (AppConfig.uberSuvMinPerHour > 0) perHourThreshold = AppConfig.uberSuvMinPerHour;
                if (AppConfig.uberSuvMinPerMile > 0) perMileThreshold = AppConfig.uberSuvMinPerMile;
                if (AppConfig.uberSuvMinRating > 0) ratingThreshold = AppConfig.uberSuvMinRating;
            } else if (offerType.equals("VIP")) {
                // VIP takes its hourly minimum from uberVipHourGate rather than a MinPerHour
                // field, unlike the other types.
                if (AppConfig.uberVipHourGate > 0) perHourThreshold = AppConfig.uberVipHourGate;
                if (AppConfig.uberVipMinPerMile > 0) perMileThreshold = AppConfig.uberVipMinPerMile;
                if (AppConfig.uberVipMinRating > 0) ratingThreshold = AppConfig.uberVipMinRating;
            } else if (offerType.equals("PREMIER")) {
                if (AppConfig.uberPremierMinPerHour > 0) perHourThreshold = AppConfig.uberPremierMinPerHour;
                if (AppConfig.uberPremierMinPerMile > 0) perMileThreshold = AppConfig.uberPremierMinPerMile;
                if (AppConfig.uberPremierMinRating > 0) ratingThreshold = AppConfig.uberPremierMinRating;
            }
        } else if (appLabel.equals("lyft")) {
            logo.setBackground(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.lyftIcon));

            // Under this label, BLACK has no rating override and keeps the 4.0 default.
            if (offerType.equals("LYFT")) {
                if (AppConfig.lyftMinPerHour > 0) perHourThreshold = AppConfig.lyftMinPerHour;
                if (AppConfig.lyftMinPerMile > 0) perMileThreshold = AppConfig.lyftMinPerMile;
                if (AppConfig.lyftMinRating > 0) ratingThreshold = AppConfig.lyftMinRating;
            } else if (offerType.equals("XL")) {
                if (AppConfig.lyftXlMinPerHour > 0) perHourThreshold = AppConfig.lyftXlMinPerHour;
                if (AppConfig.lyftXlMinPerMile > 0) perMileThreshold = AppConfig.lyftXlMinPerMile;
                if (AppConfig.lyftXlMinRating > 0) ratingThreshold = AppConfig.lyftXlMinRating;
            } else if (offerType.equals("COMFORT")) {
                if (AppConfig.lyftComfortMinPerHour > 0) perHourThreshold = AppConfig.lyftComfortMinPerHour;
                if (AppConfig.lyftComfortMinPerMile > 0) perMileThreshold = AppConfig.lyftComfortMinPerMile;
                if (AppConfig.lyftComfortMinRating > 0) ratingThreshold = AppConfig.lyftComfortMinRating;
            } else if (offerType.equals("LUX")) {
                if (AppConfig.lyftLuxMinPerHour > 0) perHourThreshold = AppConfig.lyftLuxMinPerHour;
                if (AppConfig.lyftLuxMinPerMile > 0) perMileThreshold = AppConfig.lyftLuxMinPerMile;
                if (AppConfig.lyftLuxMinRating > 0) ratingThreshold = AppConfig.lyftLuxMinRating;
            } else if (offerType.equals("BLACK")) {
                if (AppConfig.lyftLuxBlackMinPerHour > 0) perHourThreshold = AppConfig.lyftLuxBlackMinPerHour;
                if (AppConfig.lyftLuxBlackMinPerMile > 0) perMileThreshold = AppConfig.lyftLuxBlackMinPerMile;
            } else if (offerType.equals("BLACKXL")) {
                if (AppConfig.lyftLuxBlackXlMinPerHour > 0) perHourThreshold = AppConfig.lyftLuxBlackXlMinPerHour;
                if (AppConfig.lyftLuxBlackXlMinPerMile > 0) perMileThreshold = AppConfig.lyftLuxBlackXlMinPerMile;
                if (AppConfig.lyftLuxBlackXlMinRating > 0) ratingThreshold = AppConfig.lyftLuxBlackXlMinRating;
            } else if (offerType.equals("PREFERRED")) {
                if (AppConfig.lyftPreferredMinPerHour > 0) perHourThreshold = AppConfig.lyftPreferredMinPerHour;
                if (AppConfig.lyftPreferredMinPerMile > 0) perMileThreshold = AppConfig.lyftPreferredMinPerMile;
                if (AppConfig.lyftPreferredMinRating > 0) ratingThreshold = AppConfig.lyftPreferredMinRating;
            }
        } else if (appLabel.equals("grubhub")) {
            logo.setBackground(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.grubhubIcon));

            // Both minimums here are stored as strings and parsed on each call; Double.parseDouble
            // throws NumberFormatException on non-numeric text and NullPointerException on null.
            if (Double.parseDouble(AppConfig.grubhubMinOffer) > 0)
                totalThreshold = Double.parseDouble(AppConfig.grubhubMinOffer);
            if (Double.parseDouble(AppConfig.grubhubMinPerMile) > 0)
                perMileThreshold = Double.parseDouble(AppConfig.grubhubMinPerMile);
            // Fixed at 10 whatever the settings say, so any rating above zero but below 10 (for
            // example 4.9) is drawn in the reject colour and prevents the green tint.
            ratingThreshold = 10;
        } else if (appLabel.equals("didi")) {
            // This branch sets no logo and changes only the rating minimum.
            if (AppConfig.didiMinRating > 0) ratingThreshold = AppConfig.didiMinRating;
        } else if (appLabel.equals("instacart")) {
            if (AppConfig.instacartMinPerMile > 0) perMileThreshold = AppConfig.instacartMinPerMile;
            // The explicit else keeps the hourly minimum at 10.0, the same as the default, when no
            // positive setting exists.
            if (AppConfig.instacartMinPerHour > 0) perHourThreshold = AppConfig.instacartMinPerHour;
            else perHourThreshold = 10.0;

            if (AppConfig.instacartMinOffer > 0) totalThreshold = AppConfig.instacartMinOffer;
            // As in the branch above, a rating minimum of 10 marks any displayed rating below 10
            // as failing.
            ratingThreshold = 10.0;
        }

        // per minute threshold derived from the hourly threshold
        double perMinuteThreshold = (perHourThreshold > 0) ? (perHourThreshold / 60.0) : defaultPerMinuteThreshold;

        // Starts true and is cleared by any failing check, so the tint is applied only when every
        // present figure meets its minimum.
        boolean displayGreen = true;

        // update rating text
        if (rating > 0) {
            // The neutral colour is replaced straight away by the accept or reject colour in the
            // branch below.
            setRatingText(rating, getTextColor());
            // The comparison is strict, so a rating equal to its minimum (for example 4.0 against
            // 4.0) passes.
            if (rating < ratingThreshold) {
                setRatingText(rating, getRejectColor());
                displayGreen = false;
            } else {
                setRatingText(rating, getAcceptColor());
            }
        } else {
            // A zero rating from the state object hides the whole information block; a missing
            // rating (-1) never reaches bindOffer.
            ridesInformation.setVisibility(View.GONE);
        }

        // update per minute text
        if (perMinute > 0) {
            setPerMinuteText(perMinute, getTextColor());
            if (perMinute < perMinuteThreshold) {
                setPerMinuteText(perMinute, getRejectColor());
                displayGreen = false;
            } else {
                setPerMinuteText(perMinute, getAcceptColor());
            }
        }

        // update per hour text
        if (perHour > 0) {
            setPerHourText(perHour, getTextColor());
            if (perHour < perHourThreshold) {
                setPerHourText(perHour, getRejectColor());
                displayGreen = false;
            } else {
                setPerHourText(perHour, getAcceptColor());
            }
        }

        // update per mile text
        if (perMile > 0) {
            setPerMileText(perMile, getTextColor());
            if (perMile < perMileThreshold) {
                setPerMileText(perMile, getRejectColor());
                displayGreen = false;
            } else {
                setPerMileText(perMile, getAcceptColor());
            }
        }

        // check total offer
        if (total > 0) {
            if (total < totalThreshold) {
                displayGreen = false;
            }
        }

        // Always drawn in the neutral colour; distance takes no part in the accept/reject
        // decision.
        setDistanceText(distance, getTextColor());

        // set background tint
        if (displayGreen == true) {
            // Only the accept colour is ever applied here; a failing offer keeps whatever tint the
            // layout already had.
            overlayLayout.setBackgroundTintList(ColorStateList.valueOf(getAcceptColor()));
        }
    }

    private void setDistanceText(double distance, int color) {
        TextView distanceText = findViewById(ResourceIds.distanceText);
        distanceText.setTextColor(color);
        if (distance > 0) {
            // Formatted with the device locale, so the decimal separator can be a comma on some
            // locales.
            distanceText.setText(String.format(Locale.getDefault(), "%.1f", distance));
        } else {
            distanceText.setText("n/a");
        }
    }

    private void setPerHourText(double perHour, int color) {
        TextView perHourText = findViewById(ResourceIds.perHourText);
        perHourText.setTextColor(color);
        if (perHour > 0) {
            String roundHour = String.format(Locale.getDefault(), "%.2f", perHour);
            // The two-decimal figure is inserted into the currencyFormat string resource, for
            // example 15 becomes "15.00" before formatting.
            String caption = getString(StringIds.currencyFormat, roundHour);
            perHourText.setText(caption);
        } else {
            perHourText.setText("n/a");
        }
    }

    private void setPerMileText(double perMile, int color) {
        TextView perMileText = findViewById(ResourceIds.perMileText);
        perMileText.setTextColor(color);
        if (perMile > 0) {
            String roundMile = String.format(Locale.getDefault(), "%.2f", perMile);
            String caption = getString(StringIds.currencyFormat, roundMile);
            perMileText.setText(caption);
        } else {
            perMileText.setText("n/a");
        }
    }

    private void setPerMinuteText(double perMinute, int color) {
        TextView perMinuteText = findViewById(ResourceIds.perMinuteText);
        perMinuteText.setTextColor(color);
        if (perMinute > 0) {
            String roundMinute = String.format(Locale.getDefault(), "%.2f", perMinute);
            String caption = getString(StringIds.currencyFormat, roundMinute);
            perMinuteText.setText(caption);
        } else {
            perMinuteText.setText("n/a");
        }
    }

    /**
     * String.valueOf prints the raw double, so a rating of 5 shows as "5.0" and is not rounded to
     * a fixed number of decimals.
     */
    private void setRatingText(double rating, int color) {
        TextView ratingText = findViewById(ResourceIds.ratingText);
        ratingText.setTextColor(color);
        if (rating > 0) {
            ratingText.setText(String.valueOf(rating));
        } else {
            ratingText.setText("n/a");
        }
    }

    /**
     * An explicit user dismissal, so actionTaken is set true; the timer path only calls finish and
     * leaves it unchanged.
     */
    private void onCloseClicked(View view) {
        AppConfig.actionTaken = true;
        overlayActive = false;
        finish();
    }

    /**
     * Must run after setContentView, because it looks up views; it also assigns overlayLayout,
     * which bindOffer later tints.
     */
    void setupDraggableLayout() {
        overlayLayout = findViewById(ResourceIds.overlayLayout);
        LinearLayout closeButton = findViewById(ResourceIds.closeButton);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(view -> onCloseClicked(view));

        // Saved margins from the last drag; with nothing stored, the card starts at the top-left
        // of its parent.
        int lastX = AppConfig.preferences.getInt("LAST_X_KEY", 0);
        int lastY = AppConfig.preferences.getInt("LAST_Y_KEY", 0);

        // A new params object replaces whatever the layout had, so only the two saved margins
        // position the card.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = lastX;
        layoutParams.topMargin = lastY;
        overlayLayout.setLayoutParams(layoutParams);
        // Drags by margins: on down it records the starting margins and raw screen coordinates, on
        // move it adds the finger's travel, and on up it saves the result. Example: margin 100
        // with a down at rawX 400, then a move to 450, gives leftMargin 150.
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            private int startLeftMargin;
            private int startTopMargin;
            private float startRawX;
            private float startRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Returning true on down is needed to receive the following move and up events.
                if (action == MotionEvent.ACTION_DOWN) {
                    startLeftMargin = layoutParams.leftMargin;
                    startTopMargin = layoutParams.topMargin;

                    // get touch location
                    startRawX = event.getRawX();
                    startRawY = event.getRawY();
                    return true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Raw coordinates are screen-based, so the deltas stay correct while the view
                    // itself moves under the finger.
                    layoutParams.leftMargin = startLeftMargin + (int) (event.getRawX() - startRawX);
                    layoutParams.topMargin = startTopMargin + (int) (event.getRawY() - startRawY);
                    v.setLayoutParams(layoutParams);

                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    // Saved only on ACTION_UP; apply writes asynchronously, and the next launch
                    // reads these keys in setupDraggableLayout.
                    SharedPreferences.Editor edit = AppConfig.preferences.edit();
                    edit.putInt("LAST_X_KEY", layoutParams.leftMargin);
                    edit.putInt("LAST_Y_KEY", layoutParams.topMargin);
                    edit.apply();
                    return true;
                }
                // Other actions, such as cancel, are not consumed, and the position is not saved
                // for them.
                return false;
            }
        });
    }

    /**
     * The root listens for touches while the card has its own drag listener from
     * setupDraggableLayout.
     */
    void setupTouchHandlers() {
        RelativeLayout overlay = findViewById(ResourceIds.overlayRoot);
        overlay.setOnTouchListener((v, event) -> onOverlayTouch(v, event));
        overlay.setOnClickListener(v -> onOverlayClick(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden so that only the layout shows.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(LayoutIds.transparentLayout);

        // load settings
        functions.loadSettings(this);
        overlayActive = true;

        // check for test mode
        Intent intent = getIntent();
        // Only the presence of the extra matters, not its value.
        if (intent != null && intent.hasExtra("test")) {
            testMode = true;
        }

        // Draggable setup must precede showOffer, which onResume runs, because bindOffer tints
        // overlayLayout that is assigned here.
        setupDraggableLayout();
        setupTouchHandlers();

        // close the overlay when back is pressed
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                overlayActive = false;
                AppConfig.actionTaken = true;
                finish();
            }
        };

        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        overlayActive = false;

        // The timer exists only if onResume ran outside test mode; cancelling it stops a pending
        // finish call.
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // run initially
        if (testMode == false) {
            // Runs on every resume and rebinds the current state object, while the timer is
            // scheduled only on the first resume.
            showOffer();

            // start autoclose timer
            if (autoCloseTimer == null) {
                autoCloseTimer = new Timer();

                // adjust timeout based on offer type
                if (offerType.equalsIgnoreCase("eats") || offerType.equalsIgnoreCase("delivery")) {
                    timeoutSeconds = 30;
                }

                autoCloseTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's background thread and calls finish without setting
                        // AppConfig.actionTaken; onDestroy then clears overlayActive.
                        finish();
                    }
                }, timeoutSeconds * 1000L);
            }
        }
    }
}
