package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's marker options (see GoogleMap.addMarker). */
public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** The stand-in draws no icon. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /** The stand-in draws no icon, so where the icon sits on its position does not matter. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
