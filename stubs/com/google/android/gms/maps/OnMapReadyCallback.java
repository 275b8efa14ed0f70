// Stand-in for the Google Maps SDK's OnMapReadyCallback (com.google.android.gms.maps): told when a
// SupportMapFragment's GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
