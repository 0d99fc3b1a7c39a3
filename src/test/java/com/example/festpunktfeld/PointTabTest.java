/*
 * Checks the point tab after a marker tap. It shows the point's data with the niveau coloured, and
 * the distance, direction and a black line from the user to the point. Its copy button fills the
 * clipboard, and its edit dialog saves values and refuses bad ones. The edit helper opens the
 * dialog, fills one field by its position in the dialog's layout and confirms. With no point
 * shown, nothing can be edited.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PointTabTest extends AppTestBase {

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /** The user taps the single point 6001 and stands about 111 m south of it. */
    private void selectPointAndStandSouthOfIt() {
        start(true);
        MainActivity.mMap.tapMarker(marker("6001"));
        idle();
        LatLng point = marker("6001").getPosition();
        // A latitude step of 0.001 degree is about 111.3 m, which gives "Entfernung: 111.3 m", and
        // the point lies due north, hence "Richtung: Norden".
        moveUserTo(point.latitude - 0.001, point.longitude);
    }

    @Test
    public void pointTabShowsThePointWithItsNiveauColouredAndTheWayFromTheUser() {
        selectPointAndStandSouthOfIt();

        Spanned info = (Spanned) text(R.id.punkt_info).getText();
        assertTrue(info.toString().startsWith("Punkt: 6001\nOstwert: 389900.745 m"));
        // The first foreground colour span of the text must cover exactly the niveau "6000" and
        // carry the colour of that niveau.
        ForegroundColorSpan niveau = info.getSpans(0, info.length(), ForegroundColorSpan.class)[0];
        assertEquals("6000", info.subSequence(info.getSpanStart(niveau), info.getSpanEnd(niveau)).toString());
        assertEquals(activity.getColor(R.color.colorHöhenpunkte6000), niveau.getForegroundColor());
        assertEquals("Entfernung: 111.3 m", text(R.id.distance_text).getText().toString());
        assertEquals("Richtung: Norden", text(R.id.direction_text).getText().toString());
        Polyline line = activity.standortpoly;
        assertEquals(Color.BLACK, line.getColor());
        assertTrue(MainActivity.mMap.getPolylines().contains(line));
        // The line's second point must lie on the selected marker.
        assertEquals(marker("6001").getPosition().latitude, line.getPoints().get(1).latitude, 1e-9);

        // A tap at (0, 0) hits no marker, so the selection is cleared and the tab returns to its
        // empty texts.
        MainActivity.mMap.tapMap(new LatLng(0, 0));
        idle();
        assertEquals("Kein Punkt ausgewählt", text(R.id.punkt_info).getText().toString());
        assertEquals("Entfernung: nicht verfügbar", text(R.id.distance_text).getText().toString());
    }

    @Test
    public void copyPutsThePointDataOnTheClipboard() {
        selectPointAndStandSouthOfIt();
        activity.findViewById(R.id.button_kopieren).performClick();

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clipboard must hold exactly the text of the point tab, labelled with the point
        // number.
        assertEquals(text(R.id.punkt_info).getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Punkt 6001", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals("Punktdaten kopiert", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The field index is the position of the EditText among the children of the dialog's
     * LinearLayout, as the other tests use it: 0 and 3 are refused when empty or not a number, and
     * 2 is the height.
     */
    private void edit(int field, String value) {
        activity.findViewById(R.id.edit_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bearbeiten", shadowOf(dialog).getTitle().toString());
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(field)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void editSavesTheValuesAndShowsThePointAgain() {
        selectPointAndStandSouthOfIt();
        // Field 2 is the height; after saving, the tab is shown again with the new value at three
        // decimals.
        edit(2, "40.5");

        assertEquals(40.5, point("6001").getHeight(), 0);
        assertTrue(text(R.id.punkt_info).getText().toString().contains("Höhe: 40.500 m"));
    }

    @Test
    public void editRefusesAnEmptyFieldAndANiveauThatIsNoNumber() {
        selectPointAndStandSouthOfIt();
        // An empty first field must be refused with a toast.
        edit(0, "");
        assertEquals("Bitte jedes Feld mit einem gültigen Wert füllen", ShadowToast.getTextOfLatestToast());
        // A niveau of "K" is no number. After both refused edits, the east value 389900.745 and
        // niveau "6000" must be unchanged.
        edit(3, "K");

        assertEquals(389900.745, point("6001").getEast(), 0);
        assertEquals("6000", point("6001").getNiveau());
    }

    @Test
    public void withNoPointShownThereIsNothingToEdit() {
        start(true);
        // Shown dialogs are counted before the click, so an equal count afterwards proves that the
        // edit button opened none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.edit_button).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
