// Stand-in for Google Maps' CameraUpdate: the Maps SDK needs Google Play services on the device.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of camera, made by CameraUpdateFactory and applied by the map. */
public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
