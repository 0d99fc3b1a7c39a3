/*
 * Shows the details of one fixed point and its position relative to the user. updatePointInfo
 * reads the point's row from the database into myPoint and writes its values into punktInfo, with
 * the niveau shown in colour. It also converts east/north into a map position (targetLocation) and
 * refreshes the distance, the direction and the map line to the current location. The host
 * MainActivity supplies the database, the current location, the colour and coordinate helpers and
 * the map drawing, so the fragment only works inside a MainActivity. The documentation button
 * either offers to download the point's PDF or opens it in a paging dialog. The edit dialog writes
 * changed values back and reloads the point through updatePointInfo.
 */
package com.example.festpunktfeld;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentPointinfo extends Fragment {

    ImageButton button_kopieren;
    ImageButton button_oeffnenDoku;
    DB_Festpunkte dbFestpunkte;
    /**
     * Point currently shown. It is set only by updatePointInfo with a non-null id and is kept when
     * a null id clears the display, so callers check targetLocation as well.
     */
    MyPoint myPoint;
    public View publicView;

    public TextView punktInfo, distanceText, directionText;
    public Button editButton;
    public LatLng userLocation; // Aktueller Standort des Benutzers
    /**
     * Null means no point is selected; updateDistanceAndDirection then shows the "unavailable"
     * texts instead of computing anything.
     */
    public LatLng targetLocation; // Zielposition
    /**
     * Distance in metres (results[0] of Location.distanceBetween) from the user's location to
     * targetLocation.
     */
    public float distance;
    /**
     * Initial bearing in degrees in the range -180 to 180 (results[1]); getDirectionFromBearing
     * normalises it.
     */
    public float bearing;
    public Polyline connectionLine;
    public ImageView compassArrow;
    public MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and listeners; the views are bound again in onViewCreated and
        // updatePointInfo, so those fields always refer to the current view.
        View view = inflater.inflate(R.layout.fragment_punkt, container, false);

        // Punktinformationen
        punktInfo = view.findViewById(R.id.punkt_info);
        editButton = view.findViewById(R.id.edit_button);

        // The cast needs a MainActivity host; the database reference is also taken in onAttach and
        // replaced in onStart.
        mainActivity = (MainActivity) getActivity();
        dbFestpunkte = mainActivity.dbFestpunkte;
        // This placeholder text doubles as a marker: updateDistanceAndDirection rebuilds the point
        // text only while punktInfo still shows exactly this string.
        punktInfo.setText(R.string.error_no_point_selected);
        punktInfo.setTextIsSelectable(false);
        editButton.setOnClickListener(v -> showEditDialog());

        //Distanz und Richtung
        distanceText = view.findViewById(R.id.distance_text);
        directionText = view.findViewById(R.id.direction_text);
        compassArrow = view.findViewById(R.id.compass_arrow);

        // Dokumentation öffnen
        button_oeffnenDoku = view.findViewById(R.id.button_oeffnenDoku);
        button_oeffnenDoku.setOnClickListener(v -> {
            // myPoint is read when the click happens, not at setup, so the button always opens the
            // documentation of the point loaded last.
            showPdfPopup(requireContext(), myPoint, button_oeffnenDoku);
        });

        //Informationen kopieren
        button_kopieren = view.findViewById(R.id.button_kopieren);
        // Stays hidden until updatePointInfo loads a point and attaches the copy listener.
        button_kopieren.setVisibility(View.INVISIBLE);

        return view;
    }

    // Diese Methode wird aufgerufen, wenn das Fragment erstellt wird
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Das Fragment muss nicht mehr erhalten werden
        setRetainInstance(false);
    }

    /**
     * Does nothing without a current location. With a target it computes distance and bearing,
     * fills both texts, restores the point text if needed and redraws the map line. Without a
     * target it shows the unavailable texts, hides the compass arrow, shows a toast and removes
     * connectionLine.
     */
    public void updateDistanceAndDirection() {
        if (mainActivity.locationCurrent != null) {
            userLocation = new LatLng(mainActivity.locationCurrent.getLatitude(), mainActivity.locationCurrent.getLongitude());

            if (targetLocation != null) {
                // distanceBetween writes the distance to [0], the initial bearing to [1] and the
                // final bearing to [2]; only the first two are used.
                float[] results = new float[3];
                Location.distanceBetween(userLocation.latitude, userLocation.longitude,
                        targetLocation.latitude, targetLocation.longitude, results);

                distance = results[0];
                bearing = results[1];

                // Directionstring
                String direction = getDirectionFromBearing(bearing);

                // getView() must be non-null here, so this branch only works while the fragment
                // has a view.
                distanceText = getView().findViewById(R.id.distance_text);
                directionText = getView().findViewById(R.id.direction_text);

                // Text
                distanceText.setText(getString(R.string.distance_location_available, distance));
                directionText.setText(getString(R.string.direction_location_available, direction));

                // Default Punktinfo Text
                if (punktInfo.getText().equals(requireContext().getString(R.string.error_no_point_selected))) {
                    String pointInfoPrefix = getString(R.string.point_info, myPoint.getID(), myPoint.getEast(), myPoint.getNorth(), myPoint.getHeight(), myPoint.getNiveau());
                    SpannableString spannablePointInfo = new SpannableString(pointInfoPrefix);
                    String nivPrefix = getString(R.string.niveau_prefix);
                    // The colour span starts right after the first occurrence of the niveau prefix
                    // and covers as many characters as the niveau has. Example: with the prefix
                    // found at index 40 and 8 characters long, the niveau "3" is coloured from 48
                    // to 49.
                    int nivStart = pointInfoPrefix.indexOf(nivPrefix) + nivPrefix.length();
                    int nivEnd = nivStart + (myPoint.getNiveau().length());
                    int nivColor = mainActivity.niveauColor(myPoint.getNiveau());
                    spannablePointInfo.setSpan(new ForegroundColorSpan(nivColor), nivStart, nivEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    punktInfo.setText(spannablePointInfo); // Setze den Text mit Farbe
                }

                // Verbindungslinie zwischen Standort und Zielmarkierung zeichnen
                drawConnectionLine();
            } else {
                // Location known but no point selected.
                distanceText.setText(R.string.distance_location_unavailable);
                directionText.setText(R.string.direction_location_unavailable);
                compassArrow.setVisibility(View.INVISIBLE);
                Toast.makeText(mainActivity.getApplicationContext(), R.string.location_error, Toast.LENGTH_SHORT).show();
                if (connectionLine != null) {
                    connectionLine.remove();
                    connectionLine = null;
                }
            }
        }
    }

    /**
     * Replaces the map line kept in mainActivity.standortpoly with a new two-point line from the
     * current location to the target. It reads locationCurrent again, which gives the same
     * position just stored in userLocation.
     */
    private void drawConnectionLine() {
        if (userLocation != null && targetLocation != null) {
            // Entferne vorhandene Linie, falls existiert
            if (mainActivity.standortpoly != null) {
                mainActivity.standortpoly.remove();
            }

            // Erstellt eine neue Linie mit zwei Punkten
            ArrayList<LatLng> polyUserTarget = new ArrayList<>();
            polyUserTarget.add(new LatLng(mainActivity.locationCurrent.getLatitude(), mainActivity.locationCurrent.getLongitude())); // Standortmarkierung
            polyUserTarget.add(new LatLng(targetLocation.latitude, targetLocation.longitude)); // Punktmarkierung

            mainActivity.drawLineToMarker(polyUserTarget, true);
        }
    }

    /**
     * Splits the circle into eight 45° sectors centred on multiples of 45°, so cardinal_directions
     * needs at least eight entries, with entry 0 for the sector centred on 0°.
     */
    private String getDirectionFromBearing(float bearing) {
        // Normalisiere Bearing zu positiven Winkeln (0 bis 360 Grad)
        bearing = ((bearing + 360) % 360);

        // Direction Kategorien erstellen
        String[] directions = getResources().getStringArray(R.array.cardinal_directions);
        // The +22.5 shifts the sector borders and % 8 wraps the top. Example: -100° becomes 260°,
        // and (260 + 22.5) / 45 = 6.27 gives index 6. 350° gives 372.5 / 45 = 8.27, so index 8
        // wraps to 0.
        int index = (int) ((bearing + 22.5) / 45.0) % 8;
        return directions[index];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads and shows the point with the given id, or clears the display when the id is null. It
     * returns early when the fragment is not attached.
     */
    public void updatePointInfo(String punkt) {
        if (!isAdded()) {
            return;  // Fragment is not added to the activity
        }

        // Binds the views again if they are not set yet, provided a view exists.
        if (punktInfo == null || distanceText == null || directionText == null) {
            View view = getView();
            if (view != null) {
                punktInfo = view.findViewById(R.id.punkt_info);
                distanceText = view.findViewById(R.id.distance_text);
                directionText = view.findViewById(R.id.direction_text);
            }
        }

        if (punkt != null) {
            // The column order 0..5 (id, east, north, height, niveau, information) must match the
            // MyPoint constructor arguments.
            Cursor cursor = dbFestpunkte.BestimmterPunkt(punkt);
            cursor.moveToFirst();
            myPoint = new MyPoint(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getString(4), cursor.getString(5));
            cursor.close();

            // Text mit Formatierung vorbereiten
            String pointInfoText = getString(R.string.point_info, myPoint.getID(), myPoint.getEast(), myPoint.getNorth(), myPoint.getHeight(), myPoint.getNiveau());

            // Spannable erstellen, um Teile des Textes zu formatieren
            SpannableString spannablePointInfoText = new SpannableString(pointInfoText);
            String nivPrefix = getString(R.string.niveau_prefix);
            int nivStart = pointInfoText.indexOf(nivPrefix) + nivPrefix.length();
            int nivEnd = nivStart + (myPoint.getNiveau().length());
            int nivColor = mainActivity.niveauColor(myPoint.getNiveau());
            spannablePointInfoText.setSpan(new ForegroundColorSpan(nivColor), nivStart, nivEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            punktInfo.setText(spannablePointInfoText); // Setze den Text mit Farbe

            // Standortmarkierung für nav und dis setzen
            targetLocation = mainActivity.transformETRS89ToWGS84(myPoint.getEast(), myPoint.getNorth());
            // punktInfo no longer holds the placeholder, so this call only updates distance,
            // direction and the map line.
            updateDistanceAndDirection();

            // Same path as in showPdfPopup: files dir / doc folder / documentation page name + PDF
            // extension. Whether the file exists decides between the download icon and the open
            // icon.
            File pdfFile = new File(requireContext().getFilesDir(), requireContext().getString(R.string.folder_dokus) + requireContext().getString(R.string.slash) + mainActivity.getDokumentationSeite(requireContext(), myPoint) + getString(R.string.file_extension_pdf));
            button_oeffnenDoku.setVisibility(View.VISIBLE);
            if (!pdfFile.exists()) {
                button_oeffnenDoku.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.baseline_file_download_24));
                button_oeffnenDoku.setTooltipText(getString(R.string.doku_download));
            } else {
                button_oeffnenDoku.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.baseline_open_in_browser_24));
                button_oeffnenDoku.setTooltipText(getString(R.string.doku_open));
            }

            button_kopieren.setVisibility(View.VISIBLE);
            // The listener is set again on every load. It copies the displayed text as plain text,
            // without the colour span, labelled with the point id.
            button_kopieren.setOnClickListener(view -> {
                String text = punktInfo.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.point) + getString(R.string.space) + myPoint.getID(), text);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(requireContext(), R.string.point_copy_success, Toast.LENGTH_SHORT).show();
            });
            punktInfo.setTextIsSelectable(true);
        } else {
            // Clears the display and hides both buttons; myPoint keeps the last point.
            punktInfo.setText(R.string.error_no_point_selected);
            distanceText.setText(R.string.distance_location_unavailable);
            directionText.setText(R.string.direction_location_unavailable);
            targetLocation = null;
            button_oeffnenDoku.setVisibility(View.INVISIBLE);
            button_kopieren.setVisibility(View.INVISIBLE);
            punktInfo.setTextIsSelectable(false);
        }
    }

    /**
     * Edits east, north, height, niveau and information of the shown point; the point number stays
     * the key. An empty number field, or a niveau that is no number, saves nothing.
     */
    private void showEditDialog() {
        // Ohne angezeigten Punkt gibt es nichts zu bearbeiten
        if (myPoint == null || targetLocation == null) {
            return;
        }
        Context context = requireContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Ein Eingabefeld je Wert, vorbelegt mit den Werten des Punktes
        String[] werte = {String.valueOf(myPoint.getEast()), String.valueOf(myPoint.getNorth()),
                String.valueOf(myPoint.getHeight()), myPoint.getNiveau(), myPoint.getInfo()};
        // Field order must match the parse indices below: 0 east, 1 north, 2 height, 3 niveau, 4
        // information.
        EditText[] felder = new EditText[werte.length];
        for (int i = 0; i < werte.length; i++) {
            felder[i] = new EditText(context);
            felder[i].setText(werte[i]);
            felder[i].setTextColor(getResources().getColor(R.color.vordergrund));
            layout.addView(felder[i]);
        }

        new AlertDialog.Builder(context, R.style.AlertDialog_Style)
                .setTitle(R.string.edit)
                .setView(layout)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    try {
                        // All fields are parsed before the call runs, so one bad field stops the
                        // whole update. The niveau is parsed as an int even though MyPoint stores
                        // it as a string.
                        dbFestpunkte.PunktAktualisieren(myPoint.getID(),
                                Double.parseDouble(felder[0].getText().toString()),
                                Double.parseDouble(felder[1].getText().toString()),
                                Double.parseDouble(felder[2].getText().toString()),
                                Integer.parseInt(felder[3].getText().toString()),
                                felder[4].getText().toString());
                        // Punkt mit den gespeicherten Werten neu anzeigen
                        updatePointInfo(myPoint.getID());
                    } catch (NumberFormatException e) {
                        // leeres Feld oder Niveau ohne Zahl: nichts speichern
                        Toast.makeText(context, R.string.empty, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start creates a new DB_Festpunkte, replacing the reference taken from the activity
        // in onAttach.
        dbFestpunkte = new DB_Festpunkte(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        // Takes the host and its database only when the host is a MainActivity; otherwise the
        // fields stay as they were.
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            dbFestpunkte = mainActivity.dbFestpunkte;  // Initialisieren der Datenbankreferenz
        }
    }
    /**
     * Lets the host replace the database reference from outside.
     */
    public void setDbFestpunkte(DB_Festpunkte dbFestpunkte) {
        this.dbFestpunkte = dbFestpunkte;
    }

    /**
     * Runs after onCreateView, so button_oeffnenDoku is already bound. It rebinds the text views
     * and restores the distance display when a target survived.
     */
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        publicView = view;

        punktInfo = view.findViewById(R.id.punkt_info);
        distanceText = view.findViewById(R.id.distance_text);
        directionText = view.findViewById(R.id.direction_text);
        compassArrow = view.findViewById(R.id.compass_arrow);

        if (targetLocation != null) {
            updateDistanceAndDirection();
        }
        // Hidden until updatePointInfo loads a point and makes it visible.
        button_oeffnenDoku.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * If the point's PDF is missing, asks whether to download it. After a successful download it
     * switches the icon and calls itself again, and that call finds the file and opens the viewer.
     * A failed download hides the button.
     */
    public void showPdfPopup(Context context, MyPoint myPoint, ImageButton button_oeffnenDoku) {
        // Pfad zur PDF-Datei
        File pdfFile = new File(context.getFilesDir(), context.getString(R.string.folder_dokus) + context.getString(R.string.slash) + mainActivity.getDokumentationSeite(requireContext(), myPoint) + getString(R.string.file_extension_pdf));
        List<MyPoint> helpList = new ArrayList<>();
        // downloadPdf takes a list, so the single point is wrapped.
        helpList.add(myPoint);
        if (!pdfFile.exists()) {
            new AlertDialog.Builder(context, R.style.AlertDialog_Style)
                    .setTitle(R.string.dialog_pdf_title)
                    .setMessage(R.string.dialog_pdf_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        mainActivity.downloadPdf(helpList, context, new MainActivity.DownloadCompleteListener() {
                            @Override
                            public void onDownloadComplete(boolean success) {
                                if (mainActivity != null) {
                                    // The view changes are posted to the UI thread, since the
                                    // download callback is not assumed to run there.
                                    mainActivity.runOnUiThread(() -> {
                                        if (success) {
                                            // Handle UI updates here
                                            button_oeffnenDoku.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.baseline_open_in_browser_24));
                                            showPdfPopup(context, myPoint, button_oeffnenDoku);
                                        } else {
                                            button_oeffnenDoku.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }
                        });
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            // Dialog erstellen
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_pdf_view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            // Fenstergröße setzen
            Window window = dialog.getWindow();
            if (window != null) {
                WindowMetrics windowMetrics = window.getWindowManager().getCurrentWindowMetrics();
                Rect bounds = windowMetrics.getBounds();
                int width = bounds.width();
                int height = bounds.height();
                // Example: a 1080 x 2400 window gives a dialog of 972 x 1920.
                double dialogWidth = 0.9;
                double dialogHeight = 0.8;
                int popupWidth = (int) (width * dialogWidth); // 90% der Bildschirmbreite
                int popupHeight = (int) (height * dialogHeight); // 80% der Bildschirmhöhe
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = popupWidth;
                layoutParams.height = popupHeight;
                window.setAttributes(layoutParams);

                View decorView = window.getDecorView();
                // A down-touch outside the decor view's hit rectangle dismisses the dialog and
                // consumes the event; any other touch is passed on.
                decorView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Rect outRect = new Rect();
                            decorView.getWindowVisibleDisplayFrame(outRect);
                            Rect dialogRect = new Rect();
                            dialog.getWindow().getDecorView().getHitRect(dialogRect);
                            if (!dialogRect.contains((int) event.getX(), (int) event.getY())) {
                                dialog.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            // UI-Elemente im Layout finden
            ImageButton btnClose = dialog.findViewById(R.id.button_close);
            ImageButton btnPrevious = dialog.findViewById(R.id.button_previousPage);
            ImageButton btnNext = dialog.findViewById(R.id.button_nextPage);
            TextView tvPageNumber = dialog.findViewById(R.id.tvPageNumber);
            PDFView pdfView = dialog.findViewById(R.id.pdfView);

            // Variablen für die Seitennummer initialisieren
            final int[] currentPage = {1};
            final int[] totalPages = {0};

            // Padding zum PDFView hinzufügen
            int paddingInDp = 10; // Padding in dp
            float scale = context.getResources().getDisplayMetrics().density;
            // Example: 10 dp at density 2.625 gives 26 px.
            int paddingInPx = (int) (paddingInDp * scale);
            pdfView.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
            pdfView.setBackgroundColor(getResources().getColor(R.color.vordergrund_dunkler));

            // PDFView konfigurieren und Datei laden
            pdfView.fromFile(pdfFile)
                    .defaultPage(currentPage[0])
                    .enableSwipe(true)
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            currentPage[0] = page + 1;
                            totalPages[0] = pageCount;
                            tvPageNumber.setText(getString(R.string.dialog_pdf_pages, currentPage[0], totalPages[0]));

                            // Buttons ein- oder ausblenden
                            if (currentPage[0] == 1) {
                                btnPrevious.setVisibility(View.INVISIBLE);
                            } else {
                                btnPrevious.setVisibility(View.VISIBLE);
                            }

                            // With a one-page document, both navigation buttons end up hidden.
                            if (currentPage[0] == totalPages[0]) {
                                btnNext.setVisibility(View.INVISIBLE);
                            } else {
                                btnNext.setVisibility(View.VISIBLE);
                            }
                        }
                    })
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            totalPages[0] = nbPages;
                            tvPageNumber.setText(getString(R.string.dialog_pdf_pages, currentPage[0], totalPages[0]));
                            // Jumps to index 0 after loading, so viewing starts on the first page
                            // whatever defaultPage was set to.
                            pdfView.jumpTo(0); // Springe zur ersten Seite der PDF

                            // Zurück-Button auf der ersten Seite verstecken
                            btnPrevious.setVisibility(View.INVISIBLE);
                        }
                    })
                    .scrollHandle(null) // Scrollleiste ausblenden
                    .load();

            // OnClickListener für die Buttons
            btnClose.setOnClickListener(v -> dialog.dismiss());

            btnPrevious.setOnClickListener(v -> {
                // The bounds checks keep currentPage between 1 and totalPages, so clicks at either
                // end change nothing.
                if (currentPage[0] > 1) {
                    currentPage[0]--;
                    pdfView.jumpTo(currentPage[0] - 1);
                    tvPageNumber.setText(getString(R.string.dialog_pdf_pages, currentPage[0], totalPages[0]));

                }
            });

            btnNext.setOnClickListener(v -> {
                if (currentPage[0] < totalPages[0]) {
                    currentPage[0]++;
                    pdfView.jumpTo(currentPage[0] - 1);
                    tvPageNumber.setText(getString(R.string.dialog_pdf_pages, currentPage[0], totalPages[0]));
                }
            });

            dialog.show();
        }
    }
}
