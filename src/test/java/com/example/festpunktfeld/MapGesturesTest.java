/*
 * Tests what map gestures and the map buttons do to the camera, the markers, the sliding panel and
 * the lines drawn on the map. Each test starts MainActivity with location granted and acts through
 * MainActivity.mMap's tap helpers or button clicks. It idles the main looper and then reads the
 * camera position, the markers and the activity's public fields.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MapGesturesTest extends AppTestBase {

    @Test
    public void aClusterTapCentresItAndItsInfoWindowZoomsToItsMembers() {
        start(true);
        Marker cluster = marker("Zusammengefasste Punkte");
        MainActivity.mMap.tapMarker(cluster);
        idle();
        // The camera target lands on the cluster to within 1e-9 degrees.
        assertEquals(cluster.getPosition().latitude, MainActivity.mMap.getCameraPosition().target.latitude, 1e-9);
        assertTrue(cluster.isInfoWindowShown());

        float zoom = MainActivity.mMap.getCameraPosition().zoom;
        MainActivity.mMap.tapInfoWindow(cluster);
        idle();
        // Zooming in by more than three levels spreads the members apart, so all 13 test points
        // show.
        assertTrue(MainActivity.mMap.getCameraPosition().zoom > zoom + 3);
        assertEquals(13, visibleMarkers()); // the members stand apart now
    }

    @Test
    public void aPointTapOpensThePanelAndItsInfoWindowDrawsTheWayFromTheUserUntilAMapTap() {
        start(true);
        // Folding the panel first shows that a point tap unfolds it again, which tabAusgeklappt
        // confirms.
        activity.animationSlidingPanel(); // fold the panel away
        moveUserTo(52.5265, 13.3760);
        Marker point = marker("8001");
        MainActivity.mMap.tapMarker(point);
        idle();
        assertTrue(activity.tabAusgeklappt);
        assertTrue(((TextView) activity.findViewById(R.id.punkt_info)).getText().toString().startsWith("Punkt: 8001"));

        MainActivity.mMap.tapInfoWindow(point);
        idle();
        // standortpoly runs from the user's fix to the point, so its first vertex is the user's
        // latitude, 52.5265.
        Polyline line = activity.standortpoly;
        assertEquals(Color.BLACK, line.getColor());
        assertEquals(52.5265, line.getPoints().get(0).latitude, 1e-9);
        LatLng target = MainActivity.mMap.getCameraPosition().target;
        // The new camera target lies between the user's latitude and the point's latitude.
        assertTrue(target.latitude > 52.5265 && target.latitude < point.getPosition().latitude);

        // A tap on empty map clears the selection, removes the line and resets the panel text.
        MainActivity.mMap.tapMap(target);
        idle();
        assertNull(activity.selectedMarker);
        assertNull(activity.standortpoly);
        assertTrue(MainActivity.mMap.getPolylines().isEmpty());
        assertEquals("Kein Punkt ausgewählt", ((TextView) activity.findViewById(R.id.punkt_info)).getText().toString());
    }

    @Test
    public void showAllBringsTheCameraBackToAllPoints() {
        // pressed before the map has loaded, the button does nothing
        Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.button_show_all).performClick();
        start(true);
        // Keeps the camera position start() settled on, which shows all points.
        CameraPosition all = MainActivity.mMap.getCameraPosition();
        // Jumping to zoom 19 at another place makes the later return measurable.
        MainActivity.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5, 13.4), 19));
        idle();

        activity.findViewById(R.id.button_show_all).performClick();
        // Zoom is compared within 1e-4 and the centre's longitude within 1e-9.
        assertEquals(all.zoom, MainActivity.mMap.getCameraPosition().zoom, 1e-4);
        assertEquals(all.target.longitude, MainActivity.mMap.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void myLocationCentresOnTheUserAndZoomsInOnEachPress() {
        start(true);
        moveUserTo(52.527, 13.377);
        activity.findViewById(R.id.button_show_location).performClick();
        idle();
        // The first press centres on the fix at zoom 16; each further press adds 0.5, so the
        // second gives 16.5.
        assertEquals(16, MainActivity.mMap.getCameraPosition().zoom, 0);
        assertEquals(52.527, MainActivity.mMap.getCameraPosition().target.latitude, 1e-9);

        activity.findViewById(R.id.button_show_location).performClick();
        idle();
        assertEquals(16.5, MainActivity.mMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void myLocationWithoutALocationOffersTheAppSettings() {
        start(true);
        // No moveUserTo comes before the press, so there is no fix; a toast and a settings dialog
        // follow.
        activity.findViewById(R.id.button_show_location).performClick();
        idle();

        assertTrue(ShadowToast.showedToast("Standort nicht verfügbar"));
        assertEquals("Standortberechtigung erforderlich", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
