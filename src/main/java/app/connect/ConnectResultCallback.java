/*
 * Handles the result of the BLE connect that precedes a Wi-Fi hand-over. It first cancels the
 * hand-over timeout. Code 0 reports progress 2 and starts the Wi-Fi hand-over; any other code
 * reports progress 3 and then an error to the manager's connectCallback.
 */
package app.connect;

import com.fenrovex.eos.CameraErrorCode;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public final class ConnectResultCallback implements EventCallback {
    public final CameraConnectManager owner;

    public ConnectResultCallback(CameraConnectManager cameraConnectManager) {
        this.owner = cameraConnectManager;
    }

    @Override // app.connect.EventCallback
    public final void onResult(CameraErrorCode cameraErrorCode) {
        CameraConnectManager cameraConnectManager = this.owner;
        cameraConnectManager.cancelHandOverTimeout();
        int code = cameraErrorCode.code;
        if (code == 0) {
            WifiStatusListener connectionListener = cameraConnectManager.connectCallback;
            if (connectionListener != null) {
                connectionListener.onProgress(2);
            }
            cameraConnectManager.startWifiHandOver();
            return;
        }
        WifiStatusListener progressListener = cameraConnectManager.connectCallback;
        if (progressListener != null) {
            progressListener.onProgress(3);
        }
        // Camera code 268436485 maps to result 66, and every other non-zero code maps to 62.
        AccountCheckResult result = code == 268436485 ? AccountCheckResult.of(66) : AccountCheckResult.of(62);
        WifiStatusListener errorListener = cameraConnectManager.connectCallback;
        if (errorListener != null) {
            errorListener.onError(result);
            // Cleared only after the error is delivered, so the listener gets no further events
            // for this attempt.
            cameraConnectManager.connectCallback = null;
        }
    }
}
