package com.example.festpunktfeld;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * No input parameters, progress is published as (current point, total), and the result is true
 * only if no download failed outside a 404.
 */
public class DownloadPdfTask extends AsyncTask<Void, Integer, Boolean> {

    private List<MyPoint> points;
    private Context context;
    private boolean isSingleDownload;
    // Interface für die Rückmeldung nach Ausführung der Downloads
    private MainActivity.DownloadCompleteListener listener;
    // Deklarierte Variablen für die Progress Bar
    private TextView progressText;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    private TextView currentPdfTitle;

    /**
     * The context is cast to MainActivity in doInBackground and is used to build a dialog, so it
     * has to be that activity.
     */
    public DownloadPdfTask(List<MyPoint> myPoints, Context context, MainActivity.DownloadCompleteListener listener) {
        this.points = myPoints;
        this.context = context;
        this.listener = listener;
        // This flag decides whether a 404 stops the task and which message onPostExecute shows.
        this.isSingleDownload = myPoints.size() == 1;

        this.progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.dialog_download_progress);
        this.progressBar = progressDialog.findViewById(R.id.progressBar);
        this.progressText = progressDialog.findViewById(R.id.progressText);
        this.currentPdfTitle = progressDialog.findViewById(R.id.currentPdfTitle);
    }

    /**
     * Methode wird vor der Ausführung der Hintergrundaufgabe aufgerufen
     * Fortschrittsdialog angezeigt
     **/
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //Fortschrittsdialog anzeigen
        progressDialog.show();
    }

    /**
     * Lädt die Dokumentation (PDF) zu jedem MyPoint Objekt im Hintergrund herunter
     * doInBackground → Durchführung im Hintergrund
     **/
    @Override
    protected Boolean doInBackground(Void... voids) {
        // boolean zur Allgemeinen Überprüfung der Downloads
        boolean allDownloadsSuccessful = true;

        // An empty list skips the loop and returns true, so the success message is shown.
        int totalDokus = points.size();

        // Schleife mit allen aktuell gespeicherten Objekten in points
        for (int i = 0; i < totalDokus; i++) {
            MyPoint myPoint = points.get(i);

            //Methode getDokumentationSeite ausführen
            String dokuSeite = ((MainActivity) context).getDokumentationSeite(context, myPoint);
            // The same page name also becomes the local file name, so a second download of one
            // page overwrites the same file.
            String dokuUrl = context.getString(R.string.domain_labor) + dokuSeite + context.getString(R.string.file_extension_pdf);

            // Erstellen kompletter Pfad zum Speicherort (muss am Anfang noch nicht existieren!)
            File directory = new File(context.getFilesDir(), context.getString(R.string.folder_dokus));
            if (!directory.exists()) {
                // Erstellen neuer Hauptordner, falls er nicht existiert
                directory.mkdirs();
            }

            //Pfad & Name zum Speicherort aus neuen Ordnern erstellen bzw. übergeben
            File pdfFile = new File(directory, dokuSeite + context.getString(R.string.file_extension_pdf));

            // Überprüfen, ob die Datei bereits existiert und jünger als 5 Minuten ist
            boolean isVeryYoungPdf = pdfFile.exists() && (System.currentTimeMillis() - pdfFile.lastModified()) < 5 * 60 * 1000;
            // 5 * 60 * 1000 is 300000 ms, so a file changed within the last five minutes is kept
            // and still counted in the progress.
            if (isVeryYoungPdf) {
                // Download überspringen, wenn PDF bereits vorliegt
                publishProgress(i + 1,totalDokus);

            } else {  // PDF downloaden

                Response response = null;
                try {
                    // OkHTTPClient Objekt erstellen, um Daten über HTTP von eine externen Service abzufragen
                    OkHttpClient client = new OkHttpClient();
                    //Request Objekt mit Build Pattern ausführen, um die folgenden Variable im Objekt zu setzen
                    Request request = new Request.Builder()
                            //via Url ohne Angabe der Methode wird standardmäßig nur ein GET genutzt
                            .url(dokuUrl)
                            .build();
                    // verpackt das Request Objekt in ein Call Objekt und führt es direkt aus mit .execute()
                    response = client.newCall(request).execute();

                    // gesonderte Bearbeitung bei code 404 - file not found
                    if (response.code() == 404) {
                        // For one point a 404 ends the task with false, which shows the "not
                        // existent" message.
                        if (isSingleDownload) { //  Single Download
                            // Cancel the task if the Dokumentation is not available for single downloads
                            publishProgress(i + 1,totalDokus);
                            return false;
                        } else {    // Multiple Download
                            // Fahre mit anderen Downloads fort, wenn mehrere Dokus heruntergeladen werden
                            publishProgress(i + 1,totalDokus);
                            // In a batch a 404 is skipped without clearing allDownloadsSuccessful,
                            // so missing pages do not count as errors.
                            continue;
                        }
                    }

                    // Überprüfen, ob der http request erfolgreich war und eine Antwort geliefert hat
                    if (!response.isSuccessful() || response.body() == null) {
                        // A failed response marks the whole batch as failed, but the loop goes on
                        // with the next point.
                        allDownloadsSuccessful = false;
                    } else {
                        // speichert den Stream der response auf dem Gerät in dieser Datei; sie wird
                        // auch bei einem Fehler geschlossen
                        try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = response.body().byteStream().read(buffer)) != -1) {
                                fos.write(buffer, 0, bytesRead);
                            }
                        } catch (IOException e) {
                            // eine abgebrochene Datei ist unvollständig: löschen, damit der
                            // nächste Lauf sie neu lädt
                            pdfFile.delete();
                            throw e;
                        }
                    }
                    // Catchblock für Ein-/Ausgabefehler
                } catch (IOException e) {
                    e.printStackTrace();
                    // A network or file error counts like a failed response and does not stop the
                    // loop.
                    allDownloadsSuccessful = false;
                } finally {
                    // Antwort und Verbindung auf jedem Weg schließen, auch nach 404 oder Fehler
                    if (response != null) response.close();
                }
                // Fortschritt aktualisieren
                publishProgress(i + 1,totalDokus);
            }
        }
        return allDownloadsSuccessful;
    }

    /**
     * Methode zur Fortschrittanzeige des Download-Fortschritts der heruntergeladenen PDF
     **/
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        int currentProgressPoint = values[0];
        int totalDokus = values[1];
        // Example: point 3 of 12 gives 300 / 12 = 25; totalDokus is never zero here because
        // progress is only published inside the loop.
        int progressPercentage = (currentProgressPoint * 100) / totalDokus;

        // Aktualisieren der ProgressBar und ProgressText
        progressBar.setProgress(progressPercentage);
        // Progress values are 1-based, so subtracting 1 gives the list index of the point just
        // handled.
        currentPdfTitle.setText(context.getString(R.string.loading_point, points.get(currentProgressPoint - 1).getID()));
        progressText.setText(context.getString(R.string.progress_text, currentProgressPoint, totalDokus));
    }

    /**
     * Methode um Ergebnis rückzumelden
     * Fortschrittsdialog wird geschlossen
     **/
    @Override
    protected void onPostExecute(Boolean allDownloadsSuccessful) {
        super.onPostExecute(allDownloadsSuccessful);

        // The dialog is closed before the messages and the listener run.
        progressDialog.dismiss();

        if (allDownloadsSuccessful) {
            if (isSingleDownload) {
                Toast.makeText(context, R.string.doku_download_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.doku_download_successes, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isSingleDownload) {
                Toast.makeText(context, R.string.doku_not_existent, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.doku_download_errors, Toast.LENGTH_SHORT).show();
            }
        }
        // listener.onDownloadComplete(); wird aufgerufen, um die Download-Operation abzuschließen
        // und eine entsprechende Benachrichtigung bzw. Maßnahme auszuführen
        if (listener != null) {
            // The listener receives the same flag, so a single-point 404 also arrives as false.
            listener.onDownloadComplete(allDownloadsSuccessful);
        }
    }
}
