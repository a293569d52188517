// Stand-in for Google Play services' LocationServices: fused location needs Google Play services
// on the device.
package com.google.android.gms.location;

import android.content.Context;

/** Entry point to the location client. */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
