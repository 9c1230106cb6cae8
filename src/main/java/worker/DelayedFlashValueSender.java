package worker;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.capture.BooleanCallback;
import jp.co.fenrovex.ic.cameraconnect.capture.ShutterController;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;

/**
 * The delayed send of a flash setting value (FlashSettingView.sendValue): when the shutter
 * controller's timer fires, the value goes to the camera and onComplete gets the camera's answer;
 * when it can't be sent, onFailure is told at once. A stopped timer sends nothing, because a
 * newer value replaces this one.
 */
public final class DelayedFlashValueSender implements TimeoutListener {
    public final ShutterController controller;
    public final int propertyCode;
    public final int value;
    public final CameraState2 onComplete;
    public final BooleanCallback onFailure;

    public DelayedFlashValueSender(ShutterController controller, int propertyCode, int value, CameraState2 onComplete, BooleanCallback onFailure) {
        this.controller = controller;
        this.propertyCode = propertyCode;
        this.value = value;
        this.onComplete = onComplete;
        this.onFailure = onFailure;
    }

    @Override
    public void onCancel() {
        controller.delayTimer = null;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            CameraErrorCode sent = camera.setProperty(AsyncResult.create(propertyCode, 3, value), false, onComplete);
            if (sent != null && sent.code == 0) {
                return;
            }
        }
        onFailure.onChanged(false);
    }

    @Override
    public void onTimeout() {
    }
}
