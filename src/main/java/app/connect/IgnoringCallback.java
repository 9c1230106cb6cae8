/*
 * Implements EventCallback by ignoring the camera error code it is given.
 */
package app.connect;

import com.fenrovex.eos.CameraErrorCode;

public final class IgnoringCallback implements EventCallback {
    @Override // app.connect.EventCallback
    public final void onResult(CameraErrorCode cameraErrorCode) {
    }
}
