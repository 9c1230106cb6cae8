/*
 * Reports a camera operation's outcome to SceneController.completeRequest with option 0, giving
 * SUCCESS for code 0 and result code 2 otherwise. Modes other than 1 clear connecting before
 * reporting. Mode 1 keeps the flag on success and clears it before reporting a failure, whereas
 * ControlResultHandler clears it afterwards. Only the default mode singles out one camera error
 * code.
 */
package app.scene;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * 모드(0, 1, 그 외)별로 분기하는 CameraState2 결과 처리
 */
public final class PowerResultHandler implements CameraState2 {

    public final SceneController session;
    public final int mode;

    public PowerResultHandler(SceneController session, int mode) {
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
                    session.connecting = false;
                    session.completeRequest(AccountCheckResult.fromCode(2), 0);
                }
                break;
            }

            // Example: with a mode of 2, code 0 reports SUCCESS, and any code other than 0 and the
            // one checked below reports 2.
            default: {
                session.connecting = false;
                if (cameraResult.code == 0) {
                    session.completeRequest(AccountCheckResult.SUCCESS, 0);
                } else if (cameraResult.code == 268437522) {
                    // 이 카메라 오류 코드만 결과 코드 100 으로 전달
                    session.completeRequest(AccountCheckResult.fromCode(100), 0);
                } else {
                    session.completeRequest(AccountCheckResult.fromCode(2), 0);
                }
                break;
            }
        }
    }
}
