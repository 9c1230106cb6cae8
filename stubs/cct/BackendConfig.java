// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package cct;

import java.nio.charset.StandardCharsets;

/**
 * A backend's extras: its endpoint URL and an optional API key, stored as "url" or "url\apiKey".
 * Bytes that don't start with an http(s) URL are refused with IllegalArgumentException.
 */
public final class BackendConfig {
    public final String url;
    public final String apiKey;

    public BackendConfig(String url, String apiKey) {
        this.url = url;
        this.apiKey = apiKey;
    }

    public static BackendConfig fromBytes(byte[] extras) {
        String text = new String(extras, StandardCharsets.UTF_8);
        int split = text.indexOf('\\');
        String url = split < 0 ? text : text.substring(0, split);
        if (!url.startsWith("http")) {
            throw new IllegalArgumentException("Extras do not hold a backend address");
        }
        String apiKey = split < 0 || split == text.length() - 1 ? null : text.substring(split + 1);
        return new BackendConfig(url, apiKey);
    }
}
