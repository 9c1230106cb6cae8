/*
 * Runs a BLE pairing session by queuing dialogs through TaskHolder and reacting to EOS core
 * events. start moves connectStep and connectPhase to 2, queues the pairing-list message and
 * registers the controller on EventBus. onCameraEvent maps each event value to an ordinal and
 * either refreshes the device list, shows the operate or connection-complete dialog, or ends the
 * session when the Bluetooth adapter is off. terminate unregisters, stops the timer, processes
 * every message id this controller uses, restarts the scan, reports the phase to the listener, and
 * finally clears all session state through resetState.
 */
package app.connect;

import androidx.appcompat.app.AppCompatActivity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;

import app.analytics.ConnectivityCheck;
import app.callbacks.CameraListAdapter;
import app.syvara.SyvaRaMessageHandler;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import app.status.ConnectionStatusProvider;
import app.util.EventCodeMapper;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

import java.util.ArrayList;

public final class CameraConnectController implements CameraEventListener2 {
    /**
     * Session step: 1 is the resting value that resetState restores and that makes terminate
     * return early; start sets 2, and refreshDeviceList handles 3 and 4 in their own ways.
     */
    public int connectStep = 1;
    /**
     * Session phase: start sets 2 and a completed pending start sets 4; at phase 3 terminate
     * disconnects the camera and event case 10 shows the operate dialog.
     */
    public int connectPhase = 1;
    public AppCompatActivity hostActivity = null;
    public LayoutInflater inflater = null;
    public CameraEventListener connectionListener = null;
    public boolean idle = true;
    public CameraListView deviceListHolder = null;
    /**
     * Filter passed to getCamerasByFilter: 3 at rest, 5 while a session runs.
     */
    public int scanLimit = 3;
    public ArrayList deviceList = null;
    public BleConnection2 connectedCamera = null;
    /**
     * Stopped and set to null both in terminate and when a pending start completes, so the timer
     * never outlives either path.
     */
    public TimeoutTimer progressDialog = null;
    /**
     * Lets start run even though connectStep is not 1, and makes event case 11 finish the
     * connection instead of just refreshing the list.
     */
    public boolean pendingStart = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * terminate calls processNext for each of these nine ids, so any dialog this controller queued
     * is handed on when the session ends.
     */
    public final MessageId[] messageIds = new MessageId[]{
            MessageId.MSG_ID_CONNECTION_BLE_PAIRING_LIST,
            MessageId.MSG_ID_CONNECTION_BLE_CONNECTING,
            MessageId.MSG_ID_CONNECTION_BLE_CAMERA_OPERATE,
            MessageId.MSG_ID_CONNECTION_BLE_CONNECTED,
            MessageId.MSG_ID_CONNECTION_BLE_CONNECT_ERROR,
            MessageId.MSG_ID_CONNECTION_BLE_KEY_ERROR,
            MessageId.MSG_ID_CONNECTION_BLE_CONNECTED_LIST,
            MessageId.MSG_ID_CONNECTION_BLE_SCAN,
            MessageId.MSG_ID_CONNECTION_BLE_SELECT_LIST
    };

    /**
     * Each factory is the target given to TaskHolder.addEntry for one message id, for example
     * pairingHandler for the pairing-list message in start.
     */
    public final ConnectDialogFactory pairingHandler = new ConnectDialogFactory(this, 0);
    public final ConnectDialogFactory selectHandler = new ConnectDialogFactory(this, 1);
    public final ConnectDialogFactory operateHandler = new ConnectDialogFactory(this, 2);
    public final ConnectDialogFactory connectedHandler = new ConnectDialogFactory(this, 3);

    {
        // Created during construction but never kept in a field.
        new ConnectDialogFactory(this, 4);
    }

    public final ConnectDialogFactory scanHandler = new ConnectDialogFactory(this, 5);
    public final ConnectDialogFactory connectErrorHandler = new ConnectDialogFactory(this, 6);
    public final ConnectDialogFactory keyErrorHandler = new ConnectDialogFactory(this, 7);
    public final CameraListAdapter timeoutTimer = new CameraListAdapter(4, this);

    /**
     * Disconnects the current camera and removes its address key from the manager's cameraMap; a
     * null address leaves the map untouched, and no camera means nothing happens.
     */
    public final void releaseConnection() {
        BleConnection2 connected = this.connectedCamera;
        if (connected != null) {
            connected.disconnect();
            BleCameraManager manager = BleCameraManager.getInstance();
            BleConnection2 currentCamera = this.connectedCamera;
            String cameraId = currentCamera.address;
            if (cameraId != null) {
                manager.cameraMap.remove(cameraId);
            }
        }
    }

    /**
     * Order matters: the listener is removed first so no event arrives during teardown, and
     * resetState runs last because the step, phase, camera and listener are read before it. A
     * second call after resetState returns at once because connectStep is back to 1.
     */
    public final void terminate() {
        if (this.connectStep == 1) {
            return;
        }

        EventBus.instance.removeListener(this);

        TimeoutTimer timer = this.progressDialog;
        if (timer != null) {
            timer.stop();
            this.progressDialog = null;
        }
        this.pendingStart = false;

        for (MessageId messageId : this.messageIds) {
            TaskHolder.getInstance().processNext(messageId);
        }

        // Only a running session at step 2 disconnects (at phase 3) and restarts the BLE scan.
        if (this.connectStep == 2) {
            int phase = this.connectPhase;
            if (phase == 3) {
                releaseConnection();
            }
            CameraConnectManager.INSTANCE.startBleScan(false);
        }

        // The listener gets the phase only at step 2 or 3, otherwise 0; for example step 2 with
        // phase 4 reports 4, while step 4 reports 0.
        if (this.connectionListener != null) {
            int step = this.connectStep;
            int phaseResult = 0;
            if (step == 2 || step == 3) {
                phaseResult = this.connectPhase;
            }
            this.connectionListener.onCameraEvent(phaseResult, this.connectedCamera);
        }

        resetState();
    }

    public final void resetState() {
        this.deviceList = null;
        this.deviceListHolder = null;
        this.scanLimit = 3;
        this.connectStep = 1;
        this.connectPhase = 1;
        this.connectedCamera = null;
        this.hostActivity = null;
        this.inflater = null;
        this.connectionListener = null;
    }

    /**
     * Shows the connection-complete dialog with the given title resource and message; returns
     * false when no host activity is set or TaskHolder refuses the entry, and callers then end the
     * session.
     */
    public final boolean showMessageDialog(String message, int titleResId) {
        if (this.hostActivity == null) {
            return false;
        }
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        ConnectDialogFactory target = this.connectedHandler;
        MessageId msgId = MessageId.MSG_ID_CONNECTION_BLE_CONNECTED;
        if (!taskHolder.addEntry(msgId, priority, target)) {
            return false;
        }
        Message2 alert = new Message2(msgId);
        String title = this.hostActivity.getString(titleResId);
        alert.setContent(R.string.str_common_ok, 0, title, message);
        return ConnectivityCheck.show(alert, false, false, false);
    }

    public final boolean showConnectError(int titleResId, int messageResId) {
        if (this.hostActivity == null) {
            return false;
        }
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        ConnectDialogFactory target = this.connectErrorHandler;
        MessageId msgId = MessageId.MSG_ID_CONNECTION_BLE_CONNECT_ERROR;
        if (!taskHolder.addEntry(msgId, priority, target)) {
            return false;
        }
        Message2 alert = new Message2(msgId);
        // A resource id of 0 gives a null title or body instead of looking up a string.
        String title = (titleResId == 0) ? null : this.hostActivity.getString(titleResId);
        String body = (messageResId == 0) ? null : this.hostActivity.getString(messageResId);
        alert.setContent(R.string.str_common_ok, 0, title, body);
        return ConnectivityCheck.show(alert, false, false, false);
    }

    @Override
    public final void onCameraEvent(Object caller, CameraEventTask2 event) {
        // Ordinals 6, 28 and 9 refresh the list, 10 shows the operate dialog, 11 finishes a
        // connection, 32 goes on to the Bluetooth check below, and every other value is ignored.
        int valCode = EventCodeMapper.toOrdinal(event.value);
        if (valCode == 6) {
            refreshDeviceList();
            return;
        }
        if (valCode == 28) {
            refreshDeviceList();
            return;
        }
        boolean handled = false;
        MessageId msgId = MessageId.MSG_ID_CONNECTION_BLE_SCAN;
        if (valCode != 32) {
            switch (valCode) {
                case 9:
                    refreshDeviceList();
                    return;
                case 10:
                    // Acts only at phase 3 with a camera: it closes the connecting dialog, then
                    // queues the operate dialog named after the camera; if that dialog cannot be
                    // shown the session ends.
                    if (this.connectPhase == 3 && this.connectedCamera != null) {
                        TaskHolder.getInstance().processNext(MessageId.MSG_ID_CONNECTION_BLE_CONNECTING);
                        String targetId = this.connectedCamera.deviceName;
                        TaskHolder taskHolder = TaskHolder.getInstance();
                        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                        ConnectDialogFactory target = this.operateHandler;
                        MessageId opMsgId = MessageId.MSG_ID_CONNECTION_BLE_CAMERA_OPERATE;
                        if (taskHolder.addEntry(opMsgId, priority, target)) {
                            Message2 connectMsg = new Message2(opMsgId);
                            connectMsg.setMessage(targetId);
                            handled = ConnectivityCheck.show(connectMsg, false, false, false);
                        }
                        if (!handled) {
                            terminate();
                            return;
                        }
                        return;
                    }
                    return;
                case 11:
                    BleConnection2 connection = (BleConnection2) event.target;
                    // With a pending start, the timer is stopped, phase becomes 4, the scan
                    // message is processed and the completion dialog is shown with the camera's
                    // name; without one the event only refreshes the list.
                    if (this.pendingStart) {
                        TimeoutTimer timer = this.progressDialog;
                        if (timer != null) {
                            timer.stop();
                            this.progressDialog = null;
                        }
                        this.pendingStart = false;
                        this.connectPhase = 4;
                        TaskHolder.getInstance().processNext(msgId);
                        if (!showMessageDialog(connection.deviceName, R.string.str_connect_complete_connection)) {
                            terminate();
                            return;
                        }
                        return;
                    }
                    refreshDeviceList();
                    return;
                default:
                    return;
            }
        }
        // Reached only for ordinal 32, where the session ends only if the Bluetooth adapter is
        // missing or off.
        BluetoothAdapter adapter = com.fenrovex.eos.BleCameraManager.instance.bluetoothAdapter;
        boolean hardwareEnabled = adapter != null && adapter.isEnabled();
        if (!handled && !hardwareEnabled) {
            // When Bluetooth is off: step 1 terminates only at phase 2, step 2 only while the
            // current dialog is the connected list or scan message, step 3 always, and other steps
            // do nothing.
            int step = EventCodeMapper.toOrdinal(this.connectStep);
            if (step != 1) {
                if (step != 2) {
                    if (step == 3) {
                        terminate();
                        return;
                    }
                    return;
                }
                MessageId currentMsgId = ConnectionStatusProvider.getCurrentMessageId();
                if (currentMsgId == MessageId.MSG_ID_CONNECTION_BLE_CONNECTED_LIST || currentMsgId == msgId) {
                    terminate();
                    return;
                }
                return;
            }
            if (this.connectPhase == 2) {
                terminate();
            }
        }
    }

    /**
     * Unlike the other dialog helpers this one does not need a host activity and sets no text on
     * the message.
     */
    public final boolean showKeyError() {
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        ConnectDialogFactory target = this.keyErrorHandler;
        MessageId msgId = MessageId.MSG_ID_CONNECTION_BLE_KEY_ERROR;
        if (!taskHolder.addEntry(msgId, priority, target)) {
            return false;
        }
        Message2 errorMsg = new Message2(msgId);
        return ConnectivityCheck.show(errorMsg, false, false, false);
    }

    /**
     * Runs only at step 1 or with a pending start; with a pending start the scan message is
     * processed first. Session fields are set before the pairing dialog is queued, so a failed
     * show can clear them through resetState.
     */
    public final void start(AppCompatActivity activity, boolean resetTimeout, MessageId[] ignoredMessageIds, SyvaRaMessageHandler listener) {
        if (this.connectStep != 1 && !this.pendingStart) {
            return;
        }
        if (this.pendingStart) {
            TaskHolder.getInstance().processNext(MessageId.MSG_ID_CONNECTION_BLE_SCAN);
        }
        this.hostActivity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.connectStep = 2;
        this.connectPhase = 2;
        this.scanLimit = 5;
        this.idle = false;
        this.connectionListener = listener;

        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        ConnectDialogFactory target = this.pairingHandler;
        MessageId pairingMsgId = MessageId.MSG_ID_CONNECTION_BLE_PAIRING_LIST;
        boolean addedEntry = taskHolder.addEntry(pairingMsgId, priority, target);
        boolean result = false;

        if (addedEntry) {
            Message2 pairingMsg = new Message2(pairingMsgId);
            // If the dialog now on screen matches one of ignoredMessageIds, it alone is processed,
            // then the loop stops.
            if (ignoredMessageIds != null) {
                MessageId currentId = ConnectionStatusProvider.getCurrentMessageId();
                for (MessageId id : ignoredMessageIds) {
                    if (currentId == id) {
                        TaskHolder.getInstance().processNext(currentId);
                        break;
                    }
                }
            }
            // True only when resetTimeout is set and messages are queued but no view message (the
            // queue's anchor) is among them.
            boolean queueEmptyOrActive = false;
            if (resetTimeout) {
                if (TaskHolder.hasQueuedMessages()) {
                    if (TaskHolder.hasAnchor()) {
                        queueEmptyOrActive = false;
                    } else {
                        queueEmptyOrActive = true;
                    }
                }
            }
            result = ConnectivityCheck.show(pairingMsg, queueEmptyOrActive, false, false);
        }

        // The pairing dialog was refused or not shown, so the session state set above is cleared
        // and no listener is registered.
        if (!result) {
            resetState();
            return;
        }

        // Removing before adding keeps this controller registered only once if start runs again
        // for a pending start.
        EventBus.instance.removeListener(this);
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
    }

    /**
     * Reloads the filtered camera list into deviceList and updates the list view; nothing happens
     * while no list holder is attached.
     */
    public final void refreshDeviceList() {
        if (this.deviceListHolder == null) {
            return;
        }

        ArrayList devices = BleCameraManager.getInstance().getCamerasByFilter(this.scanLimit);
        this.deviceList = devices;

        // Outside step 3 an empty result ends the session only at step 4, and a non-empty one just
        // refreshes the adapter.
        if (this.connectStep != 3) {
            if (devices.isEmpty()) {
                if (this.connectStep == 4) {
                    terminate();
                }
            } else {
                BaseAdapter currentAdapter = this.deviceListHolder.adapter;
                if (currentAdapter != null) {
                    currentAdapter.notifyDataSetChanged();
                }
            }
        } else if (this.deviceListHolder != null && devices != null && !devices.isEmpty()) {
            View messageText = this.deviceListHolder.messageText;
            if (messageText != null) {
                // 8 is View.GONE: at step 3 the message text is hidden and the list shown once
                // cameras are found.
                messageText.setVisibility(8);
            }
            this.deviceListHolder.setListVisible(true);
            BaseAdapter currentAdapter = this.deviceListHolder.adapter;
            if (currentAdapter != null) {
                currentAdapter.notifyDataSetChanged();
            }
        }
    }
}
