/*
 * Shows fixed survey points from the local database as markers on a satellite map and keeps the
 * bottom point-info and measurement tabs in step with whichever point is selected. Points are
 * stored as easting/northing and converted with proj4j to latitude/longitude before they are
 * placed. onMapReady loads every point into the hidden `markers` list. aggregateNearbyPoints then
 * clears the map, draws one marker per group of nearby same-niveau points, and calls
 * drawExistingElements to restore the lines and the selected marker. Fused location updates feed
 * locationCurrent and the point fragment; they start after a permission check and are removed in
 * onPause. Most map work relies on the shared mMap and `markers`, which only exist once onMapReady
 * has run.
 */
package com.example.festpunktfeld;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Implements OnMapReadyCallback, so the getMapAsync call in onCreate hands the finished map to
 * onMapReady.
 */
public class MainActivity extends FragmentActivity implements OnMapReadyCallback {
    private MapView mapView;
    /**
     * Static and public so other classes can reach the map; it stays null until onMapReady, and of
     * the methods here only startLocationTracking checks it for null before use.
     */
    public static GoogleMap mMap;
    /**
     * Every cursor read in this class comes from this object; onResume replaces it with a new
     * instance each time the activity resumes.
     */
    public DB_Festpunkte dbFestpunkte;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    /**
     * Kept so the same callback can be unregistered in onPause and stopLocationTracking, or before
     * startLocationTracking registers a replacement.
     */
    private LocationCallback locationCallback;
    private LocationListener locationListener; // Empfangen von Standortaktualisierungen
    /**
     * onRequestPermissionsResult only acts on results that carry this code.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1000; // Standortberechtigung mit einem eindeutigen Code anzufordern

    /**
     * drawLineToMarker stores each newly drawn line here, black when it leads to the user and red
     * otherwise; handleMapClick removes both and sets them back to null.
     */
    public Polyline standortpoly,   // poly zwischen User und ausgewählten Marker
                    nichtStandortpoly;  // poly ohne User, nur zwischen ausgewählten Markern (wenn manuelle punkte bearbeitet werden)
    /**
     * markers holds one hidden marker per point that passed the last full load or niveau filter,
     * and aggregateNearbyPoints reads their titles to rebuild the visible groups; polylineMarkers
     * is only read by drawExistingElements.
     */
    public List<Marker> markers, polylineMarkers; // Liste der gesetzten Marker auf der Karte, um sie zu verwalten
    /**
     * Both lists are kept after drawing so drawExistingElements can draw the lines again after
     * aggregateNearbyPoints has cleared the map.
     */
    public ArrayList<LatLng> polylinePoints,    // Liste länge und breitengrade (EPSG 4326, WGS84) von Punkten (wenn zb mehrere punkt gesetzt sind)
                            polylineUserTarget; // Punkte der Linie zwischen User und aktuellem Ziel
    private InfoDialogHelper popupHelper;   // Popup anzeigen
    /**
     * Its title identifies the chosen point: drawExistingElements adds a fresh copy of it after
     * every map clear, and while it is non-null the location callback refreshes distance and
     * direction instead of clearing the point info.
     */
    public Marker selectedMarker = null; // aktuell ausgewählter Marker
    private ImageButton showLocationButton,     // Button, um die Karte auf den aktuellen Standort zu zentrieren
                        button_info,            // Button, um das Informations-Dialogfenster zu öffnen
                        button_downloadDoku,    // Button, um die Dokumentation herunterzuladen
                        showAllButton;          // Button, um alle Marker auf der Karte anzuzeigen
    private FrameLayout dimOverlay;             // Overlay, um den Bildschirm zu dimmen
    private LinearLayout slidingPanel;  // Panel, das sich heraus- und einklappen lässt
    public Location locationCurrent;    // aktuelle Standort des Benutzers
    /**
     * Filled from resource arrays in setupLists and paired by index; showFilterDialog loops over
     * displayNiveaus and reads valueNiveaus[i], so the value array must be at least as long and in
     * the same order.
     */
    private String[] displayNiveaus,    // angezeigte Namen der Niveaus (punktesetz für die einem punkt zugeordnet sind)
                    valueNiveaus;       // zugehörige Werte der Niveaus
    /**
     * The checkbox listeners in showFilterDialog write straight into this list, so ticks made in
     * the dialog remain here even when it is closed with Cancel.
     */
    private final List<String> selectedValues = new ArrayList<>(); // Liste, um die ausgewählten Werte zu verwalten
    /**
     * Starts true; animationSlidingPanel collapses the panel when this is true, expands it when
     * false, and flips the flag after starting the animation.
     */
    public boolean tabAusgeklappt = true; // Status (über slidingPanel), um zu wissen, ob das Panel ausgeklappt ist
    private TabAdapter tabAdapter;  // tabs auf der unterseite, messungen und punktinfos
    public TabLayout tabLayout; // zeigt die tabs an
    private ViewPager viewPager;    // verwaltet die Inhalte der Tabs
    public FragmentPointinfo punktFragment; // aktueller Fragment-Status
    public FragmentMeasurements messungenFragment;
    /**
     * Only written in onSaveInstanceState; onCreate restores the tab through a local variable of
     * the same name, not through this field.
     */
    private int selectedTabPosition = 0;    // Variable, um noch den aktuellen tab zu vermerken
    /**
     * -1 means not measured yet; animationSlidingPanel records both heights on its first call,
     * which collapses the panel and so measures it while still expanded, and reuses them for every
     * later expansion.
     */
    private int originalTabLayoutHeight = -1, originalViewPagerHeight = -1; // standart höhen (maximal), um panel auszufahren
    private boolean locationPermissionDeniedToastShown = false;     // Variable, um sicherzustellen, dass der Toast (wenn keine Standortberechtigung) nur einmal angezeigt wird
    /**
     * locationPermissionRequested allows one request per resume because onResume resets it;
     * locationPermissionDenied is set on a refusal and nothing in this class resets it, so
     * automatic requests stop for the rest of this activity instance.
     */
    private boolean locationPermissionRequested = false, // Variable, um zu überwachen, ob die Berechtigung bereits angefordert wurde
                    locationPermissionDenied = false;   // Variable zur Verwaltung der Standorterlaubnis
    private ConstraintLayout header;    // Header, wo punkt bezeichnung und punktinfos stehen

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity is started; the result code is ignored, and canRequestPackageInstalls is
     * checked again instead.
     */
    private final ActivityResultLauncher<Intent> requestInstallPermissionLauncher = // Ergebnis der Anfrage zur Installationsberechtigung verarbeiten
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (getPackageManager().canRequestPackageInstalls()) {
                    Toast.makeText(this, R.string.installation_permission_granted, Toast.LENGTH_SHORT).show();
                    UpdateManager.checkForUpdates(this, getString(R.string.domain_labor)); // Update prüfen, sobald die Berechtigung erteilt wurde
                } else {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * Passed through downloadPdf to DownloadPdfTask, which reports the outcome through the success
     * flag.
     */
    public interface DownloadCompleteListener {
        void onDownloadComplete(boolean success);
    }

    /**
     * The order of steps matters: the database must exist before setupSearchField reads point
     * numbers, the tabs before a saved tab is restored, and setupLists before setupFilterButton
     * copies valueNiveaus into selectedValues.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mapView = findViewById(R.id.mapView);
        // MapView needs the activity lifecycle forwarded by hand; onResume, onPause, onDestroy and
        // onLowMemory below pass on the matching calls.
        mapView.onCreate(savedInstanceState);
        // getMapAsync returns at once, and onMapReady can run after the rest of onCreate; any map
        // work therefore waits for that callback.
        mapView.getMapAsync(this);
        // Initialisiere die Datenbank
        try {
            dbFestpunkte = new DB_Festpunkte(this);
            // If copying throws IOException, only a toast is shown and startup continues with the
            // database object already created.
            dbFestpunkte.copyDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.database_copy_error, Toast.LENGTH_SHORT).show();
        }
        // Suchfeld für Punkte einrichten
        setupSearchField();
        // Schiebe-Panel und seine Buttons einrichten
        header = findViewById(R.id.header);
        slidingPanel = findViewById(R.id.sliding_panel);
        header.setOnClickListener(v -> animationSlidingPanel());
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        setupTabs(tabLayout, viewPager);
        // Fragmentmanager für Fragmenterstellung und -attribute
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                // The system can create new fragment instances after recreation, so the activity
                // reference is set again whenever a point-info fragment attaches; the true
                // argument also reports fragments nested inside other fragments.
                if (f instanceof FragmentPointinfo) { // Beim Anhängen des Fragments start einstellen
                    punktFragment = (FragmentPointinfo) f;
                    punktFragment.mainActivity = MainActivity.this;
                }
            }
        }, true);
        // Runs after setupTabs so the tabs exist; a saved position that has no tab makes
        // requireNonNull throw.
        if (savedInstanceState != null) {
            // Stellt Tabposition wieder her
            int selectedTabPosition = savedInstanceState.getInt(getString(R.string.selected_tab), 0); // 0, um punktfragment zu zeigen
            if (tabLayout != null) {
                Objects.requireNonNull(tabLayout.getTabAt(selectedTabPosition)).select();
            }
        }
        // FusedLocationProviderClients für die Standortverfolgung initialisieren
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // initialisieren des Location-Listeners
        initializeLocationListener();
        // Überprüfen, ob die Zugriffsrechte für die Standortbestimmung gewährt wurden und Tracking starten
        checkLocationPermissionAndStartTracking();
        // Button zum Anzeigen des Standorts
        showLocationButton = findViewById(R.id.button_show_location);
        // The tap first retries permission and tracking, then centres; centerMapOnUserLocation
        // asks for the last known location on its own, so it does not wait for tracking to start.
        showLocationButton.setOnClickListener(view -> {
            checkLocationPermissionAndStartTracking(); // Stellt Standorterkennung
            centerMapOnUserLocation(); // Karte auf den Standort des Benutzers zentrieren
        });
        // button, um alle Marker anzuzeigen
        showAllButton = findViewById(R.id.button_show_all);
        showAllButton.setOnClickListener(v -> zoomToAll());
        // Button, um Informationen auf unterster ebene anzuzeigen
        popupHelper = new InfoDialogHelper(this);
        button_info = findViewById(R.id.button_info);
        button_info.setOnClickListener(v -> infosOeffnen());
        // Button, um die gesamte Dokumentation herunterzuladen
        setupDownloadAllButton();
        // listen einrichten (mit namen etc translated)
        setupLists();
        // Button und Dialog zur Filterung von verschiedenen Niveaus einrichten
        setupFilterButton();
        // Überprüfen, ob andere Quellen als der Play Store vertrauenswürdig sind, und automatisches Überprüfen nach Updates
        checkForUpdates();
        // Asks the window to show the soft keyboard when the activity window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Update checks start only when the app may install packages; otherwise a dialog sends the
     * user to the system setting through requestInstallPermissionLauncher, whose callback runs the
     * check once permission is granted.
     */
    private void checkForUpdates() {
        if (!getPackageManager().canRequestPackageInstalls()) { // Überprüfen, ob die Berechtigung zur Installation von Apps erteilt wurde
            // Anzeigen, dass die Berechtigung erforderlich ist
            new AlertDialog.Builder(this, R.style.AlertDialog_Style)
                    .setTitle(R.string.dialog_permission_installation_title)
                    .setMessage(R.string.dialog_permission_installation_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        // The package: URI opens the unknown-sources setting for this app alone
                        // instead of the general list.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        requestInstallPermissionLauncher.launch(intent);
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            // Berechtigung vorhanden, Update-Überprüfung starten
            UpdateManager.checkForUpdates(this, getString(R.string.domain_labor));
        }
    }

    /**
     * Lets other classes select a tab by index; an index that has no tab is ignored.
     */
    public void simulateTabClick(int tabPosition) {
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
            if (tab != null) {
                tab.select();  // Simuliert den Klick auf den Tab
            }
        }
    }

    /**
     * Gives visual feedback for the view with the given id: an ImageButton gets a tint flash, a
     * ConstraintLayout a background flash, and any other view type nothing.
     */
    public void highlightAndSimulateClick(int viewId) {
        View view = findViewById(viewId);

        if (view instanceof ImageButton) {
            ImageButton imageButton = findViewById(viewId);
            if (imageButton != null) {
                simulateButtonClick(imageButton);
            }
        }
        else if (view instanceof ConstraintLayout) {
            ConstraintLayout constraintLayout = findViewById(viewId);
            animateHeaderBackgroundColor(constraintLayout);
        }
    }

    /**
     * Fades the current background colour to the darker foreground colour and back within one
     * second by writing into the existing drawable; only a GradientDrawable or a ShapeDrawable
     * with a RoundRectShape is animated, and any other background returns without animating.
     */
    public void animateHeaderBackgroundColor(ConstraintLayout header) {
        Drawable background = header.getBackground();
        int startBackgroundColor;
        ValueAnimator colorAnimatorBackground;

        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            // GradientDrawable.getColor returns null when the shape is filled with a colour
            // gradient rather than a single colour, in which case requireNonNull throws.
            startBackgroundColor = Objects.requireNonNull(gradientDrawable.getColor()).getDefaultColor();

            // Three key values make the colour go dark and then return, so the header ends in the
            // colour it started with.
            colorAnimatorBackground = ValueAnimator.ofObject(
                    new ArgbEvaluator(),
                    startBackgroundColor,
                    ContextCompat.getColor(this, R.color.vordergrund_dunkler),
                    startBackgroundColor
            );
            colorAnimatorBackground.setDuration(1000);
            colorAnimatorBackground.addUpdateListener(animator -> {
                int color = (int) animator.getAnimatedValue();
                gradientDrawable.setColor(color);
            });

        } else if (background instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) background;
            Shape shape = shapeDrawable.getShape();

            if (shape instanceof RoundRectShape) {
                Paint paint = shapeDrawable.getPaint();
                startBackgroundColor = paint.getColor();

                colorAnimatorBackground = ValueAnimator.ofObject(
                        new ArgbEvaluator(),
                        startBackgroundColor,
                        ContextCompat.getColor(this, R.color.vordergrund_dunkler),
                        startBackgroundColor
                );
                colorAnimatorBackground.setDuration(1000);
                colorAnimatorBackground.addUpdateListener(animator -> {
                    int color = (int) animator.getAnimatedValue();
                    paint.setColor(color);

                    // Changing the Paint does not redraw the drawable by itself, so the header is
                    // invalidated on every animation frame.
                    header.invalidate();
                });
            } else {
                return;
            }
        } else {
            return;
        }

        colorAnimatorBackground.start();
    }

    /**
     * Runs two one-second flashes side by side: the background tint goes to the darker foreground
     * colour and back, and the icon tint goes to white and back.
     */
    private void simulateButtonClick(ImageButton button) {
        int startBackgroundColor = getButtonBackgroundColor(button);
        int startForegroundColor = getButtonForegroundColor(button);

        ValueAnimator colorAnimatorBackgroundTint = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                startBackgroundColor,
                ContextCompat.getColor(this, R.color.vordergrund_dunkler),
                startBackgroundColor
        );
        colorAnimatorBackgroundTint.setDuration(1000);
        colorAnimatorBackgroundTint.addUpdateListener(animator -> {
            int color = (int) animator.getAnimatedValue();
            button.setBackgroundTintList(ColorStateList.valueOf(color));
        });

        ValueAnimator colorAnimatorTint = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                startForegroundColor,
                ContextCompat.getColor(this, R.color.white),
                startForegroundColor
        );
        colorAnimatorTint.setDuration(1000);
        colorAnimatorTint.addUpdateListener(animator -> {
            int color = (int) animator.getAnimatedValue();
            button.setForegroundTintList(ColorStateList.valueOf(color));
        });

        colorAnimatorBackgroundTint.start();
        colorAnimatorTint.start();
    }

    /**
     * Looks for the colour in order: a plain colour background, then a ripple whose first layer is
     * a plain colour, then the background tint, and finally the darker background colour resource.
     */
    private int getButtonBackgroundColor(ImageButton button) {
        Drawable background = button.getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        } else if (background instanceof RippleDrawable) {
            RippleDrawable rippleDrawable = (RippleDrawable) background;
            Drawable firstLayer = rippleDrawable.getDrawable(0);
            if (firstLayer instanceof ColorDrawable) {
                return ((ColorDrawable) firstLayer).getColor();
            }
        }
        ColorStateList tintList = button.getBackgroundTintList();
        return tintList != null ? tintList.getDefaultColor() : ContextCompat.getColor(this, R.color.hintergrund_dunkler);
    }

    /**
     * Falls back to the foreground colour resource, so a button without a tint ends the flash with
     * that colour set as its explicit tint.
     */
    private int getButtonForegroundColor(ImageButton button) {
        ColorStateList tintList = button.getForegroundTintList();
        return tintList != null ? tintList.getDefaultColor() : ContextCompat.getColor(this, R.color.vordergrund);
    }

    /**
     * Niveau names and values are matched by array index; the values must also match the
     * niveau_*_value strings that niveauColor and getDokumentationSeite compare against.
     */
    private void setupLists() {
        displayNiveaus = getResources().getStringArray(R.array.niveau_names);
        valueNiveaus = getResources().getStringArray(R.array.niveau_values);
    }

    /**
     * Toggles the bottom panel: collapsing animates the panel, the tab strip and the pager to zero
     * height, and expanding animates them back to the heights recorded on the first call. The tab
     * and pager views are looked up again on every call.
     */
    public void animationSlidingPanel() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        if (originalTabLayoutHeight == -1) {
            originalTabLayoutHeight = tabLayout.getHeight();
        }
        if (originalViewPagerHeight == -1) {
            originalViewPagerHeight = viewPager.getHeight();
        }
        // Example: with a 48 px tab strip and a 400 px pager, expanding gives the panel a target
        // of 448 px, while collapsing gives 0.
        int targetHeight = tabAusgeklappt ? 0 : originalTabLayoutHeight + originalViewPagerHeight;

        // The panel starts from its current height, so a toggle during a running animation
        // continues from the in-between size.
        animateHeight(slidingPanel, slidingPanel.getHeight(), targetHeight);

        if (tabAusgeklappt) {
            animateHeight(tabLayout, originalTabLayoutHeight, 0);
            animateHeight(viewPager, originalViewPagerHeight, 0);
        } else {
            animateHeight(tabLayout, 0, originalTabLayoutHeight);
            animateHeight(viewPager, 0, originalViewPagerHeight);
        }
        tabAusgeklappt = !tabAusgeklappt;
    }

    /**
     * markers is null until addPointsToMap or filterPointsByNiveau runs; until then the button
     * does nothing.
     * LatLngBounds.Builder.build throws IllegalStateException when no point was included.
     */
    private void zoomToAll() {
        if (markers == null) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // The hidden markers keep their positions, so the bounds cover every loaded or filtered
        // point, not only the grouped markers on screen.
        for (Marker marker : markers) {
            LatLng position = marker.getPosition();
            builder.include(position);
        }
        adjustCameraToBounds(builder);
    }

    /**
     * Stores each location the listener receives in locationCurrent; stopLocationTracking sets the
     * listener back to null.
     */
    private void initializeLocationListener() {
        locationListener = location -> locationCurrent = location;
    }

    /**
     * After confirmation, one MyPoint is built per database row and the whole list is handed to
     * downloadPdf.
     */
    private void setupDownloadAllButton() {
        button_downloadDoku = findViewById(R.id.button_downloadDoku);
        button_downloadDoku.setOnClickListener(v -> {  // Ladet alle dokumentationen hinunter
            new AlertDialog.Builder(MainActivity.this, R.style.AlertDialog_Style)
                    .setTitle(R.string.dialog_download_doku_title)
                    .setMessage(R.string.dialog_download_doku_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        Cursor cursorAllPoints = dbFestpunkte.AllePunkte();
                        // The loop count comes from getPunktnummern while the rows come from
                        // AllePunkte, so both queries have to return the same number of points.
                        int anzahlPunkte = dbFestpunkte.getPunktnummern().size();
                        List<MyPoint> myPunkte = new ArrayList<>();

                        // Holen der entsprechenden ID, EAST, NORTH, HEIGHT, Niveau und Lage aus der DB
                        // Punkte als Liste an downloadPdf übergeben, die die PDFs ruft und speichert
                        cursorAllPoints.moveToFirst();
                        for (int i = 0; i < anzahlPunkte; i++) {
                            MyPoint myPoint = new MyPoint(cursorAllPoints.getString(0), cursorAllPoints.getDouble(1),
                                    cursorAllPoints.getDouble(2), cursorAllPoints.getDouble(3),
                                    cursorAllPoints.getString(4), cursorAllPoints.getString(5));

                            myPunkte.add(myPoint);
                            cursorAllPoints.moveToNext();
                        }
                        cursorAllPoints.close();
                        // The completion result is not used by this button.
                        downloadPdf(myPunkte, this, new DownloadCompleteListener() {
                            @Override
                            public void onDownloadComplete(boolean success) {}
                        });
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        });
    }

    /**
     * Reuses fragments the FragmentManager kept across recreation, found by a tag made of a prefix
     * resource, the pager id, a separator and the tab constant, and creates new ones otherwise, so
     * the adapter and the fields refer to the same instances.
     */
    private void setupTabs(TabLayout tabLayout, ViewPager viewPager) {
        // alten fragmente
        FragmentManager fragmentManager = getSupportFragmentManager();
        punktFragment = (FragmentPointinfo) fragmentManager.findFragmentByTag(getString(R.string.android_switcher) + R.id.view_pager + getString(R.string.colon) + TabAdapter.TAB_POINT_STRING);
        messungenFragment = (FragmentMeasurements) fragmentManager.findFragmentByTag(getString(R.string.android_switcher) + R.id.view_pager + getString(R.string.colon) + TabAdapter.TAB_CALC_STRING);

        if (punktFragment == null) {
            punktFragment = new FragmentPointinfo();
        }
        if (messungenFragment == null) {
            messungenFragment = new FragmentMeasurements();
        }

        // The adapter is built only once per activity instance; later calls keep its existing
        // fragments.
        if (tabAdapter == null) {
            tabAdapter = new TabAdapter(getSupportFragmentManager());
            tabAdapter.addFragment(punktFragment, getString(R.string.tab_pointinfo));
            tabAdapter.addFragment(messungenFragment, getString(R.string.tab_measurements));
        }
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Set here as well because the lifecycle callback in onCreate covers only
        // FragmentPointinfo and only fires when a fragment attaches.
        punktFragment.mainActivity = MainActivity.this;
        messungenFragment.mainActivity = MainActivity.this;

        // hinzufügen aller vorherigen fragmente nach allgemeiner initialisierung
        viewPager.post(() -> {
            if (punktFragment.isAdded()) {
                punktFragment.setDbFestpunkte(dbFestpunkte);
            }
        });

        // checkt tab wechsel
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Going back to the point tab clears the measurement fragment's bounds builder and
                // field focus, the same state handleMarkerClick checks before sending taps to the
                // measurement fragment.
                if(tab.getPosition() == 0) {
                    messungenFragment.boundsBuilder = null;

                    messungenFragment.removeFocusFromACTV();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Draws a line between the two points (black and stored as the user line when withUser is
     * true), fits the camera to both with 75 px padding, and regroups the markers; if either point
     * is null, only a location-error toast is shown.
     */
    private void zoomToIncludeTwoPoints(LatLng startLatLng, LatLng targetLatLng, Boolean withUser) {
        if (startLatLng != null && targetLatLng != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(startLatLng);
            builder.include(targetLatLng);

            // polyline zeichnen und aufpoppen
            ArrayList<LatLng> poly = new ArrayList<>();
            poly.add(startLatLng);
            poly.add(targetLatLng);
            // The line is drawn before aggregateNearbyPoints clears the map; it comes back because
            // drawLineToMarker stored its points, and drawExistingElements draws them again.
            drawLineToMarker(poly, withUser);

            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 75));
            // Regroups using the zoom from before the camera animation; the camera-idle listener
            // regroups again once the final zoom differs by more than 0.1.
            aggregateNearbyPoints();

        } else {
            Toast.makeText(this, R.string.location_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts with every niveau selected, so the first filter dialog opens with all boxes ticked;
     * setupLists must already have filled valueNiveaus.
     */
    private void setupFilterButton() {
        selectedValues.clear(); // Löscht alle vorherigen ausgewählten Niveaus
        selectedValues.addAll(Arrays.asList(valueNiveaus)); // Füge alle Niveaus durch das valueNiveaus-Array hinzu

        ImageButton button_filter = findViewById(R.id.button_filter);
        button_filter.setOnClickListener(v -> showFilterDialog());
    }

    /**
     * Builds one tinted checkbox per niveau in a freshly inflated layout each time, so the
     * selection survives between dialogs only through selectedValues.
     */
    private void showFilterDialog() {
        // Layout für das Dialogfenster einbinden
        View customView = getLayoutInflater().inflate(R.layout.dialog_custom_multi_choice, null);
        LinearLayout container = customView.findViewById(R.id.custom_checkbox_container);

        for (int i = 0; i < displayNiveaus.length; i++) {
            final CheckBox checkBox = new CheckBox(this);
            checkBox.setText(displayNiveaus[i]);
            checkBox.setChecked(selectedValues.contains(valueNiveaus[i])); // true wenn (valueNiveaus[i]) in der Liste enthalten
            // Setze verschiedene Farben für das CheckBox-Element basierend auf valueNiveaus
            checkBox.setButtonTintList(ColorStateList.valueOf(niveauColor(valueNiveaus[i])));
            checkBox.setTextColor(getResources().getColor(R.color.vordergrund)); // Setze die Textfarbe
            // Listener, um die Auswahl zu verarbeiten
            final String value = valueNiveaus[i]; // Wert für den Listener speichern
            // Ticking and unticking change selectedValues at once; the Confirm button then passes
            // that same list to filterPointsByNiveau.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    selectedValues.add(value);
                } else {
                    selectedValues.remove(value);
                }
            });
            container.addView(checkBox);
        }
        // Dialog erstellen und in builder binden
        new AlertDialog.Builder(this, R.style.AlertDialog_Style)
                .setTitle(R.string.dialog_filter_title)
                .setView(customView) // Setzt das geänderte Layout als Inhalt des Dialogs
                .setPositiveButton(R.string.confirm, (dialog, which) -> filterPointsByNiveau(selectedValues))
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.reset, (dialog, which) -> {
                    // Setzt alle checkBox
                    for (int i = 0; i < container.getChildCount(); i++) {
                        // Setting each box to checked fires its listener, which adds the value
                        // again for every box that was unticked.
                        View child = container.getChildAt(i);
                        if (child instanceof CheckBox) {
                            ((CheckBox) child).setChecked(true); // Setzt alle values auf ausgewählt
                        }
                    }
                    // Setze alle values zurück
                    selectedValues.clear();
                    // Clearing first removes the entries the checkbox listeners just added, so the
                    // list holds each niveau exactly once before filtering.
                    selectedValues.addAll(Arrays.asList(valueNiveaus));
                    filterPointsByNiveau(selectedValues);
                })
                .show();
    }

    /**
     * Rebuilds the hidden markers list from all database points whose niveau is in
     * selectedNiveaus, then lets aggregateNearbyPoints draw the visible grouped markers.
     */
    private void filterPointsByNiveau(List<String> selectedNiveaus) {
        // Lösche alle vorhandenen Marker
        mMap.clear();
        markers = new ArrayList<>();

        // Both callers pass selectedValues itself, so refilling it here also refills
        // selectedNiveaus; an empty selection therefore shows every point and reopens the dialog
        // with all boxes ticked.
        if (selectedNiveaus.isEmpty()) {
            selectedValues.clear();
            selectedValues.addAll(Arrays.asList(valueNiveaus));
        }

        // führe Punkte anhand ausgewählter Niveaus zusammen und setze sie auf die Karte
        Cursor cursorAllPoints = dbFestpunkte.AllePunkte();

        // moveToFirst guards the do-while loop, so an empty result adds no markers.
        if (cursorAllPoints.moveToFirst()) {
            do {
                MyPoint myPoint = new MyPoint(cursorAllPoints.getString(0), cursorAllPoints.getDouble(1),
                        cursorAllPoints.getDouble(2), cursorAllPoints.getDouble(3),
                        cursorAllPoints.getString(4), cursorAllPoints.getString(5));

                if (selectedNiveaus.contains(myPoint.getNiveau())) { // Wenn das Niveau des Punktes ausgewählt ist → Setze
                    LatLng untereLatLng = transformETRS89ToWGS84(myPoint.getEast(), myPoint.getNorth());

                    Marker neuerMarker = mMap.addMarker(new MarkerOptions()
                            .position(untereLatLng)
                            .title(myPoint.getID())
                            .icon(mapIcon(myPoint, false))
                            .anchor(0.5f, 0.5f));
                    // Markers are added hidden; only the grouped markers that
                    // aggregateNearbyPoints draws are shown.
                    neuerMarker.setVisible(false);
                    markers.add(neuerMarker);
                }
            } while (cursorAllPoints.moveToNext());
        }
        cursorAllPoints.close();
        // The map was cleared at the start of this method, which also removed the lines and the
        // selected marker; aggregateNearbyPoints draws the groups and then restores those
        // elements.
        aggregateNearbyPoints();
    }

    /**
     * Builds the marker bitmap with the inner circle tinted in the niveau colour; normal markers
     * place it on a white outer ring, while aufAusgewaehlt, which createAggregatedMarker sets for
     * groups of two or more, shows the inner circle alone and enlarged.
     */
    public BitmapDescriptor mapIcon(MyPoint myPoint, boolean aufAusgewaehlt) {
        Drawable innerCircle = AppCompatResources.getDrawable(MainActivity.this, R.drawable.marker_inner_circle);
        Drawable outerCircle = AppCompatResources.getDrawable(MainActivity.this, R.drawable.marker_outer_circle);
        int myNiveauColor = niveauColor(myPoint.getNiveau());

        innerCircle.setTint(myNiveauColor);

        Bitmap pinBitmap;
        if (aufAusgewaehlt) {
            pinBitmap = createBitmapFromDrawables(new Drawable[]{innerCircle});
            // Example: a 24 px circle becomes 38 px, since 24 × 1.6 = 38.4 and scaleBitmap
            // truncates with an int cast.
            pinBitmap = scaleBitmap(pinBitmap, 1.6f); // vergrößert
        } else {
            outerCircle.setTint(Color.WHITE);
            // LayerDrawable paints its layers in array order, so the tinted inner circle is drawn
            // on top of the white ring.
            pinBitmap = createBitmapFromDrawables(new Drawable[]{outerCircle, innerCircle});
        }
        return BitmapDescriptorFactory.fromBitmap(pinBitmap);
    }

    /**
     * The bitmap size is the LayerDrawable's intrinsic size, which for layers without insets is
     * the size of the largest layer.
     */
    private Bitmap createBitmapFromDrawables(Drawable[] layers) {
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        return drawableToBitmap(layerDrawable);
    }

    /**
     * Passing false turns off filtering, so the enlarged pixels are copied by nearest neighbour
     * instead of being smoothed.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Offers every point number as an autocomplete suggestion; the keyboard search action takes
     * the first filtered suggestion, a dropdown tap takes the tapped one, and both lead to
     * processPointSelection. It needs dbFestpunkte, which onCreate creates first.
     */
    private void setupSearchField() {
        AutoCompleteTextView actvSearch = findViewById(R.id.search_point);

        // Fetch list of points from the database and set it as the adapter for the AutoCompleteTextView
        List<String> suggestions = dbFestpunkte.getPunktnummern();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, suggestions);
        actvSearch.setAdapter(adapter);

        actvSearch.setOnEditorActionListener((v, actionId, event) -> {  // Gibt enter im keyboard an
            // Only the search action is consumed; returning false leaves every other editor action
            // to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                handleSearchAction(adapter, actvSearch);
                return true;
            }
            return false;
        });

        actvSearch.setOnItemClickListener((parent, view, position, id) -> {    // Verarbeiten Sie die Auswahl des Dropdowns
            handleDropdownSelection(adapter.getItem(position), actvSearch);
        });
    }

    private void handleSearchAction(ArrayAdapter<String> adapter, AutoCompleteTextView actvSearch) {
        // getCount and getItem(0) work on the adapter's list as filtered by the typed text, so
        // pressing search with no matching suggestion does nothing.
        if (adapter.getCount() > 0) {   // Verwenden Sie den ersten Vorschlag (falls vorhanden)
            String selectedPoint = adapter.getItem(0);
            actvSearch.setText(selectedPoint);
            actvSearch.dismissDropDown();
            processPointSelection(selectedPoint);
        }
    }

    private void handleDropdownSelection(String selectedPoint, AutoCompleteTextView actvSearch) {
        actvSearch.setText(selectedPoint);
        actvSearch.dismissDropDown();
        processPointSelection(selectedPoint);
    }

    /**
     * Looks the point up by its number and does nothing if no row is found; the cursor is closed
     * in both branches before any map work starts.
     */
    private void processPointSelection(String selectedPoint) {
        Cursor cursor = dbFestpunkte.BestimmterPunkt(selectedPoint);

        if (cursor.moveToFirst()) {
            MyPoint myPoint = new MyPoint(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2),
                    cursor.getDouble(3), cursor.getString(4), cursor.getString(5));
            cursor.close();

            highlightPointOnMap(myPoint);
        } else {
            cursor.close();
        }
    }

    /**
     * Zooms to level 17 on the point, makes the panel visible, updates the point-info tab, and
     * adds a visible marker that becomes selectedMarker.
     */
    private void highlightPointOnMap(MyPoint myPoint) {
        LatLng point = transformETRS89ToWGS84(myPoint.getEast(), myPoint.getNorth());

        // When the animation stops, the camera-idle listener may regroup and clear the map; the
        // marker added below then returns through selectedMarker in drawExistingElements.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 17f));

        // Zeige das Panel und aktualisiere das Fragment
        showSlidingPanel();
        updateFragmentWithPoint(myPoint);
        addMarkerForPoint(myPoint);
    }

    /**
     * Finds the fragment by its pager tag rather than trusting the field, and skips the update
     * when that fragment is not attached.
     */
    private void updateFragmentWithPoint(MyPoint myPoint) {
        punktFragment = (FragmentPointinfo) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.android_switcher) + R.id.view_pager
                        + getString(R.string.colon) + TabAdapter.TAB_POINT_STRING);

        if (punktFragment != null && punktFragment.isAdded()) {
            punktFragment.updatePointInfo(myPoint.getID());
        }
    }

    /**
     * Adds a visible marker with its info window open; its title is the point number that
     * drawExistingElements later looks up in the database.
     */
    private void addMarkerForPoint(MyPoint myPoint) {
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(transformETRS89ToWGS84(myPoint.getEast(), myPoint.getNorth()))
                .icon(mapIcon(myPoint, false))
                .title(myPoint.getID()).anchor(0.5f, 0.5f));
        if (marker != null) {
            marker.showInfoWindow();
            selectedMarker = marker;
        }
    }

    /**
     * Only changes visibility; it does not expand a collapsed panel or change tabAusgeklappt.
     */
    private void showSlidingPanel() {
        findViewById(R.id.sliding_panel).setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Initial load called from onMapReady: one hidden marker per database point, the camera fitted
     * around all of them, and the map listeners installed.
     */
    private void addPointsToMap() {
        markers = new ArrayList<>();
        // Punkte von der Datenbank laden und Marker setzen
        Cursor cursorAllPoints = dbFestpunkte.AllePunkte();
        mMap.clear();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        // moveToNext on a fresh cursor moves to the first row, so this loop reads every row.
        while (cursorAllPoints.moveToNext()) {
            MyPoint myPoint = new MyPoint(cursorAllPoints.getString(0), cursorAllPoints.getDouble(1),
                    cursorAllPoints.getDouble(2), cursorAllPoints.getDouble(3),
                    cursorAllPoints.getString(4), cursorAllPoints.getString(5));
            addMarkerToMap(myPoint, boundsBuilder);
        }
        cursorAllPoints.close();

        // Justieren der Kamera auf die Grenzen, die alle Marker zeigen
        adjustCameraToBounds(boundsBuilder);
        setMapListeners();
    }

    /**
     * Only markers the map actually created are kept in markers and included in the bounds.
     */
    private void addMarkerToMap(MyPoint myPoint, LatLngBounds.Builder boundsBuilder) {
        LatLng point = transformETRS89ToWGS84(myPoint.getEast(), myPoint.getNorth());
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(point)
                .title(myPoint.getID())
                .icon(mapIcon(myPoint, false))
                .anchor(0.5f, 0.5f));

        if (marker != null) {
            marker.setVisible(false);
            markers.add(marker);
            boundsBuilder.include(point);
        }
    }

    /**
     * Also callable from outside this class with any builder that holds at least one point; the
     * 100 px padding keeps the outermost markers away from the screen edge.
     */
    public void adjustCameraToBounds(LatLngBounds.Builder boundsBuilder) {
        // Justieren der Kamera auf die Grenzen, die alle Marker zeigen
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100); // 100 border padding
        mMap.animateCamera(cameraUpdate);
    }

    /**
     * Groups are recognised by the aggregated_points title: a group's info window fits the camera
     * to its points, and any other marker's info window draws a line from the user's location to
     * it.
     */
    private void handleInfoWindowClick(Marker marker) {
        if (Objects.equals(marker.getTitle(), getString(R.string.aggregated_points))) {
            handleAggregatedPoints(marker);
        } else {
            processSelectedMarker(marker);
        }
    }

    /**
     * The tag holds the point list set in createAggregatedMarker; each point is transformed again
     * to build the camera bounds.
     */
    private void handleAggregatedPoints(Marker marker) {
        List<MyPoint> aggregatedPoints = getAggregatedPoints(marker);

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (MyPoint point : aggregatedPoints) {
            LatLng berechneteLatLng = transformETRS89ToWGS84(point.getEast(), point.getNorth());
            boundsBuilder.include(berechneteLatLng);
        }
        adjustCameraToBounds(boundsBuilder);
    }

    /**
     * Needs a last known location; without permission the callback receives null at once and a
     * location-error toast is shown.
     */
    private void processSelectedMarker(Marker marker) {
        // Festlegen des ausgewählten Markers
        selectedMarker = marker;
        LatLng targetLatLng = marker.getPosition();

        checkLocationPermissionAndGetLastLocation(location -> {
            if (location != null) {
                locationCurrent = location;
                LatLng userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                zoomToIncludeTwoPoints(userLatLng, targetLatLng, true);
            } else {
                // Standort ist null, Behandlungsort
                Toast.makeText(this, R.string.location_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs once the map exists: configures it, turns on the location layer when a last location is
     * available, loads all points, and installs the listeners.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {

        mMap = googleMap;
        configureMapSettings();
        checkLocationPermissionAndGetLastLocation(location -> {
            if (location != null) {
                mMap.setMyLocationEnabled(true);
            }
        });
        addPointsToMap();
        setMapListeners();
    }

    /**
     * Satellite imagery with the compass on, and the built-in zoom, my-location and toolbar
     * buttons off; the activity's own location and show-all buttons take those roles.
     */
    private void configureMapSettings() {
        mMap.clear();
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * The camera-idle listener set here only lasts until the first regrouping, because
     * aggregateNearbyPoints installs its own listener that regroups only after a zoom change.
     */
    private void setMapListeners() {
        mMap.setOnMarkerClickListener(this::handleMarkerClick);
        mMap.setOnInfoWindowClickListener(this::handleInfoWindowClick);
        mMap.setOnMapClickListener(this::handleMapClick);
        mMap.setOnCameraIdleListener(this::handleCameraIdle);
    }

    /**
     * Returning true consumes the tap, so the map does not centre or open an info window by
     * itself; returning false lets that default behaviour follow handleIndividualMarkerClick.
     */
    private boolean handleMarkerClick(Marker marker) {

        // A group marker is only centred and shows its count; it does not become the selection.
        if (Objects.equals(marker.getTitle(), getString(R.string.aggregated_points))) {
            selectedMarker = null;
            focusOnAggregatedMarker(marker);
            return true;
        }
        // While the measurement tab is collecting points (a focused field and an active bounds
        // builder), the tapped point goes to both fragments and is selected without redrawing
        // lines or moving the panel.
        if (messungenFragment.currentFocusedACTV != null && messungenFragment.isBoundsBuilderActive()) {
            updatePointAndMeasurementFragments(marker.getTitle());
            marker.showInfoWindow();

            selectedMarker = marker;

            return true;
        } else {
            handleIndividualMarkerClick(marker);
            return false;
        }
    }

    private void focusOnAggregatedMarker(Marker marker) {
        LatLng markerPosition = marker.getPosition();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(markerPosition);
        mMap.animateCamera(cameraUpdate);
        marker.showInfoWindow();
    }

    /**
     * getLastLocation only serves as a trigger here: the callback redraws the lines and the
     * selected marker whatever location it receives.
     */
    private void handleIndividualMarkerClick(Marker marker) {
        selectedMarker = marker;
        updatePointAndMeasurementFragments(marker.getTitle());
        checkLocationPermissionAndGetLastLocation(location ->  drawExistingElements());

        // The panel is expanded only when collapsed; animationSlidingPanel toggles, so calling it
        // unconditionally would close an open panel.
        if (!tabAusgeklappt) animationSlidingPanel(); // Bewegt das sliding panel mit der animation
    }

    /**
     * A tap on empty map clears the whole selection (selected marker, point info, both lines with
     * their stored points, and the measurement picking state) and then regroups.
     */
    private void handleMapClick(LatLng latLng) {
        // Entferne den ausgewählten Marker von mMap
        if (selectedMarker != null) {
            // The visible copy made by drawExistingElements disappears when aggregateNearbyPoints
            // clears the map below, because selectedMarker is then null and no new copy is added.
            selectedMarker.remove();
            selectedMarker = null;
        }

        // Setzt Punktinformationsfragment zurück
        resetPointFragmentInfo();
        // Entfernt poly
        if (standortpoly != null) {
            // Setting the stored points to null keeps drawExistingElements from drawing this line
            // again.
            standortpoly.remove();
            standortpoly = null;
            polylineUserTarget = null;
        }
        if (nichtStandortpoly != null) {
            nichtStandortpoly.remove();
            nichtStandortpoly = null;
            polylineMarkers = null;
            polylinePoints = null;
        }

        messungenFragment.boundsBuilder = null;
        messungenFragment.removeFocusFromACTV();

        // Zieht alles wieder zusammen
        aggregateNearbyPoints();
    }

    private void handleCameraIdle() {
        aggregateNearbyPoints();
    }

    /**
     * Takes both fragments from the adapter at positions 0 and 1 and points the fields at them
     * before updating.
     */
    private void updatePointAndMeasurementFragments(String markerTitle) {
        punktFragment = (FragmentPointinfo) tabAdapter.getItem(0);
        punktFragment.updatePointInfo(markerTitle);

        messungenFragment = (FragmentMeasurements) tabAdapter.getItem(1);
        messungenFragment.setMarkerTitle(markerTitle);
    }

    /**
     * Passing null to updatePointInfo clears the point info; the location callback does the same
     * whenever no marker is selected.
     */
    private void resetPointFragmentInfo() {
        punktFragment = (FragmentPointinfo) tabAdapter.getItem(0);
        punktFragment.updatePointInfo(null);
    }

    /**
     * With permission it starts or restarts updates; otherwise it asks at most once per resume and
     * not at all after a refusal, showing a toast first when Android reports that a rationale
     * should be shown.
     */
    private void checkLocationPermissionAndStartTracking() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationTracking();
        } else if (!locationPermissionRequested && !locationPermissionDenied) {
            locationPermissionRequested = true;
            // Anzeige eines Dialogs mit Erklärung der Berechtigung
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Benutzer verweigerte bereits mindestens einmal, erkläre warum die Berechtigung benötigt wird
                Toast.makeText(this, R.string.location_error, Toast.LENGTH_LONG).show();
            }
            // Anfordern der Standortberechtigung
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Receives a last known location or null; null covers both a missing permission and the case
     * where no location is cached.
     */
    interface LocationCallbackWithLocation {
        void onLocationResult(Location location);
    }

    /**
     * With permission the callback runs later on the main thread; without it, the callback runs
     * synchronously with null, so callers must handle both timings.
     */
    private void checkLocationPermissionAndGetLastLocation(LocationCallbackWithLocation callback) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Erteilte Berechtigung, hole den verbleibenden Standort
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        // Standort verfügbar oder null übergeben
                        callback.onLocationResult(location);
                    });
        } else {
            if (!locationPermissionRequested && !locationPermissionDenied) {
                locationPermissionRequested = true;
                // Anzeige von Fehlermeldung, wenn es nötig ist
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(this, R.string.location_error, Toast.LENGTH_LONG).show();
                }

                // Stelle an Zugriff auf Standort
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }

            callback.onLocationResult(null);
        }
    }

    /**
     * An empty grantResults array, which Android delivers when the request is interrupted, is
     * treated as a refusal and sets locationPermissionDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Erteilte Berechtigung,   abfrage Standort
                startLocationTracking();
            } else { // Verweigerte Standortberechtigung
                locationPermissionDenied = true;
                if (!locationPermissionDeniedToastShown) {  // Erster Toast bei Berechtigung verweigert
                    locationPermissionDeniedToastShown = true;
                    Toast.makeText(MainActivity.this, R.string.error_location_permission_denied, Toast.LENGTH_SHORT).show();
                }

                // Standortverfolgung stoppen, da die Berechtigung nicht erteilt wurde
                stopLocationTracking();
            }
        }
    }

    /**
     * Requests high-accuracy fixes every 500 ms, accepting them as often as every 300 ms; repeated
     * calls from onResume or the location button leave exactly one callback registered.
     */
    private void startLocationTracking() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(500);
            locationRequest.setFastestInterval(300);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Ein früherer Callback wird abgemeldet, damit nur der neue Standorte erhält
            if (locationCallback != null) fusedLocationClient.removeLocationUpdates(locationCallback);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // zuletzt bekannte Standortwert wird aktualisiert
                    if (!locationResult.getLocations().isEmpty()) {
                        // The fused provider lists locations from oldest to newest, so index 0 is
                        // the earliest fix in this batch.
                        locationCurrent = locationResult.getLocations().get(0);

                        // With a marker selected, distance and direction are refreshed; otherwise
                        // the point info is cleared on every update.
                        if (MainActivity.this.selectedMarker != null && locationCurrent != null) {
                            ensureFragmentAdded();
                            punktFragment = (FragmentPointinfo) tabAdapter.getItem(0);
                            punktFragment.updateDistanceAndDirection();
                        } else {
                            ensureFragmentAdded();
                            punktFragment = (FragmentPointinfo) tabAdapter.getItem(0);
                            punktFragment.updatePointInfo(null);
                        }
                    }
                }
            };

            // A null looper delivers callbacks on the calling thread's looper, which is the main
            // thread here.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

            // Anzeigen des Standorts
            if (mMap != null) mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Unregisters the callback and drops the request, listener, callback and last location;
     * startLocationTracking builds a new request and callback, while locationListener stays null
     * because only onCreate initialises it.
     */
    private void stopLocationTracking() {
        if (fusedLocationClient != null && locationCallback != null) {
            // Stoppen der Standortaktualisierungen
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        if (locationRequest != null) {
            locationRequest = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
        if (locationCallback != null) {
            locationCallback = null;
        }
        if (locationCurrent != null) {
            locationCurrent = null;
        }
    }

    /**
     * Any fragment not attached to the activity is replaced in the adapter at its fixed position
     * (0 for point info, 1 for measurements) and linked back to this activity; it runs on resume
     * and on each location update.
     */
    private void ensureFragmentAdded() {
        if (punktFragment == null || !punktFragment.isAdded()) {
            punktFragment = new FragmentPointinfo();
            tabAdapter.replaceFragment(0, punktFragment);
            punktFragment.mainActivity = this;
        }
        if (messungenFragment == null || !messungenFragment.isAdded()) {
            messungenFragment = new FragmentMeasurements();
            tabAdapter.replaceFragment(1, messungenFragment);
            messungenFragment.mainActivity = this;
        }
    }

    /**
     * Centres on the last known location, zooming to 16 when further out and otherwise adding 0.5
     * per press: from zoom 12 one press goes to 16, and the next ones to 16.5 and 17.
     */
    private void centerMapOnUserLocation() {

        checkLocationPermissionAndGetLastLocation(location -> {
            if (location != null) {
                locationCurrent = location;
                // Zentrieren der Karte auf den aktuellen Standort
                if (mMap.getCameraPosition().zoom < 16f) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationCurrent.getLatitude(),
                            locationCurrent.getLongitude()), 16));
                } else
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationCurrent.getLatitude(),
                            locationCurrent.getLongitude()), (float) (mMap.getCameraPosition().zoom + 0.5)));
            } else {
                // Without a location a short toast is shown, and the rationale flag then decides
                // between a second, longer toast and the app-settings dialog.
                Toast.makeText(MainActivity.this, R.string.location_error, Toast.LENGTH_SHORT).show();

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Benutzer hat die Berechtigung verweigert, aber nicht mit "Nicht mehr nachfragen" zustimmen
                    Toast.makeText(MainActivity.this, R.string.location_error, Toast.LENGTH_LONG).show();
                } else {
                    // Benutzer hat die Berechtigung verweigert und das "Nicht mehr nachfragen" ausgewählt
                    openAppLocationSettings();
                }
            }
        });
    }

    /**
     * Offers this app's details page in system settings, where location access can be switched on
     * by hand; the rationale flag is checked again, so the dialog appears only when it is false.
     */
    private void openAppLocationSettings() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertDialog.Builder(MainActivity.this, R.style.AlertDialog_Style)
                    .setTitle(R.string.location_permission_required)
                    .setMessage(R.string.location_permission_required_message_with_instructions)
                    .setPositiveButton(R.string.settings, (dialog, which) -> {
                        // Öffnet die Systemeinstellungen
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package scheme with this app's package name selects its own details
                        // page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Reopens the database, restores the fragments, and resets locationPermissionRequested so a
     * new permission request is possible on each resume unless the user has already refused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // upate map, load all stuff
        mapView.onResume();
        // A new DB_Festpunkte replaces the one from onCreate; copyDatabase is not called again
        // here.
        dbFestpunkte = new DB_Festpunkte(this);
        ensureFragmentAdded();
        // prüft Standort
        locationPermissionRequested = false;
        checkLocationPermissionAndStartTracking();
    }

    /**
     * Only the updates stop; locationCallback is kept, so startLocationTracking on the next resume
     * removes it and registers a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // stoppt
        if (fusedLocationClient != null && locationCallback != null) {
            // Stoppt Regelmäßig updates
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Only the default restore happens here; onCreate reads the saved tab position itself.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Redraws the visible markers: it clears the map, groups the points behind the hidden markers
     * by niveau, merges points closer than a zoom-based distance into one marker per group, and
     * then restores lines and the selected marker. Points of different niveaus are never merged.
     */
    private void aggregateNearbyPoints() {
        float zoomLevel = mMap.getCameraPosition().zoom;
        // Example: at zoom 17 the threshold is 8 × (1 + e^0) + 1 = 17 m, and at zoom 15 it is 8 ×
        // (1 + e^2.4) + 1 ≈ 97 m.
        double MIN_DISTANCE = calculateMinDistanceBasedOnZoom(zoomLevel);
        // erst löschen
        mMap.clear();
        List<Marker> aggregatedMarkers = new ArrayList<>();

        // Verwenden Sie eine Map, um Punkte nach dem "Niveau" zu gruppieren
        Map<String, List<MyPoint>> pointsByNiveau = new HashMap<>();
        // Gruppieren der Punkte nach „Niveau“ und berücksichtigen nur die vom Benutzer ausgewählten Niveaus
        for (Marker marker : markers) {
            // Each hidden marker's title is looked up again to get coordinates and niveau, and
            // titles without a row are skipped; try-with-resources closes every cursor, even if
            // reading the row throws.
            try (Cursor cursor = dbFestpunkte.BestimmterPunkt(marker.getTitle())) {
                if (cursor != null && cursor.moveToFirst()) {
                    MyPoint myPoint = new MyPoint(cursor.getString(0), cursor.getDouble(1),
                            cursor.getDouble(2), cursor.getDouble(3),
                            cursor.getString(4), cursor.getString(5));
                    // computeIfAbsent creates the list for a niveau the first time a point of that
                    // niveau appears.
                    pointsByNiveau.computeIfAbsent(myPoint.getNiveau(), k -> new ArrayList<>()).add(myPoint);
                }
            }
        }

        for (Map.Entry<String, List<MyPoint>> entry : pointsByNiveau.entrySet()) {
            // Works on a copy so the loop can use up the list without changing the map's entry.
            List<MyPoint> punkte = new ArrayList<>(entry.getValue());

            while (!punkte.isEmpty()) {
                // Greedy grouping: the first remaining point is the base, and every remaining
                // point within MIN_DISTANCE of it joins the group. With a 17 m threshold, points
                // 10 m and 12 m from the base form one group even if they are up to 22 m apart
                // from each other.
                MyPoint basePunkt = punkte.remove(0);
                List<MyPoint> nearbyPoints = findNearbyPoints(basePunkt, punkte, MIN_DISTANCE);
                punkte.removeAll(nearbyPoints); // Entferne from the list for this group
                // The base is added last, so in a group of several the first neighbour found
                // supplies the icon and snippet niveau; all share one niveau anyway. runOnUiThread
                // runs the block at once on the main thread, so markers are created in loop order
                // and adjustMarkerPosition sees the earlier ones.
                nearbyPoints.add(basePunkt); // Fügen Sie den Basispunkt wieder in die nahegelegene Liste ein
                // run on ui thread
                runOnUiThread(() -> createAggregatedMarker(nearbyPoints, aggregatedMarkers));
            }
        }
        drawExistingElements();

        // The listener keeps this call's zoom, so panning with a zoom change of 0.1 or less keeps
        // the grouping; each regroup installs a new listener with its own zoom.
        mMap.setOnCameraIdleListener(() -> {
            if (zoomLevelHasChanged(mMap.getCameraPosition().zoom, zoomLevel)) {
                aggregateNearbyPoints();
            }
        });
    }

    /**
     * Moves matches out of punkte while collecting them; because the test is a strict less-than, a
     * point exactly MIN_DISTANCE away stays separate. Each comparison transforms both points
     * again.
     */
    private List<MyPoint> findNearbyPoints(MyPoint basePunkt, List<MyPoint> punkte, double MIN_DISTANCE) {
        List<MyPoint> nearbyPoints = new ArrayList<>();
        // Verwenden Sie nun einen Iterator, um die Liste zu verarbeiten und nahegelegene Punkte zu entfernen
        Iterator<MyPoint> iterator = punkte.iterator();

        while (iterator.hasNext()) {
            MyPoint nextPunkt = iterator.next();

            if (calculateDistance(basePunkt, nextPunkt) < MIN_DISTANCE) {
                nearbyPoints.add(nextPunkt);
                iterator.remove(); // Verwende den Iterator, um den aktuellen Artikel sicher zu entfernen
            }
        }
        return nearbyPoints;
    }

    /**
     * A group of one becomes a normal marker titled with its point number; larger groups get the
     * aggregated_points title, a snippet with the count and niveau, and the enlarged icon.
     */
    private void createAggregatedMarker(List<MyPoint> punkte, List<Marker> aggregatedMarkers) {
        int count = punkte.size(); // # punkte in dem punkte list
        MyPoint representativePunkt = punkte.get(0); // Add first punkt as representative
        // The centre is the plain average of the members' latitudes and longitudes.
        LatLng initialCenter = calculateCenter(punkte);

        // Justieren der Position, um Überlappungen zu vermeiden
        LatLng adjustedCenter = adjustMarkerPosition(initialCenter, aggregatedMarkers);
        BitmapDescriptor icon = mapIcon(representativePunkt, count > 1);
        String title = count > 1 ? getString(R.string.aggregated_points) : representativePunkt.getID();
        String snippet = count > 1 ? getString(R.string.aggregated_points_info, count, representativePunkt.getNiveau()) : null;

        Marker aggregatedMarker = mMap.addMarker(new MarkerOptions()
                .position(adjustedCenter)
                .icon(icon)
                .title(title)
                .snippet(snippet)
                .anchor(0.5f, 0.5f));
        // The tag carries the group's point list, which getAggregatedPoints reads back when the
        // info window is tapped.
        aggregatedMarker.setTag(punkte);
        aggregatedMarkers.add(aggregatedMarker);
    }

    /**
     * Moves a new marker when it lies closer to an earlier one than 2 × radius × 0.25. At zoom 15
     * the radius is 20 m, so the limit is 10 m, and a centre 4 m away gets adjustmentScale (10 −
     * 4) × 4 = 24. Every match starts again from initialCenter, so with several close markers the
     * shift from the last one in the list is returned.
     */
    private LatLng adjustMarkerPosition(LatLng initialCenter, List<Marker> aggregatedMarkers) {
        // Parameterfür Anpaßung
        double maxOverlapFraction = 0.25;
        double markerRadius = calculateMarkerRadius(mMap.getCameraPosition().zoom);
        LatLng adjustedCenter = initialCenter;

        for (Marker existingMarker : aggregatedMarkers) {
            LatLng existingPosition = existingMarker.getPosition();
            double distance = calculateDistanceLatLng(initialCenter, existingPosition);

            if (distance < markerRadius * 2 * maxOverlapFraction) {
                // Verschieben der Position entlang der Verbindung zum bestehenden Marker, abhängig von der Überlappung
                double adjustmentScale = (2 * markerRadius * maxOverlapFraction - distance) * 4.0;
                adjustedCenter = shiftPosition(initialCenter, existingPosition, adjustmentScale);
            }
        }
        return adjustedCenter;
    }

    /**
     * Returns metres on a sphere with a radius of 6371 km; for example, 0.001° of latitude gives
     * about 111 m.
     */
    private double calculateDistanceLatLng(LatLng latLng1, LatLng latLng2) {
        // Berechnen des Abstands zwischen zwei LatLng-Koordinaten ab der Haversine-Formel
        double R = 6371000; // Radius der Erde in Metern
        double lat1Rad = Math.toRadians(latLng1.latitude);
        double lon1Rad = Math.toRadians(latLng1.longitude);
        double lat2Rad = Math.toRadians(latLng2.latitude);
        double lon2Rad = Math.toRadians(latLng2.longitude);

        double dlat = lat2Rad - lat1Rad;
        double dlon = lon2Rad - lon1Rad;

        double a = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.cos(lat1Rad) * Math.cos(lat2Rad) * Math.sin(dlon / 2) * Math.sin(dlon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return R * c;
    }

    /**
     * Moves along the line towards existingPosition by the degree difference divided by the
     * distance in metres, times adjustmentS.
     */
    private LatLng shiftPosition(LatLng initialPosition, LatLng existingPosition, double adjustmentS) {
        // Berechnet die Richtung zur bestehenden Position
        double dLat = existingPosition.latitude - initialPosition.latitude;
        double dLng = existingPosition.longitude - initialPosition.longitude;

        // Normalisiert die Richtung und skaliere sie mit dem Justierungsbereich
        double length = calculateDistanceLatLng(initialPosition, existingPosition);
        // When both positions coincide there is no direction (0 / 0 would give NaN), so the
        // position stays.
        if (length == 0) return initialPosition;
        // Example: 4 m apart with adjustmentS 24, the step is 6 times the degree offset, so the
        // result passes the existing position and lands 5 offsets beyond it.
        double normalizedDLat = dLat / length * adjustmentS;
        double normalizedDLng = dLng / length * adjustmentS;

        // Berechnen Sie die neue Position, verschoben in Richtung der bestehenden Position
        double newLat = initialPosition.latitude + normalizedDLat;
        double newLng = initialPosition.longitude + normalizedDLng;

        return new LatLng(newLat, newLng); // Neue verschobene Position
    }

    /**
     * Halves with each zoom step above 15 and doubles with each step below, following the map
     * scale: zoom 15 gives 20, zoom 16 gives 10, and zoom 14 gives 40.
     */
    private double calculateMarkerRadius(float zoomLevel) {
        // Optimaler Abstand bei Zoom =15
        return 20 / Math.pow(2, (zoomLevel - 15));
    }

    /**
     * Restores what a map clear removed: the red multi-point line, the black user line, a visible
     * copy of the selected marker with its info window open, and the polyline target markers, each
     * rebuilt from its database row by title.
     */
    private void drawExistingElements() {
        // polyline für alle punkte (auch manuelle)
        if (polylinePoints != null)
            drawLineToMarker(polylinePoints, false);
        // polyline nur von punkt zu user
        if (polylineUserTarget != null)
            drawLineToMarker(polylineUserTarget, true);
        // ausgewählter Marker
        if (selectedMarker != null) {
            // handleMarkerClick sets selectedMarker to null for group markers, and every other
            // assignment uses a single point, so this title is a point number.
            Cursor cursorForMarker = dbFestpunkte.BestimmterPunkt(selectedMarker.getTitle());
            cursorForMarker.moveToFirst();
            MyPoint myPoint = new MyPoint(cursorForMarker.getString(0), cursorForMarker.getDouble(1),
                    cursorForMarker.getDouble(2), cursorForMarker.getDouble(3),
                    cursorForMarker.getString(4), cursorForMarker.getString(5));

            // The copy is not stored back into selectedMarker, which keeps referring to the
            // original object.
            Marker einzelneMarker = mMap.addMarker(new MarkerOptions()
                    .position(transformETRS89ToWGS84(myPoint.getEast(), myPoint.getNorth()))
                    .icon(mapIcon(myPoint, false))
                    .title(myPoint.getID())
                    .anchor(0.5f, 0.5f));
            einzelneMarker.showInfoWindow();

            cursorForMarker.close();
        }
        // zielmarkers der punkte
        if (polylineMarkers != null) {
            for (Marker marker : polylineMarkers) {

                Cursor cursorForMarker = dbFestpunkte.BestimmterPunkt(marker.getTitle());
                cursorForMarker.moveToFirst();

                MyPoint myPoint = new MyPoint(cursorForMarker.getString(0), cursorForMarker.getDouble(1),
                        cursorForMarker.getDouble(2), cursorForMarker.getDouble(3),
                        cursorForMarker.getString(4), cursorForMarker.getString(5));
                cursorForMarker.close();

                // The position comes from the stored marker, not the database row; only the icon
                // and title use the row.
                mMap.addMarker(new MarkerOptions()
                        .position(marker.getPosition())
                        .icon(mapIcon(myPoint, false))
                        .title(myPoint.getID())
                        .anchor(0.5f, 0.5f));
            }
        }
    }

    /**
     * Example: going from 15.0 to 15.05 counts as unchanged, and from 15.0 to 15.2 as changed.
     */
    private boolean zoomLevelHasChanged(float newZoomLevel, float previousZoomLevel) {
        return Math.abs(newZoomLevel - previousZoomLevel) > 0.1;
    }

    /**
     * Above zoom 18.75 points merge only within 1 m; below that the threshold grows exponentially
     * as the user zooms out. At zoom 18.75 it is 8 × (1 + e^−2.1) + 1 ≈ 9.98 m, so the value drops
     * from about 10 m to 1 m at that boundary.
     */
    private double calculateMinDistanceBasedOnZoom(float zoomLevel) {
        // Bestimmt optimale werte
        if (zoomLevel > 18.75)
            return 1;
        else {
            double optimalDistance = 8;
            double distanceReductionRate = 1.2;
            double optimalZoomLevel = 17;
            double minDistance = 1;

            // Berechnet minimalabstand basierend auf zoomlevel
            return optimalDistance * (1 + Math.exp(-distanceReductionRate * (zoomLevel - optimalZoomLevel))) + minDistance;
        }
    }

    /**
     * Each group passed in holds at least its base point, so the size used for dividing is at
     * least 1.
     */
    private LatLng calculateCenter(List<MyPoint> punkte) {
        double totalLatitude = 0;
        double totalLongitude = 0;

        for (MyPoint myPoint : punkte) {
            LatLng point = transformETRS89ToWGS84(myPoint.getEast(), myPoint.getNorth());
            totalLatitude += point.latitude;
            totalLongitude += point.longitude;
        }
        // Berechnet gesammt
        return new LatLng(totalLatitude / punkte.size(), totalLongitude / punkte.size());
    }

    /**
     * The unchecked cast holds because only markers with the group title reach this method, and
     * createAggregatedMarker tags each of them with its List<MyPoint>.
     */
    private List<MyPoint> getAggregatedPoints(Marker marker) {
        return (List<MyPoint>) marker.getTag();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * The key is a string resource, the same one onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Speichert aktuellen Status des ausgewählten Tabs
        if (tabLayout != null) {
            selectedTabPosition = tabLayout.getSelectedTabPosition();
            outState.putInt(getString(R.string.selected_tab), selectedTabPosition);
        }
    }

    /**
     * Converts both points and measures between them with Location.distanceBetween on the WGS84
     * ellipsoid; the float result in metres is widened to double.
     */
    public double calculateDistance(MyPoint punkt1, MyPoint punkt2) {
        LatLng latLng1 = transformETRS89ToWGS84(punkt1.getEast(), punkt1.getNorth());
        LatLng latLng2 = transformETRS89ToWGS84(punkt2.getEast(), punkt2.getNorth());

        float[] results = new float[1];
        Location.distanceBetween(
                latLng1.latitude, latLng1.longitude,
                latLng2.latitude, latLng2.longitude,
                results
        );
        return results[0];
    }

    /**
     * Maps the five niveau values from string resources to their colours; any other value gets
     * colorKellerK.
     */
    public int niveauColor(String niveau) {
        int colorResId = R.color.colorKellerK; // Default-Farbe, falls zun keiner Übereinstimmung

        String innenhof1000 = getString(R.string.niveau_1000_value);
        String lagepunkte2000 = getString(R.string.niveau_2000_value);
        String hoehenpunkte6000 = getString(R.string.niveau_6000_value);
        String dach7000 = getString(R.string.niveau_7000_value);
        String kirchen8000 = getString(R.string.niveau_8000_value);

        if (niveau.equals(innenhof1000)) {
            colorResId = R.color.colorInnenhof1000;
        } else if (niveau.equals(lagepunkte2000)) {
            colorResId = R.color.colorLagepunkte2000;
        } else if (niveau.equals(hoehenpunkte6000)) {
            colorResId = R.color.colorHöhenpunkte6000;
        } else if (niveau.equals(dach7000)) {
            colorResId = R.color.colorDach7000;
        } else if (niveau.equals(kirchen8000)) {
            colorResId = R.color.colorKirchen8000;
        }

        return ContextCompat.getColor(this, colorResId);
    }

    /**
     * Builds both coordinate systems from proj4 parameter strings in resources and transforms x =
     * easting, y = northing; the factories and systems are created anew on every call, and any
     * exception returns null.
     */
    public LatLng transformETRS89ToWGS84(double easting, double northing) {
        ProjCoordinate sourceCoord = new ProjCoordinate(easting, northing); // ETRS89 Koordinaten
        ProjCoordinate targetCoord = new ProjCoordinate(); // WGS84 Koordinaten

        String projETRSstring = getString(R.string.proj4source);
        String projWGSstring = getString(R.string.proj4target);

        try {
            CRSFactory crsFactory = new CRSFactory();

            CoordinateReferenceSystem sourceCRS = crsFactory.createFromParameters(getString(R.string.proj4ETRS89), projETRSstring);
            CoordinateReferenceSystem targetCRS = crsFactory.createFromParameters(getString(R.string.proj4WGS84), projWGSstring);

            CoordinateTransformFactory transformFactory = new CoordinateTransformFactory();
            CoordinateTransform transform = transformFactory.createTransform(sourceCRS, targetCRS);

            // LatLng takes latitude first, so the transformed y is passed before x.
            transform.transform(sourceCoord, targetCoord);

            return new LatLng(targetCoord.y, targetCoord.x); // LatLng for Google Maps
        } catch (Exception e) {
            e.printStackTrace();
            return null; // Bei Fehler gibt null zurück
        }
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB bitmap; a drawable without an
     * intrinsic size reports -1, and createBitmap throws for that.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private void animateHeight(View view, int from, int to) {   // Hilfsmethode zum Animieren der Höhe einer View
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(500);
        // Each frame writes the new height into the layout params and sets them again, which
        // requests a new layout; all panel views use the same 500 ms, so they move together.
        animator.addUpdateListener(animation -> {
            int newHeight = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = newHeight;
            view.setLayoutParams(layoutParams);
        });
        animator.start();
    }

    /**
     * With null points it removes the existing line of the requested kind and returns; otherwise
     * it replaces that kind's line and records it together with its points for later redraws.
     */
    public void drawLineToMarker(@Nullable ArrayList<LatLng> latLngs, boolean toUser) {
        if (latLngs == null && standortpoly != null && toUser) {    // Löscht User-Polyline, falls nötig
            standortpoly.remove(); return;
        } else if (latLngs == null && nichtStandortpoly != null && !toUser) {  // Löscht normale Polylinien
            nichtStandortpoly.remove(); return;
        } else if (latLngs == null) return;

        // Fewer than two points draw nothing and leave the current line as it is.
        if (latLngs.size() > 1) {
            int color;
            if (toUser) {
                if (standortpoly != null) standortpoly.remove();
                color = Color.BLACK;
            } else {
                if (nichtStandortpoly != null) nichtStandortpoly.remove();
                color = Color.RED;
            }

            Polyline polyline = mMap.addPolyline(new PolylineOptions()
                    .addAll(latLngs)
                    .width(5)
                    .color(color));

            if (toUser) {   // Speichert neue Polylinie basierend auf dem Typ
                standortpoly = polyline;
                polylineUserTarget = latLngs;
            } else {
                nichtStandortpoly = polyline;
                polylinePoints = latLngs;
            }
        }
    }

    /**
     * Hands the points and listener to DownloadPdfTask with this activity and starts it with
     * execute().
     */
    public void downloadPdf(List<MyPoint> punkte, Context context, DownloadCompleteListener listener) {
        new DownloadPdfTask(punkte, this, listener).execute();
    }

    /**
     * Picks the documentation page for a point by niveau: niveau 1000 uses the ID if it is longer
     * than two characters, otherwise doku_Punktdokumentation_Innenhof; niveaus 6000, 7000 and 8000
     * use the ID; unknown niveaus use doku_Koordinaten_Messlabor_und_Kellerflur.
     */
    public String getDokumentationSeite(Context context, MyPoint myPoint) {
        String myPointsLage = myPoint.getNiveau();
        if (myPointsLage.equals(context.getString(R.string.niveau_1000_value))) {
            return myPoint.getID().length() > 2 ? myPoint.getID() : context.getString(R.string.doku_Punktdokumentation_Innenhof);
        } else if (myPointsLage.equals(context.getString(R.string.niveau_2000_value))) {
            try {
                // For niveau 2000: ID "2317" gives "2317", "2600" gives doku_2500_Uebersicht, and
                // a non-numeric ID such as "H1" falls into the catch branch.
                return Integer.parseInt(myPoint.getID()) < 2500 ? myPoint.getID() : context.getString(R.string.doku_2500_Uebersicht);
            } catch (NumberFormatException e) { // nicht numerisch, also hallenpunkt
                return context.getString(R.string.doku_Koordinaten_Messlabor_und_Kellerflur);
            }
        } else if (myPointsLage.equals(context.getString(R.string.niveau_6000_value)) ||
                myPointsLage.equals(context.getString(R.string.niveau_7000_value)) ||
                myPointsLage.equals(context.getString(R.string.niveau_8000_value))) {
            return myPoint.getID();
        } else {
            return context.getString(R.string.doku_Koordinaten_Messlabor_und_Kellerflur);
        }
    }

    /**
     * Shows the InfoDialogHelper that onCreate created.
     */
    private void infosOeffnen() {
        popupHelper.show();
    }
}
