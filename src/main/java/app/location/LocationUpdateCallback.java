package app.location;

import com.google.android.gms.location.LocationCallback;

/** Receives the fixes that LocationClient delivers; subclasses override onLocationResult. */
public class LocationUpdateCallback extends LocationCallback {
}
