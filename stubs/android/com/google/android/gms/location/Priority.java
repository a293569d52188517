// Stand-in for Google Play services' location Priority: fused location needs Google Play services
// on the device.
package com.google.android.gms.location;

/** How hard a location request tries: high accuracy uses the GPS provider. */
public final class Priority {
    /**
     * Only this priority is defined here; the real class also has balanced, low-power and passive
     * priorities.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {
    }
}
