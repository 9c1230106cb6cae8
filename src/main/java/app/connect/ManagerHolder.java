package app.connect;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.ResultListener;

import jp.co.fenrovex.ic.cameraconnect.capture.CaptureEventHandler;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Keeps a fixed reference to one BleCameraManager; the answer of the camera to a remote shooting
 * request, which is only logged, or to the start of a Wi-Fi hand-over, which goes on to the
 * owner's waiting hand-over step (captureListener, once): the phone joins the camera's access
 * point once the camera has started it.
 */
public final class ManagerHolder implements ResultListener {
    public final BleCameraManager owner;

    public ManagerHolder(BleCameraManager bleCameraManager) {
        this.owner = bleCameraManager;
    }

    @Override
    public void onResult(CameraErrorCode error, Object result) {
        com.fenrovex.eos.BleCameraManager.log("SDK->APP： BLE 撮影リクエスト結果 " + (error != null ? error.code : -1));
        CaptureEventHandler handOverStep = owner.captureListener;
        if (handOverStep != null) {
            owner.captureListener = null;
            handOverStep.onResult(error != null && error.code == 0 ? AccountCheckResult.SUCCESS : AccountCheckResult.CONNECT_FAILED);
        }
    }
}
