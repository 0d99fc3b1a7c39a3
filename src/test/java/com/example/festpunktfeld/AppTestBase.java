/*
 * Shared base for the Robolectric app tests. start builds MainActivity through its lifecycle,
 * granting fine location first if asked, and keeps the controller and activity in fields so tests
 * can pause, resume and inspect them. The helpers run the main looper, wait for background work,
 * feed simulated GPS fixes, read a point back from the database and look up markers on the static
 * MainActivity.mMap.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.model.Marker;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does and plays the user's and the device's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * The permission is granted before setup so the activity already has it while starting;
     * start(false) leaves it missing, and the activity then asks for it.
     */
    protected MainActivity start(boolean locationPermission) {
        if (locationPermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Runs every task queued on the main looper that is due now, without moving the clock forward.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets work off the main thread (downloads, the update check) end and reach the main thread. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows background work at most ten seconds of wall time. It polls every 20 ms and idles
        // after each sleep so that posted callbacks, such as toasts, can run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    /** The device reports the user at this place, a second after its last report. */
    protected void moveUserTo(double latitude, double longitude) {
        // Advancing the looper clock also advances SystemClock, so the elapsed-realtime stamp set
        // below lies one second after the previous fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to the listeners registered with the shadowed LocationManager.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /** The point as the database holds it now. */
    protected MyPoint point(String id) {
        // Columns 0 to 5 are read in the order the MyPoint constructor takes them. For an id with
        // no row, moveToFirst returns false and getString throws.
        try (Cursor cursor = activity.dbFestpunkte.BestimmterPunkt(id)) {
            cursor.moveToFirst();
            return new MyPoint(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2),
                    cursor.getDouble(3), cursor.getString(4), cursor.getString(5));
        }
    }

    /**
     * Returns the first marker whose title equals the given one, or null when no marker on the map
     * has that title.
     */
    protected static Marker marker(String title) {
        for (Marker marker : MainActivity.mMap.getMarkers()) {
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    /**
     * Counts only markers whose isVisible is true, so markers that exist but are hidden are left
     * out.
     */
    protected static long visibleMarkers() {
        return MainActivity.mMap.getMarkers().stream().filter(Marker::isVisible).count();
    }
}
