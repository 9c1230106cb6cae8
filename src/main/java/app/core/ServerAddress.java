package app.core;

/**
 * Where the app's server requests go. A server URL that the code names is used as it is, unless
 * the setting cameraconnect.server (a Java system property, e.g. "http://127.0.0.1:41234") points
 * the app at a server on this machine: then https://HOST/PATH becomes SETTING/HOST/PATH.
 */
public final class ServerAddress {
    private ServerAddress() {
    }

    /** The URL to call for url: itself, or this machine's server when the setting is set. */
    public static String resolve(String url) {
        String base = System.getProperty("cameraconnect.server");
        int scheme = url == null ? -1 : url.indexOf("://");
        if (base == null || base.isEmpty() || scheme < 0) {
            return url;
        }
        return base + "/" + url.substring(scheme + 3);
    }
}
