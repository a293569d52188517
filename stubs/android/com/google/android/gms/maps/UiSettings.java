// Stand-in for Google Maps' UiSettings: the Maps SDK needs Google Play services on the device.
package com.google.android.gms.maps;

/** Which gestures and controls a map allows. Everything starts enabled. */
public final class UiSettings {
    private boolean rotateGestures = true;
    private boolean scrollGestures = true;
    private boolean tiltGestures = true;
    private boolean zoomGestures = true;
    private boolean myLocationButton = true;

    UiSettings() {
    }

    /**
     * Of all these flags, only the scroll flag changes how this map behaves. The others are stored
     * and read back, while the real map applies them.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
        scrollGestures = enabled;
        tiltGestures = enabled;
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    /** While false, dragging on the map does not move it. */
    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }
}
