package app.galvivik;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.core.ServerAddress;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask;

/**
 * Background PUT of a report body to a URL obtained earlier. The result is passed back through the
 * owner's active request.
 */
public final class UploadTask extends BackgroundTask {
    public final ReportUploader owner;

    public String  url = null;
    public byte[]  body = null;
    public HashMap headers = null;
    public boolean uploaded = false;

    public UploadTask(ReportUploader owner) {
        this.owner = owner;
    }

    /**
     * Clears the owner's active request and then hands it the result, so a second call finds
     * null and does nothing. Every exit path of doInBackground calls this exactly once.
     */
    public final void onFinished(AccountCheckResult returnValue) {
        ReportUploader uploader = this.owner;
        RequestCallback task = uploader.activeRequest;
        if (task != null) {
            // Cleared before the waiting uploader goes on, so the request it sets next stays.
            uploader.activeRequest = null;
            task.onComplete();
        }
    }

    @Override
    public final Object doInBackground(Object o) {
        // With no url or no body, no connection is attempted and the result is 2.
        if (this.url != null && this.body != null) {
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(ServerAddress.resolve(this.url)).openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("PUT");
                // Redirects are not followed, so only a direct 200 from this URL counts as
                // uploaded.
                httpURLConnection.setInstanceFollowRedirects(false);

                // Set request properties
                for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
                    httpURLConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }

                httpURLConnection.connect();
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.write(this.body);
                dataOutputStream.flush();
                dataOutputStream.close();

                if (httpURLConnection.getResponseCode() == 200) {
                    // Only a 200 response sets this, before the waiting uploader is released and
                    // reads it. Any other status and any exception leave it false.
                    this.uploaded = true;
                    onFinished(AccountCheckResult.of(1));
                    return null;
                }

                httpURLConnection.getResponseCode();
                AppLog.instance.getClass();
                onFinished(AccountCheckResult.of(142));
                return null;
            } catch (Exception e) {
                e.toString();
                AppLog.instance.getClass();
                onFinished(AccountCheckResult.of(142));
                return null;
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        } else {
            AppLog.instance.getClass();
            onFinished(AccountCheckResult.of(2));
            return null;
        }
    }
}
