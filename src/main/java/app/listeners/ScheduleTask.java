package app.listeners;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import app.scene.CommandCallback;
import app.scene.SceneController;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * The steps of opening the capture screen on a camera whose link sub mode must first go back to
 * 0 (SceneController.prepareCapture). Kind 17 is the step that follows the reset: on success the
 * camera is connected with notice for the caller's callback, else the caller gets the error.
 * Kind 18 is the camera's answer to the reset (setRemoteMode), handed on to the kind 17 step.
 */
public final class ScheduleTask implements CameraState2 {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final boolean flag;

    public ScheduleTask(int kind, Object owner, Object target, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.flag = flag;
    }

    public ScheduleTask(int kind, Object owner) {
        this(kind, owner, null, false);
    }

    /** Kind 17: the sub mode reset is over. */
    public void onComplete(AccountCheckResult result, int option) {
        SceneController scene = (SceneController) this.owner;
        CommandCallback callback = (CommandCallback) this.target;
        if (AccountCheckResult.isSuccess(result)) {
            scene.connectCameraWithNotice(callback);
        } else if (callback != null) {
            callback.onCaptureResult(result, option);
        }
    }

    /** Kind 18: the camera has answered the sub mode reset. */
    @Override
    public void onComplete(CameraErrorCode error) {
        AccountCheckResult result = error != null && error.code == 0 ? AccountCheckResult.SUCCESS : AccountCheckResult.fromCode(2);
        ((ScheduleTask) this.target).onComplete(result, 1);
    }
}
