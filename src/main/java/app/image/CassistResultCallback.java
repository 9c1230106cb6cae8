/*
 * Callback that receives an integer result code and a camera item, which callers may pass as null.
 */
package app.image;

import com.fenrovex.eos.CameraItem;

public interface CassistResultCallback {
    void onResult(int code, CameraItem cameraItem);
}
