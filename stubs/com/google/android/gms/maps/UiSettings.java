package com.google.android.gms.maps;

/** Stand-in for the Google Maps SDK's map controls: the stand-in map draws none, so these do nothing. */
public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
