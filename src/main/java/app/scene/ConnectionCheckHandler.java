/*
 * Bridges camera command results and account-check results to a TopEventListener. As a
 * CameraState2, it turns a completion code of 0 into result code 1 with option 1 and any other
 * code into 101 with option 0. As a CommandCallback, it forwards results without an error
 * unchanged. For an error, it inspects EOSCore's current camera and either reports an override
 * code or sends command 1 with a fresh handler, whose onComplete then reports to the same
 * listener.
 */
package app.scene;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.top.TopEventListener;

/**
 * 연결 확인 핸들러
 */
public final class ConnectionCheckHandler
        implements CommandCallback, CameraState2 {

    public final SceneController scene;
    public final TopEventListener listener;

    public ConnectionCheckHandler(TopEventListener delegate, int mode) {
        this.scene = SceneController.instance;
        this.listener = delegate;
    }

    @Override
    public void onComplete(CameraErrorCode cameraResult) {
        if (cameraResult.code == 0) {
            listener.onCaptureResult(AccountCheckResult.fromCode(1), 1);
        } else {
            listener.onCaptureResult(AccountCheckResult.fromCode(101), 0);
        }
    }

    @Override
    public void onCaptureResult(AccountCheckResult accountCheckResult, int result) {
        if (AccountCheckResult.hasError(accountCheckResult)) {
            TopEventListener eventHandler = listener;
            AccountCheckResult overrideResult = null;
            EOSCamera eosCamera = EOSCore.instance.camera;
            int connectionState = 0;
            if (eosCamera != null && eosCamera.connected) {
                connectionState = eosCamera.getCameraMode();
            } else {
                overrideResult = AccountCheckResult.fromCode(3);
            }
            // Examples: mode 6 with sub-mode 1 sends the command, while mode 6 with sub-mode 2, or
            // mode 5, reports 141. A connected camera reporting mode 0 leaves overrideResult null,
            // so nothing is reported.
            if (connectionState != 0) {
                // 상태 4, 6, 7 이고 모드가 1일 때만 명령 전송
                if (connectionState != 4 && connectionState != 6 && connectionState != 7
                        || eosCamera.getCameraSubMode() != 1) {
                    overrideResult = AccountCheckResult.fromCode(141);
                } else {
                    eosCamera.sendCommand(
                            1,
                            new ConnectionCheckHandler(eventHandler, 1));
                }
            }
            if (overrideResult != null) {
                eventHandler.onCaptureResult(overrideResult, 0);
            }
        } else {
            listener.onCaptureResult(accountCheckResult, result);
        }
    }
}
