package account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.ServerAddress;

/**
 * Loads the issuer's signing keys for IdAuthenticator: the OpenID discovery document at
 * issuer + "/.well-known/openid-configuration" names the key set (jwks_uri), whose "keys" array is
 * kept in keys. Both are read through ServerAddress, so a local server can answer. keysLoaded is
 * set when the fetch ends, whether or not it found keys, because verifySignature polls it from the
 * calling thread; keys stays null when the fetch fails.
 */
public final class JwksFetcher {
    public final IdAuthenticator authenticator;
    public volatile boolean keysLoaded;
    public volatile JSONObject[] keys;

    public JwksFetcher(IdAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    /** Starts the fetch on its own thread; the argument is unused. */
    public void execute(Object unused) {
        new Thread(this::fetch, "JwksFetcher").start();
    }

    private void fetch() {
        try {
            String issuer = (String) authenticator.issuer;
            JSONObject discovery = new JSONObject(get(issuer + "/.well-known/openid-configuration"));
            JSONArray array = new JSONObject(get(discovery.getString("jwks_uri"))).getJSONArray("keys");
            JSONObject[] loaded = new JSONObject[array.length()];
            for (int i = 0; i < loaded.length; i++) {
                loaded[i] = array.getJSONObject(i);
            }
            keys = loaded;
        } catch (Exception e) {
            keys = null;
        } finally {
            keysLoaded = true;
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
