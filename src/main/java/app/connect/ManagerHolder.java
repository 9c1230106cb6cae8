package app.connect;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.ResultListener;

/**
 * Keeps a fixed reference to one BleCameraManager; the answer of the camera to a remote shooting
 * request, which is only logged.
 */
public final class ManagerHolder implements ResultListener {
    public final BleCameraManager owner;

    public ManagerHolder(BleCameraManager bleCameraManager) {
        this.owner = bleCameraManager;
    }

    @Override
    public void onResult(CameraErrorCode error, Object result) {
        com.fenrovex.eos.BleCameraManager.log("SDK->APP： BLE 撮影リクエスト結果 " + (error != null ? error.code : -1));
    }
}
