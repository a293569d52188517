package playservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Checks that Google Play services is on the device, as the maps and location parts need it.
 * Status 0 means available; otherwise the status says why not and may be resolved by the user
 * from the store.
 */
public class PlayServicesChecker {

    public static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;

    private static final PlayServicesChecker instance = new PlayServicesChecker();

    public static PlayServicesChecker getInstance() {
        return instance;
    }

    public int getAvailabilityStatus(Activity activity) {
        try {
            final ApplicationInfo info = activity.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0);
            return info.enabled ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int status) {
        return status == SERVICE_MISSING || status == SERVICE_DISABLED;
    }

    /** A dialog that sends the user to the store page of Google Play services. */
    public Dialog getErrorDialog(Activity activity, int status, int requestCode) {
        if (!isUserResolvableError(status)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(status == SERVICE_MISSING ? "This app needs Google Play services. Please install it." : "This app needs Google Play services. Please enable it.")
                .setPositiveButton("Get it", (d, w) -> activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + PLAY_SERVICES_PACKAGE)), requestCode))
                .create();
    }
}
