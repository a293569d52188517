/*
 * Helpers with no state of their own: every method reads or writes AppConfig's static fields or
 * the two SharedPreferences files kept there. loadSettings opens those files,
 * AppConfig.preferences for app-wide settings and AppConfig.secondaryPreferences for the current
 * profile, and copies their keys into AppConfig fields. Many other methods dereference
 * AppConfig.preferences without a check, so they need loadSettings to have run first. Screens
 * write their own changes back to the files, and the next loadSettings reads them. The remaining
 * methods are independent helpers for dates, distances, screenshots, notifications and device
 * facts.
 */
package com.tech.gm.pegasusdriver.utility;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.state.AppConfig;
import app.ui.AppNavigator;
import geofence.GeofenceData;
import playservices.PlayServicesChecker;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tech.gm.pegasusdriver.R;
import com.tech.gm.pegasusdriver.gps.BackgroundService;
import com.tech.gm.pegasusdriver.gps.LocationTrackingService;
import com.tech.gm.pegasusdriver.overlay.PerMileOverlay;
import com.tech.gm.pegasusdriver.overlay.onTrip;
/**
 * The app's shared helpers: preferences and the settings they hold, device and package checks,
 * formats and conversions. Every screen creates its own instance; the state lives in AppConfig.
 */
public class Functions {

    // ---- Preferences and settings ----

    /** The app-wide settings file (login state, first run, current profile). */
    public SharedPreferences getSettingsPrefs(Context context) {
        // The application context keeps the file from being tied to the caller's activity; within
        // the process, the same name always gives the same SharedPreferences instance.
        return context.getApplicationContext().getSharedPreferences(AppConfig.settingsPreferencesName, Context.MODE_PRIVATE);
    }

    /** The settings file of the current profile: the profile's name is the file's name. */
    public SharedPreferences initPreferences(Context context) {
        // getCurrentProfile falls back to settingsPreferencesName, so until a profile is chosen
        // the profile file and the app-wide file are one and the same file.
        final SharedPreferences profile = context.getApplicationContext().getSharedPreferences(getCurrentProfile(context), Context.MODE_PRIVATE);
        // An empty profile file is seeded from the profile already open. When called from
        // loadSettings, that field is still null, so the copy happens only for callers that open a
        // profile while another one is loaded.
        if (profile.getAll().isEmpty() && AppConfig.secondaryPreferences != null) {
            copyInto(profile, AppConfig.secondaryPreferences);
        }
        return profile;
    }

    public String getCurrentProfile(Context context) {
        // Returns a file name, not the label shown in the list: saveCurrentProfile stores
        // settingsPreferencesName in place of "Default Profile".
        return getSettingsPrefs(context).getString("currentProfile", AppConfig.settingsPreferencesName);
    }

    public boolean isFirstRun(Context context) {
        // Defaults to true, so a fresh install counts as a first run until a screen stores false,
        // as SetupPageOne does.
        return getSettingsPrefs(context).getBoolean("isFirstRun", true);
    }

    /** Loads the stored account and settings into AppConfig. */
    public void loadSettings(Context context) {
        // Each file is opened once and then reused. A change of currentProfile therefore reaches
        // these reads only after AppConfig.secondaryPreferences has been replaced.
        if (AppConfig.preferences == null) {
            AppConfig.preferences = getSettingsPrefs(context);
        }
        if (AppConfig.secondaryPreferences == null) {
            AppConfig.secondaryPreferences = initPreferences(context);
        }
        // Account data and app-wide options come from prefs; the platform filters below come from
        // profile, so they change with the selected profile.
        final SharedPreferences prefs = AppConfig.preferences;
        AppConfig.userId = prefs.getString("userID", AppConfig.userId);
        AppConfig.userName = prefs.getString("userName", AppConfig.userName);
        // userId and userName keep their current value when the key is missing; these fall back to
        // fixed placeholders instead.
        AppConfig.userEmail = prefs.getString("userEmail", "no_email");
        AppConfig.userPassword = prefs.getString("userPass", "no_pass");
        AppConfig.isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        AppConfig.loggedInAnotherDevice = prefs.getBoolean("loggedInAnotherDevice", false);
        AppConfig.country = prefs.getString("country", AppConfig.country);
        AppConfig.language = prefs.getString("language", AppConfig.language);
        AppConfig.rememberLogin = prefs.getBoolean("saveLogin", false);
        AppConfig.codeRequestCount = prefs.getInt("newCodeSent", 0);

        // Subscription
        // The plan stored since sign-in (a trial started, a checkout made) is newer than the status sign-in stored.
        final String plan = prefs.getString("subType", "");
        // Any non-empty subType wins. accountStatus is read only when subType is empty, and with
        // neither stored the status is "install", which SetupPageOne treats as no plan.
        AppConfig.accountStatus = plan.isEmpty() ? prefs.getString("accountStatus", "install") : plan;

        // Overlays and tracking
        AppConfig.driverStatus = prefs.getString("driverStatus", AppConfig.driverStatus);
        AppConfig.gpsIsOnline = prefs.getBoolean("gpsIsOnline", false);
        AppConfig.topSpeed = prefs.getInt("topSpeed", 0);
        AppConfig.speedCount = prefs.getInt("speedCount", 0);
        AppConfig.tempSpeeds = prefs.getInt("tempSpeeds", 0);

        // Platform filters
        final SharedPreferences profile = AppConfig.secondaryPreferences;
        AppConfig.lyftServiceEnabled = profile.getBoolean("LYFT_SERVICE_ENABLED", false);
        AppConfig.lyftBringToScreen = profile.getBoolean("LYFT_BRING_TO_SCREEN", false);
        AppConfig.lyftLastRideMode = profile.getBoolean("LYFT_LAST_RIDE_MODE", false);
        AppConfig.lyftKeepOnline = profile.getBoolean("LYFT_KEEP_ONLINE", false);
        AppConfig.lyftShowOverlay = profile.getBoolean("LYFT_SHOW_OVERLAY", false);
        AppConfig.lyftShowPerMileOverlay = profile.getBoolean("LYFT_SHOW_PER_MILE_OVERLAY", false);
        AppConfig.lyftClearBlockers = profile.getBoolean("LYFT_CLEAR_BLOCKERS", false);
        AppConfig.lyftAcceptMultipleStops = profile.getBoolean("LYFT_ACCEPT_MULTIPLE_STOPS", false);
        AppConfig.lyftDeclineMultipleStops = profile.getBoolean("LYFT_DECLINE_MULTIPLE_STOPS", false);
        AppConfig.lyftNavApp = profile.getString("LYFT_NAV_APP", "");
        // Unlike the other Lyft switches, the availability flags default to true, so every type is
        // listed until LyftServices stores false for it.
        AppConfig.lyftStandardAvailable = profile.getBoolean("LYFT_STANDARD_AVAILABLE", true);
        AppConfig.lyftXlAvailable = profile.getBoolean("LYFT_XL_AVAILABLE", true);
        AppConfig.lyftComfortAvailable = profile.getBoolean("LYFT_COMFORT_AVAILABLE", true);
        AppConfig.lyftLuxAvailable = profile.getBoolean("LYFT_LUX_AVAILABLE", true);
        AppConfig.lyftLuxBlackAvailable = profile.getBoolean("LYFT_LUX_BLACK_AVAILABLE", true);
        AppConfig.lyftLuxBlackXlAvailable = profile.getBoolean("LYFT_LUX_BLACK_XL_AVAILABLE", true);
        AppConfig.lyftGreenAvailable = profile.getBoolean("LYFT_GREEN_AVAILABLE", true);
        AppConfig.lyftPreferredAvailable = profile.getBoolean("LYFT_PREFERRED_AVAILABLE", true);
        // Reads from the same profile file. Every type and filter pair is turned into a key and a
        // field name there.
        loadLyftVehicleFilters(profile);
        // showKM is read from the app-wide prefs even though it sits among the profile reads.
        AppConfig.showKm = prefs.getBoolean("showKM", false);

        AppConfig.grubhubEnabled = profile.getBoolean("GRUBHUB_ENABLED", false);
        AppConfig.bringToScreen = profile.getBoolean("ghBringToScreen", false);
        AppConfig.overlayEnabled = profile.getBoolean("GHShowOverlay", false);
        AppConfig.declineMultiStop = profile.getBoolean("ghDeclineMultiStop", false);
        AppConfig.autoAcceptEnabled = profile.getBoolean("ghAutoAcceptEnabled", false);
        AppConfig.autoDeclineEnabled = profile.getBoolean("ghAutoDeclineEnabled", false);
        AppConfig.oneClickDecline = profile.getBoolean("GHOneClickDecline", false);
        AppConfig.declineOrderPay = profile.getBoolean("GHDeclineOrderPay", false);
        AppConfig.acceptOrderPay = profile.getBoolean("GHAcceptOrderPay", false);
        AppConfig.acceptShopPay = profile.getBoolean("GHAcceptShopPay", false);
        AppConfig.declineShopPay = profile.getBoolean("GHDeclineShopPay", false);
        AppConfig.grubhubMinOffer = profile.getString("ghAutoAcceptPerOrderAmount", "0.00");
        AppConfig.autoDeclinePerOrderAmount = profile.getString("ghAutoDeclinePerOrderAmount", "0.00");
        AppConfig.grubhubMinPerMile = profile.getString("ghAutoAcceptPerMile", "0.00");
        AppConfig.autoDeclinePerMileAmount = profile.getString("ghAutoDeclinePerMile", "0.00");
        AppConfig.autoAcceptMaxDistance = profile.getString("ghAutoAcceptMaxDistance", "0.00");
        AppConfig.autoDeclineMaxDistance = profile.getString("ghAutoDeclineMaxDistance", "0.00");
        AppConfig.autoDeclineDelaySeconds = profile.getInt("ghAutoDeclineDelay", 0);
        // Read as text and passed to Double.parseDouble directly; the OLA amounts further down go
        // through this class's parseDouble, which gives 0 for text that is no number.
        AppConfig.overrideAmount = Double.parseDouble(profile.getString("GH_AD_OVERRIDE_AMOUNT", "0.00"));
        AppConfig.blockedStoreDelay = profile.getInt("BLOCKED_STORE_DELAY", 0);
        AppConfig.uberBanOverrideAmount = Double.parseDouble(profile.getString("UBER_BAN_OVERRIDE_AMOUNT", "0.00"));
        AppConfig.ghBlockedStoreDelay = profile.getInt("GH_BLOCKED_STORE_DELAY", 0);
        AppConfig.ghBanOverrideAmount = Double.parseDouble(profile.getString("GH_BAN_OVERRIDE_AMOUNT", "0.00"));

        AppConfig.icEnabled = profile.getBoolean("ICEnabled", false);
        AppConfig.icBringToScreen = profile.getBoolean("ICBringToScreen", false);
        AppConfig.icAccept = profile.getBoolean("ICAccept", false);
        AppConfig.icShowOverlay = profile.getBoolean("ICShowOverlay", false);
        AppConfig.instacartMinOffer = Double.parseDouble(profile.getString("IC_MIN_OFFER", "0.00"));
        AppConfig.minTip = Double.parseDouble(profile.getString("IC_MIN_TIP", "0.00"));
        AppConfig.instacartMinPerMile = Double.parseDouble(profile.getString("IC_MIN_PER_MILE", "0.00"));
        AppConfig.instacartMinPerHour = Double.parseDouble(profile.getString("IC_MIN_PER_HOUR", "0.00"));
        AppConfig.maxDistance = Double.parseDouble(profile.getString("IC_MAX_DISTANCE", "0.00"));
        AppConfig.btsMinOffer = Double.parseDouble(profile.getString("IC_BTS_MIN_OFFER", "0.00"));
        AppConfig.maxItems = profile.getInt("IC_MAX_ITEMS", 0);
        AppConfig.maxUnits = profile.getInt("IC_MAX_UNITS", 0);

        // The show flags default to true and the enabled flags to false, so each type is listed on
        // UberFilters but stays off until the user turns it on.
        AppConfig.uberEnabled = profile.getBoolean("UBER_ENABLED", false);
        AppConfig.showUberGo = profile.getBoolean("showUberGO", true);
        AppConfig.showUberGreen = profile.getBoolean("showUberGreen", true);
        AppConfig.showUberX = profile.getBoolean("showUberX", true);
        AppConfig.showUberXL = profile.getBoolean("showUberXL", true);
        AppConfig.showUberLux = profile.getBoolean("showUberLux", true);
        AppConfig.showUberSuv = profile.getBoolean("showUberSuv", true);
        AppConfig.showUberEats = profile.getBoolean("showUberEats", true);
        AppConfig.showUberPool = profile.getBoolean("showUberPool", true);
        AppConfig.showUberPremier = profile.getBoolean("showUberPremier", true);
        AppConfig.showUberBlack = profile.getBoolean("showUberBlack", true);
        AppConfig.showUberSelect = profile.getBoolean("showUberSelect", true);
        AppConfig.showUberVip = profile.getBoolean("showUberVip", true);
        AppConfig.showUberAssist = profile.getBoolean("showUberAssist", true);
        AppConfig.showUberComfort = profile.getBoolean("showUberComfort", true);
        AppConfig.showUberPet = profile.getBoolean("showUberPet", true);
        AppConfig.uberGoEnabled = profile.getBoolean("UBER_GO_ENABLED", false);
        AppConfig.uberGreenEnabled = profile.getBoolean("UBER_GREEN_ENABLED", false);
        AppConfig.uberXEnabled = profile.getBoolean("UBER_X_ENABLED", false);
        AppConfig.uberXlEnabled = profile.getBoolean("UBER_XL_ENABLED", false);
        AppConfig.uberLuxEnabled = profile.getBoolean("UBER_LUX_ENABLED", false);
        AppConfig.uberSuvEnabled = profile.getBoolean("UBER_SUV_ENABLED", false);
        AppConfig.uberEatsEnabled = profile.getBoolean("UBER_EATS_ENABLED", false);
        AppConfig.uberPoolEnabled = profile.getBoolean("UBER_POOL_ENABLED", false);
        AppConfig.uberPremierEnabled = profile.getBoolean("UBER_PREMIER_ENABLED", false);
        AppConfig.uberBlackEnabled = profile.getBoolean("UBER_BLACK_ENABLED", false);
        AppConfig.uberSelectEnabled = profile.getBoolean("UBER_SELECT_ENABLED", false);
        AppConfig.uberVipEnabled = profile.getBoolean("UBER_VIP_ENABLED", false);
        AppConfig.uberAssistEnabled = profile.getBoolean("UBER_ASSIST_ENABLED", false);
        AppConfig.uberComfortEnabled = profile.getBoolean("UBER_COMFORT_ENABLED", false);
        AppConfig.uberPetEnabled = profile.getBoolean("UBER_PET_ENABLED", false);

        // General settings and options
        AppConfig.didiEnabled = profile.getBoolean("DIDI_ENABLED", false);
        AppConfig.olaEnabled = profile.getBoolean("OLA_ENABLED", false);
        AppConfig.zoomyEnabled = profile.getBoolean("ZOOMY_ENABLED", false);
        AppConfig.primaryApp = profile.getString("primaryApp", "");
        AppConfig.startDelay = profile.getInt("startDelay", 0);
        AppConfig.filterOnly = profile.getBoolean("FILTER_ONLY", false);
        AppConfig.dasherPauseEnabled = profile.getBoolean("dasherPauseControllerEnabled", false);
        AppConfig.dasherSwitchEnabled = profile.getBoolean("dasherSwitchControllerEnabled", false);
        AppConfig.justEatsPauseEnabled = profile.getBoolean("justEatsPauseControllerEnabled", false);
        AppConfig.justEatsSwitchEnabled = profile.getBoolean("justEatsSwitchControllerEnabled", false);
        AppConfig.olaSurgeAutoAccept = parseDouble(profile.getString("OLA_SURGE_AUTO_ACCEPT", "0"));
        AppConfig.olaSurgeAutoDecline = parseDouble(profile.getString("OLA_SURGE_AUTO_DECLINE", "0"));
        AppConfig.olaMaxPickupTimeAutoAccept = profile.getInt("OLA_MAX_PICKUP_TIME_AUTO_ACCEPT", 0);
        AppConfig.olaMaxPickupTimeAutoDecline = profile.getInt("OLA_MAX_PICKUP_TIME_AUTO_DECLINE", 0);
        AppConfig.olaAutoAcceptEnabled = profile.getBoolean("OLA_AUTO_ACCEPT_ENABLED", false);
        AppConfig.olaAutoDeclineEnabled = profile.getBoolean("OLA_AUTO_DECLINE_ENABLED", false);
        // maxZoomyTime is the only time value here whose default is not 0.
        AppConfig.maxZoomyTime = profile.getInt("maxZoomyTime", 45);
        AppConfig.acceptZoomyRide = profile.getBoolean("acceptZoomyRide", false);
        AppConfig.zoomyAutoDecline = profile.getBoolean("zoomyAutoDecline", false);
        AppConfig.zoomyAutoNav = profile.getBoolean("zoomyAutoNav", false);
        // From here to the end, every value comes from the app-wide prefs, not from the profile.
        AppConfig.autoAirport = prefs.getBoolean("autoAirport", false);
        AppConfig.trackIncome = prefs.getBoolean("trackIncome", false);
        AppConfig.goBackToMaxymo = prefs.getBoolean("goBackToMaxymo", false);
        AppConfig.autoTimer = prefs.getBoolean("AutoTimer", false);
        AppConfig.showNotifications = prefs.getBoolean("showNotifications", false);
        AppConfig.rsSounds = prefs.getBoolean("RSSounds", false);
        AppConfig.maxymoSounds = prefs.getBoolean("MaxymoSounds", false);
        AppConfig.quickLaunchApp = prefs.getString("quickLaunchApp", "");
        AppConfig.dockingOnline = prefs.getBoolean("dockingOnline", false);
        AppConfig.sidebarStyle = prefs.getString("sidebarStyle", "horizontal");
        AppConfig.showGoogle = prefs.getBoolean("ShowGoogle", false);
        AppConfig.showWaze = prefs.getBoolean("ShowWaze", false);
        AppConfig.showUber = prefs.getBoolean("ShowUber", false);
        AppConfig.showLyft = prefs.getBoolean("ShowLyft", false);
        AppConfig.showMaxymo = prefs.getBoolean("ShowMaxymo", false);
        AppConfig.showZoomy = prefs.getBoolean("ShowZoomy", false);
        AppConfig.showDidi = prefs.getBoolean("ShowDidi", false);
        AppConfig.showGrub = prefs.getBoolean("ShowGrub", false);
        AppConfig.showOla = prefs.getBoolean("ShowOla", false);
        AppConfig.showDoordash = prefs.getBoolean("ShowDoordash", false);
        AppConfig.showCamera = prefs.getBoolean("ShowCamera", false);
        AppConfig.showIc = prefs.getBoolean("ShowIC", false);
        AppConfig.showDuh = prefs.getBoolean("ShowDUH", false);
        // Defaults to true; setOnlineStatus starts tracking only while it is true.
        AppConfig.canTrackGps = prefs.getBoolean("canTrackGPS", true);
        AppConfig.showMapIcons = prefs.getBoolean("showMapIcons", false);
        AppConfig.showPauseButton = prefs.getBoolean("showPauseBtn", false);
        AppConfig.screenshotMap = prefs.getBoolean("screenshotMap", false);
        AppConfig.pictureInPicture = prefs.getBoolean("PICTURE_IN_PICTURE", false);
        AppConfig.markerType = prefs.getString("markerType", "default");
        AppConfig.appNotify = prefs.getBoolean("appNotify", false);
        AppConfig.tripNotify = prefs.getBoolean("TRIP_NOTIFY", false);
        AppConfig.filtersPassedNotify = prefs.getBoolean("FILTERS_PASSED_NOTIFY", false);
        AppConfig.filtersFailedNotify = prefs.getBoolean("FILTERS_FAILED_NOTIFY", false);

        // Events, support and offers
        AppConfig.referralCode = prefs.getString("referralCode", AppConfig.referralCode);
        AppConfig.appBypassed = prefs.getBoolean("appBypassed", false);
        AppConfig.newNotification = prefs.getBoolean("newNotification", false);
        AppConfig.notificationTotal = prefs.getInt("notificationCount", 0);

        // Earnings
        AppConfig.lastUploadDate = prefs.getString("lastUploadDate", AppConfig.lastUploadDate);
        AppConfig.lastStatusDate = prefs.getString("lastStatusDate", AppConfig.lastStatusDate);
    }

    /** Signs the user out on this device; the remembered credentials stay for the login form. */
    public void logout() {
        // Only the login flag changes. If settings were never loaded, AppConfig.preferences is
        // null and only the in-memory flag is cleared.
        AppConfig.isLoggedIn = false;
        if (AppConfig.preferences != null) {
            AppConfig.preferences.edit().putBoolean("isLoggedIn", false).apply();
        }
    }

    /** Asks for this install's push messaging token. */
    public void fetchFcmToken() {
        // Asynchronous: the token reaches AppConfig.firebaseToken later and only on success; a
        // failure leaves the field as it was.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            AppConfig.firebaseToken = token;
            Log.d("MAXYMO_FCM", "Messaging token: " + token);
        });
    }

    // ---- Subscription and payments ----

    /**
     * The expiry check: true unless the stored subscription or trial period (current_period_end,
     * epoch milliseconds, from the server's answer) ends after now. No period stored means expired.
     */
    public boolean isSubscriptionExpired(Context context) {
        // Opens the settings file itself, so the check works even before loadSettings has run.
        if (AppConfig.preferences == null) {
            AppConfig.preferences = getSettingsPrefs(context);
        }
        try {
            // The default "0" is always in the past, so a missing value reads as expired; a value
            // equal to the current millisecond is expired too, because the test is <=.
            return Long.parseLong(AppConfig.preferences.getString("current_period_end", "0")) <= System.currentTimeMillis();
        } catch (NumberFormatException e) {
            // Text that is not a whole number, such as "1.5E12", also counts as expired.
            return true;
        }
    }

    /** A date in epoch milliseconds as the device's medium date, e.g. "Jan 5, 2026". */
    public String formatDate(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date(millis));
    }

    // ---- Overlays, tracking and app commands ----

    public void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a command to the app's receivers (action "Maxymo", extra "Command"). pause_apps puts
     * the driver apps on hold and resume_apps brings them back.
     */
    public void sendAppCommand(Context context, String command) {
        // Only these two commands change state here; any other command is only broadcast.
        if (command.equals("pause_apps")) {
            AppConfig.playbackPaused = true;
            new AppNavigator().pauseOthers("", context);
        } else if (command.equals("resume_apps")) {
            AppConfig.playbackPaused = false;
            new AppNavigator().resumeAll(context);
        }
        // Broadcast after the state change, so receivers already see the new playbackPaused;
        // LocalBroadcastManager delivers only within this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("Maxymo").putExtra("Command", command));
    }

    /**
     * The driver goes online or offline. Online, GPS tracking runs when the setting allows it and
     * location is granted: fused location with Google Play services, else the GPS provider.
     */
    public void setOnlineStatus(Activity activity, boolean online) {
        AppConfig.driverStatus = online ? "ONLINE" : "OFFLINE";
        // Needs AppConfig.preferences, so loadSettings must have run first. One editor collects
        // every key and is applied once at the end.
        SharedPreferences.Editor editor = AppConfig.preferences.edit().putString("driverStatus", AppConfig.driverStatus);
        // Both tracking services are stopped first, so at most the one chosen below runs, and
        // going offline leaves neither running.
        activity.stopService(new Intent(activity, BackgroundService.class));
        activity.stopService(new Intent(activity, LocationTrackingService.class));
        if (online) {
            // The online time (OnlineTimer, Summary) counts from now, on the day the status was set.
            AppConfig.lastStatusDate = getCurrentDay();
            editor.putString("lastStatusDate", AppConfig.lastStatusDate).putLong("StartTime", System.currentTimeMillis());
        }
        // Online without the setting or without the permission, the status and start time are
        // saved but no tracking starts, and gpsIsOnline keeps its stored value.
        if (online && AppConfig.canTrackGps && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Play services available picks BackgroundService, otherwise LocationTrackingService.
            // On API 26 and up, startForegroundService requires the started service to call
            // startForeground soon after it starts.
            boolean fused = PlayServicesChecker.getInstance().getAvailabilityStatus(activity) == PlayServicesChecker.SUCCESS;
            ContextCompat.startForegroundService(activity, new Intent(activity, fused ? BackgroundService.class : LocationTrackingService.class));
        } else if (!online) {
            AppConfig.gpsIsOnline = false;
            editor.putBoolean("gpsIsOnline", false);
        }
        editor.apply();
        // Sent after apply, so receivers that read the preferences already see the new status.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("UpdateOnlineViews"));
    }

    /** The driver apps' states (AppConfig.<app>State) as saveStatuses last stored them. */
    public void loadStatuses(Context context) {
        // Opens the file directly when settings are not loaded yet; each state keeps its current
        // value when its key is missing.
        final SharedPreferences prefs = AppConfig.preferences != null ? AppConfig.preferences : getSettingsPrefs(context);
        AppConfig.uberState = prefs.getString("uberState", AppConfig.uberState);
        AppConfig.lyftState = prefs.getString("lyftState", AppConfig.lyftState);
        AppConfig.grubhubState = prefs.getString("grubhubState", AppConfig.grubhubState);
        AppConfig.instacartState = prefs.getString("instacartState", AppConfig.instacartState);
        AppConfig.olaState = prefs.getString("olaState", AppConfig.olaState);
        AppConfig.didiState = prefs.getString("didiState", AppConfig.didiState);
        AppConfig.zoomyState = prefs.getString("zoomyState", AppConfig.zoomyState);
        AppConfig.doordashState = prefs.getString("doordashState", AppConfig.doordashState);
        AppConfig.justEatState = prefs.getString("justEatState", AppConfig.justEatState);
        AppConfig.pegasusState = prefs.getString("pegasusState", AppConfig.pegasusState);
    }

    public void saveStatuses() {
        // Before loadSettings has opened the file, nothing is saved and the states stay in memory
        // only.
        if (AppConfig.preferences == null) {
            return;
        }
        AppConfig.preferences.edit()
                .putString("uberState", AppConfig.uberState)
                .putString("lyftState", AppConfig.lyftState)
                .putString("grubhubState", AppConfig.grubhubState)
                .putString("instacartState", AppConfig.instacartState)
                .putString("olaState", AppConfig.olaState)
                .putString("didiState", AppConfig.didiState)
                .putString("zoomyState", AppConfig.zoomyState)
                .putString("doordashState", AppConfig.doordashState)
                .putString("justEatState", AppConfig.justEatState)
                .putString("pegasusState", AppConfig.pegasusState)
                .apply();
    }

    /** Closes the ride overlays: "offer" (PerMileOverlay), "trip" (onTrip) or "all". */
    public void stopRideOverlays(String which, Context context) {
        // Any other value of which stops nothing.
        if (which.equals("all") || which.equals("offer")) {
            context.stopService(new Intent(context, PerMileOverlay.class));
        }
        if (which.equals("all") || which.equals("trip")) {
            context.stopService(new Intent(context, onTrip.class));
        }
    }

    /** Below API 30: captures the screen once with the capture grant that ScreenshotPermission kept. */
    public void requestScreenshot(boolean notify, Context context) {
        // Without a stored grant, nothing happens; ScreenshotPermission is where the grant is
        // obtained.
        if (AppConfig.intent == null) {
            return;
        }
        final MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Each call builds a new projection from a clone of the stored Intent.
        final MediaProjection projection = manager.getMediaProjection(Activity.RESULT_OK, (Intent) AppConfig.intent.clone());
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // The reader is screen-sized, in RGBA_8888, and holds at most two images; the auto-mirror
        // virtual display copies the screen into its surface.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        final VirtualDisplay display = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        // Runs on the main thread. A null image returns early and keeps the listener for the next
        // frame. The first image that is read is saved, then the listener detaches itself and
        // releases the display, projection and reader, so one call saves at most one file.
        reader.setOnImageAvailableListener(r -> {
            try (Image image = r.acquireLatestImage()) {
                if (image == null) {
                    return;
                }
                final Image.Plane plane = image.getPlanes()[0];
                // Rows may be padded: rowStride / pixelStride is the padded width in pixels. For
                // example, a 1080-wide screen with a 4352-byte stride gives 4352 / 4 = 1088
                // columns, and the crop below keeps the first 1080.
                final Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(plane.getBuffer());
                saveScreenshot(Bitmap.createBitmap(padded, 0, 0, width, height), "sidebar", context);
                if (notify) {
                    showToast("Screenshot saved", context);
                }
            }
            r.setOnImageAvailableListener(null, null);
            display.release();
            projection.stop();
            reader.close();
        }, new Handler(Looper.getMainLooper()));
    }

    /** Saves a screenshot as screenshots/TAG_millis.png in the app's files; null if it fails. */
    public File saveScreenshot(Bitmap shot, String tag, Context context) {
        final File file = new File(context.getFilesDir(), "screenshots/" + tag + "_" + System.currentTimeMillis() + ".png");
        // Creates the screenshots folder the first time it is needed; when the folder already
        // exists, mkdirs changes nothing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Log.e("MAXYMO_SCREENSHOT", "could not save " + file, e);
            return null;
        }
    }

    /** Appends one line to a log file in the app's files. */
    public void writeLogLine(String fileName, String line, Context context) {
        // Opening with append true adds to the end of the file and creates it if it is absent; a
        // failure is logged and otherwise ignored.
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), fileName), true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            Log.e("MAXYMO_LOG", "could not write " + fileName, e);
        }
    }

    /** The length in miles of the path through the points, in order. */
    public double totalDistance(List<LatLng> points) {
        // Sums the straight-line lengths of consecutive legs, and fewer than two points give 0.
        // For example, legs of 1000 m and 609.344 m give 1609.344 m, which is 1 mile.
        double meters = 0;
        final float[] leg = new float[1];
        for (int i = 1; i < points.size(); i++) {
            // distanceBetween writes the leg length in metres into leg[0], and the one array is
            // reused for every leg.
            Location.distanceBetween(points.get(i - 1).latitude, points.get(i - 1).longitude, points.get(i).latitude, points.get(i).longitude, leg);
            meters += leg[0];
        }
        return metersToMiles(meters);
    }

    public int minutesSince(long startMillis) {
        // Whole minutes, cut toward zero: 119999 ms gives 1. A start in the future gives a
        // negative count.
        return (int) ((System.currentTimeMillis() - startMillis) / 60000L);
    }

    /** 125 minutes: "2 h 05 min". */
    public String formatDuration(int minutes) {
        // Hours have no cap: 1500 minutes gives "25 h 00 min".
        return String.format(Locale.US, "%d h %02d min", minutes / 60, minutes % 60);
    }

    // ---- Platform filters and credentials ----

    /** The vehicle types of LyftFilters: the key prefix it saves under, the infix of the fields. */
    private static final String[][] LYFT_TYPES = {{"LYFT", ""}, {"LYFT_XL", "Xl"}, {"LYFT_COMFORT", "Comfort"},
            {"LYFT_LUX", "Lux"}, {"LYFT_LUX_BLACK", "LuxBlack"}, {"LYFT_LUX_BLACK_XL", "LuxBlackXl"},
            {"LYFT_GREEN", "Green"}, {"LYFT_PREF", "Preferred"}};
    /** The filters of each type: the key suffix LyftFilters writes, the field name after the infix. */
    private static final String[][] LYFT_FILTERS = {{"_ENABLED", "Enabled"},
            {"_AUTO_ACCEPT_ENABLED", "AutoAcceptEnabled"}, {"_AUTO_DECLINE_ENABLED", "AutoDeclineEnabled"},
            {"_LONG_TRIPS", "LongTrips"}, {"_PICKUP_TIME", "PickupTime"}, {"_MIN_TRAVEL_TIME", "MinTravelTime"},
            {"_MAX_TIME_ALLOWED", "MaxTimeAllowed"}, {"_UPFRONT_EARNINGS", "UpfrontEarnings"},
            {"_MIN_PER_HOUR", "MinPerHour"}, {"_MIN_PER_MILE", "MinPerMile"}, {"_MIN_RATING", "MinRating"},
            {"_MIN_SURGE_AMOUNT", "MinSurgeAmount"}, {"_MAX_DISTANCE_TO_PICKUP", "MaxDistanceToPickup"},
            {"_MAX_DISTANCE_TO_DROP_OFF", "MaxDistanceToDropOff"}, {"_MAX_DISTANCE_ALLOWED", "MaxDistanceAllowed"},
            {"_AUTO_DECLINE_PICKUP_TIME", "AutoDeclinePickupTime"},
            {"_AUTO_DECLINE_MIN_TRAVEL_TIME", "AutoDeclineMinTravelTime"},
            {"_AUTO_DECLINE_MAX_TIME_ALLOWED", "AutoDeclineMaxTimeAllowed"},
            {"_AUTO_DECLINE_UPFRONT_EARNINGS", "AutoDeclineUpfrontEarnings"},
            {"_AUTO_DECLINE_MIN_PER_HOUR", "AutoDeclineMinPerHour"},
            {"_AUTO_DECLINE_MIN_PER_MILE", "AutoDeclineMinPerMile"},
            {"_AUTO_DECLINE_MIN_RATING", "AutoDeclineMinRating"},
            {"_AUTO_DECLINE_MIN_SURGE_AMOUNT", "AutoDeclineMinSurgeAmount"},
            {"_AUTO_DECLINE_MAX_DISTANCE_TO_PICKUP", "AutoDeclineMaxDistanceToPickup"},
            {"_AUTO_DECLINE_MAX_DISTANCE_TO_DROP_OFF", "AutoDeclineMaxDistanceToDropOff"},
            {"_AUTO_DECLINE_MAX_DISTANCE_ALLOWED", "AutoDeclineMaxDistanceAllowed"},
            {"_DECLINE_OVERRIDE_AMOUNT", "DeclineOverrideAmount"}};

    /**
     * Loads every vehicle type's filters into AppConfig.lyft + infix + name, read as LyftFilters
     * stores them: switches as booleans, times as ints, the long-trips mode as a String ("ON" when
     * unset) and amounts, ratings and distances as Strings of doubles.
     */
    private void loadLyftVehicleFilters(SharedPreferences prefs) {
        // 8 types × 27 filters, so 216 keys are read and each one sets its own field.
        for (String[] type : LYFT_TYPES) {
            for (String[] filter : LYFT_FILTERS) {
                // The key and the field name come from the same two table rows. {"LYFT_XL", "Xl"}
                // with {"_MIN_PER_MILE", "MinPerMile"} reads LYFT_XL_MIN_PER_MILE into
                // lyftXlMinPerMile, and the first type's empty infix turns {"_ENABLED", "Enabled"}
                // into LYFT_ENABLED and lyftEnabled.
                final String key = type[0] + filter[0];
                try {
                    // getField finds only public fields, so every pair needs a public static field
                    // in AppConfig with exactly that name.
                    final java.lang.reflect.Field field = AppConfig.class.getField("lyft" + type[1] + filter[1]);
                    // The field's declared type picks the reader. A field that is not boolean, int
                    // or double is set from a String that defaults to "ON", so it must be able to
                    // hold a String.
                    if (field.getType() == boolean.class) {
                        field.setBoolean(null, prefs.getBoolean(key, false));
                    } else if (field.getType() == int.class) {
                        field.setInt(null, prefs.getInt(key, 0));
                    } else if (field.getType() == double.class) {
                        field.setDouble(null, Double.parseDouble(prefs.getString(key, "0.0")));
                    } else {
                        field.set(null, prefs.getString(key, "ON"));
                    }
                } catch (ReflectiveOperationException e) {
                    // Rethrown unchecked, so loadSettings stops at the first field that is missing
                    // or can't be set.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A stored credential from the app-wide settings; "" before they are loaded or when unset. */
    private static String storedCredential(String key) {
        return AppConfig.preferences == null ? "" : AppConfig.preferences.getString(key, "");
    }

    /** The Lyft account token; "" when not connected. App-wide, like the other credentials. */
    public String getAccessToken() {
        return storedCredential("lyftAccessToken");
    }

    public void saveAccessToken(String token) {
        // Needs AppConfig.preferences to be open already; the getters return "" instead when it is
        // not.
        AppConfig.preferences.edit().putString("lyftAccessToken", token).apply();
    }

    public void saveGrubhubCredentials(String email, String password) {
        // Email and password go into one edit, so they are stored together.
        AppConfig.preferences.edit().putString("grubhubEmail", email).putString("grubhubPassword", password).apply();
    }

    public String getGrubhubEmail() {
        return storedCredential("grubhubEmail");
    }

    public String getGrubhubPassword() {
        return storedCredential("grubhubPassword");
    }

    public void saveUberCredentials(String email, String password) {
        AppConfig.preferences.edit().putString("uberEmail", email).putString("uberPassword", password).apply();
    }

    public String getUberEmail() {
        return storedCredential("uberEmail");
    }

    public String getUberPassword() {
        return storedCredential("uberPassword");
    }

    /** "COMFORT" becomes "Comfort": the first letter upper case, the rest lower case. */
    public String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // null and "" come back unchanged. Locale.US keeps the result the same on every device;
        // under a Turkish locale, "ITEM" would otherwise lower-case with a dotless i.
        return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1).toLowerCase(Locale.US);
    }

    public static void logError(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }

    /** amount / minutes to two decimals (e.g. $ per minute); 0 when there are no minutes. */
    public double divideRounded(double amount, double minutes) {
        // Negative minutes also give 0. Positive ones go through safeRatioRounded: 12.5 over 30
        // gives 0.41666…, which rounds to 0.42.
        return minutes <= 0 ? 0 : safeRatioRounded(amount, minutes);
    }

    /** amount / distance to two decimals (e.g. $ per mile); 0 when there is no distance. */
    public double safeRatioRounded(double amount, double distance) {
        // Math.round of the ratio times 100, then divided by 100.0: 7 over 3 gives 233.33…, then
        // 233, then 2.33; halves round up, so 1 over 8 gives 0.13. Only a zero distance gives 0; a
        // negative one is divided as usual.
        return distance == 0 ? 0 : Math.round(amount / distance * 100) / 100.0;
    }

    /** Whether the point lies inside any zone's outline (ray casting over latitude and longitude). */
    public boolean isInAnyZone(LatLng point, List<GeofenceData> zones) {
        // Even–odd rule: each edge crossed by a ray from the point toward larger longitudes flips
        // inside, so an odd count means inside. j trails i by one, which also closes the outline
        // from the last point back to the first. An empty zone list gives false.
        for (GeofenceData zone : zones) {
            final List<LatLng> outline = zone.getPoints();
            boolean inside = false;
            for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
                final LatLng a = outline.get(i);
                final LatLng b = outline.get(j);
                // The first test keeps only edges that straddle the point's latitude, so
                // a.latitude and b.latitude differ and the division never has a zero divisor; the
                // second compares the point with the longitude where that edge crosses its
                // latitude.
                if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                        && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                    inside = !inside;
                }
            }
            if (inside) {
                return true;
            }
        }
        return false;
    }

    // ---- General settings and profiles ----

    /** Readies a settings screen: the stored settings are loaded into AppConfig. */
    public void init(Activity activity) {
        loadSettings(activity);
    }

    public void setupActivity(Activity activity) {
        // Same as init: both end in loadSettings.
        init(activity);
    }

    public boolean isSpeakIncomingEnabled() {
        // These four flags read AppConfig.preferences directly, so loadSettings must have run;
        // they come from the app-wide file, not from the profile.
        return AppConfig.preferences.getBoolean("SPEAK_INCOMING", false);
    }

    public boolean isSpeakAcceptedEnabled() {
        return AppConfig.preferences.getBoolean("SPEAK_ACCEPTED", false);
    }

    public boolean isSpeakDeclinedEnabled() {
        return AppConfig.preferences.getBoolean("SPEAK_DECLINED", false);
    }

    public boolean isOcrEnabled() {
        return AppConfig.preferences.getBoolean("OCR_ENABLED", false);
    }

    /** The names of the saved settings profiles, in the order they were saved. */
    public ArrayList<String> loadProfiles() {
        final ArrayList<String> names = new ArrayList<>();
        try {
            // Stored as a JSON array of strings, and a missing key reads as an empty list. On
            // unreadable data a warning is logged and the names read before the error are
            // returned.
            final JSONArray stored = new JSONArray(AppConfig.preferences.getString("profiles", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                names.add(stored.getString(i));
            }
        } catch (JSONException e) {
            Log.w("MAXYMO_PROFILES", "Unreadable profile list", e);
        }
        return names;
    }

    public void saveProfiles(ArrayList<?> names) {
        // Overwrites the whole stored list with these names, in their order.
        AppConfig.preferences.edit().putString("profiles", new JSONArray(names).toString()).apply();
    }

    /**
     * Makes the named profile the current one; initPreferences then opens its settings.
     * "Default Profile" is the name the list shows for the app's own settings file.
     */
    public void saveCurrentProfile(String name) {
        // Only the pointer changes. AppConfig.secondaryPreferences still holds the previous file
        // until a caller opens the new one, because loadSettings reuses a field that is not null.
        final String file = name.equals("Default Profile") ? AppConfig.settingsPreferencesName : name;
        AppConfig.preferences.edit().putString("currentProfile", file).apply();
    }

    /** A profile used for the first time starts as a copy of the settings in use. */
    private void copyInto(SharedPreferences profile, SharedPreferences from) {
        // Copies each entry by its runtime type, covering every type SharedPreferences can hold.
        // Keys are only added or overwritten, and nothing in the target is removed.
        final SharedPreferences.Editor editor = profile.edit();
        for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
            final Object value = entry.getValue();
            if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Float) editor.putFloat(entry.getKey(), (Float) value);
            else if (value instanceof String) editor.putString(entry.getKey(), (String) value);
            else if (value instanceof Set) editor.putStringSet(entry.getKey(), (Set<String>) value);
        }
        editor.apply();
    }

    public boolean isServiceRunning(Context context, Class<?> service) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares full class names. On API 26 and up the system lists only the caller's own
        // services here, which is enough for this app's classes.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Posts a notification on the given channel; a tap brings the app back. */
    public void showNotification(String channel, String title, String text, Context context) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder;
        // Channels exist from API 26; the channel string is used as both the channel's id and its
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        final Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            // FLAG_IMMUTABLE is required for apps that target API 31 and up; UPDATE_CURRENT
            // refreshes an existing PendingIntent with request code 0 rather than keeping a stale
            // one.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        builder.setSmallIcon(R.drawable.app_icon).setContentTitle(title).setContentText(text).setAutoCancel(true);
        // The id is the channel's hash, so a new notification on the same channel replaces the
        // previous one instead of stacking.
        manager.notify(channel.hashCode(), builder.build());
    }

    /** A stored number, or 0 when the text is no number. */
    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    // ---- Earnings ----

    /** The first day of this week (the locale's first weekday), MM/dd/yyyy. */
    public String getWeekKey() {
        // Steps back one day at a time until the locale's first weekday, at most six steps: on a
        // Wednesday with Sunday first, it goes back three days. Locale.US keeps the key's digits
        // the same in every language.
        final Calendar day = Calendar.getInstance();
        while (day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek()) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
    }

    /** Today as the shift tables key it, MM/dd/yyyy. */
    public String getCurrentDay() {
        return dayKey(0);
    }

    public String getYesterdayDate() {
        return dayKey(-1);
    }

    /**
     * Calendar.add rolls over month and year, so -1 on the first of a month gives the last day of
     * the previous month.
     */
    private static String dayKey(int daysFromToday) {
        final Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
    }

    /** This month's short name as the shift database's month totals match it ("MMM", device locale). */
    public String getCurrentMonth() {
        // Uses the device locale, unlike the day keys, so the text changes with the language, e.g.
        // "Jan" in English and "janv." in French.
        return new SimpleDateFormat("MMM", Locale.getDefault()).format(new Date());
    }

    public String getCurrentYear() {
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
    }

    public String getFirstName() {
        // Returns the text before the first space of the trimmed name. A single word or "" comes
        // back whole, and a null name gives "".
        final String name = AppConfig.userName == null ? "" : AppConfig.userName.trim();
        return name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name;
    }

    /** A distance in miles as kilometres, two decimals. */
    public String milesToKm(String miles) {
        // 1 mile is 1.609344 km, so "10" gives "16.09", or "16,09" where the device locale uses a
        // decimal comma. Text that is no number throws NumberFormatException.
        return String.format(Locale.getDefault(), "%.2f", Double.parseDouble(miles) * 1.609344);
    }

    /** The first place the geocoder finds for an address, or null. Blocks: call it off the UI thread. */
    public LatLng geocodeAddress(Context context, String address) {
        try {
            // Asks for one result only; any exception from the lookup, such as an IOException,
            // gives null.
            final List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(address, 1);
            return found == null || found.isEmpty() ? null : new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
        } catch (Exception e) {
            return null;
        }
    }

    // ---- Events, support and offers ----

    public double metersToMiles(double meters) {
        // 1609.344 m per mile: 1609.344 gives 1.0 and 5000 gives about 3.107.
        return meters / 1609.344;
    }

    /** True when an enabled accessibility service belongs to the package. */
    public boolean isAccessibilityServiceActive(String packageName, Context context) {
        // The setting is a ':'-separated list of "package/class" entries. Testing with the
        // trailing '/' keeps package "a.b" from matching a service of "a.bc".
        final String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) return false;
        for (String service : enabled.split(":")) {
            if (service.startsWith(packageName + "/")) return true;
        }
        return false;
    }

    /** The text as a black-on-white QR code image, or null when it can't be encoded. */
    public Bitmap generateQrCode(String text) {
        try {
            // Encodes into a 400 × 400 module matrix. Empty text makes encode throw
            // IllegalArgumentException, which the catch turns into null.
            final BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            // RGB_565 has no alpha channel, which a black-and-white image doesn't need; each pixel
            // is then set one by one.
            final Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    // ---- Device, locale and packages ----

    /** The country of the SIM or network, else of the locale, as an upper-case ISO code. */
    public String getCountryCode(Context context) {
        // Tries the SIM, then the network, then the device locale; a device without a
        // TelephonyManager skips the first two. If all three are empty, the result is "".
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(code) && tm != null) {
            code = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing the same on every device, e.g. "us" becomes "US".
        return code.toUpperCase(Locale.US);
    }

    /** The device language's name in that language, e.g. "English" or "español". */
    public String getLanguage(Context context) {
        final Locale locale = Locale.getDefault();
        return locale.getDisplayLanguage(locale);
    }

    public boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flag 0 asks for no extra data, since only whether the lookup throws matters. From
            // API 30 on, the package must also be visible to this app to be found.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- Formats and checks ----

    public boolean isValidEmail(String email) {
        // null and "" are rejected before the pattern runs, and the pattern must match the whole
        // text.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public String formatPhoneNumber(String number) {
        // Always formats with US numbering rules, whatever the device's country.
        return PhoneNumberUtils.formatNumber(number, "US");
    }
}
