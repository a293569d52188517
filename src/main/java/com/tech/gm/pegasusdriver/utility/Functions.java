package com.tech.gm.pegasusdriver.utility;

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
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.state.AppConfig;

import com.tech.gm.pegasusdriver.R;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The app's shared helpers: preferences and the settings they hold, device and package checks,
 * formats and conversions. Every screen creates its own instance; the state lives in AppConfig.
 */
public class Functions {

    // ---- Preferences and settings ----

    /** The app-wide settings file (login state, first run, current profile). */
    public SharedPreferences getSettingsPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(AppConfig.settingsPreferencesName, Context.MODE_PRIVATE);
    }

    /** The settings file of the current profile: the profile's name is the file's name. */
    public SharedPreferences initPreferences(Context context) {
        final SharedPreferences profile = context.getApplicationContext().getSharedPreferences(getCurrentProfile(context), Context.MODE_PRIVATE);
        if (profile.getAll().isEmpty() && AppConfig.secondaryPreferences != null) {
            copyInto(profile, AppConfig.secondaryPreferences);
        }
        return profile;
    }

    public String getCurrentProfile(Context context) {
        return getSettingsPrefs(context).getString("currentProfile", AppConfig.settingsPreferencesName);
    }

    public boolean isFirstRun(Context context) {
        return getSettingsPrefs(context).getBoolean("isFirstRun", true);
    }

    /** Loads the stored account and settings into AppConfig. */
    public void loadSettings2(Context context) {
        if (AppConfig.preferences == null) {
            AppConfig.preferences = getSettingsPrefs(context);
        }
        if (AppConfig.secondaryPreferences == null) {
            AppConfig.secondaryPreferences = initPreferences(context);
        }
        final SharedPreferences prefs = AppConfig.preferences;
        AppConfig.userId = prefs.getString("userID", AppConfig.userId);
        AppConfig.userName = prefs.getString("userName", AppConfig.userName);
        AppConfig.userEmail = prefs.getString("userEmail", "no_email");
        AppConfig.userPassword = prefs.getString("userPass", "no_pass");
        AppConfig.isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        AppConfig.loggedInAnotherDevice = prefs.getBoolean("loggedInAnotherDevice", false);
        AppConfig.country = prefs.getString("country", AppConfig.country);
        AppConfig.language = prefs.getString("language", AppConfig.language);
        AppConfig.rememberLogin = prefs.getBoolean("saveLogin", false);
        AppConfig.codeRequestCount = prefs.getInt("newCodeSent", 0);

        // Subscription

        // Overlays and tracking

        // Platform filters

        // General settings and options
        final SharedPreferences profile = AppConfig.secondaryPreferences;
        AppConfig.uberEnabled = profile.getBoolean("UBER_ENABLED", false);
        AppConfig.lyftServiceEnabled = profile.getBoolean("LYFT_SERVICE_ENABLED", false);
        AppConfig.grubhubEnabled = profile.getBoolean("GRUBHUB_ENABLED", false);
        AppConfig.icEnabled = profile.getBoolean("ICEnabled", false);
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
        AppConfig.maxZoomyTime = profile.getInt("maxZoomyTime", 45);
        AppConfig.acceptZoomyRide = profile.getBoolean("acceptZoomyRide", false);
        AppConfig.zoomyAutoDecline = profile.getBoolean("zoomyAutoDecline", false);
        AppConfig.zoomyAutoNav = profile.getBoolean("zoomyAutoNav", false);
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
        AppConfig.canTrackGps = prefs.getBoolean("canTrackGPS", true);
        AppConfig.showMapIcons = prefs.getBoolean("showMapIcons", false);
        AppConfig.showKm = prefs.getBoolean("showKM", false);
        AppConfig.showPauseButton = prefs.getBoolean("showPauseBtn", false);
        AppConfig.screenshotMap = prefs.getBoolean("screenshotMap", false);
        AppConfig.pictureInPicture = prefs.getBoolean("PICTURE_IN_PICTURE", false);
        AppConfig.markerType = prefs.getString("markerType", "default");
        AppConfig.appNotify = prefs.getBoolean("appNotify", false);
        AppConfig.tripNotify = prefs.getBoolean("TRIP_NOTIFY", false);
        AppConfig.filtersPassedNotify = prefs.getBoolean("FILTERS_PASSED_NOTIFY", false);
        AppConfig.filtersFailedNotify = prefs.getBoolean("FILTERS_FAILED_NOTIFY", false);

        // Events, support and offers
    }

    /** Signs the user out on this device; the remembered credentials stay for the login form. */
    public void logout() {
        AppConfig.isLoggedIn = false;
        if (AppConfig.preferences != null) {
            AppConfig.preferences.edit().putBoolean("isLoggedIn", false).apply();
        }
    }

    /** Asks for this install's push messaging token. */
    public void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> Log.d("MAXYMO_FCM", "Messaging token: " + token));
    }

    // ---- Subscription and payments ----

    // ---- Overlays, tracking and app commands ----

    // ---- Platform filters and credentials ----

    // ---- General settings and profiles ----

    /** Readies a settings screen: the stored settings are loaded into AppConfig. */
    public void init(Activity activity) {
        loadSettings2(activity);
    }

    public void setupActivity(Activity activity) {
        init(activity);
    }

    public boolean isSpeakIncomingEnabled() {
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
        AppConfig.preferences.edit().putString("profiles", new JSONArray(names).toString()).apply();
    }

    /**
     * Makes the named profile the current one; initPreferences then opens its settings.
     * "Default Profile" is the name the list shows for the app's own settings file.
     */
    public void saveCurrentProfile(String name) {
        final String file = name.equals("Default Profile") ? AppConfig.settingsPreferencesName : name;
        AppConfig.preferences.edit().putString("currentProfile", file).apply();
    }

    /** A profile used for the first time starts as a copy of the settings in use. */
    private void copyInto(SharedPreferences profile, SharedPreferences from) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        final Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        builder.setSmallIcon(R.drawable.app_icon).setContentTitle(title).setContentText(text).setAutoCancel(true);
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

    // ---- Events, support and offers ----

    // ---- Device, locale and packages ----

    /** The country of the SIM or network, else of the locale, as an upper-case ISO code. */
    public String getCountryCode2(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(code) && tm != null) {
            code = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return code.toUpperCase(Locale.US);
    }

    /** The device language's name in that language, e.g. "English" or "español". */
    public String getLanguage(Context context) {
        final Locale locale = Locale.getDefault();
        return locale.getDisplayLanguage(locale);
    }

    public boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- Formats and checks ----

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public String formatPhoneNumber(String number) {
        return PhoneNumberUtils.formatNumber(number, "US");
    }
}
