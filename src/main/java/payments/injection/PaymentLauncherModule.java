package payments.injection;

import android.content.Context;
import android.os.Build;

/** Module of the payment launcher component. */
public class PaymentLauncherModule {
    /** True when the device's SDK level does not pass the app's target SDK. */
    public boolean isRequestUnderSdkLimit(Context context) {
        return Build.VERSION.SDK_INT <= context.getApplicationInfo().targetSdkVersion;
    }
}
