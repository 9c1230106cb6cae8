/*
 * Runs the Wi-Fi hand-over of a camera reached over Bluetooth LE and shows its progress and error
 * dialogs as TaskHolder messages. start checks that no hand-over or camera connection is active,
 * moves state from 1 to 2, keeps the context, inflater and callback, and listens for camera
 * events. It then starts the hand-over at once, connects over BLE first, or fails with a result
 * code. A failing code goes to handleResult, which maps it to one of several dialogs; when none is
 * shown, start rolls the fields back itself. The static reset dismisses the messages this class
 * queues, stops the progress timer, passes lastResult to the callback and returns to state 1.
 */
package app.connect;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.widget.TextView;

import app.analytics.ConnectivityCheck;
import app.analytics2.CameraAnalytics;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import app.util.EventCodeMapper;

import com.fenrovex.eos.BleCameraPowerState;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

public final class HandoverController implements CameraEventListener2 {
    /**
     * Message ids dismissed by reset; MSG_ID_TOP_BLE_WAIT_PROGRESS is dismissed on its own there
     * and in onCameraEvent.
     */
    public final MessageId[] waitMessageIds = {MessageId.MSG_ID_CONNECTION_HANDOVER_PREPARE, MessageId.MSG_ID_CONNECTION_HANDOVER_PROGRESS, MessageId.MSG_ID_CONNECTION_HANDOVER_ERROR, MessageId.MSG_ID_CONNECTION_HANDOVER_WIFI_SETTING};
    public ConnectStateCallback callback = null;
    /**
     * Dialog handlers are created once and reused for every hand-over; the int picks the kind
     * inside ConnectDialogHandler.
     */
    public final ConnectDialogHandler cancelHandler = new ConnectDialogHandler(this, 0);
    public final ConnectDialogHandler closeHandler = new ConnectDialogHandler(this, 3);
    public Context context = null;
    public ConnectionHandoverView dialog = null;
    public LayoutInflater inflater = null;
    public final WifiStopDialogHandler anyObjectHandler = new WifiStopDialogHandler(this);
    /**
     * Result handed to the callback by reset; 140 is the value it goes back to after each
     * hand-over, and start replaces it with a failing code.
     */
    public AccountCheckResult lastResult = AccountCheckResult.of(140);
    public final ConnectDialogHandler messageHandler = new ConnectDialogHandler(this, 2);
    public final ConnectDialogHandler progressHandler = new ConnectDialogHandler(this, 5);
    /**
     * Set only once the wait-progress message is shown; onCameraEvent and reset stop and clear it.
     */
    public TimeoutTimer progressTimer;
    public final ConnectDialogHandler retryHandler = new ConnectDialogHandler(this, 1);
    public final ConnectDialogHandler settingHandler = new ConnectDialogHandler(this, 4);
    /**
     * 1 means idle and start sets 2; start runs only in state 1, and reset does nothing in state
     * 1.
     */
    public int state = 1;

    public static void reset(HandoverController handoverController) {
        // In state 1 reset returns at once, so repeated calls change nothing.
        if (handoverController.state != 1) {
            for (MessageId messageId : handoverController.waitMessageIds) {
                // Each waited-on id goes through processNext, the call used across this package to
                // move past a message by id.
                TaskHolder.getInstance().processNext(messageId);
            }
            TimeoutTimer timeoutTimer = handoverController.progressTimer;
            if (timeoutTimer != null) {
                timeoutTimer.stop();
                handoverController.progressTimer = null;
            }
            TaskHolder.getInstance().processNext(MessageId.MSG_ID_TOP_BLE_WAIT_PROGRESS);
            ConnectStateCallback connectStateCallback = handoverController.callback;
            if (connectStateCallback != null) {
                // The callback sees lastResult before it is cleared: the failing code stored by
                // start, or 140 if none was stored.
                connectStateCallback.onResult(handoverController.lastResult);
            }
            handoverController.state = 1;
            handoverController.context = null;
            handoverController.inflater = null;
            handoverController.callback = null;
            handoverController.lastResult = AccountCheckResult.of(140);
            // The camera-event listener is removed last, after every field is back to its idle
            // value.
            EventBus.INSTANCE.removeListener(handoverController);
        }
    }

    /**
     * Shows an error dialog with an OK button and the given title and text; anyObject is stored
     * under MESSAGE_ANY_OBJECT for anyObjectHandler. Returns false when addEntry refuses the entry
     * or the message is not enqueued.
     */
    public final boolean showErrorDialog(String title, String message, boolean anyObject) {
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CONNECTION_HANDOVER_ERROR, CCMessagePriority.PRIORITY_MID, this.anyObjectHandler)) {
            Message2 dialogMessage = new Message2(MessageId.MSG_ID_CONNECTION_HANDOVER_ERROR);
            dialogMessage.setContent(R.string.str_common_ok, 0, title, message);
            dialogMessage.putBoolean(CCMessageParameter.id.MESSAGE_ANY_OBJECT, anyObject);
            return TaskHolder.getInstance().enqueueMessage(dialogMessage, false, false, false);
        }
        return false;
    }

    /**
     * Maps a failing result to a dialog and returns whether one was shown; start rolls back when
     * this returns false. The branches test EventCodeMapper.ordinal of the code, not the raw code.
     */
    public final boolean handleResult(AccountCheckResult result) {
        if (result == null) {
            return false;
        }
        int kind = EventCodeMapper.ordinal(result.code);
        // Kind 60 shows a plain message with the manager's text for the result.
        if (kind == 60) {
            return showErrorMessage(CameraConnectManager.INSTANCE.getErrorMessageResId(result));
        }
        if (kind != 64) {
            // Kind 75 shows a dialog with Setting and Close buttons, only when the manager has
            // text for the result and a context is set.
            if (kind == 75) {
                int errorMessageResId = CameraConnectManager.INSTANCE.getErrorMessageResId(result);
                if (errorMessageResId != 0 && this.context != null && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CONNECTION_HANDOVER_ERROR, CCMessagePriority.PRIORITY_MID, this.settingHandler)) {
                    Message2 dialogMessage = new Message2(MessageId.MSG_ID_CONNECTION_HANDOVER_ERROR);
                    // errorMessageResId is already known to be non-zero here, so the text is
                    // always looked up.
                    dialogMessage.setContent(R.string.str_common_setting, R.string.str_common_close, null, errorMessageResId != 0 ? this.context.getString(errorMessageResId) : null);
                    return ConnectivityCheck.showMessage(dialogMessage, false, false, false);
                }
            } else if (kind != 76) {
                // Any kind not handled by name gets the generic connection-failed dialog, or
                // nothing when the manager has no text (resource id 0) or no context is set.
                if (kind != 77) {
                    int errorMessageResId = CameraConnectManager.INSTANCE.getErrorMessageResId(result);
                    if (errorMessageResId != 0) {
                        Context currentContext = this.context;
                        if (currentContext == null) {
                            return false;
                        }
                        return showErrorDialog(currentContext.getString(R.string.str_connect_fail_connection), this.context.getString(errorMessageResId), false);
                    }
                    return false;
                }
                // Kind 77: with the camera's BLE link gone only a stop-camera-Wi-Fi message is
                // shown; with the link up a wait-progress message is shown instead.
                BleConnection2 connectingCamera = CameraConnectManager.INSTANCE.bleController.connectingCamera;
                if (connectingCamera == null || !connectingCamera.isConnected()) {
                    return showErrorMessage(R.string.str_connect_stop_camera_wifi);
                }
                if (this.inflater == null) {
                    return false;
                }
                if (!TaskHolder.getInstance().addEntry(MessageId.MSG_ID_TOP_BLE_WAIT_PROGRESS, CCMessagePriority.PRIORITY_LOW, this.progressHandler)) {
                    return false;
                }
                boolean shown = ConnectivityCheck.showMessage(new Message2(MessageId.MSG_ID_TOP_BLE_WAIT_PROGRESS), false, false, true);
                if (!shown) {
                    return shown;
                }
                // The wait message gets 5000 ms; the timer starts only after the message is shown,
                // and a kind-20 camera event stops it early.
                TimeoutTimer timeoutTimer = new TimeoutTimer(false, 5000L);
                this.progressTimer = timeoutTimer;
                timeoutTimer.start(new MultiCallback(13, this));
                return shown;
            } else {
                // Kind 76 shows a Wi-Fi-unavailable dialog, with a security setting note added in
                // some cases.
                BleConnection2 connectingCamera = CameraConnectManager.INSTANCE.bleController.connectingCamera;
                Context currentContext = this.context;
                if (currentContext != null) {
                    String title = currentContext.getString(R.string.str_connect_fail_connection);
                    String message = this.context.getString(R.string.str_connect_fail_wifi_connect_os_unavailable);
                    WifiManager wifiManager = WifiConnectionManager.getInstance().wifiManager;
                    // The note is added only when the phone supports WPA3-SAE, the camera's model
                    // id is one of the listed values and CONNECT_HANDOVER_WPA2_ONLY is not true;
                    // with no preferences object the flag counts as not set.
                    if ((wifiManager != null ? wifiManager.isWpa3SaeSupported() : false) && connectingCamera != null) {
                        int errorCode = connectingCamera.getModelId();
                        // These error codes get the security setting note appended
                        if (errorCode == -2147482524 || errorCode == -2147482523 || errorCode == -2147482496 || errorCode == -2147482489 || errorCode == -2147482479 || errorCode == -2147482473) {
                            SharedPreferences preferences = AppPreferences.INSTANCE.preferences;
                            if (preferences != null ? !preferences.getBoolean("CONNECT_HANDOVER_WPA2_ONLY", false) : true) {
                                message = EventCodeMapper.newBuilder(message, "\n\n").append(this.context.getString(R.string.str_connect_security_setting_note)).toString();
                            }
                        }
                    }
                    // anyObject is true only when a camera is known and its BLE link is down.
                    return showErrorDialog(title, message, connectingCamera != null && !connectingCamera.isConnected());
                }
            }
        } else if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CONNECTION_HANDOVER_ERROR, CCMessagePriority.PRIORITY_MID, this.closeHandler)) {
            return ConnectivityCheck.showMessage(new Message2(MessageId.MSG_ID_CONNECTION_HANDOVER_ERROR), false, false, false);
        }
        // Reached when a kind's entry is refused or a needed context is missing, so start rolls
        // back.
        return false;
    }

    /** Shows the phase of the Wi-Fi hand-over on the hand-over dialog, while it is shown. */
    public final void updatePhase(ConnectionPhase phase) {
        if (this.dialog != null) {
            this.dialog.showState(phase);
        }
    }

    /**
     * Shows a text-only message from a string resource read through this.context, which start sets
     * before it calls handleResult.
     */
    public final boolean showErrorMessage(int resId) {
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CONNECTION_HANDOVER_ERROR, CCMessagePriority.PRIORITY_MID, this.messageHandler)) {
            Message2 dialogMessage = new Message2(MessageId.MSG_ID_CONNECTION_HANDOVER_ERROR);
            dialogMessage.setMessage(this.context.getResources().getString(resId));
            return TaskHolder.getInstance().enqueueMessage(dialogMessage, false, false, false);
        }
        return false;
    }

    /**
     * Begins a hand-over and returns false when a hand-over is already active here or in the
     * manager, a camera is already connected, or the first step fails with no dialog shown.
     * allowPowerOff lets a camera in a power-off state go on; reconnect is passed to the view and
     * to analytics.
     */
    public final boolean start(Context context, BleConnection2 bleCamera, boolean allowPowerOff, boolean reconnect, ConnectStateCallback stateCallback) {
        if (this.state != 1) {
            return false;
        }
        EOSCamera connectedCamera = EOSCore.INSTANCE.camera;
        if (connectedCamera != null && connectedCamera.connected) {
            return false;
        }
        CameraConnectManager manager = CameraConnectManager.INSTANCE;
        if (manager.handoverState != 1) {
            return false;
        }
        // State moves to 2 before any work, so a second start is refused until reset or the
        // rollback below.
        this.state = 2;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.callback = stateCallback;
        EventBus eventBus = EventBus.INSTANCE;
        eventBus.removeListener(this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
        manager.setConnectingCamera(bleCamera);
        BleCameraPowerState powerState = bleCamera.getPowerState();
        // The view and its progress callback are built before the first step, because the view,
        // wrapped in a CameraCaptureController, becomes the manager's connectCallback and receives
        // progress and errors.
        ConnectionHandoverView handoverView = new ConnectionHandoverView(this.context);
        this.dialog = handoverView;
        HandoverProgressCallback handoverProgressCallback = new HandoverProgressCallback(this, allowPowerOff, powerState, reconnect, bleCamera);
        ((TextView) handoverView.findViewById(R.id.connection_handover_dialog_main_msg)).setText(R.string.str_connect_wait_connect_camera);
        handoverView.callback = handoverProgressCallback;
        handoverView.handoverActive = false;
        handoverView.reconnect = reconnect;
        CameraCaptureController cameraCaptureController = new CameraCaptureController(7, handoverView);
        // 1 means no failure yet; each failing branch below replaces it, e.g. a powered-off camera
        // with allowPowerOff false gives 54.
        AccountCheckResult result = AccountCheckResult.of(1);
        manager.setConnectionType(3);
        manager.connectCallback = cameraCaptureController;
        BleCameraManager bleCameraManager = manager.bleController;
        BleConnection2 connectingCamera = bleCameraManager.connectingCamera;
        // Checks run in order: power-off, then Wi-Fi enabled, then the BLE link. The first two
        // failures also drop connectCallback, so nothing reports to the view.
        if (CameraConnectManager.isPowerOffState(connectingCamera) && !allowPowerOff) {
            result = AccountCheckResult.of(54);
            manager.connectCallback = null;
        } else if (!WifiConnectionManager.getInstance().isWifiEnabled()) {
            result = AccountCheckResult.of(76);
            manager.connectCallback = null;
        } else {
            BluetoothManager bluetoothManager = connectingCamera.bluetoothManager;
            // 7 is the GATT profile
            int connectionState = (bluetoothManager == null || connectingCamera.device == null) ? -1 : bluetoothManager.getConnectionState(connectingCamera.device, 7);
            // 2 is BluetoothProfile.STATE_CONNECTED: an existing GATT link lets the Wi-Fi
            // hand-over begin at once.
            if (connectionState == 2) {
                manager.startWifiHandOver();
            } else if (connectingCamera.isPaired()) {
                // A failed encryption check reports 65 straight to the callback; result stays 1,
                // so handleResult is not called.
                if (!connectingCamera.isOsEncryptionOk()) {
                    AccountCheckResult failure = AccountCheckResult.of(65);
                    CameraAnalytics.INSTANCE.logBleReconnectFailure(connectingCamera);
                    WifiStatusListener connectionListener = manager.connectCallback;
                    if (connectionListener != null) {
                        connectionListener.onError(failure);
                        manager.connectCallback = null;
                    }
                } else {
                    // The timeout starts before connect; ConnectResultCallback cancels it when the
                    // connect result arrives.
                    manager.startHandOverTimeout();
                    bleCameraManager.connect(connectingCamera, new ConnectResultCallback(manager));
                    WifiStatusListener connectionListener = manager.connectCallback;
                    if (connectionListener != null) {
                        connectionListener.onProgress(1);
                    }
                }
            }
        }
        // Only failures are logged, with the reconnect flag taken from the view.
        if (result.code != 1) {
            CameraAnalytics.INSTANCE.logBleHandOver(result, handoverView.reconnect);
        }
        if (result.code != 1) {
            this.lastResult = result;
            // With no dialog shown, the fields are cleared as reset would, but without calling the
            // callback or dismissing messages, and start reports failure.
            if (!handleResult(result)) {
                this.state = 1;
                this.context = null;
                this.inflater = null;
                this.callback = null;
                this.lastResult = AccountCheckResult.of(140);
                EventBus.INSTANCE.removeListener(this);
                return false;
            }
        }
        return true;
    }

    @Override // com.fenrovex.eos.CameraEventListener2
    public final void onCameraEvent(Object source, CameraEventTask2 event) {
        // Event kind 20 ends the wait-progress message: its timer is stopped and the message is
        // dismissed.
        if (EventCodeMapper.ordinal(event.value) == 20) {
            TimeoutTimer timeoutTimer = this.progressTimer;
            if (timeoutTimer != null) {
                timeoutTimer.stop();
                this.progressTimer = null;
            }
            TaskHolder.getInstance().processNext(MessageId.MSG_ID_TOP_BLE_WAIT_PROGRESS);
        }
    }
}
