// Stand-in for Google Play services' LocationCallback: fused location needs Google Play services on
// the device.
package com.google.android.gms.location;

/** Receives location updates; subclasses override what they need. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
