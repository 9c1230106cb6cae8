/*
 * Turns the result of a BLE pairing attempt into a connect phase on the controller, a message id,
 * an optional camera name and a string resource. It posts these to the controller's main handler
 * as a TaskRunnable and then logs the result to analytics with the device name.
 */
package app.connect;

import com.fenrovex.eos.CameraErrorCode;

import app.analytics.TaskRunnable;

import app.analytics2.CameraAnalytics;

import app.core.message.MessageId;

import jp.co.fenrovex.ic.cameraconnect.R;

public final class BleConnectListener implements EventCallback {
    public final String deviceName;
    public final CameraConnectController controller;

    public BleConnectListener(CameraConnectController connectController, String name) {
        this.controller = connectController;
        this.deviceName = name;
    }

    @Override
    public final void onResult(CameraErrorCode cameraResult) {
        MessageId messageId;
        int resId;
        String cameraName = null;
        int err = cameraResult.code;
        // A zero code is success and sets phase 4. Any nonzero code sets phase 5 and the
        // connection-error message, unless a case below replaces the message.
        if (err != 0) {
            messageId = MessageId.MSG_ID_CONNECTION_BLE_CONNECT_ERROR;
            switch (err) {
                case 268436483:
                    this.controller.connectPhase = 5;
                    resId = R.string.str_connect_pairing_canceled_camera_operation;
                    break;
                // Only this code switches to the key-error message, with no string resource. Like
                // the default case, it also releases the connection; the two cases above keep it.
                case 268436484:
                    this.controller.connectPhase = 5;
                    this.controller.releaseConnection();
                    messageId = MessageId.MSG_ID_CONNECTION_BLE_KEY_ERROR;
                    resId = 0;
                    break;
                case 268436485:
                    this.controller.connectPhase = 5;
                    resId = R.string.str_connect_try_again;
                    break;
                default:
                    this.controller.connectPhase = 5;
                    this.controller.releaseConnection();
                    resId = R.string.str_connect_fail_pairing_ble;
                    break;
            }
        } else {
            this.controller.connectPhase = 4;
            resId = 0;
            // A success with no connected camera falls back to MSG_ID_INVALID_VALUE and leaves
            // cameraName null.
            if (this.controller.connectedCamera != null) {
                cameraName = this.controller.connectedCamera.name;
                messageId = MessageId.MSG_ID_CONNECTION_BLE_CONNECTED;
            } else {
                messageId = MessageId.MSG_ID_INVALID_VALUE;
            }
        }
        this.controller.mainHandler.post(new TaskRunnable(this, messageId, cameraName, resId));
        // Analytics is logged for every result, successes included. The post only queues the task,
        // so logging does not wait for it to run.
        CameraAnalytics.INSTANCE.logBlePairingError(cameraResult, this.deviceName);
    }
}
