// Stand-in for Google Maps' OnMapReadyCallback: the Maps SDK needs Google Play services on the
// device.
package com.google.android.gms.maps;

/** Receives the map once it can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
