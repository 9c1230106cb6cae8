/*
 * Downloads one file into its FirmwareManager's firmwareDir. It first deletes all .tmp files, then
 * streams the response into a randomly named .tmp file and renames that to the last segment of the
 * URL when the read completes. It then rescans the firmware files. Progress (status 1), completion
 * (2), errors (3) and stops (4) go to the manager's listenerHolder, which is set to null after
 * completion, stop and error reports. setUrl must run before execute, or doInBackground returns at
 * once.
 */
package app.nordatra;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Random;

import app.core.ServerAddress;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask;

public final class DownloadTask extends BackgroundTask {
    /**
     * A running byte total, divided by totalSize to get each percent.
     */
    public int downloadedBytes;
    public String url;
    public int lastPercent;
    public File targetFile;
    public File tempFile = null;
    /**
     * getContentLength returns -1 when the length is unknown, and the computed percent is then
     * negative.
     */
    public int totalSize;
    /**
     * The owning manager, shared with any task created for a redirect. It supplies firmwareDir and
     * the listener, and receives pendingTask and firmwareEntries.
     */
    public final FirmwareManager byteArrayOutputStream;

    public DownloadTask(final FirmwareManager butdownload) {
        super();
        this.url = null;
        this.tempFile = null;
        this.targetFile = null;
        this.totalSize = 0;
        this.downloadedBytes = 0;
        this.lastPercent = 0;
        this.byteArrayOutputStream = butdownload;
    }


    @Override
    public final Object doInBackground(final Object o) {
        if (url == null) {
            return null;
        }
        // listFiles returns null if firmwareDir is missing or is not a directory, and the cleanup
        // is then skipped.
        final File[] listFiles = new File(byteArrayOutputStream.firmwareDir.getPath()).listFiles();
        DataInputStream getHeaderField;
        URL url;

        if (listFiles != null) {
            final int length = listFiles.length;
            for (int wantedBytes = 0; wantedBytes < length; ++wantedBytes) {
                final File filepath;
                if (FirmwareManager.getExtension((filepath = listFiles[wantedBytes]).getName()).equals("tmp")) {
                    filepath.delete();
                }
            }
        }
        // The name is 8 digits, from 10000000 to 99999999, followed by .tmp.
        tempFile = new File(byteArrayOutputStream.firmwareDir,Integer.toString(10000000 + new Random().nextInt(90000000)) + ".tmp");
        // Takes the text after the last '/'. For example, ".../fw/v2.bin" gives "v2.bin", and a
        // URL ending in '/' gives "", which the check below rejects.
        final String targetName = this.url.substring(this.url.lastIndexOf("/") + 1, this.url.length());
        if (!isPlainFileName(targetName)) {
            this.reportError(AccountCheckResult.fromCode(134));
            return null;
        }
        targetFile = new File(byteArrayOutputStream.firmwareDir, targetName);
        // Deleting the target first means a stopped or failed download leaves no file under the
        // target name.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        final byte[] array2 = new byte[8192];
        try {
            url = new URL(ServerAddress.resolve(this.url));
            final HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            // Redirects are handled below, so the new Location passes through setUrl and the
            // file-name check again.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.connect();
            final int responseCode = httpURLConnection.getResponseCode();
            response:
            {
                if (responseCode != 200) {
                    switch (responseCode) {
                        default: {
                            httpURLConnection.getResponseCode();
                            this.reportError(AccountCheckResult.fromCode(134));
                            break response;
                        }
                        case 301:
                        case 302:
                        case 303:
                        case 307: {
                            // Follow the redirect with a fresh task
                            this.url = httpURLConnection.getHeaderField("Location");
                            httpURLConnection.getResponseCode();
                            final String url2 = this.url;
                            // The new task takes over and this one returns without reporting, so
                            // the listener stays set for the new task to use.
                            this.byteArrayOutputStream.pendingTask = new DownloadTask(this.byteArrayOutputStream);
                            this.byteArrayOutputStream.pendingTask.setUrl(url2);
                            this.byteArrayOutputStream.pendingTask.execute(null);
                            return null;
                        }
                    }
                } else {
                    getHeaderField = new DataInputStream(httpURLConnection.getInputStream());
                    final FileOutputStream fileOutputStream = new FileOutputStream(this.tempFile);
                    final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    final DataOutputStream dataOutputStream = new DataOutputStream(bufferedOutputStream);
                    this.totalSize = httpURLConnection.getContentLength();
                    try {
                        int n;
                        while (true) {
                            n = getHeaderField.read(array2);
                            // stopped is checked after every read. On a stop, the partial temp
                            // file is deleted below.
                            if (-1 == n || stopped) {
                                break;
                            }
                            dataOutputStream.write(array2, 0, n);
                            this.downloadedBytes += n;
                            final int percent = (int) (this.downloadedBytes / (float) this.totalSize * 100.0f);
                            // Progress is reported only when the integer percent changes. For
                            // example, 4096 of 8192 bytes gives 50.
                            if (lastPercent == percent) {
                                continue;
                            }
                            lastPercent = percent;
                            final NordatraInsetsListener delegate = byteArrayOutputStream.listenerHolder;
                            if (delegate != null) {
                                delegate.onProgress(lastPercent, 1, AccountCheckResult.fromCode(1));
                            }
                        }
                        // The streams are closed before the rename so that buffered bytes reach
                        // the temp file first.
                        getHeaderField.close();
                        dataOutputStream.close();
                        bufferedOutputStream.close();
                        fileOutputStream.close();
                        if (!stopped) {
                            tempFile.renameTo(targetFile);
                        } else {
                            tempFile.delete();
                            final NordatraInsetsListener delegate2 = byteArrayOutputStream.listenerHolder;
                            if (delegate2 != null) {
                                delegate2.onProgress(lastPercent, 4, AccountCheckResult.fromCode(1));
                                byteArrayOutputStream.listenerHolder = null;
                            }
                        }
                    } catch (IOException ex2) {
                        ex2.toString();
                        tempFile.delete();
                        this.reportError(AccountCheckResult.fromCode(134));
                        return null;
                    }
                    // The rescan runs after both completion and stop. After a stop the listener is
                    // already null, so no completion is reported.
                    this.byteArrayOutputStream.firmwareEntries = this.byteArrayOutputStream.scanFirmwareFiles();
                    final NordatraInsetsListener delegate3 = this.byteArrayOutputStream.listenerHolder;
                    if (delegate3 != null) {
                        delegate3.onProgress(100, 2, AccountCheckResult.fromCode(1));
                        this.byteArrayOutputStream.listenerHolder = null;
                    }
                    lastPercent = 0;
                }
            }
        } catch (MalformedURLException ex) {
            ex.toString();
            reportError(AccountCheckResult.fromCode(134));
        } catch (IOException ex3) {
            ex3.toString();
            reportError(AccountCheckResult.fromCode(134));
        }
        return null;
    }

    /**
     * Rejects empty names, "." and "..", any slash, backslash or platform separator, and NUL, so
     * the target stays directly inside firmwareDir.
     */
    private static boolean isPlainFileName(final String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
    }

    public final void reportError(final AccountCheckResult accountCheckResult) {
        final NordatraInsetsListener delegate;
        // Clearing the listener after the report drops any later reports from this task.
        if ((delegate = byteArrayOutputStream.listenerHolder) != null) {
            delegate.onProgress(0, 3, accountCheckResult);
            byteArrayOutputStream.listenerHolder = null;
        }
    }

    public final void setUrl(final String url) {
        try {
            // Percent escapes are decoded as UTF-8 and '+' becomes a space. For example,
            // "a%20b.bin" becomes "a b.bin", so the saved name is the decoded one.
            this.url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.toString();
            this.reportError(AccountCheckResult.fromCode(134));
        }
    }

}
