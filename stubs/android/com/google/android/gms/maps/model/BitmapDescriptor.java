// Stand-in for Google Maps' BitmapDescriptor: the Maps SDK needs Google Play services on the device.
package com.google.android.gms.maps.model;

/** A marker image; here only the hue of a default marker, which the map draws. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The hue the map stand-in draws the marker in. */
    public float getHue() {
        return hue;
    }
}
