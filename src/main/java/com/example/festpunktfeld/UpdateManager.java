/*
 * Checks a server for a newer build of the app and, if the user agrees, downloads and installs it.
 * checkForUpdates fetches the version JSON on a background thread and compares its versionCode
 * with the installed one. Only a higher code leads to offerUpdate on the UI thread, which shows a
 * toast and a yes/no dialog. Yes starts a second background thread running downloadAndInstall,
 * which saves the APK and starts the installer on the UI thread. The same OkHttpClient and baseUrl
 * pass through all three steps; baseUrl is joined to file names by plain concatenation, so it must
 * already end with the path separator.
 */
package com.example.festpunktfeld;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sucht auf dem Server des Labors nach einer neueren Version der App. Die Versionsdatei
 * (baseUrl + file_name_json + file_extension_json) hält {"versionCode": n}; die APK liegt daneben
 * als app_name + file_extension_apk.
 */
public class UpdateManager {

    /**
     * Reads the version file off the main thread. Only a versionCode above the installed one shows
     * something; no server, no file or an equal or older version shows nothing.
     */
    public static void checkForUpdates(Activity activity, String baseUrl) {
        // One client serves both the version check and the later APK download, handed on through
        // offerUpdate.
        OkHttpClient client = new OkHttpClient();
        new Thread(() -> {
            Request request = new Request.Builder()
                    .url(baseUrl + activity.getString(R.string.file_name_json) + activity.getString(R.string.file_extension_json))
                    .build();
            // try-with-resources closes the response and its body on every path, including the
            // early return below.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                // getInt throws JSONException when versionCode is missing or not a number; the
                // catch below then logs it and the user sees nothing.
                int serverVersion = new JSONObject(response.body().string()).getInt("versionCode");
                // The server's int is widened to long for the comparison: server 12 against
                // installed 11 offers the update, while 11 against 11 does not.
                long installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
                if (serverVersion > installedVersion) {
                    // The dialog must be built on the UI thread, so control hops back from this
                    // worker thread.
                    activity.runOnUiThread(() -> offerUpdate(activity, client, baseUrl));
                }
            } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
                // Every failure of the check is only logged, never shown to the user.
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Runs on the UI thread; yes starts the download on a new thread because execute() blocks and
     * network calls may not run on the main thread.
     */
    private static void offerUpdate(Activity activity, OkHttpClient client, String baseUrl) {
        Toast.makeText(activity, R.string.update_found, Toast.LENGTH_SHORT).show();
        new AlertDialog.Builder(activity, R.style.AlertDialog_Style)
                .setTitle(R.string.dialog_update_title)
                .setMessage(R.string.dialog_update_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> new Thread(() -> downloadAndInstall(activity, client, baseUrl)).start())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Saves the APK under files/folder_updates, which provider_paths shares, and hands it to the
     * system installer through the FileProvider.
     */
    private static void downloadAndInstall(Activity activity, OkHttpClient client, String baseUrl) {
        // The local name is app_name + file_extension_apk, and the same name is requested from the
        // server, so the local and remote names match.
        File apkFile = new File(new File(activity.getFilesDir(), activity.getString(R.string.folder_updates)),
                activity.getString(R.string.app_name) + activity.getString(R.string.file_extension_apk));
        Request request = new Request.Builder().url(baseUrl + apkFile.getName()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.apk_not_found, Toast.LENGTH_SHORT).show());
                return;
            }
            // Creates files/folder_updates on first use; if the folder still cannot be made,
            // Files.copy throws an IOException, which the catch below handles.
            apkFile.getParentFile().mkdirs();
            try (InputStream apkStream = response.body().byteStream()) {
                // REPLACE_EXISTING overwrites an APK left by an earlier download.
                Files.copy(apkStream, apkFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Toasts must be shown on the UI thread, and this code runs on the download thread.
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.apk_not_found, Toast.LENGTH_SHORT).show());
            return;
        }
        // The authority is the package name + ".provider" and must match the provider the app
        // declares; getUriForFile throws IllegalArgumentException for a file outside the paths
        // that provider shares.
        Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apkFile);
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI, since it cannot
        // open the app's private file directly.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apkUri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The activity is started on the UI thread, after the file has been fully written.
        activity.runOnUiThread(() -> activity.startActivity(intent));
    }
}
