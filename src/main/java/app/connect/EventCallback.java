/*
 * Single-method callback that receives one CameraErrorCode per call.
 */
package app.connect;

import com.fenrovex.eos.CameraErrorCode;

public interface EventCallback {
    void onResult(CameraErrorCode cameraErrorCode);
}
