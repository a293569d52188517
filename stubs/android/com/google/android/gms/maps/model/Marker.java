// Stand-in for Google Maps' Marker: the Maps SDK needs Google Play services on the device.
package com.google.android.gms.maps.model;

/** A marker on the map. It keeps the values that it was added with. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("marker without position");
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
