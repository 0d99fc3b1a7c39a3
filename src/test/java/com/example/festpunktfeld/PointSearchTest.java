/*
 * Exercises the point search field. Typed text filters the suggestion list, and either the
 * keyboard's search action or a pick from the dropdown selects a point. Each test reads the
 * outcome from the map camera, the open info window and the point tab text. An unknown number must
 * leave the camera and the tab unchanged.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;

public class PointSearchTest extends AppTestBase {

    private AutoCompleteTextView type(String text) throws InterruptedException {
        AutoCompleteTextView search = activity.findViewById(R.id.search_point);
        search.setText(text);
        // The unfiltered list holds all 13 shipped points (see StartTest), so a count below 13
        // shows that the filter for the typed text has run.
        waitFor(() -> search.getAdapter().getCount() < 13);
        return search;
    }

    private String pointTab() {
        return ((TextView) activity.findViewById(R.id.punkt_info)).getText().toString();
    }

    @Test
    public void imeSearchTakesTheFirstSuggestionAndZoomsToThePoint() throws InterruptedException {
        start(true);
        // The search action takes the first suggestion for "600", which must be 6001, and moves
        // the camera to it at zoom 17.
        type("600").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();

        CameraPosition camera = MainActivity.mMap.getCameraPosition();
        assertEquals(17, camera.zoom, 0);
        // Only the latitude is compared, against the app's own conversion of 6001's east and north
        // values.
        assertEquals(activity.transformETRS89ToWGS84(389900.745, 5820940.381).latitude, camera.target.latitude, 1e-9);
        assertTrue(pointTab().startsWith("Punkt: 6001"));
        assertEquals("6001", MainActivity.mMap.getInfoWindowMarker().getTitle());
    }

    @Test
    public void aDropdownPickTakesThatPoint() throws InterruptedException {
        start(true);
        AutoCompleteTextView search = type("20");
        // Position 1 is the second suggestion for "20", and picking it must put 2013 into the
        // field.
        search.getOnItemClickListener().onItemClick(null, null, 1, 1);
        idle();

        assertEquals("2013", search.getText().toString());
        assertTrue(pointTab().startsWith("Punkt: 2013"));
    }

    @Test
    public void anUnknownNumberDoesNothing() throws InterruptedException {
        start(true);
        CameraPosition before = MainActivity.mMap.getCameraPosition();
        type("9999").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();

        // The camera position must be equal to the one read before the search, so no move happened
        // at all.
        assertEquals(before, MainActivity.mMap.getCameraPosition());
        assertEquals("Kein Punkt ausgewählt", pointTab());
    }
}
