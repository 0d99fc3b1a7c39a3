/*
 * Tests the niveau filter dialog. The dialog holds one checkbox per niveau in niveau_values order:
 * OK applies the ticked niveaus, Cancel keeps the filter as it was, and the neutral button resets
 * it. After each choice the tests count activity.markers and the visible markers. The totals
 * follow from the test data of 13 points, four of niveau 2000 at position 1 and three of niveau
 * 1000 at position 0.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FilterTest extends AppTestBase {

    /** Opens the filter and unchecks the niveaus at these positions of niveau_values. */
    private AlertDialog openFilterAndUncheck(int... positions) {
        // Each call opens a new dialog whose boxes start from the filter currently applied, which
        // the third opening below relies on.
        activity.findViewById(R.id.button_filter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the LinearLayout of checkboxes, with one child per niveau.
        LinearLayout boxes = (LinearLayout) shadowOf(dialog).getView();
        for (int position : positions) ((CheckBox) boxes.getChildAt(position)).setChecked(false);
        return dialog;
    }

    private void press(AlertDialog dialog, int button) {
        // idle runs whatever the click queued on the main looper before the assertions read the
        // map.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void confirmFiltersCancelKeepsAndResetShowsAll() {
        start(true);
        AlertDialog dialog = openFilterAndUncheck(1);
        LinearLayout boxes = (LinearLayout) shadowOf(dialog).getView();
        assertEquals(6, boxes.getChildCount());
        assertEquals("Innenhof (1000)", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        assertEquals(activity.getColor(R.color.colorInnenhof1000), ((CheckBox) boxes.getChildAt(0)).getButtonTintList().getDefaultColor());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(9, activity.markers.size()); // without the four points of niveau 2000
        assertEquals(7, visibleMarkers()); // 11/12 and K1/K2 still clustered

        // Cancel discards the unticked 1000, so the count stays at 9.
        press(openFilterAndUncheck(0), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(9, activity.markers.size());

        dialog = openFilterAndUncheck();
        // Reopening shows 2000 still unticked, so the applied choice is remembered.
        assertFalse(((CheckBox) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).isChecked());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(13, activity.markers.size());

        // After the reset each niveau is selected once: unticking 1000 hides its three points.
        press(openFilterAndUncheck(0), DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, activity.markers.size());
    }

    @Test
    public void uncheckingEveryNiveauShowsAll() {
        start(true);
        // With no niveau ticked, all 13 points come back rather than none.
        press(openFilterAndUncheck(0, 1, 2, 3, 4, 5), DialogInterface.BUTTON_POSITIVE);
        assertEquals(13, activity.markers.size());
    }
}
