/*
 * Converts a camera result code into an AccountCheckResult for CameraConnectManager. The pending
 * handover timeout is cancelled first, for every code. Then 0 maps to 1, 268436485 maps to 66 and
 * any other code to 68, and the mapped result is passed to notifyPendingResult.
 */
package app.connect;

import com.fenrovex.eos.CameraErrorCode;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

// カメラからの結果コードを接続結果に変換して通知するリスナ
public final class ConnectEventListener implements EventCallback {
    public final CameraConnectManager cameraController;

    public ConnectEventListener(CameraConnectManager camCon) {
        cameraController = camCon;
    }

    @Override
    public final void onResult(CameraErrorCode cameraErrorCode) {
        AccountCheckResult result;
        cameraController.cancelHandOverTimeout();
        switch (cameraErrorCode.code) {
            case 0 -> {
                result = AccountCheckResult.of(1);
            }
            case 268436485 -> {
                result = AccountCheckResult.of(66);
            }
            default -> {
                result = AccountCheckResult.of(68);
            }
        }
        cameraController.notifyPendingResult(result);
    }
}
