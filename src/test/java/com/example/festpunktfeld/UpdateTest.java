/*
 * Runs the update check against a local mock server that serves a version file and, when allowed,
 * the APK. A newer version brings a toast and a dialog, and answering yes downloads the file and
 * starts the installer through a content URI. The same version shows nothing, and a missing APK is
 * reported. Without the permission to install, the start first asks for it and opens the settings,
 * and the settings' answer then runs the check.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The lab server names serverVersion in its version file and holds the APK when apkThere. */
public class UpdateTest extends AppTestBase {
    private final MockWebServer server = new MockWebServer();
    /**
     * theSameVersionShowsNothing sets this to 1, so the tests treat 1 as the installed version and
     * 2 as newer.
     */
    private int serverVersion = 2;
    private boolean apkThere = true;

    @Before
    public void serve() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only these two paths are served; any other request, and the APK when apkThere is
                // false, gets 404.
                if (request.getPath().equals("/version.json")) return new MockResponse().setBody("{\"versionCode\": " + serverVersion + "}");
                if (request.getPath().equals("/Festpunktfeld.apk") && apkThere) return new MockResponse().setBody("APK");
                return new MockResponse().setResponseCode(404);
            }
        });
        // A fixed port, so each test's server is reached at the same address.
        server.start(8765);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
        // Sets the install permission back to false after each test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    private void startMayInstall(boolean mayInstall) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(mayInstall);
        start(true);
    }

    private static String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    private static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aNewerVersionIsOfferedAndHandedToTheInstaller() throws InterruptedException {
        startMayInstall(true);
        // The check runs over the network, so the test polls for the toast instead of idling once.
        waitFor(() -> ShadowToast.showedToast("Neue Version gefunden"));
        assertEquals("Update verfügbar", latestDialogTitle());
        answerYes();

        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the downloaded file through the app's content provider authority,
        // under its updates folder.
        assertEquals("content://com.example.festpunktfeld.provider/updates/Festpunktfeld.apk", install.getData().toString());
        assertTrue(new File(activity.getFilesDir(), "updates/Festpunktfeld.apk").exists());
    }

    @Test
    public void theSameVersionShowsNothing() throws InterruptedException {
        serverVersion = 1;
        startMayInstall(true);
        // The test first waits for the version request, then gives any toast or dialog half a
        // second plus an idle to appear before asserting that none did.
        waitFor(() -> server.getRequestCount() == 1);
        Thread.sleep(500);
        idle();

        assertFalse(ShadowToast.showedToast("Neue Version gefunden"));
        assertEquals(null, latestDialogTitle());
    }

    @Test
    public void aMissingApkIsReported() throws InterruptedException {
        apkThere = false;
        startMayInstall(true);
        waitFor(() -> ShadowToast.showedToast("Neue Version gefunden"));
        answerYes();

        // The APK path answers 404 here, which must give this toast and start no installer.
        waitFor(() -> ShadowToast.showedToast("Die neue Version liegt nicht auf dem Server"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutThePermissionTheStartAsksAndTheSettingsAnswerRunsTheCheck() throws InterruptedException {
        startMayInstall(false);
        assertEquals("Installation erlauben", latestDialogTitle());
        answerYes();
        // Answering yes starts the settings page for unknown app sources for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result is RESULT_CANCELED, yet the permission now holds, so the app must go by the
        // permission and not by the result code to show "Installation erlaubt" and run the check.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Installation erlaubt", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowToast.showedToast("Neue Version gefunden"));
    }
}
