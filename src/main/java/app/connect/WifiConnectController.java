/*
 * Drives choosing a paired camera from a list and following its Wi-Fi connection, through
 * TaskHolder messages whose dialogs DialogHandler builds and through camera core events. start
 * moves state from 1 to 2, shows the list message and then subscribes to EOS_CORE_EVENT.
 * onCameraEvent refreshes the list on event 1 in state 2 and, in state 3, checks that the chosen
 * camera in params is still detected. On event 2 it moves to state 4 and shows the connected
 * message when the connected camera's MAC matches params. reset dismisses all four flow messages
 * and clears the fields that DialogHandler reads.
 */
package app.connect;

import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import app.analytics.ConnectivityCheck;
import app.callbacks.CameraListAdapter;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import app.status.ConnectionStatusProvider;

import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.R;

public final class WifiConnectController implements CameraEventListener2 {
    public AppCompatActivity activity = null;
    /**
     * Starts true; start clears it, and type-2 events are ignored while it is true.
     */
    public boolean pendingConnect = true;
    public final CameraListAdapter cameraAdapter = new CameraListAdapter(5, this);
    /**
     * Detected paired cameras for the list dialog, replaced on each refresh.
     */
    public ArrayList cameras = null;
    public final DialogHandler connectedHandler = new DialogHandler(this, 2);
    public final DialogHandler errorHandler = new DialogHandler(this, 3);
    public final DialogHandler listHandler = new DialogHandler(this, 0);
    public LayoutInflater inflater = null;
    public CameraListView listDialog = null;
    public final DialogHandler operateHandler = new DialogHandler(this, 1);
    public final MessageId[] messageIds = {MessageId.MSG_ID_CONNECTION_WIFI_PAIRING_LIST, MessageId.MSG_ID_CONNECTION_WIFI_CAMERA_OPERATE, MessageId.MSG_ID_CONNECTION_WIFI_CONNECTED, MessageId.MSG_ID_CONNECTION_WIFI_CONNECT_ERROR};
    /**
     * The chosen camera, read through the keys EOS_DETECT_CAMERA_MAC_ADDRESS and
     * EOS_DETECT_CAMERA_NICK_NAME.
     */
    public Map params = null;
    /**
     * 1 idle, 2 list shown; onCameraEvent also handles 3 and sets 4 once the chosen camera
     * connects.
     */
    public int state = 1;

    public final void reset() {
        // No-op when idle, so a call from a dialog handler after the flow has ended changes
        // nothing.
        if (this.state != 1) {
            EventBus.INSTANCE.removeListener(this);
            for (MessageId messageId : this.messageIds) {
                TaskHolder.getInstance().processNext(messageId);
            }
            this.cameras = null;
            this.listDialog = null;
            this.state = 1;
            this.params = null;
            this.activity = null;
            this.inflater = null;
        }
    }

    /**
     * Shows a connection-failed dialog with the given text resource and an OK button; returns
     * false with no activity or when addEntry refuses the entry.
     */
    public final boolean showConnectError(int resId) {
        AppCompatActivity baseActivity = this.activity;
        if (baseActivity != null && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CONNECTION_WIFI_CONNECT_ERROR, CCMessagePriority.PRIORITY_MID, this.errorHandler)) {
            Message2 errorMessage = new Message2(MessageId.MSG_ID_CONNECTION_WIFI_CONNECT_ERROR);
            errorMessage.setContent(R.string.str_common_ok, 0, baseActivity.getString(R.string.str_connect_fail_connection), baseActivity.getString(resId));
            return ConnectivityCheck.showMessage(errorMessage, false, false, false);
        }
        return false;
    }

    /**
     * allowDefer lets the list wait behind queued messages; dismissIds names messages to close if
     * one of them is current. Does nothing unless idle.
     */
    public final void start(AppCompatActivity baseActivity, boolean allowDefer, MessageId[] dismissIds) {
        if (this.state == 1) {
            this.state = 2;
            this.activity = baseActivity;
            this.inflater = (LayoutInflater) baseActivity.getSystemService("layout_inflater");
            boolean shown = false;
            // Cleared so that the connected event (type 2) is handled for this flow.
            this.pendingConnect = false;
            if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CONNECTION_WIFI_PAIRING_LIST, CCMessagePriority.PRIORITY_MID, this.listHandler)) {
                Message2 listMessage = new Message2(MessageId.MSG_ID_CONNECTION_WIFI_PAIRING_LIST);
                if (dismissIds != null) {
                    // Dismiss the current message if it is one of the given ids
                    MessageId currentId = ConnectionStatusProvider.getCurrentMessageId();
                    for (MessageId messageId : dismissIds) {
                        if (currentId == messageId) {
                            TaskHolder.getInstance().processNext(currentId);
                            break;
                        }
                    }
                }
                boolean defer = false;
                // Deferred only when allowed, something is queued and no view message (the queue's
                // anchor) is among it. The value is passed as showMessage's second argument.
                if (allowDefer && TaskHolder.hasQueuedMessages() && !TaskHolder.hasAnchor()) {
                    defer = true;
                }
                shown = ConnectivityCheck.showMessage(listMessage, defer, false, false);
            }
            // Rolled back like reset, but without dismissing messages or removing the listener,
            // which has not been added yet.
            if (!shown) {
                this.cameras = null;
                this.listDialog = null;
                this.state = 1;
                this.params = null;
                this.activity = null;
                this.inflater = null;
                return;
            }
            EventBus eventBus = EventBus.INSTANCE;
            eventBus.removeListener(this);
            // Subscribed only once the list message is shown.
            eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        }
    }

    @Override // com.fenrovex.eos.CameraEventListener2
    public final void onCameraEvent(Object source, CameraEventTask2 event) {
        int type = event.value;
        // Type 1: the set of detected cameras has changed.
        if (type == 1) {
            int currentState = this.state;
            if (currentState == 2) {
                // Refreshed only while the list dialog is open; an empty list ends the flow.
                if (this.listDialog != null) {
                    ArrayList detectedPairedCameras = CameraConnectManager.getDetectedPairedCameras();
                    if (detectedPairedCameras.isEmpty()) {
                        reset();
                        return;
                    }
                    this.cameras = detectedPairedCameras;
                    BaseAdapter baseAdapter = this.listDialog.adapter;
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
            } else if (currentState == 3) {
                // The flow stays alive only while the chosen MAC appears in the event's list; a
                // missing MAC, or e.g. a MAC absent from both of two detected entries, leads to
                // reset.
                List detectedCameras = (List) event.target;
                String macAddress = (String) this.params.get("EOS_DETECT_CAMERA_MAC_ADDRESS");
                if (macAddress != null) {
                    Iterator it = detectedCameras.iterator();
                    while (it.hasNext()) {
                        if (macAddress.equals((String) ((Map) it.next()).get("EOS_DETECT_CAMERA_MAC_ADDRESS"))) {
                            return;
                        }
                    }
                }
                reset();
            }
        } else if (type == 2 && !this.pendingConnect && type == 2 && this.state != 1) {
            EOSCamera camera = EOSCore.INSTANCE.camera;
            Map currentParams = this.params;
            boolean shown = false;
            if (currentParams != null && camera != null) {
                String cameraMacAddress = camera.macAddress;
                String macAddress = (String) currentParams.get("EOS_DETECT_CAMERA_MAC_ADDRESS");
                // The connected camera must be the chosen one; a different or null MAC ends the
                // flow.
                if (cameraMacAddress != null && cameraMacAddress.equals(macAddress)) {
                    this.state = 4;
                    // The list and connecting messages are closed before the connected message is
                    // shown.
                    TaskHolder.getInstance().processNext(MessageId.MSG_ID_CONNECTION_WIFI_PAIRING_LIST);
                    TaskHolder.getInstance().processNext(MessageId.MSG_ID_CONNECTION_WIFI_CAMERA_OPERATE);
                    if (!this.pendingConnect) {
                        String nickName = (String) this.params.get("EOS_DETECT_CAMERA_NICK_NAME");
                        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CONNECTION_WIFI_CONNECTED, CCMessagePriority.PRIORITY_MID, this.connectedHandler)) {
                            Message2 connectedMessage = new Message2(MessageId.MSG_ID_CONNECTION_WIFI_CONNECTED);
                            connectedMessage.setMessage(nickName);
                            shown = ConnectivityCheck.showMessage(connectedMessage, false, false, false);
                        }
                    }
                }
            }
            // Any path that did not show the connected message ends the flow, including a refused
            // addEntry.
            if (!shown) {
                reset();
            }
        }
    }
}
