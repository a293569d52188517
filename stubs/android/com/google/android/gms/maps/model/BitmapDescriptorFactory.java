// Stand-in for Google Maps' BitmapDescriptorFactory: the Maps SDK needs Google Play services on
// the device.
package com.google.android.gms.maps.model;

/** Makes default marker images in a given hue (degrees on the colour wheel). */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0F;
    public static final float HUE_GREEN = 120.0F;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0 || hue >= 360) throw new IllegalArgumentException("hue must be in [0, 360)");
        return new BitmapDescriptor(hue);
    }
}
