// Stand-in for Google Maps' Projection: the Maps SDK needs Google Play services on the device.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between screen pixels and latitude/longitude for one camera position and map size,
 * with the Web Mercator projection: at zoom z the whole world is 256 * 2^z dp wide, and the camera
 * target sits in the middle of the map. Tilt and bearing are not applied.
 */
public final class Projection {
    private final LatLng target;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.target = camera.target;
        this.worldSize = 256.0 * density * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(target.longitude) * worldSize + point.x - width / 2.0;
        double y = worldY(target.latitude) * worldSize + point.y - height / 2.0;
        return new LatLng(latitudeOf(y / worldSize), x / worldSize * 360.0 - 180.0);
    }

    PointF toScreen(LatLng point) {
        double x = (worldX(point.longitude) - worldX(target.longitude)) * worldSize + width / 2.0;
        double y = (worldY(point.latitude) - worldY(target.latitude)) * worldSize + height / 2.0;
        return new PointF((float) x, (float) y);
    }

    /** Longitude as a fraction of the world's width, from 0 at -180 to 1 at 180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, from 0 at the top to 1 at the bottom. */
    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
