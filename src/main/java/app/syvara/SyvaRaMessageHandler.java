/*
 * Routes asynchronous input into CCSyvaRaActivity. A camera event with a connection moves the
 * guide to PRE_COMPLETED, and window insets are split between the root view and the stacked guide
 * views. Broadcast actions either refresh the SSID text or queue a message dialog. The variant
 * index chosen at construction decides which action deliver reacts to and which activity callback
 * the dialog is registered with. Dialogs go through the shared TaskHolder queue, which may refuse
 * an entry.
 */
package app.syvara;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.graphics.Insets;
import android.content.Context;
import android.os.Build;
import android.view.View;

import java.io.Serializable;

import app.connect.CameraEventListener;
import app.connect.WifiCredentials;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import com.fenrovex.eos.BleConnection2;
import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class SyvaRaMessageHandler implements CloseButtonListener, OnApplyWindowInsetsListener, MessageReceiver, CameraEventListener {
    public final int variant;
    public final CCSyvaRaActivity activity;

    public SyvaRaMessageHandler(CCSyvaRaActivity activity,
                                      int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public void onCameraEvent(int event, BleConnection2 connection) {
        // Only event 4 with a non-null connection is handled; the type and the connection are
        // stored on the activity before showStep is called.
        if (event == 4) {
            if (connection != null) {
                activity.connectType = ConnectionType.BLE;
                activity.connectingCamera = connection;
                activity.showStep(GuideStep.PRE_COMPLETED);
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
        // Insets of type mask 7 are stored on the activity; only their top goes onto the root view
        // as padding, and the rest is left to each guide view.
        activity.viewInsets = insets.getInsets(7);
        v.setPadding(0, activity.viewInsets.top, 0, 0);

        for (View view : activity.viewStack) {
            // ViewInsetsを引数にVIewにセットする（上下左右リサイズさせる）
            final Insets postedViewInsets = activity.viewInsets;
            // Views in the stack get the insets only on API level VANILLA_ICE_CREAM or newer and
            // only if they implement ViewInsetsListener; other views are skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && view instanceof ViewInsetsListener) {
                ((ViewInsetsListener) view).setViewInsets(postedViewInsets);
            }
        }
        // Returning CONSUMED stops the insets from being dispatched further to child views.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void deliver(Context context, String action, Serializable obj) {
        switch (variant) {
            case 2: {
                // Variant 2 ignores every action except the connection-info notice.
                if ("CC_NOTIFY_CONNECTION_INFO".equals(action)) {
                    activity.refreshSsidText();
                }
                return;
            }
            case 3: {
                int id = CCSyvaRaActivity.DEFAULT_INT;
                // Variants 3, 4 and the default each watch a different action and differ only in
                // the callback: nfcCallback, reconnectCallback or cameraEventCallback. obj must be
                // a WifiCredentials or null; null queues nothing. The entry travels on the message
                // as MESSAGE_ANY_OBJECT.
                if ("CC_NOTIFY_BLE_RECONNECT_ERROR_OS_ENCRYPTION".equals(action)) {
                    WifiCredentials entry = (WifiCredentials) obj;
                    if (entry != null && TaskHolder.getInstance().addEntry(
                            MessageId.MSG_ID_SYVARA_MESSAGE_DIALOG, CCMessagePriority.PRIORITY_MID, activity.nfcCallback)) {
                        Message2 msg = new Message2(MessageId.MSG_ID_SYVARA_MESSAGE_DIALOG);
                        msg.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, entry);
                        TaskHolder.getInstance().enqueueMessage(msg, false, false, true);
                    }
                }
                return;
            }
            case 4: {
                int id = CCSyvaRaActivity.DEFAULT_INT;
                if ("CC_NOTIFY_RECONNECT_ERROR_DELETED_CAMERA".equals(action)) {
                    WifiCredentials entry = (WifiCredentials) obj;
                    if (entry != null && TaskHolder.getInstance().addEntry(
                            MessageId.MSG_ID_SYVARA_MESSAGE_DIALOG, CCMessagePriority.PRIORITY_MID, activity.reconnectCallback)) {
                        Message2 msg = new Message2(MessageId.MSG_ID_SYVARA_MESSAGE_DIALOG);
                        msg.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, entry);
                        TaskHolder.getInstance().enqueueMessage(msg, false, false, true);
                    }
                }
                return;
            }
            default: {
                int id = CCSyvaRaActivity.DEFAULT_INT;
                if ("CC_NOTIFY_BLE_RECONNECT_ERROR_DELETED_CAMERA".equals(action)) {
                    WifiCredentials entry = (WifiCredentials) obj;
                    if (entry != null && TaskHolder.getInstance().addEntry(
                            MessageId.MSG_ID_SYVARA_MESSAGE_DIALOG, CCMessagePriority.PRIORITY_MID, activity.cameraEventCallback)) {
                        Message2 msg = new Message2(MessageId.MSG_ID_SYVARA_MESSAGE_DIALOG);
                        msg.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, entry);
                        TaskHolder.getInstance().enqueueMessage(msg, false, false, true);
                    }
                }
                return;
            }
        }
    }
}
