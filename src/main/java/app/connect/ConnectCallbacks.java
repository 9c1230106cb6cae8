/*
 * Relays connection events to a CameraConnectManager. State changes go to its current
 * connectCallback, and errors other than code 1 go to notifyConnectError. A cancel restarts the
 * BLE scan, reports progress 4 and error 62 to the callback and drops it, then passes result 69 to
 * notifyPendingResult whether or not a callback was set.
 */
package app.connect;

import app.util.EventCodeMapper;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;

public final class ConnectCallbacks implements TimeoutListener, ConnectionListener {
    public final CameraConnectManager owner;

    public ConnectCallbacks(CameraConnectManager cameraConnectManager) {
        this.owner = cameraConnectManager;
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onError(AccountCheckResult result) {
        // Code 1 is never reported as a connect error.
        if (!EventCodeMapper.isEqual(result.code, 1)) {
            this.owner.notifyConnectError(result);
        }
    }

    @Override
    public void onStateChanged(ConnectionPhase connectionPhase) {
        WifiStatusListener connectionListener = this.owner.connectCallback;
        if (connectionListener != null) {
            connectionListener.onStateChanged(connectionPhase);
        }
    }

    @Override
    public void onCancel() {
        CameraConnectManager cameraConnectManager = this.owner;
        cameraConnectManager.startBleScan(true);
        WifiStatusListener connectionListener = cameraConnectManager.connectCallback;
        if (connectionListener != null) {
            connectionListener.onProgress(4);
            cameraConnectManager.connectCallback.onError(AccountCheckResult.of(62));
            // Dropped after the error, so later events that check connectCallback for null reach
            // no listener for this attempt.
            cameraConnectManager.connectCallback = null;
        }
        cameraConnectManager.notifyPendingResult(AccountCheckResult.of(69));
    }
}
