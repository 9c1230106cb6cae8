/*
 * Builds and sends Graph API requests over HttpURLConnection, and also acts as a camera callback
 * that clears a pending flag when a command fails. newPostRequest turns a JSON object's fields
 * into string parameters and adds a "__post" marker. executeAndWait reads that marker to choose
 * between a form-encoded POST body and a GET query string, adds the access token and resolves the
 * URL through ServerAddress. It then returns a GraphResponse holding either the JSON body or a
 * FacebookRequestError. onComplete ignores success and, for kinds 17 and 18, resets a flag on the
 * shared CameraSettings instance.
 */
package app.analytics;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.core.ServerAddress;
import app.scene.CommandCallback;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Runs the live-stream screens' Graph API requests (executeAndWait, newPostRequest), and is a
 * small callback chosen by kind: 17 the end of a record start/stop command (a failed stop no
 * longer blocks the next action), 18 the end of an AF press (a failed press releases the AF
 * lock), 19 the result of the capture session started from the top screen's dialog (nothing
 * more to do than close), 24 the connection manager's event queue marker.
 */
public final class GraphClient implements CameraState2, CommandCallback {
    private static final String GRAPH_URL = "https://graph.facebook.com";

    public final int kind;

    public GraphClient(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        // A null error or code 0 counts as success, so no state is reset.
        if (error == null || error.code == 0) {
            return;
        }
        switch (kind) {
            case 17:
                CameraSettings.getInstance().isRequestedStop = false;
                return;
            case 18:
                CameraSettings.getInstance().isAfLocked = false;
                return;
            // Any kind other than 17 and 18 leaves state untouched, even on failure.
            default:
                return;
        }
    }

    @Override
    public void onCaptureResult(AccountCheckResult result, int option) {
    }

    /** A POST of body (a JSON object's fields as form parameters) to path. */
    public static GraphRequest newPostRequest(AccessToken accessToken, String path, JSONObject body, Object callback) {
        Bundle parameters = new Bundle();
        if (body != null) {
            java.util.Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives the string form of any value, so numbers and nested objects are
                // sent as flat text parameters.
                parameters.putString(key, body.optString(key));
            }
        }
        // The marker only tells executeAndWait to POST; it is skipped when building the query and
        // never sent.
        parameters.putBoolean("__post", true);
        return new GraphRequest(accessToken, path, parameters);
    }

    /**
     * Sends the request and waits for the answer: the JSON body on success, or the server's
     * error (its HTTP status, code and message) otherwise.
     */
    public static GraphResponse executeAndWait(GraphRequest request) {
        HttpURLConnection connection = null;
        try {
            // A request without the marker is sent as a GET.
            boolean post = request.parameters.getBoolean("__post", false);
            StringBuilder query = new StringBuilder();
            for (String key : request.parameters.keySet()) {
                if ("__post".equals(key)) {
                    continue;
                }
                // String.valueOf sends the marker-free booleans or numbers in a bundle as text,
                // for example true as "true".
                appendParameter(query, key, String.valueOf(request.parameters.get(key)));
            }
            if (request.accessToken != null) {
                // The token is appended last, so it lands in the body for POST or in the URL for
                // GET.
                appendParameter(query, "access_token", request.accessToken.getToken());
            }
            String url = ServerAddress.resolve(GRAPH_URL + request.graphPath);
            // For POST the query is written as the body below, so the URL stays bare.
            if (!post && query.length() > 0) {
                url = url + "?" + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = connection.getResponseCode();
            // For status 400 and above, getInputStream throws, so the body is read from the error
            // stream, which may be null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : readAll(in);
            // An empty body parses as an empty object, so an empty successful reply still counts
            // as a success with no fields.
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            JSONObject error = json.optJSONObject("error");
            // A reply below 400 whose JSON carries an "error" object is still a failure. With
            // status 400 or above and no error object, the code is -1 and the raw text becomes the
            // message.
            if (status >= 400 || error != null) {
                return new GraphResponse(null, new FacebookRequestError(status,
                        error != null ? error.optInt("code") : -1,
                        error != null ? error.optString("type") : null,
                        error != null ? error.optString("message") : text));
            }
            return new GraphResponse(json, null);
        } catch (java.io.IOException | JSONException e) {
            // Network and parse failures become an error with status and code both -1.
            return new GraphResponse(null, new FacebookRequestError(-1, -1, null, e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void appendParameter(StringBuilder query, String key, String value) {
        try {
            // The separator goes only between pairs, so the first pair has no leading '&'.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // Reads 4096-byte chunks until read stops returning data.
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
