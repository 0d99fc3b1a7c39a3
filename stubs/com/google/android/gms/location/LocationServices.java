package com.google.android.gms.location;

import android.app.Activity;

/** Stand-in for Google Play services' location API, which needs Google Play services on a device. */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
