package com.tech.gm.pegasusdriver.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.state.AppConfig;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
        // The plan stored since sign-in (a trial started, a checkout made) is newer than the status sign-in stored.
        final String plan = prefs.getString("subType", "");
        AppConfig.accountStatus = plan.isEmpty() ? prefs.getString("accountStatus", "install") : plan;

        // Overlays and tracking

        // Platform filters

        // General settings and options

        // Events, support and offers
        AppConfig.referralCode = prefs.getString("referralCode", AppConfig.referralCode);
        AppConfig.appBypassed = prefs.getBoolean("appBypassed", false);
        AppConfig.newNotification = prefs.getBoolean("newNotification", false);
        AppConfig.notificationTotal = prefs.getInt("notificationCount", 0);

        // Earnings
        AppConfig.lastUploadDate = prefs.getString("lastUploadDate", AppConfig.lastUploadDate);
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
        if (AppConfig.preferences == null) {
            AppConfig.preferences = getSettingsPrefs(context);
        }
        try {
            return Long.parseLong(AppConfig.preferences.getString("current_period_end", "0")) <= System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** A date in epoch milliseconds as the device's medium date, e.g. "Jan 5, 2026". */
    public String formatDate(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date(millis));
    }

    // ---- Overlays, tracking and app commands ----

    // ---- Platform filters and credentials ----

    // ---- General settings and profiles ----

    // ---- Earnings ----

    /** Today as the shift tables key it, MM/dd/yyyy. */
    public String getTodayKey() {
        return dayKey(0);
    }

    /** The first day of this week (the locale's first weekday), MM/dd/yyyy. */
    public String getWeekKey() {
        final Calendar day = Calendar.getInstance();
        while (day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek()) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
    }

    public String getCurrentDay() {
        return dayKey(0);
    }

    public String getYesterday() {
        return dayKey(-1);
    }

    public String getYesterdayDate() {
        return dayKey(-1);
    }

    private static String dayKey(int daysFromToday) {
        final Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
    }

    /** This month's short name as the shift database's month totals match it ("MMM", device locale). */
    public String getRangeStart() {
        return new SimpleDateFormat("MMM", Locale.getDefault()).format(new Date());
    }

    public String getCurrentYear() {
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
    }

    public String getFirstName() {
        final String name = AppConfig.userName == null ? "" : AppConfig.userName.trim();
        return name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name;
    }

    /** Minutes as "2 h 05 min". */
    public String formatDuration(int minutes) {
        return String.format(Locale.US, "%d h %02d min", minutes / 60, minutes % 60);
    }

    /** A distance in miles as kilometres, two decimals. */
    public String milesToKm(String miles) {
        return String.format(Locale.getDefault(), "%.2f", Double.parseDouble(miles) * 1.609344);
    }

    /** The first place the geocoder finds for an address, or null. Blocks: call it off the UI thread. */
    public LatLng geocodeAddress(Context context, String address) {
        try {
            final List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(address, 1);
            return found == null || found.isEmpty() ? null : new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
        } catch (Exception e) {
            return null;
        }
    }

    // ---- Events, support and offers ----

    public void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** a / b rounded to cents; 0 when b is 0. */
    public double safeRatioRounded(double a, double b) {
        return b == 0 ? 0 : Math.round(a / b * 100.0) / 100.0;
    }

    /** a / b rounded to cents; 0 when b is 0 (e.g. an offer over its minutes). */
    public double divideRounded(double a, double b) {
        return safeRatioRounded(a, b);
    }

    public double metersToMiles(double meters) {
        return meters / 1609.344;
    }

    /** True when an enabled accessibility service belongs to the package. */
    public boolean isAccessibilityServiceActive(String packageName, Context context) {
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
            final BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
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
