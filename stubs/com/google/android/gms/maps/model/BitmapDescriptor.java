package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's marker image: the stand-in map draws none. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
