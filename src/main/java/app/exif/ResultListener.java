/*
 * Callback receiving a boolean result together with a Uri.
 */
package app.exif;

import android.net.Uri;

public interface ResultListener {
    void onResult(boolean result, Uri uri);
}
