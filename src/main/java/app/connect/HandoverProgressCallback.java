/*
 * Relays BLE hand-over events into the shared HandoverController and the app's message queue.
 * Results from onCameraInfo are reposted to the main thread as a HandoverResultTask, carrying the
 * flags and camera given at construction. onStateChanged queues or passes on the prepare message.
 * onDisconnected marks the controller as state 3 and tries to show the progress message; when none
 * is shown, it reports code 78 to the controller's dialog.
 */
package app.connect;

import android.os.Handler;
import android.os.Looper;

import com.fenrovex.eos.BleCameraPowerState;
import com.fenrovex.eos.BleConnection2;

import app.analytics.ConnectivityCheck;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public final class HandoverProgressCallback implements BleEventListener {
    public final BleConnection2 camera;
    public final boolean skipSupportCheck;
    public final HandoverController state;
    public final boolean bleHandover;
    public final BleCameraPowerState powerState;

    public HandoverProgressCallback(HandoverController handoverController, boolean bleHandover,
            BleCameraPowerState powerState, boolean skipSupportCheck, BleConnection2 bleConnection2) {
        this.state = handoverController;
        this.bleHandover = bleHandover;
        this.powerState = powerState;
        this.skipSupportCheck = skipSupportCheck;
        this.camera = bleConnection2;
    }

    @Override
    public final void onCameraInfo(AccountCheckResult accountCheckResult) {
        // A new main-looper Handler is made on each call, so the task runs on the UI thread
        // whichever thread reports the result.
        new Handler(Looper.getMainLooper()).post(new HandoverResultTask(this, accountCheckResult, this.bleHandover, this.powerState, this.skipSupportCheck, this.camera));
    }

    @Override
    public final void onStateChanged(int value) {
        MessageId messageId = MessageId.MSG_ID_CONNECTION_HANDOVER_PREPARE;
        // Value 1 queues the prepare message only when addEntry accepts the entry. Any other value
        // passes that message id to processNext.
        if (value == 1) {
            if (TaskHolder.getInstance().addEntry(messageId, CCMessagePriority.PRIORITY_MID, this.state.retryHandler)) {
                TaskHolder.getInstance().enqueueMessage(new Message2(messageId), false, false, true);
            }
        } else {
            TaskHolder.getInstance().processNext(messageId);
        }
    }

    @Override
    public final void onDisconnected() {
        boolean shown;
        HandoverController handoverController = this.state;
        // State 3 is set first, so HandoverResultTask later knows to process the progress message.
        handoverController.state = 3;
        if (!TaskHolder.hasQueuedMessages() && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CONNECTION_HANDOVER_PROGRESS, CCMessagePriority.PRIORITY_VIEW, handoverController.cancelHandler)) {
            shown = ConnectivityCheck.showMessage(new Message2(MessageId.MSG_ID_CONNECTION_HANDOVER_PROGRESS), false, false, false);
        } else {
            shown = false;
        }
        // Code 78 reaches the dialog only when the message was not shown, a dialog exists, and
        // handoverState is 2 or 3.
        if (shown || handoverController.dialog == null) {
            return;
        }
        AccountCheckResult resultOf = AccountCheckResult.of(78);
        int i = CameraConnectManager.instance.handoverState;
        if (i == 2 || i == 3) {
            handoverController.dialog.handleResult(resultOf);
        }
    }
}
