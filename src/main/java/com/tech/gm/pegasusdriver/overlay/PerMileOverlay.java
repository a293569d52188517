/*
 * Shows a floating card with the per-mile, per-minute and per-hour figures and rider rating for a
 * ride offer, and colours each figure and the card against configured minimums. onCreate checks
 * the overlay permission, inflates the layout, adds it to the window manager at the last saved
 * position and installs the drag and tap listeners. Each onStartCommand then reads the offer from
 * the intent extras, shows or hides rows, and hands the numbers to updateOverlayValues for the
 * threshold checks. The service shares state with the rest of the app through static AppConfig
 * fields: theme mode, preferences, thresholds, the current rider name and the active store. The
 * window closes through stopSelf, which a tap, the optional countdown or a missing permission can
 * trigger, and onDestroy then removes the view and clears the shared name and store.
 */
package com.tech.gm.pegasusdriver.overlay;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.state.AppConfig;
import app.ui.AppNavigator;

import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.Locale;

/**
 * Started, not bound, service: the window lives from onCreate to onDestroy, and each start command
 * only refreshes what the existing window shows.
 */
public class PerMileOverlay extends Service {
    String logTag = "ACMEDRIVE_PER_MILE_OVERLAY";
    /**
     * Inflated overlay root. It stays null when the overlay permission is missing and is reset to
     * null when addView throws, and onStartCommand does nothing while it is null.
     */
    View overlayView;
    WindowManager windowManager;
    /**
     * Both drag listeners and every updateViewLayout call share this one params object, so a move
     * on either region changes the same x and y offsets.
     */
    WindowManager.LayoutParams layoutParams;
    int windowType;
    final Functions utilities = new Functions();
    final AppNavigator appLauncher = new AppNavigator();
    String appName = "";
    String rideType = "";
    String orientation = "vertical";
    /**
     * At most one countdown per service instance: startAutoCloseTimer creates it only while this
     * is null, and onDestroy cancels it.
     */
    CountDownTimer timer;
    LinearLayout cardLayout;
    /**
     * dismissIdle sets this to false once a touch on the content area has been held for one
     * second, and every release on that area sets it back to true.
     */
    private boolean idle = true;

    /**
     * Reads both the light and the night value from preferences, each falling back to green, and
     * lets themeMode pick one. AppConfig.preferences must already be loaded, which onCreate
     * ensures before any offer is shown.
     */
    private int getAcceptColor() {
        int color = Color.GREEN;
        int lightColor = AppConfig.preferences.getInt("OVERLAY_ACCEPT_COLOR", color);
        int nightColor = AppConfig.preferences.getInt("OVERLAY_ACCEPT_NIGHT_COLOR", color);

        if (AppConfig.themeMode.equals("night")) {
            return nightColor;
        } else {
            return lightColor;
        }
    }

    /**
     * Same lookup as getAcceptColor, using the reject keys and a red fallback.
     */
    private int getRejectColor() {
        int color = Color.RED;
        int lightColor = AppConfig.preferences.getInt("OVERLAY_REJECT_COLOR", color);
        int nightColor = AppConfig.preferences.getInt("OVERLAY_REJECT_NIGHT_COLOR", color);

        if (AppConfig.themeMode.equals("night")) {
            return nightColor;
        } else {
            return lightColor;
        }
    }

    /**
     * Returns the night text colour when themeMode is "night" and the light one for any other
     * mode.
     */
    private int getTextColor() {
        int color = Color.parseColor("#141d26");

        if (AppConfig.themeMode.equals("night")) {
            color = Color.parseColor("#fcfcfc");
        } else {
            color = Color.parseColor("#141d26");
        }

        return color;
    }

    /**
     * Run by the delayed task that the content touch listener posts on touch-down and cancels on
     * release.
     */
    private void dismissIdle() {
        if(idle) {
            idle = false;
        }
    }

    /**
     * Launches the driver app that matches appName through AppNavigator. For any other app name
     * nothing is launched, and updateOverlayValues hides the button for those apps.
     */
    private void openApp(View view) {
        if(appName.equals("uber")) {
            appLauncher.openApp(AppConfig.uberDriverPackage, 0, PerMileOverlay.this);
        }else if(appName.equals("lyft")) {
            appLauncher.openApp(AppConfig.lyftDriverPackage, 0, PerMileOverlay.this);
        }
    }


    /**
     * Chooses minimums from appName and rideType, writes the three money figures and the rating,
     * then checks each metric against its minimum and tints the card only when every checked
     * metric passes. A metric of zero or less counts as not supplied: it cannot fail the ride and
     * its text colour is left alone, so it keeps whatever colour an earlier offer gave it.
     */
    private void updateOverlayValues(double offer, double perMinute, double perHour, double perMile, double rating, TextView perMinuteText, TextView perHourText, TextView perMileText, TextView ratingText) {

        /*
         * Update the overlay values, including check if goals are met
         */
        LinearLayout openApp = overlayView.findViewById(ResourceIds.overlayOpenApp);

        // The click listener is replaced on each offer, so there is only one handler at a time,
        // and it reads appName when clicked.
        openApp.setOnClickListener(view -> {
            openApp(view);
        });

        ImageView appIcon = overlayView.findViewById(ResourceIds.overlayAppLogo);

        // Defaults for apps and ride types without settings. Each configured value below replaces
        // its default only when it is greater than zero, so a zero or negative setting gives the
        // same number as the default.
        double minOfferAmount = 3.0;
        double minPerHourAmount = 20.0;
        double minPerMileAmount = 1.0;
        double minRiderRating = 4.0;

        if(appName.equals("uber")) {
            appIcon.setBackground(ContextCompat.getDrawable(PerMileOverlay.this, DrawableIds.uberIcon));

            // A ride type not listed keeps all defaults, and branches that set no rating minimum
            // keep the default of 4.
            if (rideType.equals("EATS")) {
                minPerHourAmount = AppConfig.uberEatsMinPerHour > 0 ? AppConfig.uberEatsMinPerHour : 20;
                minPerMileAmount = AppConfig.uberEatsMinPerMile > 0 ? AppConfig.uberEatsMinPerMile : 1;
            } else if (rideType.equals("UBERX")) {
                minPerHourAmount = AppConfig.uberXMinPerHour > 0 ? AppConfig.uberXMinPerHour : 20;
                minPerMileAmount = AppConfig.uberXMinPerMile > 0 ? AppConfig.uberXMinPerMile : 1;
                minRiderRating = AppConfig.uberXMinRating > 0 ? AppConfig.uberXMinRating : 4;
            } else if (rideType.equals("XL")) {
                minPerHourAmount = AppConfig.uberXlMinPerHour > 0 ? AppConfig.uberXlMinPerHour : 20;
                minPerMileAmount = AppConfig.uberXlMinPerMile > 0 ? AppConfig.uberXlMinPerMile : 1;
                minRiderRating = AppConfig.uberXlMinRating > 0 ? AppConfig.uberXlMinRating : 4;
            } else if (rideType.equals("COMFORT")) {
                minPerHourAmount = AppConfig.uberComfortMinPerHour > 0 ? AppConfig.uberComfortMinPerHour : 20;
                minPerMileAmount = AppConfig.uberComfortMinPerMile > 0 ? AppConfig.uberComfortMinPerMile : 1;
                minRiderRating = AppConfig.uberComfortMinRating > 0 ? AppConfig.uberComfortMinRating : 4;
            } else if (rideType.equals("UBERGO")) {
                minPerHourAmount = AppConfig.uberGoMinPerHour > 0 ? AppConfig.uberGoMinPerHour : 20;
                minPerMileAmount = AppConfig.uberGoMinPerMile > 0 ? AppConfig.uberGoMinPerMile : 1;
                minRiderRating = AppConfig.uberGoMinRating > 0 ? AppConfig.uberGoMinRating : 4;
            } else if (rideType.equals("ASSIST")) {
                minPerHourAmount = AppConfig.uberAssistMinPerHour > 0 ? AppConfig.uberAssistMinPerHour : 20;
                minPerMileAmount = AppConfig.uberAssistMinPerMile > 0 ? AppConfig.uberAssistMinPerMile : 1;
                minRiderRating = AppConfig.uberAssistMinRating > 0 ? AppConfig.uberAssistMinRating : 4;
            } else if (rideType.equals("GREEN")) {
                minPerHourAmount = AppConfig.uberGreenMinPerHour > 0 ? AppConfig.uberGreenMinPerHour : 20;
                minPerMileAmount = AppConfig.uberGreenMinPerMile > 0 ? AppConfig.uberGreenMinPerMile : 1;
            } else if (rideType.equals("BLACK")) {
                minPerHourAmount = AppConfig.uberBlackMinPerHour > 0 ? AppConfig.uberBlackMinPerHour : 20;
                minPerMileAmount = AppConfig.uberBlackMinPerMile > 0 ? AppConfig.uberBlackMinPerMile : 1;
                minRiderRating = AppConfig.uberBlackMinRating > 0 ? AppConfig.uberBlackMinRating : 4;
            } else if (rideType.equals("LUX")) {
                minPerHourAmount = AppConfig.uberLuxMinPerHour > 0 ? AppConfig.uberLuxMinPerHour : 20;
                minPerMileAmount = AppConfig.uberLuxMinPerMile > 0 ? AppConfig.uberLuxMinPerMile : 1;
                minRiderRating = AppConfig.uberLuxMinRating > 0 ? AppConfig.uberLuxMinRating : 4;
            } else if (rideType.equals("POOL")) {
                minPerHourAmount = AppConfig.uberPoolMinPerHour > 0 ? AppConfig.uberPoolMinPerHour : 20;
                minPerMileAmount = AppConfig.uberPoolMinPerMile > 0 ? AppConfig.uberPoolMinPerMile : 1;
                minRiderRating = AppConfig.uberPoolMinRating > 0 ? AppConfig.uberPoolMinRating : 4;
            } else if (rideType.equals("PET")) {
                minPerHourAmount = AppConfig.uberPetMinPerHour > 0 ? AppConfig.uberPetMinPerHour : 20;
                minPerMileAmount = AppConfig.uberPetMinPerMile > 0 ? AppConfig.uberPetMinPerMile : 1;
                minRiderRating = AppConfig.uberPetMinRating > 0 ? AppConfig.uberPetMinRating : 4;
            } else if (rideType.equals("SELECT")) {
                minPerHourAmount = AppConfig.uberSelectMinPerHour > 0 ? AppConfig.uberSelectMinPerHour : 20;
                minPerMileAmount = AppConfig.uberSelectMinPerMile > 0 ? AppConfig.uberSelectMinPerMile : 1;
                minRiderRating = AppConfig.uberSelectMinRating > 0 ? AppConfig.uberSelectMinRating : 4;
            } else if (rideType.equals("SUV")) {
                minPerHourAmount = AppConfig.uberSuvMinPerHour > 0 ? AppConfig.uberSuvMinPerHour : 20;
                minPerMileAmount = AppConfig.uberSuvMinPerMile > 0 ? AppConfig.uberSuvMinPerMile : 1;
                minRiderRating = AppConfig.uberSuvMinRating > 0 ? AppConfig.uberSuvMinRating : 4;
            } else if (rideType.equals("VIP")) {
                minPerHourAmount = AppConfig.uberVipHourGate > 0 ? AppConfig.uberVipHourGate : 20;
                minPerMileAmount = AppConfig.uberVipMinPerMile > 0 ? AppConfig.uberVipMinPerMile : 1;
                minRiderRating = AppConfig.uberVipMinRating > 0 ? AppConfig.uberVipMinRating : 4;
            } else if (rideType.equals("PREMIER")) {
                minPerHourAmount = AppConfig.uberPremierMinPerHour > 0 ? AppConfig.uberPremierMinPerHour : 20;
                minPerMileAmount = AppConfig.uberPremierMinPerMile > 0 ? AppConfig.uberPremierMinPerMile : 1;
                minRiderRating = AppConfig.uberPremierMinRating > 0 ? AppConfig.uberPremierMinRating : 4;
            }
        }else if(appName.equals("lyft")) {
            appIcon.setBackground(ContextCompat.getDrawable(PerMileOverlay.this, DrawableIds.lyftIcon));

            if (rideType.equals("LYFT")) {
                minPerHourAmount = AppConfig.lyftMinPerHour > 0 ? AppConfig.lyftMinPerHour : 20;
                minPerMileAmount = AppConfig.lyftMinPerMile > 0 ? AppConfig.lyftMinPerMile : 1;
                minRiderRating = AppConfig.lyftMinRating > 0 ? AppConfig.lyftMinRating : 4;
            } else if (rideType.equals("XL")) {
                minPerHourAmount = AppConfig.lyftXlMinPerHour > 0 ? AppConfig.lyftXlMinPerHour : 20;
                minPerMileAmount = AppConfig.lyftXlMinPerMile > 0 ? AppConfig.lyftXlMinPerMile : 1;
                minRiderRating = AppConfig.lyftXlMinRating > 0 ? AppConfig.lyftXlMinRating : 4;
            } else if (rideType.equals("COMFORT")) {
                minPerHourAmount = AppConfig.lyftComfortMinPerHour > 0 ? AppConfig.lyftComfortMinPerHour : 20;
                minPerMileAmount = AppConfig.lyftComfortMinPerMile > 0 ? AppConfig.lyftComfortMinPerMile : 1;
                minRiderRating = AppConfig.lyftComfortMinRating > 0 ? AppConfig.lyftComfortMinRating : 4;
            } else if (rideType.equals("LUX")) {
                minPerHourAmount = AppConfig.lyftLuxMinPerHour > 0 ? AppConfig.lyftLuxMinPerHour : 20;
                minPerMileAmount = AppConfig.lyftLuxMinPerMile > 0 ? AppConfig.lyftLuxMinPerMile : 1;
                minRiderRating = AppConfig.lyftLuxMinRating > 0 ? AppConfig.lyftLuxMinRating : 4;
            } else if (rideType.equals("BLACK")) {
                minPerHourAmount = AppConfig.lyftLuxBlackMinPerHour > 0 ? AppConfig.lyftLuxBlackMinPerHour : 20;
                minPerMileAmount = AppConfig.lyftLuxBlackMinPerMile > 0 ? AppConfig.lyftLuxBlackMinPerMile : 1;
            } else if (rideType.equals("BLACKXL")) {
                minPerHourAmount = AppConfig.lyftLuxBlackXlMinPerHour > 0 ? AppConfig.lyftLuxBlackXlMinPerHour : 20;
                minPerMileAmount = AppConfig.lyftLuxBlackXlMinPerMile > 0 ? AppConfig.lyftLuxBlackXlMinPerMile : 1;
                minRiderRating = AppConfig.lyftLuxBlackXlMinRating > 0 ? AppConfig.lyftLuxBlackXlMinRating : 4;
            } else if (rideType.equals("PREFERRED")) {
                minPerHourAmount = AppConfig.lyftPreferredMinPerHour > 0 ? AppConfig.lyftPreferredMinPerHour : 20;
                minPerMileAmount = AppConfig.lyftPreferredMinPerMile > 0 ? AppConfig.lyftPreferredMinPerMile : 1;
                minRiderRating = AppConfig.lyftPreferredMinRating > 0 ? AppConfig.lyftPreferredMinRating : 4;
            }
        }else if(appName.equals("grubhub")) {
            // The open-app button is hidden for every app that openApp cannot launch.
            openApp.setVisibility(View.GONE);
            // These two minimums are stored as strings, so each must parse as a number or
            // Double.parseDouble throws and none of the values are shown. The rating minimum of 10
            // means any positive rating below 10 fails the ride.
            minOfferAmount = (Double.parseDouble(AppConfig.grubhubMinOffer) > 0) ? Double.parseDouble(AppConfig.grubhubMinOffer) : 3;
            minPerMileAmount = (Double.parseDouble(AppConfig.grubhubMinPerMile) > 0) ? Double.parseDouble(AppConfig.grubhubMinPerMile) : 1;
            minRiderRating = 10.0;
        }else if (appName.equals("didi")) {
            openApp.setVisibility(View.GONE);
            // Only the rating minimum comes from settings here; the money minimums stay at their
            // defaults.
            minRiderRating = AppConfig.didiMinRating > 0 ? AppConfig.didiMinRating : 4;


        }else if (appName.equals("instacart")) {
            openApp.setVisibility(View.GONE);
            // Offer, per-hour and per-mile minimums come from settings, and the rating minimum of
            // 10 works as in the branch above.
            minPerHourAmount = (AppConfig.instacartMinPerHour > 0) ? AppConfig.instacartMinPerHour : 20;
            minPerMileAmount = AppConfig.instacartMinPerMile > 0 ? AppConfig.instacartMinPerMile : 1;
            minOfferAmount = AppConfig.instacartMinOffer > 0 ? AppConfig.instacartMinOffer : 3;
            minRiderRating = 10.0;
        }else {
            openApp.setVisibility(View.GONE);
        }

        // The per-minute minimum is derived from the per-hour one: the default 20 per hour gives
        // 20 / 60 ≈ 0.333 per minute, and a 30 per hour setting gives 0.50. The 0.33 starting
        // value is kept only when the per-hour minimum is not positive.
        double minPerMinuteAmount = 0.33;

        if(minPerHourAmount > 0) {
            minPerMinuteAmount = minPerHourAmount / 60;
        }

        // Each amount is formatted with two decimals in the device locale and put into the
        // currency string resource, so 1.5 becomes 1.50, or 1,50 in a locale that uses a decimal
        // comma.
        perMileText.setText(getString(StringIds.currencyFormat, String.format(Locale.getDefault(), "%.2f", perMile)));
        perMinuteText.setText(getString(StringIds.currencyFormat, String.format(Locale.getDefault(), "%.2f", perMinute)));
        perHourText.setText(getString(StringIds.currencyFormat, String.format(Locale.getDefault(), "%.2f", perHour)));
        // The rating is shown as the raw double, so 5 appears as 5.0.
        ratingText.setText(String.valueOf(rating));

        /*
         * Assume the offer is good, until we check against parameters
         */
        boolean isGoodRide = true;

        // Example: a rating of 3.9 against the default 4 turns red and fails the ride, 4.0 passes,
        // and 0 skips the check entirely.
        if(rating > 0) {
            if (rating < minRiderRating) {
                isGoodRide = false;
                ratingText.setTextColor(getRejectColor());
            } else {
                ratingText.setTextColor(getAcceptColor());
            }
        }

        // Example with default minimums: 0.30 per minute is below 0.333 and fails, and the derived
        // 18.00 per hour also fails against 20, so both figures turn red.
        if(perMinute > 0) {
            if (perMinute < minPerMinuteAmount) {
                isGoodRide = false;
                perMinuteText.setTextColor(getRejectColor());
            } else {
                perMinuteText.setTextColor(getAcceptColor());
            }
        }

        if(perHour > 0) {
            if (perHour < minPerHourAmount) {
                isGoodRide = false;
                perHourText.setTextColor(getRejectColor());
            } else {
                perHourText.setTextColor(getAcceptColor());
            }
        }

        // Example: 0.85 per mile against a minimum of 1 fails, so the card tint is cleared even
        // when every other figure passes.
        if(perMile > 0) {
            if (perMile < minPerMileAmount) {
                isGoodRide = false;
                perMileText.setTextColor(getRejectColor());
            } else {
                perMileText.setTextColor(getAcceptColor());
            }
        }

        // The offer total has no text view and only affects the card tint: an offer of 2.50
        // against the default minimum of 3 leaves the card untinted.
        if(offer > 0) {
            if (offer < minOfferAmount) {
                isGoodRide = false;
            }
        }

        // Only a passing offer tints the card; a failing one clears the tint of an earlier offer.
        if(isGoodRide) {
            cardLayout.setBackgroundTintList(ColorStateList.valueOf(getAcceptColor()));
        } else {
            cardLayout.setBackgroundTintList(null);
        }

    }

    /**
     * Sets the theme text colour before the text; the distance value is shown through this.
     */
    private void setColoredText(String textValue, TextView view) {
        view.setTextColor(getTextColor());
        view.setText(textValue);
    }

    /**
     * Shows or hides the name row, and does nothing when the layout has no name row. It is called
     * from onStartCommand with the intent's name and on every countdown tick with
     * AppConfig.currentRiderName, so while a timer runs the shared name replaces the intent's name
     * within a second. riderName must not be null because isEmpty is called on it.
     */
    private void showRiderName(String riderName) {
        /*
         * Rider name layout, name label and divider
         */
        LinearLayout nameLayout = overlayView.findViewById(ResourceIds.nameLayout);
        TextView nameView = overlayView.findViewById(ResourceIds.overlayRiderName);
        TextView nameLabel = overlayView.findViewById(ResourceIds.riderNameLabel);
        View nameDivider = overlayView.findViewById(ResourceIds.overlayNameDivider);

        if (nameLayout != null) {

            nameLabel.setTextColor(getTextColor());
            nameView.setTextColor(getTextColor());
            nameView.setText(riderName);

            /*
             * Hide the name row when there is no name
             */

            if(riderName.isEmpty()) {
                nameDivider.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
            } else {
                nameDivider.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ticks every 1000 ms and stops the service when millisInFuture has passed, so 15000 closes
     * the overlay about fifteen seconds after the first offer that carried a timer. While a timer
     * exists, later calls are ignored, so a new offer neither restarts nor extends the countdown.
     */
    private void startAutoCloseTimer(int millisInFuture) {
        if(timer == null) {
            timer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Refreshes the name row from the shared rider name once per second.
                    showRiderName(AppConfig.currentRiderName);
                }

                @Override
                public void onFinish() {
                    // stopSelf leads to onDestroy, which removes the window and clears the shared
                    // fields.
                    stopSelf();
                }
            };
            timer.start();
        }
    }

    /**
     * Returns START_STICKY, so the system may restart the service after killing it and deliver a
     * null intent, which the first check turns into a no-op.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the values shown on the already-added overlay. Nothing is
        // shown when the extras are missing or onCreate left no view (no overlay permission, or
        // addView failed).
        if(intent != null) {
            Bundle dataBundle = intent.getExtras();

            if(dataBundle!=null && overlayView!=null) {
                // Bundle.getDouble returns 0.0 for a missing key, so an offer without a per-mile
                // amount skips that check in updateOverlayValues.
                double perMileAmount = dataBundle.getDouble("per_mile_amount");
                double perMinuteAmount = 0;
                double ratingAmount = 0;
                double perHourAmount = 0;
                double offerAmount = 0;

                // The countdown starts only when the intent carries "timer"; without it the
                // overlay stays until it is tapped or the service is stopped.
                if(dataBundle.containsKey("timer")) {
                    int timerValue = dataBundle.getInt("timer");
                    startAutoCloseTimer(timerValue);
                }


                /*
                 * Initialize the distance views
                 */
                TextView milesText = overlayView.findViewById(ResourceIds.milesText);
                TextView mileageLabel = overlayView.findViewById(ResourceIds.mileageLabel);
                overlayView.findViewById(ResourceIds.overlayMilesDivider);

                mileageLabel.setTextColor(getTextColor());

                // The distance arrives already formatted and is shown exactly as received.
                String formattedMilesValue = dataBundle.getString("distance");
                setColoredText(formattedMilesValue, milesText);


                /*
                 * Initialize UI components for per-mile/minutes/hours layout and internals
                 */

                TextView perMiles = overlayView.findViewById(ResourceIds.perMiles);
                TextView perMilesAmount = overlayView.findViewById(ResourceIds.perMilesAmount);
                overlayView.findViewById(ResourceIds.overlayPerMilesDivider);

                // The label switches to per km either from the global showKm setting here or from
                // the intent's kilometersUsed flag below. Nothing in this class switches it back,
                // so it stays that way for the life of the view.
                if(AppConfig.showKm) {
                    perMilesAmount.setText("Per km");
                }
                perMilesAmount.setTextColor(getTextColor());

                LinearLayout perMinutesLayout = overlayView.findViewById(ResourceIds.perMinutesLayout);
                TextView perMinutes = overlayView.findViewById(ResourceIds.perMinutes);
                TextView perMinutesAmount = overlayView.findViewById(ResourceIds.perMinutesAmount);
                View perMinsDivider = overlayView.findViewById(ResourceIds.overlayPerMinutesDivider);

                perMinutes.setTextColor(getTextColor());

                LinearLayout perHoursLayout = overlayView.findViewById(ResourceIds.perHoursLayout);
                TextView perHoursAmount = overlayView.findViewById(ResourceIds.perHoursAmount);
                TextView perHours = overlayView.findViewById(ResourceIds.perHours);
                View perHoursDivider = overlayView.findViewById(ResourceIds.overlayPerHoursDivider);

                perHours.setTextColor(getTextColor());

                LinearLayout ratingLayout =  overlayView.findViewById(ResourceIds.ratingLayout);
                TextView ratingText = overlayView.findViewById(ResourceIds.ratingText);
                TextView ratingLabel = overlayView.findViewById(ResourceIds.ratingLabel);
                View ratingDivider = overlayView.findViewById(ResourceIds.ratingDivider);

                ratingLabel.setTextColor(getTextColor());

                // appName and rideType are fields and are overwritten only when the key is
                // present, so an offer without them is judged with the previous offer's app and
                // ride type.
                if(dataBundle.containsKey("app")) {
                    appName = dataBundle.getString("app");
                }

                if(dataBundle.containsKey("type")) {
                    rideType = dataBundle.getString("type");
                }

                // A missing rider key leaves the empty string, which hides the name row.
                String riderName = "";
                if(dataBundle.containsKey("rider")) {
                    riderName = dataBundle.getString("rider");
                }
                showRiderName(riderName);

                // The rating row is shown only for a positive rating. A rating of 0 or no rating
                // at all hides it, and updateOverlayValues then skips the rating check.
                if(dataBundle.containsKey("rating")) {
                    ratingAmount = dataBundle.getDouble("rating");
                    if(ratingAmount > 0) {
                        ratingDivider.setVisibility(View.VISIBLE);
                        ratingLayout.setVisibility(View.VISIBLE);
                    }else {
                        ratingDivider.setVisibility(View.GONE);
                        ratingLayout.setVisibility(View.GONE);
                    }
                }else {
                    ratingDivider.setVisibility(View.GONE);
                    ratingLayout.setVisibility(View.GONE);
                }

                // Per-hour is derived rather than read: 0.40 per minute gives 0.40 × 60 = 24.00
                // per hour. Without the key both stay 0, all their rows are hidden and neither
                // check runs.
                if(dataBundle.containsKey("per_min_amount")) {
                    perMinuteAmount = dataBundle.getDouble("per_min_amount");
                    perHourAmount = perMinuteAmount * 60;

                    if(perMinuteAmount > 0) {
                        perMinsDivider.setVisibility(View.VISIBLE);
                        perMinutesLayout.setVisibility(View.VISIBLE);
                    }else{
                        perMinsDivider.setVisibility(View.GONE);
                        perMinutesLayout.setVisibility(View.GONE);
                    }

                    // In horizontal orientation the per-hour divider's visibility is never changed
                    // here, and only the layout is shown or hidden.
                    if(perHourAmount > 0) {
                        if (!orientation.equals("horizontal")) {
                            perHoursDivider.setVisibility(View.VISIBLE);
                        }
                        perHoursLayout.setVisibility(View.VISIBLE);
                    }else{
                        if (!orientation.equals("horizontal")) {
                            perHoursDivider.setVisibility(View.GONE);
                        }
                        perHoursLayout.setVisibility(View.GONE);
                    }
                }else{
                    if (!orientation.equals("horizontal")) {
                        perHoursDivider.setVisibility(View.GONE);
                    }
                    perMinsDivider.setVisibility(View.GONE);
                    perHoursLayout.setVisibility(View.GONE);
                    perMinutesLayout.setVisibility(View.GONE);
                }
             /*
             * Set the per mile label according to the unit in use
             */
                if(dataBundle.getBoolean("kilometersUsed")) {
                    // getBoolean returns false when the key is absent, which leaves the label as
                    // it is.
                    perMilesAmount.setText("Per km");
                }

                // The offer and store default to 0 and the empty string when the intent lacks
                // them.
                if(dataBundle.containsKey("offer")) {
                    offerAmount = dataBundle.getDouble("offer");
                }

                String store = "";

                if(dataBundle.containsKey("store")) {
                    store = dataBundle.getString("store");
                }


                // Appends a line with the current time in milliseconds, the store and the offer to
                // log.txt through Functions before the values are shown.
                utilities.writeLogLine("log.txt", System.currentTimeMillis() + " | showing overlay for " + store + " | offer $" + offerAmount, PerMileOverlay.this);
                // The value text views go in the order per minute, per hour, per mile, rating,
                // which matches the parameter order of updateOverlayValues.
                updateOverlayValues(offerAmount, perMinuteAmount, perHourAmount, perMileAmount, ratingAmount, perMinutesAmount, perHoursAmount, perMiles, ratingText);

            }
        }
        return START_STICKY;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // Without the overlay permission the service stops at once and overlayView stays null, so
        // any start command that still arrives finds nothing to fill.
        if(!Settings.canDrawOverlays(PerMileOverlay.this)){
            stopSelf();
        }else {
            // Android 8.0 (API 26) and later require TYPE_APPLICATION_OVERLAY for app overlay
            // windows, and older versions use TYPE_SYSTEM_ALERT.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else{
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            // Loads preferences when nothing else has yet, because the colour lookups and the
            // saved position below read from them.
            if(AppConfig.preferences == null) {
                AppConfig.preferences = utilities.getSettingsPrefs(PerMileOverlay.this);
            }

            overlayView = View.inflate(PerMileOverlay.this, LayoutIds.overlayLayout, null);
            // A wrap-content window that never takes input focus, so key events keep going to the
            // app underneath while touches on the card still reach its own listeners.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            // With START and CENTER_VERTICAL gravity, x is an offset from the start edge and y an
            // offset from the vertical centre, so the default 0,0 puts the card at the middle of
            // the start edge.
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            layoutParams.x = AppConfig.preferences.getInt("lastXRequestContainer", 0);
            layoutParams.y = AppConfig.preferences.getInt("lastYRequestContainer", 0);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // If no window manager is returned, addView is skipped and the view is still set up,
            // but it is never shown.
            if(windowManager!=null) {
                try {
                    windowManager.addView(overlayView, layoutParams);
                }catch (Exception e){
                    // If addView fails, the drag and tap listeners are never installed, and
                    // overlayView is cleared so that start commands show nothing.
                    overlayView = null;
                    return;
                }
            }

            // cardLayout is assigned only after addView has succeeded; updateOverlayValues tints
            // it on every offer.
            LinearLayout mainContainer = overlayView.findViewById(ResourceIds.mainContainer);
            cardLayout = overlayView.findViewById(ResourceIds.cardLayout);

            /**
             * Set the overlay background color
             */
            int lightColor = Color.parseColor("#FBFAF5");
            int nightColor = Color.parseColor("#3E3E3E");

            // The background tint follows the theme at creation only, so a theme change while the
            // window is open is not applied.
            mainContainer.setBackgroundTintList(ColorStateList.valueOf((AppConfig.themeMode.equals("night") ? nightColor : lightColor)));

            // Drag handler for the outer container. The new position is the position at touch-down
            // plus the finger's raw movement: with x at 100 and the finger going from 300 to 260,
            // x becomes 60. Raw screen coordinates are used because the view moves under the
            // finger.
            overlayView.findViewById(ResourceIds.mainContainer).setOnTouchListener(new View.OnTouchListener() {
                private int startLayoutX, startLayoutY;
                private float touchDownX, touchDownY;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startLayoutX = layoutParams.x;
                            startLayoutY = layoutParams.y;
                            touchDownX = event.getRawX();
                            touchDownY = event.getRawY();
                            return true;

                        case MotionEvent.ACTION_UP:
                            // A release here only performs a click, so this region never closes
                            // the overlay.
                            view.performClick();
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            layoutParams.x = startLayoutX + (int) (event.getRawX() - touchDownX);
                            layoutParams.y = startLayoutY + (int) (event.getRawY() - touchDownY);
                            // The position is saved on every move event with apply, which writes
                            // in the background, so the next overlay opens where this one was
                            // left.
                            SharedPreferences.Editor prefsEditor = AppConfig.preferences.edit();
                            prefsEditor.putInt("lastXRequestContainer", layoutParams.x);
                            prefsEditor.putInt("lastYRequestContainer", layoutParams.y);
                            prefsEditor.apply();
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                            return true;
                    }
                    return false;
                }
            });

            Handler handler = new Handler();
            // One task instance is posted and removed, so removeCallbacks on release cancels
            // exactly the task posted on touch-down.
            Runnable dismissIdleTask = () -> dismissIdle();

            /*
             * Set overlay touch behavior, drag to reposition, tap to close the overlay
             */
            overlayView.findViewById(ResourceIds.overlayContent).setOnTouchListener(new View.OnTouchListener() {
                private int startLayoutX, startLayoutY;
                private float touchDownX, touchDownY;
                // The tap origin is kept apart from the drag origin, and the release compares
                // against it to tell a tap from a drag.
                private float tapStartX, tapStartY;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // If the finger stays down for one second, dismissIdle runs; a release
                            // before then cancels the pending task.
                            handler.postDelayed(dismissIdleTask, 1000);
                            startLayoutX = layoutParams.x;
                            startLayoutY = layoutParams.y;
                            touchDownX = event.getRawX();
                            touchDownY = event.getRawY();
                            tapStartX = event.getRawX();
                            tapStartY = event.getRawY();

                            return true;

                        case MotionEvent.ACTION_UP:
                            // Reset on every release, whether the touch was a tap or a drag.
                            idle = true;
                            handler.removeCallbacks(dismissIdleTask);
                            view.performClick();
                            float myMotionLocX = event.getRawX();
                            float myMotionLocY = event.getRawY();

                            // Movement is measured in raw pixels from touch-down. Less than 10 on
                            // both axes counts as a tap and closes the overlay, however long it
                            // was held: a move of 6,8 closes it, while a move of 12,0 is a drag
                            // and keeps it open.
                            float myMotionMoveX = myMotionLocX - tapStartX;
                            float myMotionMoveY = myMotionLocY - tapStartY;

                            /*
                             * A tap without dragging closes the overlay
                             */

                            if (Math.abs(myMotionMoveX) < 10 && Math.abs(myMotionMoveY) < 10) {
                                // stopSelf leads to onDestroy, which removes this window.
                                stopSelf();
                                return false;
                            }  return true;
                        case MotionEvent.ACTION_MOVE:
                            layoutParams.x = startLayoutX + (int) (event.getRawX() - touchDownX);
                            layoutParams.y = startLayoutY + (int) (event.getRawY() - touchDownY);
                            SharedPreferences.Editor prefsEditor = AppConfig.preferences.edit();
                            prefsEditor.putInt("lastXRequestContainer", layoutParams.x);
                            prefsEditor.putInt("lastYRequestContainer", layoutParams.y);
                            prefsEditor.apply();
                            if (windowManager != null && overlayView != null) {
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                            return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returning null refuses binding, so the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // The shared store is reset to empty every time the overlay closes.
        AppConfig.activeOverlayStore = "";

        // Cancelling stops further ticks on a removed view and a late onFinish calling stopSelf
        // again.
        if(timer!=null) {
            timer.cancel();
        }

        // removeView throws when the view is not attached, so that failure is ignored here; a view
        // that addView refused in onCreate has been cleared already.
        try{
            if(windowManager!=null && overlayView!=null){
                windowManager.removeView(overlayView);
            }
        } catch (Exception e){
        }

        // Cleared so the next overlay does not show this ride's rider name on its countdown ticks.
        AppConfig.currentRiderName = "";
    }
}
