package app.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

/**
 * The app's location client: the fused location client, whose fixes come from the platform
 * LocationManager. Callers pass a LocationUpdateCallback to requestLocationUpdates and the same one
 * to removeLocationUpdates.
 */
public class LocationClient extends FusedLocationProviderClient {

    LocationClient(Context context) {
        super(context);
    }
}
