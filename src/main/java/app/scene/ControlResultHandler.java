/*
 * Reports a camera operation's outcome to SceneController.completeRequest with option 0: code 0
 * gives SUCCESS and any other code gives result code 2. The mode only changes how the connecting
 * flag is handled. Modes other than 1 clear the flag before reporting. Mode 1 keeps it on success
 * and clears it only after reporting a failure.
 */
package app.scene;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * 모드(0, 1, 그 외)별로 분기하는 CameraState2 결과 처리
 */
public final class ControlResultHandler implements CameraState2 {

    public final SceneController session;
    public final int mode;

    public ControlResultHandler(SceneController session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public void onComplete(CameraErrorCode cameraResult) {
        switch (mode) {

            case 0: {
                session.connecting = false;
                if (cameraResult.code == 0) {
                    session.completeRequest(AccountCheckResult.SUCCESS, 0);
                } else {
                    session.completeRequest(AccountCheckResult.fromCode(2), 0);
                }
                break;
            }

            case 1: {
                if (cameraResult.code == 0) {
                    session.completeRequest(AccountCheckResult.SUCCESS, 0);
                } else {
                    session.completeRequest(AccountCheckResult.fromCode(2), 0);
                    // Cleared after completeRequest, so in mode 1 that call still sees connecting
                    // as it was.
                    session.connecting = false;
                }
                break;
            }

            default: {
                session.connecting = false;
                if (cameraResult.code == 0) {
                    session.completeRequest(AccountCheckResult.SUCCESS, 0);
                } else {
                    session.completeRequest(AccountCheckResult.fromCode(2), 0);
                }
                break;
            }
        }
    }
}
