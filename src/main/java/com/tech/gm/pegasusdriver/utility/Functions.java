package com.tech.gm.pegasusdriver.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.util.List;
import java.util.Locale;

import app.state.AppConfig;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;

import geofence.GeofenceData;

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
        return context.getApplicationContext().getSharedPreferences(getCurrentProfile(context), Context.MODE_PRIVATE);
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
        AppConfig.lyftStandardAvailable = profile.getBoolean("LYFT_STANDARD_AVAILABLE", true);
        AppConfig.lyftXlAvailable = profile.getBoolean("LYFT_XL_AVAILABLE", true);
        AppConfig.lyftComfortAvailable = profile.getBoolean("LYFT_COMFORT_AVAILABLE", true);
        AppConfig.lyftLuxAvailable = profile.getBoolean("LYFT_LUX_AVAILABLE", true);
        AppConfig.lyftLuxBlackAvailable = profile.getBoolean("LYFT_LUX_BLACK_AVAILABLE", true);
        AppConfig.lyftLuxBlackXlAvailable = profile.getBoolean("LYFT_LUX_BLACK_XL_AVAILABLE", true);
        AppConfig.lyftGreenAvailable = profile.getBoolean("LYFT_GREEN_AVAILABLE", true);
        AppConfig.lyftPreferredAvailable = profile.getBoolean("LYFT_PREFERRED_AVAILABLE", true);
        loadLyftVehicleFilters(profile);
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
        AppConfig.autoAcceptPerOrderAmount = profile.getString("ghAutoAcceptPerOrderAmount", "0.00");
        AppConfig.autoDeclinePerOrderAmount = profile.getString("ghAutoDeclinePerOrderAmount", "0.00");
        AppConfig.autoAcceptPerMileAmount = profile.getString("ghAutoAcceptPerMile", "0.00");
        AppConfig.autoDeclinePerMileAmount = profile.getString("ghAutoDeclinePerMile", "0.00");
        AppConfig.autoAcceptMaxDistance = profile.getString("ghAutoAcceptMaxDistance", "0.00");
        AppConfig.autoDeclineMaxDistance = profile.getString("ghAutoDeclineMaxDistance", "0.00");
        AppConfig.autoDeclineDelaySeconds = profile.getInt("ghAutoDeclineDelay", 0);
        AppConfig.overrideAmount = Double.parseDouble(profile.getString("GH_AD_OVERRIDE_AMOUNT", "0.00"));
        AppConfig.blockedStoreDelay = profile.getInt("BLOCKED_STORE_DELAY", 0);
        AppConfig.uberBanOverrideAmount = Double.parseDouble(profile.getString("UBER_BAN_OVERRIDE_AMOUNT", "0.00"));
        AppConfig.ghBlockedStoreDelay = profile.getInt("GH_BLOCKED_STORE_DELAY", 0);
        AppConfig.ghBanOverrideAmount = Double.parseDouble(profile.getString("GH_BAN_OVERRIDE_AMOUNT", "0.00"));

        AppConfig.icEnabled = profile.getBoolean("ICEnabled", false);
        AppConfig.icBringToScreen = profile.getBoolean("ICBringToScreen", false);
        AppConfig.icAccept = profile.getBoolean("ICAccept", false);
        AppConfig.icShowOverlay = profile.getBoolean("ICShowOverlay", false);
        AppConfig.minOffer = Double.parseDouble(profile.getString("IC_MIN_OFFER", "0.00"));
        AppConfig.minTip = Double.parseDouble(profile.getString("IC_MIN_TIP", "0.00"));
        AppConfig.minPerMile = Double.parseDouble(profile.getString("IC_MIN_PER_MILE", "0.00"));
        AppConfig.minPerHour = Double.parseDouble(profile.getString("IC_MIN_PER_HOUR", "0.00"));
        AppConfig.maxDistance = Double.parseDouble(profile.getString("IC_MAX_DISTANCE", "0.00"));
        AppConfig.btsMinOffer = Double.parseDouble(profile.getString("IC_BTS_MIN_OFFER", "0.00"));
        AppConfig.maxItems = profile.getInt("IC_MAX_ITEMS", 0);
        AppConfig.maxUnits = profile.getInt("IC_MAX_UNITS", 0);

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
        for (String[] type : LYFT_TYPES) {
            for (String[] filter : LYFT_FILTERS) {
                final String key = type[0] + filter[0];
                try {
                    final java.lang.reflect.Field field = AppConfig.class.getField("lyft" + type[1] + filter[1]);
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
        AppConfig.preferences.edit().putString("lyftAccessToken", token).apply();
    }

    public void saveGrubhubCredentials(String email, String password) {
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
        return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1).toLowerCase(Locale.US);
    }

    public static void logError(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }

    /** Whether a service of this class is running in this app. */
    @SuppressWarnings("deprecation")
    public boolean isServiceRunning(Context context, Class<?> service) {
        final android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** amount / minutes to two decimals (e.g. $ per minute); 0 when there are no minutes. */
    public double divideRounded(double amount, double minutes) {
        return minutes <= 0 ? 0 : Math.round(amount / minutes * 100) / 100.0;
    }

    /** amount / distance to two decimals (e.g. $ per mile); 0 when there is no distance. */
    public double safeRatioRounded(double amount, double distance) {
        return distance == 0 ? 0 : Math.round(amount / distance * 100) / 100.0;
    }

    /** Whether the point lies inside any zone's outline (ray casting over latitude and longitude). */
    public boolean isInAnyZone(LatLng point, List<GeofenceData> zones) {
        for (GeofenceData zone : zones) {
            final List<LatLng> outline = zone.getPoints();
            boolean inside = false;
            for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
                final LatLng a = outline.get(i);
                final LatLng b = outline.get(j);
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
