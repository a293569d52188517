/*
 * Routes addSuppressed either to the platform Throwable.addSuppressed or to the superclass,
 * depending on the Android SDK level that SdkVersionHolder reads once by reflection.
 */
package compat;

import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableSuppressor extends kotlin.internal.PlatformImplementations {

    // Build.VERSION.SDK_INT read by reflection; null when it cannot be read or is not positive.
    private static final class SdkVersionHolder {

        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();

        public static final Integer SDK_INT;

        static {
            Integer sdkInt;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                sdkInt = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable unused) {
                sdkInt = null;
            }
            SDK_INT = sdkInt != null && sdkInt.intValue() > 0 ? sdkInt : null;
        }

        private SdkVersionHolder() {
        }
    }

    private final boolean isSdkAtLeast(int apiLevel) {
        Integer sdkInt = SdkVersionHolder.SDK_INT;
        // An unknown level (null) counts as new enough, so the platform method is used; a known
        // level of 18 goes to the superclass, and 19 or higher goes to Throwable.addSuppressed.
        return sdkInt == null || sdkInt.intValue() >= apiLevel;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
