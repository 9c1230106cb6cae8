/*
 * Downloads one file on a background thread and passes it to the callback on the main thread.
 * doInBackground resolves the URL through ServerAddress, writes the body to a ".part" file beside
 * destination, then renames it onto destination; onPostExecute calls loadRules only when that
 * succeeded.
 */
package app.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.ServerAddress;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

/**
 * Downloads one file in the background and hands it to the callback once it is complete; a
 * failed download leaves no file and calls nothing.
 */
public final class FileDownloadTask extends AsyncTask<String, Void, Boolean> {
    public final String url;
    public final File destination;
    public final FileReadyCallback callback;

    public FileDownloadTask(String url, File destination, FileReadyCallback callback) {
        this.url = url;
        this.destination = destination;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... unused) {
        // For destination rules.json the bytes go to rules.json.part, so destination appears only
        // after the whole body has been written and renamed.
        File partial = new File(destination.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
            // In milliseconds: 10 s to connect and 30 s per read; a timeout throws into the catch
            // below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // A status other than 200 returns false before the part file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return partial.renameTo(destination);
        } catch (Exception e) {
            AppLog.log("download " + url + ": " + e);
            partial.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // Runs on the main thread; on false the callback is not called.
        if (done) {
            callback.loadRules(destination);
        }
    }
}
