/*
 * Tests the measurements tab, where rows of point fields form a chain and each pair of
 * neighbouring rows gets a result line. openMeasurements selects tab 1 and keeps the row
 * container, and cell and pairText reach into a row by child index, so they depend on that layout
 * order. Entered point ids fill in the heights, the pair texts with distance, height difference
 * and direction angle in gon, and the red polyline and its markers on the map.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeasurementsTest extends AppTestBase {
    /**
     * Set by openMeasurements; in each row, child 0 is the input line and child 1 the pair text.
     */
    private LinearLayout rows;

    private void openMeasurements() {
        start(true);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        rows = activity.findViewById(R.id.nivellement_points_container);
    }

    /** Child of row i's line: 0 field, 1 height, 2 add, 3 remove. */
    private <T> T cell(int row, int child) {
        // The cast is unchecked, so a wrong target type at the call site fails there with
        // ClassCastException.
        return (T) ((LinearLayout) ((LinearLayout) rows.getChildAt(row)).getChildAt(0)).getChildAt(child);
    }

    private String pairText(int row) {
        // Row i's text holds the result for rows i and i+1.
        return ((TextView) ((LinearLayout) rows.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    private void enter(String... points) {
        // Fills rows from 0 upward, so there must be at least as many rows as points.
        for (int i = 0; i < points.length; i++) ((AutoCompleteTextView) cell(i, 0)).setText(points[i]);
        idle();
    }

    @Test
    public void twoPointsGiveHeightsDistanceHeightDifferenceAndDirectionAngle() {
        openMeasurements();
        enter("6001", "6002");

        assertEquals("H: 36.702 m", ((TextView) cell(0, 1)).getText().toString());
        assertEquals("H: 36.655 m", ((TextView) cell(1, 1)).getText().toString());
        // the direction angle comes from the east and north values: atan(89.573 / -24.772) + 200 gon
        assertTrue(pairText(0), pairText(0).matches("Strecke: 9\\d\\.\\d{3} m, Höhenunterschied: -0\\.047 m, Richtungswinkel: 117\\.1768 gon"));
        // A valid pair draws a red line of two vertices and two end markers.
        assertEquals(Color.RED, activity.nichtStandortpoly.getColor());
        assertEquals(2, activity.nichtStandortpoly.getPoints().size());
        assertEquals(2, activity.polylineMarkers.size());

        ((AutoCompleteTextView) cell(1, 0)).setText("9999"); // no such point
        idle();
        // An unknown id clears only that row's height; row 0 keeps its value.
        assertEquals("H: -", ((TextView) cell(1, 1)).getText().toString());
        assertEquals("H: 36.702 m", ((TextView) cell(0, 1)).getText().toString());
    }

    @Test
    public void aRowIsAddedBetweenAndAtLeastTwoStay() {
        openMeasurements();
        // With only two rows, remove is disabled so that at least two stay.
        assertFalse(((View) cell(0, 3)).isEnabled());
        ((View) cell(0, 2)).performClick();
        assertEquals(3, rows.getChildCount());
        assertEquals("Zwischenpunkt 1", ((AutoCompleteTextView) cell(1, 0)).getHint().toString());
        assertTrue(((View) cell(0, 3)).isEnabled());

        ((View) cell(1, 3)).performClick();
        assertEquals(2, rows.getChildCount());
        assertFalse(((View) cell(1, 3)).isEnabled());
    }

    @Test
    public void identicalPointsGiveTheErrorText() {
        openMeasurements();
        enter("6001", "6001");
        // Two equal ids give this text in place of the results.
        assertEquals("Fehler: Die Punkte sind identisch", pairText(0));
    }

    @Test
    public void aMarkerTapFillsTheFocusedField() {
        openMeasurements();
        AutoCompleteTextView end = cell(1, 0);
        // The focused field decides which input a marker tap fills.
        end.requestFocus();
        MainActivity.mMap.tapMarker(marker("7001"));
        idle();
        assertEquals("7001", end.getText().toString());
    }

    @Test
    public void theDirectionAngleFollowsTheQuadrant() {
        openMeasurements();
        // Three adds give five rows and so four pairs.
        for (int i = 0; i < 3; i++) ((View) cell(0, 2)).performClick();
        // north-east, south-east, north-west, south-west in turn
        enter("2012", "6001", "6002", "1001", "2013");
        // Gon ranges by quadrant: north-east 0-100, south-east 100-200, south-west 200-300,
        // north-west 300-400. The third pair is north-west and the fourth south-west.
        int[][] ranges = {{0, 100}, {100, 200}, {300, 400}, {200, 300}};
        Pattern angle = Pattern.compile("Richtungswinkel: ([\\d.]+) gon");
        for (int pair = 0; pair < ranges.length; pair++) {
            Matcher matcher = angle.matcher(pairText(pair));
            assertTrue(pairText(pair), matcher.find());
            double gon = Double.parseDouble(matcher.group(1));
            // The bounds are exclusive, so an angle lying exactly on an axis fails.
            assertTrue(pair + ": " + gon, gon > ranges[pair][0] && gon < ranges[pair][1]);
        }
    }
}
