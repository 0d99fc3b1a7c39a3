/*
 * Tests how MainActivity follows the user's location under the fine-location permission. The first
 * test starts without the permission, checks the request, grants it and feeds fixes through
 * moveUserTo across pause and resume. The second test starts with the permission, sends two
 * denials and checks the toast and the cleared location.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LocationTest extends AppTestBase {
    /**
     * The single permission the activity is expected to request.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void trackingStartsOnGrantStopsOnPauseAndGoesOnOnResume() {
        start(false);
        assertArrayEquals(FINE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // The shadow app is granted the permission first so later checks pass; the callback is
        // then called by hand, as the system would after the user allowed it.
        activity.onRequestPermissionsResult(1000, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        moveUserTo(52.5, 13.3);
        assertEquals(52.5, activity.locationCurrent.getLatitude(), 0);

        activity.findViewById(R.id.button_show_location).performClick(); // starts tracking again
        controller.pause();
        moveUserTo(52.6, 13.3);
        // While paused the activity takes no fix, so the earlier 52.5 remains.
        assertEquals(52.5, activity.locationCurrent.getLatitude(), 0);

        controller.resume();
        moveUserTo(52.7, 13.3);
        // After resume, tracking is back and the new fix arrives.
        assertEquals(52.7, activity.locationCurrent.getLatitude(), 0);
    }

    @Test
    public void aDenialIsToldOnceAndStopsTracking() {
        start(true);
        moveUserTo(52.5, 13.3);
        int toasts = ShadowToast.shownToastCount();

        activity.onRequestPermissionsResult(1000, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1000, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        // Two denials produce only one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Ohne Standortberechtigung sind Entfernung und Richtung nicht verfügbar", ShadowToast.getTextOfLatestToast());

        moveUserTo(52.6, 13.3);
        // The denial also clears the stored location, and later fixes are not taken.
        assertNull(activity.locationCurrent);
    }
}
