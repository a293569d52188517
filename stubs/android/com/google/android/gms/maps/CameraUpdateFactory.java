// Stand-in for Google Maps' CameraUpdateFactory: the Maps SDK needs Google Play services on the
// device.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes the camera changes that a map applies with moveCamera or animateCamera. */
public final class CameraUpdateFactory {
    /**
     * These zoom limits are fixed here, while the real map's limits depend on the map type and the
     * area shown.
     */
    static final float MIN_ZOOM = 2.0F;
    static final float MAX_ZOOM = 21.0F;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, width, height, density) -> position);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(target, clampZoom(zoom), current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(current.target, clampZoom(zoom), current.tilt, current.bearing));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the map less padding
     * pixels on each side. Before the map has a size, the zoom is left as it is.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            LatLng centre = new LatLng(Projection.latitudeOf((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
            float zoom = current.zoom;
            double availableWidth = width - 2.0 * padding;
            double availableHeight = height - 2.0 * padding;
            // Before the map has a size, this keeps the zoom; the real map throws
            // IllegalStateException when this update is used before layout.
            if (availableWidth > 0 && availableHeight > 0) {
                double tile = 256.0 * density;
                double zoomX = east > west ? log2(availableWidth / ((east - west) * tile)) : MAX_ZOOM;
                double zoomY = south > north ? log2(availableHeight / ((south - north) * tile)) : MAX_ZOOM;
                zoom = clampZoom((float) Math.min(zoomX, zoomY));
            }
            return new CameraPosition(centre, zoom, current.tilt, current.bearing);
        });
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
