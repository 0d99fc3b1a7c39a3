/*
 * Checks the state right after start. The shipped points appear as 13 markers, nearby points of
 * the same niveau are merged into clusters that split and join as the zoom changes, and the camera
 * keeps every marker within the map's padding. A second start must keep the database already
 * copied, including edits made to it. Each point must also map to the name of its documentation
 * page.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheShippedPointsClusteredPerNiveauWithTheCameraOnAllOfThem() {
        start(false);

        assertTrue(ShadowToast.showedToast("Datenbank eingerichtet"));
        assertEquals(13, activity.markers.size());
        // 11/12, 2012/2013 and K1/K2 lie a few metres apart: one cluster each, the rest alone
        assertEquals(10, visibleMarkers());
        // A merged marker carries the count and the niveau of the points it stands for, here 11
        // and 12 at niveau 1000.
        assertEquals("2 Punkte, Niveau 1000", marker("Zusammengefasste Punkte").getSnippet());
        assertEquals("Kein Punkt ausgewählt", ((TextView) activity.findViewById(R.id.punkt_info)).getText().toString());

        CameraPosition camera = MainActivity.mMap.getCameraPosition();
        // At zoom z the world is 256 * 2^z pixels wide, so a longitude difference d maps to d /
        // 360 of that width; at zoom 17 that is 33,554,432 pixels.
        double worldWidth = 256 * Math.pow(2, camera.zoom);
        for (Marker point : activity.markers) {
            double dx = (point.getPosition().longitude - camera.target.longitude) / 360 * worldWidth;
            // Each marker must lie within half the map width less a 100-pixel padding, with one
            // pixel of tolerance for rounding.
            assertTrue(Math.abs(dx) <= activity.findViewById(R.id.mapView).getWidth() / 2.0 - 100 + 1);
        }
    }

    @Test
    public void clustersFollowTheZoom() {
        start(false);

        // At zoom 19 the close pairs separate, so all 13 markers show.
        MainActivity.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MainActivity.mMap.getCameraPosition().target, 19));
        idle();
        assertEquals(13, visibleMarkers());

        // At zoom 12 every niveau collapses into one marker, and the six niveaus give 6.
        MainActivity.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MainActivity.mMap.getCameraPosition().target, 12));
        idle();
        assertEquals(6, visibleMarkers()); // one cluster per niveau
    }

    @Test
    public void aSecondStartKeepsTheCopiedDatabase() {
        start(false);
        // The height of 6001 is changed in the database before a second activity is built, so its
        // survival shows the copied file was kept.
        activity.dbFestpunkte.PunktAktualisieren("6001", 389900.745, 5820940.381, 40.0, 6000, null);
        ShadowToast.reset();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // Without the setup toast the database was not copied again, and the search list still
        // holds all 13 points.
        assertFalse(ShadowToast.showedToast("Datenbank eingerichtet"));
        assertEquals(13, ((AutoCompleteTextView) activity.findViewById(R.id.search_point)).getAdapter().getCount());
        assertEquals(40.0, point("6001").getHeight(), 0);
    }

    @Test
    public void documentationPagePerNiveau() {
        start(false);
        // Pairs of point number and expected page. 2600 maps to the 2500 overview, and H1 and K1
        // share one page.
        String[][] pages = {
                {"11", "Punktdokumentation_Innenhof"}, {"1001", "1001"},
                {"2012", "2012"}, {"2600", "2500_Uebersicht"}, {"H1", "Koordinaten_Messlabor_und_Kellerflur"},
                {"6001", "6001"}, {"7001", "7001"}, {"8001", "8001"}, {"K1", "Koordinaten_Messlabor_und_Kellerflur"}};
        for (String[] page : pages) {
            assertEquals(page[1], activity.getDokumentationSeite(activity, point(page[0])));
        }
    }
}
