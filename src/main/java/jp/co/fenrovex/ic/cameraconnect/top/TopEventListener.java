/*
 * Handles NFC transfer results, BLE remote start events, Wi-Fi handover loss and capture start
 * results for the top activity. Failures are reported through showErrorMessage, and the activity's
 * operation lock is released. Dialogs go through TaskHolder: an entry is added with a priority and
 * one of the activity's handlers, and a Message2 is enqueued only when addEntry accepts it.
 * deliver branches on mode. Mode 4 stops pending Wi-Fi or BLE detection when the app life state
 * reaches ordinal 0, and other modes queue the BLE reconnect judgement dialog for an OS encryption
 * error.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.CameraMode;
import com.fenrovex.eos.StartMode;

import java.io.Serializable;
import java.util.HashMap;

import app.cyrerel.TransferResultListener;
import app.callback.NfcWriteHandler;
import app.connect.BleEventListener;
import app.connect.CameraConnectController;
import app.connect.CameraConnectManager;
import app.connect.EosEventListener;
import app.connect.WifiConnectController;
import app.connect.WifiCredentials;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import app.scene.AppVisibility;
import app.scene.CommandCallback;
import app.scene.SceneController;
import h2.MessageQueue;
import app.util.EventCodeMapper;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;

public final class TopEventListener implements BleEventListener, CommandCallback, TransferResultListener, EosEventListener, MessageReceiver {
    /**
     * Only deliver reads this; the other callbacks behave the same in every mode.
     */
    public final int mode;
    public final CCTopActivity activity;

    public TopEventListener(CCTopActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // app.cyrerel.TransferResultListener
    public void onCameraInfo(AccountCheckResult result) {
        // The map stands in for a dialog answer: the handover id with an OK result, applied only
        // when that message is the one shown.
        HashMap<CCMessageParameter.id, Object> map = new HashMap<>();
        map.put(CCMessageParameter.id.MESSAGE_ID, MessageId.MSG_ID_TOP_WIFI_HANDOVER);
        map.put(CCMessageParameter.id.MESSAGE_RESULT, DialogResult.OK);
        TaskHolder taskHolder = TaskHolder.getInstance();
        MessageId messageId = (MessageId) map.get(CCMessageParameter.id.MESSAGE_ID);
        // Close the Wi-Fi handover message only if it is the one currently shown
        if (messageId != null && messageId == TaskHolder.currentMessageId()) {
            DialogResult dialogResult = (DialogResult) map.get(CCMessageParameter.id.MESSAGE_RESULT);
            if (dialogResult != null) {
                // OK is written to the current queued message before processNext advances past it.
                MessageQueue.getInstance().current().resultType = dialogResult;
            }
            taskHolder.processNext(messageId);
        }
        // The NFC tag handler is cleared whatever the result code.
        if (this.activity.nfcTagHandler != null) {
            this.activity.nfcTagHandler = null;
        }
        // Result codes are compared after mapping through EventCodeMapper; 0 rewrites the tag, but
        // only when NfcWriteHandler reports ready.
        int code = EventCodeMapper.ordinal(result.code);
        if (code != 0) {
            // 27 and 30 need no further handling
            if (code != 27 && code != 30) {
                // 34 calls disconnectAll on the camera manager; any other non-zero code except 27
                // and 30 goes to handleNfcResult.
                if (code != 34) {
                    this.activity.handleNfcResult(result);
                    return;
                }
                this.activity.cameraManager.disconnectAll();
                return;
            }
        } else if (NfcWriteHandler.isNfcReady()) {
            this.activity.rewriteTag();
        }
    }

    @Override // app.connect.BleEventListener
    public void onStateChanged(int state) {
    }

    @Override
    public void onCameraEvent(CameraMode imageOperationHandler) {
        int ordinal = imageOperationHandler.ordinal();
        // Ordinal 0 shows the BLE remote start error; 2, 3 and 4 open CCBleRemoconActivity; 1 and
        // any other value do nothing.
        if (ordinal != 0) {
            if (ordinal != 2 && ordinal != 3 && ordinal != 4) {
                return;
            }
            CCTopActivity topActivity = this.activity;
            // Request code 102 marks this launch for the activity's result handling, and the lock
            // is released right after the start.
            topActivity.startActivityForResult(new Intent(topActivity.getApplicationContext(), (Class<?>) CCBleRemoconActivity.class), 102);
            this.activity.unlockOperation();
            return;
        }
        this.activity.showErrorMessage(0, R.string.str_ble_rc_fail_start, false);
        this.activity.unlockOperation();
    }

    @Override
    public void onStatus(int status) {
        int code = EventCodeMapper.ordinal(status);
        // Mapped codes 1 and 10 show the start error; only 9 and 11 continue, and every other code
        // is ignored.
        if (code == 1 || code == 10) {
            this.activity.showErrorMessage(0, R.string.str_ble_rc_fail_start, false);
            this.activity.unlockOperation();
            return;
        }
        if (code != 9 && code != 11) {
            return;
        }
        // The raw status, not the mapped code, is stored on the activity.
        this.activity.lastStatus = status;
        SharedPreferences sharedPreferences = AppPreferences.instance.preferences;
        // The lens caution is skipped once the user turned it off
        if (sharedPreferences != null && !sharedPreferences.getBoolean("DISP_BLE_REMOCON_DC_LENS_ZOOM_MESSAGE", true)) {
            this.activity.startTransferAction(StartMode.REC_FORCE_START);
            return;
        }
        TaskHolder taskHolderInstance = TaskHolder.getInstance();
        TopDialogHandler topDialogHandler = this.activity.lensCautionHandler;
        MessageId messageId = MessageId.MSG_ID_TOP_BLE_LENS_CAUTION;
        // With the caution still enabled, the lens caution dialog is queued at high priority
        // instead of starting the transfer here.
        if (taskHolderInstance.addEntry(messageId, CCMessagePriority.PRIORITY_HIGH, topDialogHandler)) {
            Message2 message2 = new Message2(messageId);
            TaskHolder.getInstance().enqueueMessage(message2, false, false, true);
        }
    }

    @Override
    public void onDisconnected() {
        TaskHolder taskHolderInstance = TaskHolder.getInstance();
        TopDialogHandler topDialogHandler = this.activity.wifiHandoverHandler;
        MessageId messageId = MessageId.MSG_ID_TOP_WIFI_HANDOVER;
        // Losing the connection queues the Wi-Fi handover dialog at view priority; onCameraInfo
        // later closes it with OK if it is still the one shown.
        if (taskHolderInstance.addEntry(messageId, CCMessagePriority.PRIORITY_VIEW, topDialogHandler)) {
            Message2 message2 = new Message2(messageId);
            TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
        }
    }

    @Override // app.scene.CommandCallback
    public void onCaptureResult(AccountCheckResult result, int i) {
        int code = result.code;
        if (code == 1) {
            EOSCamera camera = EOSCore.instance.camera;
            // ready needs mode 4, 6 or 7 together with sub mode 1; for example, mode 6 with sub
            // mode 1 is ready, and mode 6 with sub mode 0 is not.
            boolean ready = (camera.getCameraMode() == 4 || camera.getCameraMode() == 6 || camera.getCameraMode() == 7) && camera.getCameraSubMode() == 1;
            // With i == 0 the capture screen opens whatever the mode; otherwise it opens only when
            // ready.
            if (i != 0 && !ready) {
                return;
            }
            this.activity.startActivity(new Intent(this.activity, (Class<?>) CCCaptureActivity.class));
            return;
        }
        // Code 100 gets its own battery message, 2 and 23 only release the lock, and any other
        // code shows the general capture start error.
        if (code == 100) {
            this.activity.showErrorMessage(0, R.string.str_capture_fail_start_charge_battery, false);
            this.activity.unlockOperation();
            return;
        }
        if (code == 2) {
            this.activity.unlockOperation();
            return;
        }
        if (code == 23) {
            this.activity.unlockOperation();
            return;
        }
        this.activity.showErrorMessage(0, R.string.str_capture_fail_start, false);
        this.activity.unlockOperation();
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver
    public void deliver(Context context, String action, Serializable serializable) {
        switch (this.mode) {
            case 4:
                // Mode 4 acts only on a non-null CC_NOTIFY_APP_LIFE_STATE payload whose ordinal is
                // 0.
                if (serializable == null || action == null || !action.equals("CC_NOTIFY_APP_LIFE_STATE")) {
                    return;
                }
                AppVisibility appVisibility = (AppVisibility) serializable;
                TaskHolder.getInstance();
                TaskHolder.currentMessageId();
                if (appVisibility.ordinal() != 0) {
                    return;
                }
                WifiConnectController wifiConnectController = this.activity.cameraDetector;
                // Wi-Fi detection is reset only in state 2 and BLE detection terminated only at
                // connect step 2; the two checks are independent of each other.
                if (wifiConnectController != null && wifiConnectController.state == 2) {
                    wifiConnectController.reset();
                }
                CameraConnectController cameraConnectController = this.activity.bleCameraDetector;
                if (cameraConnectController == null || cameraConnectController.connectStep != 2) {
                    return;
                }
                cameraConnectController.terminate();
                return;
            default:
                // Reacts only while sceneId is 2. A null payload is ignored.
                if ("CC_NOTIFY_BLE_RECONNECT_ERROR_OS_ENCRYPTION".equals(action) && SceneController.instance.sceneId == 2) {
                    WifiCredentials wifiCredentials = (WifiCredentials) serializable;
                    if (wifiCredentials == null) {
                        return;
                    }
                    int connectState = CameraConnectManager.INSTANCE.handoverState;
                    // Handover state 2 or 3, or an operation already locked on the activity,
                    // suppresses the dialog.
                    if (connectState == 2 || connectState == 3 || this.activity.operationLocked) {
                        return;
                    }
                    TaskHolder taskHolderInstance = TaskHolder.getInstance();
                    TopDialogHandler topDialogHandler = this.activity.bleReconnectJudgementHandler;
                    MessageId messageId = MessageId.MSG_ID_TOP_RECONNECT_JUDGEMENT;
                    if (taskHolderInstance.addEntry(messageId, CCMessagePriority.PRIORITY_HIGH, topDialogHandler)) {
                        Message2 message2 = new Message2(messageId);
                        // The credentials go with the message in MESSAGE_ANY_OBJECT for the BLE
                        // reconnect judgement handler, queued at high priority.
                        message2.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, wifiCredentials);
                        TaskHolder.getInstance().enqueueMessage(message2, false, false, true);
                    }
                }
                return;
        }
    }
}
