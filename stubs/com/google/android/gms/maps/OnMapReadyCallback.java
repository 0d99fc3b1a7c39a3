package com.google.android.gms.maps;

/** Stand-in for the Google Maps SDK's callback (see MapView). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
