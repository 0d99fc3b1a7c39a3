/*
 * Builds an editable chain of levelling points, one row per point, and shows the height of each
 * point plus the distance, height difference and direction angle between neighbouring rows, while
 * mirroring the chain on the host activity's map. Rows are created in code, and a container view
 * and a list of input fields are kept in the same order, which the pair computation relies on.
 * Every text edit, row removal, Done action and row addition re-runs the whole pair computation,
 * which looks up both points in the database, converts them for the map and redraws the line and
 * markers. The focused input field is tracked so that other code can write a marker title into it
 * with setMarkerTitle.
 */
package com.example.festpunktfeld;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is a vertical layout holding a horizontal layout at index 0 (input field, height text,
 * add button, remove button, in that order) and a distance text at index 1; the update methods
 * read views by these fixed indices, so changing the order breaks them.
 */
public class FragmentMeasurements extends Fragment {
    /**
     * Holds one row layout per point, in the same order as actvPointList.
     */
    private LinearLayout nivellementPointsContainer;
    /**
     * Input fields in display order; index i here must match child i of the container, because
     * updateDistancesAndHeights reads views from the container and text from this list by the same
     * index.
     */
    private List<AutoCompleteTextView> actvPointList = new ArrayList<>();
    private DB_Festpunkte dbFestpunkte;
    public MainActivity mainActivity;
    Drawable drawableAdd;
    Drawable drawableRemove;
    /**
     * Replaced by a fresh builder on every recomputation and never set back to null, so it stays
     * non-null once the first row has been added.
     */
    LatLngBounds.Builder boundsBuilder;
    /**
     * Target for setMarkerTitle; null means a marker title is not written anywhere.
     */
    public AutoCompleteTextView currentFocusedACTV;
    View.OnFocusChangeListener focusChangeListener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentMeasurements() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_messungen, container, false);
        this.dbFestpunkte = new DB_Festpunkte(getContext());
        mainActivity = (MainActivity) getActivity();
        // The two icons are loaded and tinted once and then reused by the buttons of every row.
        drawableAdd = AppCompatResources.getDrawable(requireContext(), R.drawable.baseline_add_circle_24);
        drawableAdd.setTint(getResources().getColor(R.color.vordergrund));
        drawableRemove = AppCompatResources.getDrawable(requireContext(), R.drawable.baseline_do_not_disturb_on_24);
        drawableRemove.setTint(getResources().getColor(R.color.vordergrund));

        // Initialisiere den FocusChangeListener für alle AutoCompleteTextView-Felder
        focusChangeListener = (v, hasFocus) -> {
            if (hasFocus) {
                // Shared by all input fields, so the most recently focused field becomes the
                // marker-title target.
                currentFocusedACTV = (AutoCompleteTextView) v;
            } else {
                // Nur zurücksetzen, wenn das Feld, das den Fokus verliert, das aktuelle ist
                if (currentFocusedACTV == v) {
                    // A field losing focus after another has already gained it must not clear the
                    // newer field.
                    currentFocusedACTV = null;
                }
            }
        };

        setupNivellement(view);

        return view;
    }

    private void setupNivellement(View view) {
        nivellementPointsContainer = view.findViewById(R.id.nivellement_points_container);
        // The first row goes in at index 0, then the second row is inserted after the first row's
        // input field, which is dug out through row layout, then point layout, then child 0, so
        // the screen starts with a start point and an end point.
        addNivellementPoint(null); // Füge den ersten Punkt hinzu
        // Füge den zweiten Punkt hinzu, übergebe den ersten Punkt
        addNivellementPoint((AutoCompleteTextView) ((LinearLayout) ((LinearLayout) nivellementPointsContainer.getChildAt(0)).getChildAt(0)).getChildAt(0));

        updateRemoveButtonStates();
        // addNivellementPoint leaves the last added field as the target, so this clears it and no
        // field receives a marker title until one is focused.
        currentFocusedACTV = null; // Reset
    }

    private void addNivellementPoint(AutoCompleteTextView previousPoint) {
        // Combined layout to hold both points and distance
        LinearLayout combinedLayout = new LinearLayout(getContext());
        combinedLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout pointLayout = new LinearLayout(getContext());
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);

        AutoCompleteTextView newPoint = new AutoCompleteTextView(requireContext());
        // Zero width with weight 1 makes the input field and the height text split the space left
        // by the two buttons equally.
        newPoint.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        newPoint.setTextColor(getResources().getColor(R.color.vordergrund));
        newPoint.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.vordergrund_dunkler)));
        // Suggestions appear after a single typed character.
        newPoint.setThreshold(1);
        newPoint.setHintTextColor(getResources().getColor(R.color.vordergrund_dunkler));
        newPoint.setLinkTextColor(getResources().getColor(R.color.vordergrund_dunkler));
        newPoint.setTextCursorDrawable(R.drawable.cursor_color);

        // Zuweisung des gemeinsamen FocusChangeListeners
        newPoint.setOnFocusChangeListener(focusChangeListener);

        newPoint.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        newPoint.setInputType(InputType.TYPE_CLASS_TEXT);
        // The list of point numbers is fetched from the database when the row is created.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line, dbFestpunkte.getPunktnummern());
        newPoint.setAdapter(adapter);
        newPoint.setOnItemClickListener((parent, view, position, id) -> {
            // Picking a suggestion moves on to the next input field only for rows set to Next,
            // which updateRemoveButtonStates gives to every row except the last.
            if ((newPoint.getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                View nextView = newPoint.focusSearch(View.FOCUS_DOWN);
                if (nextView instanceof AutoCompleteTextView) {
                    nextView.requestFocus();
                }
            }
        });



        TextView tvHeight = new TextView(getContext());
        tvHeight.setTextColor(getResources().getColor(R.color.vordergrund));
        tvHeight.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tvHeight.setText(R.string.height_unavailable);

        ImageButton btnAdd = new ImageButton(getContext());
        btnAdd.setImageDrawable(drawableAdd);
        btnAdd.setBackgroundColor(getResources().getColor(R.color.hintergrund));
        // Inserts the new row directly below this one; newPoint is looked up in actvPointList when
        // the button is clicked, so the position stays right after other rows have been added or
        // removed.
        btnAdd.setOnClickListener(v -> addNivellementPoint(newPoint));

        ImageButton btnRemove = new ImageButton(getContext());
        btnRemove.setImageDrawable(drawableRemove);
        btnRemove.setBackgroundColor(getResources().getColor(R.color.hintergrund));

        btnRemove.setOnClickListener(v -> {
            // View and list entry are removed together to keep both in the same order, then hints,
            // button states, values and distance visibility are refreshed for the shorter chain.
            nivellementPointsContainer.removeView(combinedLayout);
            actvPointList.remove(newPoint); // Remove from list
            updateRemoveButtonStates();
            updateDistancesAndHeights();
            updateLastDistanceLayoutVisibility();
        });

        pointLayout.addView(newPoint);
        pointLayout.addView(tvHeight);
        pointLayout.addView(btnAdd);
        pointLayout.addView(btnRemove);

        TextView tvDistance = new TextView(getContext());
        tvDistance.setTextColor(getResources().getColor(R.color.vordergrund));
        tvDistance.setText(R.string.distance_heightdifference_directionAngle_unavailable);
        // Stays hidden until this row has a following row.
        tvDistance.setVisibility(View.GONE); // Initially hidden

        combinedLayout.addView(pointLayout);
        combinedLayout.addView(tvDistance);

        // Neuen Punkt direkt hinter dem vorherigen Punkt einfügen, ohne vorherigen Punkt an den Anfang
        int indexToInsert = 0;
        // With no previous point the row goes to the top; otherwise it goes right after it, for
        // example a chain A, B, C with the add button of B pressed gives indexOf 1 and insertion
        // at 2, so A, B, new, C.
        if (previousPoint != null) {
            indexToInsert = actvPointList.indexOf(previousPoint);
            if (indexToInsert >= 0) indexToInsert++;
        }

        // The same index is used for the container and the list so both stay aligned.
        nivellementPointsContainer.addView(combinedLayout, indexToInsert);
        actvPointList.add(indexToInsert, newPoint);
        updateLastDistanceLayoutVisibility(); // Update visibility of distances after adding



        // Add TextWatcher to update distances and heights dynamically
        newPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateDistancesAndHeights();
            }
        });

        updateRemoveButtonStates();
        updateDistancesAndHeights(); // Initial calculation even for one point
        // The new field takes focus and is also stored explicitly as the marker-title target.
        newPoint.requestFocus();

        // Merkt sich das neue Feld als aktuell fokussiertes Feld
        currentFocusedACTV = newPoint;
    }

    private void updateLastDistanceLayoutVisibility() {
        int childCount = nivellementPointsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = nivellementPointsContainer.getChildAt(i);
            if (child instanceof LinearLayout) {
                LinearLayout combinedLayout = (LinearLayout) child;
                TextView tvDistance = (TextView) combinedLayout.getChildAt(1);
                // The distance TextView should be GONE unless it's not the last item in the container
                tvDistance.setVisibility(i == childCount - 1 ? View.GONE : View.VISIBLE);
            }
        }
    }
    private void updateDistancesAndHeights() {
        ArrayList<LatLng> polyNiv = new ArrayList<>();
        // A fresh builder per run means the map bounds cover only the pairs resolved in this run.
        boundsBuilder = new LatLngBounds.Builder();
        // Grows by 2 per resolved pair, so it is at least 1 exactly when one pair or more was
        // found; with a single row the loop runs zero times and the map line is cleared.
        int count = -1;
        ArrayList<MyPoint> nivPunkte = new ArrayList<>();
        // Works on neighbours i and i+1, so n rows give n-1 pairs, and each row's distance text
        // describes the step to the row below.
        for (int i = 0; i < actvPointList.size() - 1; i++) {
            LinearLayout combinedLayout1 = (LinearLayout) nivellementPointsContainer.getChildAt(i);
            TextView tvHeight1 = (TextView) ((LinearLayout) combinedLayout1.getChildAt(0)).getChildAt(1);
            LinearLayout combinedLayout2 = (LinearLayout) nivellementPointsContainer.getChildAt(i + 1);
            TextView tvHeight2 = (TextView) ((LinearLayout) combinedLayout2.getChildAt(0)).getChildAt(1);
            TextView tvDistance = (TextView) combinedLayout1.getChildAt(1);

            String punkt1 = actvPointList.get(i).getText().toString();
            String punkt2 = actvPointList.get(i + 1).getText().toString();

            Cursor koordinaten1 = dbFestpunkte.BestimmterPunkt(punkt1);
            Cursor koordinaten2 = dbFestpunkte.BestimmterPunkt(punkt2);

            // Both lookups must return a row; column 1 and column 2 are the plane coordinates and
            // column 3 is the height.
            if (koordinaten1.moveToFirst() && koordinaten2.moveToFirst()) {
                MyPoint myPoint01 = new MyPoint(koordinaten1.getString(0), koordinaten1.getDouble(1), koordinaten1.getDouble(2), koordinaten1.getDouble(3), koordinaten1.getString(4), koordinaten1.getString(5));
                MyPoint myPoint02 = new MyPoint(koordinaten2.getString(0), koordinaten2.getDouble(1), koordinaten2.getDouble(2), koordinaten2.getDouble(3), koordinaten2.getString(4), koordinaten2.getString(5));

                double x1 = koordinaten1.getDouble(1);
                double y1 = koordinaten1.getDouble(2);
                double h1 = koordinaten1.getDouble(3);
                double x2 = koordinaten2.getDouble(1);
                double y2 = koordinaten2.getDouble(2);
                double h2 = koordinaten2.getDouble(3);
                koordinaten1.close();
                koordinaten2.close();

                double heightDifference = h2 - h1;

                // Transformation von ETRS89 zu WGS84
                float[] results = new float[1];
                LatLng coords1 = mainActivity.transformETRS89ToWGS84(x1, y1);
                LatLng coords2 = mainActivity.transformETRS89ToWGS84(x2, y2);
                double richtungswinkel1;
                double richtungswinkel;

                // deltaY takes the column-1 difference and deltaX the column-2 difference, and the
                // angle is atan(deltaY/deltaX) with the full circle as 400 gon.
                double deltaY = x2 - x1;
                double deltaX = y2 - y1;

                // Richtungswinkel in Gon aus den Ost- und Nordwerten, nach Quadrant korrigiert
                richtungswinkel1 = (Math.atan(deltaY / deltaX))*200/Math.PI;
                if (deltaX > 0 && deltaY > 0) {
                    richtungswinkel = richtungswinkel1;
                } else if (deltaX < 0 && deltaY > 0) {
                    richtungswinkel = richtungswinkel1 + 200;
                } else if (deltaX < 0 && deltaY < 0) {
                    richtungswinkel = richtungswinkel1 + 200;
                } else if (deltaX > 0 && deltaY < 0) {
                    richtungswinkel = richtungswinkel1 + 400;
                } else if (deltaX == 0 && deltaY > 0) {
                    richtungswinkel = 100;
                } else if (deltaX == 0 && deltaY < 0) {
                    richtungswinkel = 300;
                } else if (deltaY == 0 && deltaX > 0) {
                    richtungswinkel = 0;
                } else if (deltaY == 0 && deltaX < 0) {
                    richtungswinkel = 200;
                } else {
                    tvDistance.setText(R.string.error_identical_points);
                    return;
                }

                // Berechne die Entfernung zwischen den Punkten
                Location.distanceBetween(coords1.latitude, coords1.longitude, coords2.latitude, coords2.longitude, results);

                // Both ends of every pair are added, so a point shared by two pairs appears twice
                // in the line and in the marker list.
                polyNiv.add(coords1);
                polyNiv.add(coords2);
                boundsBuilder.include(coords1);
                boundsBuilder.include(coords2);
                // Gebe Höhen und Entfernung in den TextViews aus
                tvHeight1.setText(requireContext().getString(R.string.height_available, h1));
                tvHeight2.setText(requireContext().getString(R.string.height_available, h2));
                tvDistance.setVisibility(View.VISIBLE);
                // Shows the measured distance, the height difference to the next point (next minus
                // this) and the direction angle in gon.
                tvDistance.setText(requireContext().getString(R.string.distance_and_heightdifference_directionAngle_available, results[0], heightDifference, richtungswinkel));
                count = count + 2;
                nivPunkte.add(myPoint01);
                nivPunkte.add(myPoint02);
            } else {
                tvDistance.setText(R.string.distance_heightdifference_directionAngle_unavailable);
                // Ein Feld ohne passenden Punkt zeigt keine Höhe mehr
                if (!koordinaten1.moveToFirst()) tvHeight1.setText(R.string.height_unavailable);
                if (!koordinaten2.moveToFirst()) tvHeight2.setText(R.string.height_unavailable);
                koordinaten1.close();
                koordinaten2.close();
            }
        }
        // After all distances are calculated, adjust bounds and draw once
        if (count >= 1) { // Only if at least one pair of points has data
            // The camera and line use the positions collected above, and a new marker list is
            // built with one marker per entry in nivPunkte, each placed by transforming its
            // coordinates again.
            mainActivity.adjustCameraToBounds(boundsBuilder);
            mainActivity.drawLineToMarker(polyNiv, false); // Draw or update polyline
            mainActivity.polylineMarkers = new ArrayList<>();
            for (MyPoint myPoint : nivPunkte) {
                mainActivity.polylineMarkers.add(MainActivity.mMap.addMarker(new MarkerOptions().position(mainActivity.transformETRS89ToWGS84(myPoint.getEast(), myPoint.getNorth())).icon(mainActivity.mapIcon(myPoint, false)).title(myPoint.getID())
                        .anchor(0.5f, 0.5f)));
            }
        } else {
            // With no resolved pair the activity's marker list is dropped and the line is cleared.
            mainActivity.polylineMarkers = null;
            mainActivity.drawLineToMarker(null, false); // Clear polyline
        }

    }

    private void updateRemoveButtonStates() {
        // Iterate over all children of the nivellementPointsContainer
        for (int i = 0; i < nivellementPointsContainer.getChildCount(); i++) {
            LinearLayout pointLayout = (LinearLayout) ((LinearLayout) nivellementPointsContainer.getChildAt(i)).getChildAt(0);

            // Hints follow the position: the first row is the start, middle rows are numbered by
            // their index, and the last row is set to the end below, which also overrides the
            // start hint when only one row exists.
            if (i==0){
                AutoCompleteTextView actv = (AutoCompleteTextView) pointLayout.getChildAt(0);
                actv.setHint(R.string.point_start);
            }
            else if (i<nivellementPointsContainer.getChildCount()-1){
                AutoCompleteTextView actv = (AutoCompleteTextView) pointLayout.getChildAt(0);
                actv.setHint(requireContext().getString(R.string.intermediate_point_available, i));
            }
            if (pointLayout.getChildCount() > 3) {
                ImageButton removeButton = (ImageButton) pointLayout.getChildAt(3);
                // Remove is enabled only with more than two rows, so the button can never take the
                // chain below two points.
                removeButton.setEnabled(actvPointList.size() > 2);
                AutoCompleteTextView actv = (AutoCompleteTextView) pointLayout.getChildAt(0);
                // Every row is reset to Next first so a row that was last before an insertion no
                // longer keeps Done.
                actv.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }

            // Check if this is the last point
            if (i == nivellementPointsContainer.getChildCount() - 1) {
                AutoCompleteTextView point = (AutoCompleteTextView) pointLayout.getChildAt(0);
                point.setImeOptions(EditorInfo.IME_ACTION_DONE);
                point.setHint(R.string.point_end);
                // Set the OnEditorActionListener for the "Done" action
                point.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Done on the last field recomputes all pairs, for example after a value
                        // was typed without choosing a suggestion.
                        updateDistancesAndHeights(); // Call updateDistancesAndHeights when "Done" is pressed
                        return true;
                    }
                    return false;
                });
            }

        }
    }

    // Setzt den Markertitel in das aktuell fokussierte Feld
    public void setMarkerTitle(String title) {

        if (currentFocusedACTV != null) {
            // Setting the text fires the field's watcher, so the chain is recomputed; the dropdown
            // is closed because the new text would otherwise open suggestions.
            currentFocusedACTV.setText(title);
            currentFocusedACTV.dismissDropDown();
            // Tastatur-Logik (falls IME Action NEXT ist)
            if ((currentFocusedACTV.getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                View nextView = currentFocusedACTV.focusSearch(View.FOCUS_DOWN);
                if (nextView instanceof AutoCompleteTextView) {
                    // Focusing the next field fires the focus listener, which makes it the new
                    // target, so successive marker titles fill the rows from top to bottom; the
                    // keyboard is hidden since the value came from the map.
                    nextView.requestFocus();
                    InputMethodManager imm = (InputMethodManager) currentFocusedACTV.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
    public boolean isBoundsBuilderActive() {
        // True once updateDistancesAndHeights has run, which happens as soon as the first row is
        // added.
        return boundsBuilder != null;
    }

    public void removeFocusFromACTV(){
        if (currentFocusedACTV != null) {
            // Verstecke die Tastatur
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(currentFocusedACTV.getWindowToken(), 0);
            }
            // Entferne den Fokus
            currentFocusedACTV.clearFocus();
            currentFocusedACTV = null;
        }
    }
}
