/*
 * Talks to a text-based web service over HTTP POST. post sends a request with headers supplied by
 * the caller and returns the body as lines joined by ';'; the other methods build headers for
 * cancelling a session, fetching the latest version id and uploading a log. baseUrl is shared
 * state that prefixes every request URL, and post can replace it when the server redirects to
 * another host. isReturnCodeOk parses the key;value response format for a RETURN_CODE of 0.
 */
package app.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.core.ServerAddress;

public final class ServerApi {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Must end with '/', since service names are appended straight onto it; post rewrites it on a
     * redirect.
     */
    public String baseUrl;
    /**
     * Compared against the server's stop list in fetchLatestVersionId.
     */
    public String version;

    // A response is a ';'-separated list in which each value follows its key.
    public static boolean isReturnCodeOk(String response) {
        // E.g. "RETURN_CODE;0;" splits to [RETURN_CODE, 0] because split drops trailing empty
        // strings; the key at index 0 and the value "0" give true.
        String[] responseLineArray = response.split(";");
        for (int i = 0; i < responseLineArray.length - 1; i++) {
            // Matching is by substring, so any token containing RETURN_CODE counts as the key; a
            // non-numeric value is skipped and the search goes on.
            if (responseLineArray[i].contains("RETURN_CODE")) {
                String returnCode = responseLineArray[i + 1];
                try {
                    if (Integer.parseInt(returnCode) == 0) {
                        return true;
                    }
                } catch (NumberFormatException unused) {
                }
            }
        }
        return false;
    }

    public final String post(String url, String body, HashMap<String, String> headers) {
        if (url == null) {
            throw new IllegalArgumentException();
        }
        HttpURLConnection connection = null;
        OutputStreamWriter writer = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Redirects are handled by hand below, so a move to another host can update baseUrl
            // and the Host header.
            connection.setInstanceFollowRedirects(false);
            // headers must be non-null, because each of its entries is copied onto the connection.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (body != null) {
                writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                writer.write(body);
                writer.flush();
                writer.close();
            }
            int responseCode = connection.getResponseCode();
            // Only these four redirect codes are followed; a missing Location, an unparseable or
            // absent host, or a redirect back to the fixed default host ends with null.
            if (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307) {
                String headerField = connection.getHeaderField("Location");
                if (headerField == null) {
                    connection.disconnect();
                    return null;
                }
                String host = new URL(headerField).getHost();
                if (host == null) {
                    connection.disconnect();
                    return null;
                }
                if (host.equals("api.service.example")) {
                    connection.disconnect();
                    return null;
                }
                // A redirect to another host becomes the new base URL and the list request is sent there
                connection.disconnect();
                connection = null;
                this.baseUrl = headerField;
                if (!headerField.endsWith("/")) {
                    this.baseUrl += "/";
                }
                // The caller's map is changed in place, so it carries the new Host into the
                // retried request and back out to the caller.
                headers.put("Host", host);
                // Whatever service was first called, the retry always requests the version list
                // with no body, and a further cross-host redirect recurses again.
                return post(this.baseUrl + "GetProhVerListSc", (String) null, headers);
            }
            if (responseCode != 200) {
                connection.disconnect();
                return null;
            }
            inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Line breaks become ';', so lines RETURN_CODE and 0 turn into "RETURN_CODE;0;",
                // the format the parsers split on.
                sb.append(readLine);
                sb.append(";");
            }
            String response = sb.toString();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
            }
            connection.disconnect();
            return response;
        } catch (IOException e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException unused) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        } catch (Throwable th) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException unused) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
    }

    public final void cancelSession(String sessionId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accept", "text/plain");
        hashMap.put("Content-Length", "0");
        try {
            // A malformed baseUrl throws MalformedURLException, an IOException, so the request
            // goes out with no Host header.
            hashMap.put("Host", new URL(this.baseUrl).getHost());
        } catch (IOException unused) {
        }
        hashMap.put("X-File", "0");
        hashMap.put("X-Service", "CancelSc");
        hashMap.put("Cookie", "JSESSIONID=".concat(sessionId));
        hashMap.put("User-Agent", "CIJESP");
        // The return code is checked but not passed back, so the caller learns nothing of the
        // outcome.
        String post = post(this.baseUrl + "CancelSc", (String) null, hashMap);
        if (post != null) {
            isReturnCodeOk(post);
        }
    }

    public final String fetchLatestVersionId() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accept", "text/plain");
        hashMap.put("Host", "api.service.example");
        hashMap.put("X-Service", "GetProhVerListSc");
        hashMap.put("Content-Length", "0");
        hashMap.put("X-File", "0");
        hashMap.put("User-Agent", "CIJESP");
        String post = post(this.baseUrl + "GetProhVerListSc", (String) null, hashMap);
        // Returns null for no response or a non-zero return code; otherwise the result is the
        // value after the first token containing ID.
        if (post == null || !isReturnCodeOk(post)) {
            return null;
        }
        String[] lines = post.split(";");
        String versionId = null;
        for (int i = 0; i < lines.length - 1; i++) {
            if (lines[i].contains("ID")) {
                versionId = lines[i + 1];
                break;
            }
        }
        if (versionId == null) {
            return null;
        }
        String currentVersion = this.version;
        // E.g. "RETURN_CODE;0;ID;42;STOP_VERSION;1.0,1.1;" gives id 42, and a current version of
        // 1.1 makes the result null.
        String[] stopLines = post.split(";");
        String stopVersions = null;
        for (int i = 0; i < stopLines.length - 1; i++) {
            if (stopLines[i].contains("STOP_VERSION")) {
                stopVersions = stopLines[i + 1];
                break;
            }
        }
        if (stopVersions == null) {
            return versionId;
        }
        // The current version is blocked when it appears in the stop list
        for (String stopVersion : stopVersions.split(",")) {
            // Exact string match; a null current version never matches, so the id is returned.
            if (stopVersion.equals(currentVersion)) {
                return null;
            }
        }
        return versionId;
    }

    public final boolean uploadLogFile(String logData, String timestamp, String sessionId) {
        String body;
        HashMap<String, String> headers = null;
        try {
            // Both values are URL-encoded as form fields, so the body is ASCII and its UTF-8 byte
            // count equals its length.
            body = "PLI=" + URLEncoder.encode(logData, "UTF-8") + "&TIMESTAMP=" + URLEncoder.encode(timestamp, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException unused) {
            body = null;
        }
        if (body != null) {
            try {
                String contentLength = String.valueOf(body.getBytes("UTF-8").length);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Accept", "text/plain");
                // A malformed baseUrl leaves headers null, and the method returns false without
                // sending anything.
                hashMap.put("Host", new URL(this.baseUrl).getHost());
                hashMap.put("Content-Type", "application/x-www-form-urlencoded");
                hashMap.put("Content-Length", contentLength);
                hashMap.put("X-File", Integer.toString(1));
                hashMap.put("X-Service", "PutLogFileSc");
                hashMap.put("Cookie", "JSESSIONID=".concat(sessionId));
                hashMap.put("User-Agent", "CIJESP");
                hashMap.put("Pragma", "no-cache");
                headers = hashMap;
            } catch (IOException unused) {
            }
            if (headers != null) {
                String post = post(this.baseUrl + "PutLogFileSc", body, headers);
                if (post != null) {
                    // True only when the server answers with RETURN_CODE 0; a null response or any
                    // failure gives false.
                    return isReturnCodeOk(post);
                }
            }
        }
        return false;
    }
}
