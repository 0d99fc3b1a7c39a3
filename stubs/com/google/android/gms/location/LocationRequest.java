package com.google.android.gms.location;

/** Stand-in for Google Play services' location request; the GPS provider is asked at its interval. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** The GPS provider has no faster rate than its interval. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** The GPS provider is always the most accurate one. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
