/*
 * A Robolectric test that starts the app as a launcher does and prints what it shows. It finds the
 * launcher activity from the package's launch intent and runs the main looper. It then prints the
 * camera zoom and every marker of MainActivity.mMap, followed by the visible texts of the window,
 * and draws the window into target/start.png.
 */
package com.example.festpunktfeld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host: starts the app as a launcher does, through its launcher intent, and shows what the
 * screen holds. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is resolved by name from the intent's component, so the test does not
        // hard-code which activity starts the app.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and visible, so the views are laid out and have a
        // size before they are drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work posted during startup before MainActivity.mMap is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Karte (Zoom " + MainActivity.mMap.getCameraPosition().zoom + ")");
        for (Marker marker : MainActivity.mMap.getMarkers()) {
            // The snippet is added in parentheses only when a marker has one.
            System.out.println(marker.getTitle() + (marker.getSnippet() != null ? " (" + marker.getSnippet() + ")" : "")
                    + " " + marker.getPosition());
        }
        System.out.println("== Bildschirm");
        printTexts(activity.getWindow().getDecorView());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode lets draw render
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("== Bild: target/start.png");
    }

    /**
     * Walks the view tree depth-first and skips a hidden view together with its whole subtree. A
     * TextView with empty text prints its hint in brackets instead.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
