/*
 * Callback taking a position together with the CameraItem it refers to.
 */
package app.image;

import com.fenrovex.eos.CameraItem;

public interface ImageLoadCallback {

    void onImageLoaded(int position, CameraItem item);
}
