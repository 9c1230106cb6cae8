/*
 * Reacts to guide events for CCSyvaRaActivity. A disconnect queues a Wi-Fi handover message,
 * camera info closes that message and acts on the mapped error code, and a chosen connection type
 * starts a reconnect. No state is kept here beyond the activity reference.
 */
package app.syvara;

import android.content.Intent;

import java.util.HashMap;

import app.callbacks.LaunchMode;
import app.connect.BleEventListener;
import app.connect.CameraConnectManager;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import h2.MessageQueue;
import app.image.TaskHolder;
import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class SyvaRaActionHandler implements SimpleGuideCallback, BleEventListener, ConnectTypeCallback, CameraOperateCallback {
    public final CCSyvaRaActivity activity;

    public SyvaRaActionHandler(CCSyvaRaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisconnected() {
        TaskHolder holder = TaskHolder.getInstance();
        // The message is queued only when addEntry accepts the entry with cameraStateCallback;
        // otherwise nothing is shown.
        if (holder.addEntry(MessageId.MSG_ID_CONNCECTGUIDE_WIFI_HANDOVER, CCMessagePriority.PRIORITY_HIGH,
                activity.cameraStateCallback)) {
            Message2 msg = new Message2(MessageId.MSG_ID_CONNCECTGUIDE_WIFI_HANDOVER);
            TaskHolder.getInstance().enqueueMessage(msg, false, false, true);
        }
    }

    @Override
    public void onNextClick() {
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onMainClick() {
        // Opens the Wi-Fi settings screen in shortcut mode, then closes this activity with its
        // result.
        Intent intent = new Intent(activity, CCCameraWifiSettingActivity.class);
        intent.putExtra("CAMERA_WIFI_LAUNCH_MODE", LaunchMode.SHORTCUT);
        activity.startActivity(intent);
        activity.finishWithResult();
    }

    @Override
    public void onCameraInfo(AccountCheckResult data) {
        int status = data.code;
        HashMap<CCMessageParameter.id, Object> map = new HashMap<>();
        CCMessageParameter.id idKey = CCMessageParameter.id.MESSAGE_ID;
        map.put(idKey, MessageId.MSG_ID_CONNCECTGUIDE_WIFI_HANDOVER);
        CCMessageParameter.id resultKey = CCMessageParameter.id.MESSAGE_RESULT;
        map.put(resultKey, DialogResult.OK);
        TaskHolder holder = TaskHolder.getInstance();
        MessageId messageId = (MessageId) map.get(idKey);
        // 表示中のメッセージと一致する場合のみ結果を設定して閉じる
        if (messageId != null && messageId == TaskHolder.currentMessageId()) {
            DialogResult result = (DialogResult) map.get(resultKey);
            if (result != null) {
                MessageQueue.getInstance().current().resultType = result;
            }
            holder.processNext(messageId);
        }
        // The request handler is cleared whether or not the dialog was closed.
        activity.requestHandler = null;
        int errorCode = EventCodeMapper.toErrorCode(status);
        // Code 0 finishes only if the camera is already ready and otherwise stays on the guide.
        // Codes 27 and 30 end handling here, and 34 drops all connections. Any other code goes to
        // handleResult with the original data.
        if (errorCode == 0) {
            if (CameraConnectManager.isCameraReady()) {
                activity.finishWithResult();
            }
            return;
        }

        if (errorCode == 27 || errorCode == 30) {
            return;
        }

        if (errorCode != 34) {
            activity.handleResult(data);
        } else {
            CameraConnectManager.INSTANCE.disconnectAll();
        }
    }

    @Override
    public void onTypeSelected(ConnectionType type) {
        // Marks the flow as a reconnect and keeps the current model id; SyvaRaNavigator makes the
        // same call with false.
        activity.isReconnect = true;
        activity.startConnectType(type, activity.cameraModelId, true);
    }

    @Override
    public void onDetailClick() {
        CCSyvaRaActivity.showHtmlGuide(activity);
    }

    @Override
    public void onSubClick() {
    }

    @Override
    public void onCancel() {
        // Cancelling returns the guide to the connection-type step.
        activity.showStep(GuideStep.SELECT_CONNECT_TYPE);
    }
}
