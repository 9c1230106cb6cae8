package jp.co.fenrovex.ic.camcomapp.cw.data;

import android.net.Uri;

/**
 * A file registered in the gallery: its path and the URI the media scanner gave it (null when the
 * scanner could not register it).
 */
public class GalleyRegistResult {

    private final String mPath;
    private final Uri mUri;

    public GalleyRegistResult(String path, Uri uri) {
        mPath = path;
        mUri = uri;
    }

    public String getPath() {
        return mPath;
    }

    public Uri getUri() {
        return mUri;
    }
}
