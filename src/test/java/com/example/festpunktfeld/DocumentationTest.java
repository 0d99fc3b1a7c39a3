/*
 * Tests the download and display of per-point PDF documentation against a local MockWebServer on
 * port 8765. Before each test, PDFBox builds a three-page PDF that is served for every path,
 * except that the pages of 7001 and 8001 get 404 and failingPage gets 500. Each test opens one
 * point's documentation or downloads all of them. It then waits for the toast that marks the end
 * of the background work and checks the PDF dialog, the progress dialog or the state of the
 * button.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The lab server at domain_labor serves 3-page PDFs; it lacks the pages of 7001 and 8001 and fails on failingPage. */
public class DocumentationTest extends AppTestBase {
    private final MockWebServer server = new MockWebServer();
    /**
     * A test sets this before start to make that one point's PDF fail with 500; left empty, it
     * matches no point.
     */
    private String failingPage = "";

    @Before
    public void serve() throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // The PDF is built in memory once per test; its three pages let the viewer test step
        // forward and back.
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) document.addPage(new PDPage());
            document.save(pdf);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The 404 check comes first, so 7001 and 8001 stay missing even if failingPage
                // names one of them.
                if (path.equals("/7001.pdf") || path.equals("/8001.pdf")) return new MockResponse().setResponseCode(404);
                if (path.equals("/" + failingPage + ".pdf")) return new MockResponse().setResponseCode(500);
                // Every other path gets the same PDF; a new Buffer is made per request because
                // sending a Buffer drains it.
                return new MockResponse().setBody(new Buffer().write(pdf.toByteArray()));
            }
        });
        // Listens on the fixed port 8765; start throws if that port is already taken.
        server.start(8765);
    }

    @After
    public void stop() throws IOException {
        // Frees the port for the next test's @Before.
        server.shutdown();
    }

    /**
     * Starts with location granted, selects the point by tapping its marker, presses the
     * open-documentation button and confirms the dialog that follows; the download then runs off
     * the main thread.
     */
    private void openDocumentationOf(String point) {
        start(true);
        MainActivity.mMap.tapMarker(marker(point));
        idle();
        activity.findViewById(R.id.button_oeffnenDoku).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aMissingDocumentIsDownloadedAndOpensInThePdfDialog() throws InterruptedException {
        openDocumentationOf("6001");
        // Waiting for this toast lets the download thread finish and its posted callbacks run
        // before the dialog is read.
        waitFor(() -> ShadowToast.showedToast("Dokumentation heruntergeladen"));

        Dialog pdfDialog = ShadowDialog.getLatestDialog();
        TextView page = pdfDialog.findViewById(R.id.tvPageNumber);
        assertEquals("Seite 1 / 3", page.getText().toString());
        // On the first page the previous button is hidden, and on the last page the next button;
        // two presses of next go from page 1 to page 3.
        assertEquals(View.INVISIBLE, pdfDialog.findViewById(R.id.button_previousPage).getVisibility());
        pdfDialog.findViewById(R.id.button_nextPage).performClick();
        pdfDialog.findViewById(R.id.button_nextPage).performClick();
        assertEquals("Seite 3 / 3", page.getText().toString());
        assertEquals(View.INVISIBLE, pdfDialog.findViewById(R.id.button_nextPage).getVisibility());
        pdfDialog.findViewById(R.id.button_previousPage).performClick();
        assertEquals("Seite 2 / 3", page.getText().toString());
        pdfDialog.findViewById(R.id.button_close).performClick();
        assertFalse(pdfDialog.isShowing());
    }

    @Test
    public void aPageTheServerLacksIsNotExistent() throws InterruptedException {
        openDocumentationOf("7001");
        waitFor(() -> ShadowToast.showedToast("Für diesen Punkt gibt es keine Dokumentation"));

        // After the 404, the open button is hidden for this point.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_oeffnenDoku).getVisibility());
    }

    /**
     * Presses download-all, confirms it and returns the dialog shown right after, the progress
     * dialog the caller inspects.
     */
    private Dialog downloadAll() {
        start(true);
        activity.findViewById(R.id.button_downloadDoku).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void downloadAllShowsItsProgressAndSkipsMissingPages() throws InterruptedException {
        Dialog progress = downloadAll();
        waitFor(() -> ShadowToast.showedToast("Alle Dokumentationen heruntergeladen"));

        // All 13 points count as done, including 7001 and 8001, whose 404s are skipped, so the bar
        // reaches 100.
        assertEquals("13 von 13", ((TextView) progress.findViewById(R.id.progressText)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
        assertFalse(progress.isShowing());
        // getFileStreamPath resolves files/dokus, where the downloaded PDFs are saved.
        assertTrue(activity.getFileStreamPath("dokus").list().length > 0);
    }

    @Test
    public void aServerErrorGivesTheErrorMessage() throws InterruptedException {
        // 6002 now answers 500; unlike a 404, this counts as an error and gives the error toast.
        failingPage = "6002";
        downloadAll();
        waitFor(() -> ShadowToast.showedToast("Beim Herunterladen sind Fehler aufgetreten"));
    }
}
