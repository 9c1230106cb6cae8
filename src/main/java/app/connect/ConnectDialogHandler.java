/*
 * Builds and answers the dialogs of the camera connection flow, choosing both the dialog and the
 * reaction to its result by the type fixed at construction. createDialog builds a CommonDialog
 * from the shared HandoverController's context, inflater and dialog view, and returns null when
 * the pieces it needs are absent. handle later receives the closed dialog's Message2. Most types
 * end by resetting the controller; type 0 only clears the controller's dialog view, and types
 * handle does not list fall to the base handler. CameraConnectManager.INSTANCE is read for the
 * handover state and for the name of the camera being connected.
 */
package app.connect;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.libversion.MultiHelper;
import app.setting.listeners.DeleteCameraAlertView;

import com.fenrovex.eos.BleConnection2;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

// 接続に関するダイアログ表示、キャンセル、OK時のハンドラ
public final class ConnectDialogHandler extends AbstractMessageHandler {
    /**
     * Selects the dialog: 0 connection-method choice, 1 BLE wait progress, 2 message in the
     * cancel-camera layout, 3 Bluetooth failure alert, 4 title and message with settings opened on
     * OK; any other value, such as 5, shows the canceling progress.
     */
    public final int type;
    /**
     * Shared state read by both methods: context and inflater to build views, dialog as the body
     * of the type 0 dialog, and the target of HandoverController.reset.
     */
    public final HandoverController controller;

    public ConnectDialogHandler(HandoverController controller, int type) {
        this.type = type;
        this.controller = controller;
    }
    /**
     * Returns false only for type 0, true after the reset of types 2 to 5, and the base handler's
     * answer for every other type.
     */
    @Override
    public boolean handle(Message2 message2) {
        switch (type) {
            // 接続方法選択ダイアログ
            case 0 -> {
                DialogResult mResult = message2.getResult();
                if (mResult == DialogResult.CANCEL) {
                    ConnectionHandoverView mConnhandoView = controller.dialog;
                    if (mConnhandoView != null) {
                        // The fixed result 78 is built before the state check but delivered only
                        // while the handover state is 2 or 3; in any other state a cancel only
                        // clears controller.dialog below.
                        AccountCheckResult status = AccountCheckResult.of(78);
                        CameraConnectManager cm = CameraConnectManager.INSTANCE;
                        if (cm.handoverState == 2 || cm.handoverState == 3) {
                            mConnhandoView.handleResult(status);
                        }
                    }
                }
                // Cleared on every result, not only on cancel, so a later type 0 createDialog
                // finds no view and returns null until the view is set again.
                controller.dialog = null;
                return false;
            }
            case 2, 3, 5 -> {
                // Arrow cases do not fall through, so this reset is the only action for these
                // types, and execution then reaches return true.
                HandoverController.reset(controller);
            }
            case 4 -> {
                DialogResult mResult = message2.getResult();
                if (mResult == DialogResult.OK) {
                    // OKの場合
                    if (controller.context != null) {
                        MultiHelper mHelper = MultiHelper.getInstance();
                        // Opening settings needs a context; without one, OK behaves like any other
                        // result and only resets.
                        mHelper.openSettings(controller.context, 2);
                    }
                }
                // Runs whatever the result, after settings have been requested.
                HandoverController.reset(controller);
            }
            default -> {
                return super.handle(message2);
            }
        }
        return true;
    }

    /**
     * Every branch leaves the result null when the controller lacks what that branch needs
     * (context, inflater or the type 0 view), so callers get null instead of a dialog.
     */
    @Override
    public final Object createDialog(Message2 message2) {
        Object dialog = null;
        switch (type) {
            // 接続方法選択ダイアログ
            case 0 -> {
                CommonDialog commonDialog = null;
                // The context supplies the title string and controller.dialog is the body; only a
                // cancel button id is passed, with the positive id 0.
                if (controller.context != null && controller.dialog != null) {
                    commonDialog = new CommonDialog(null);
                    // Its cancel button is drawn without a frame, like the other dialogs of the
                    // connection flow.
                    commonDialog.secondaryButtonNoFrame = true;
                    commonDialog.showViewDialog(controller.context, controller.dialog,
                            controller.context.getString(R.string.str_connect_switch_communicate_type),
                            null, 0, R.string.str_common_cancel, true, true);
                }
                dialog = commonDialog;
            }
            case 2 -> {
                CommonDialog commonDialog = null;
                if (controller.context != null && controller.inflater != null) {
                    // The layout's top text shows the message's own text, and only an OK button id
                    // is given, with the negative id 0.
                    View view = controller.inflater.inflate(R.layout.common_camera_cancel_view, null);
                    ((TextView) view.findViewById(R.id.top_message_text)).setText(message2.getMessage());
                    commonDialog = new CommonDialog(null);
                    commonDialog.showViewDialog(controller.context, view,
                            null, null,
                            R.string.str_common_ok,
                            0, true, false);
                }
                dialog = commonDialog;
            }
            // Bluetooth接続失敗時のアラートダイアログ
            case 3 -> {
                if (controller.context != null && controller.inflater != null) {
                    String cameraName = null;
                    CommonDialog commonDialog = new CommonDialog(null);

                    // The name comes from the camera BLE is currently connecting to; when there is
                    // none, setNickname receives null.
                    CameraConnectManager mcController = CameraConnectManager.INSTANCE;
                    BleConnection2 mConnect = mcController.bleController.connectingCamera;
                    if (mConnect != null) {
                        cameraName = mConnect.deviceName;
                    }

                    // The alert view carries the failure title, the camera name and a text about
                    // deleting the camera's BLE setting, with an OK button.
                    DeleteCameraAlertView cancel_dlg_view = new DeleteCameraAlertView(controller.context);
                    cancel_dlg_view.setTitle(controller.context.getResources().getString(R.string.str_connect_fail_connect_bluetooth));
                    cancel_dlg_view.setNickname(cameraName);
                    cancel_dlg_view.setCameraSettingMessage(controller.context.getResources().getString(R.string.str_connect_delete_ble_setting_from_camera));

                    commonDialog.showViewDialog(controller.context, cancel_dlg_view,
                            null, null, R.string.str_common_ok, 0, true, true);

                    dialog = commonDialog;
                }
            }
            case 4 -> {
                CommonDialog commonDialog = null;
                Context ctx = controller.context;
                if (ctx != null) {
                    commonDialog = new CommonDialog(null);
                    // No custom view here: the title, message and both button ids all come from
                    // the message itself, so one handler serves any text.
                    commonDialog.showViewDialog(ctx,null,
                            message2.getTitle(), message2.getMessage(),
                            message2.getPositiveTextId(), message2.getNegativeTextId(),
                            true, false);
                }
                dialog = commonDialog;
            }
            // キャンセル中ダイアログ
            default -> {
                // Reached for any type not listed, including 5. The default sits before case 1,
                // but arrow-switch matching does not depend on order, so type 1 still gets its own
                // branch.
                if (controller.context != null && controller.inflater != null) {
                    View view = controller.inflater.inflate(R.layout.top_dialog_ble_wait_progress, null);
                    ((TextView) view.findViewById(R.id.top_dialog_ble_wait_progress_text)).setText(R.string.str_connect_state_canceling);
                    CommonDialog commonDialog = new CommonDialog(null);
                    commonDialog.showViewDialog(controller.context, view, null,
                            null, 0, 0, true, true);
                    dialog = commonDialog;
                }
            }

            // BLE待ちの進捗ダイアログ
            case 1 -> {
                CommonDialog commonDialog = null;
                Context ctx = controller.context;
                if (ctx != null) {
                    if (controller.inflater != null) {
                        // Unlike the default branch, the progress text is left as the layout
                        // defines it.
                        View progressView = controller.inflater.inflate(R.layout.top_dialog_ble_wait_progress, null);
                        commonDialog = new CommonDialog(null);
                        commonDialog.showViewDialog(controller.context, progressView, null,
                                null, 0, 0,
                                true, true);
                    }
                }
                dialog = commonDialog;
            }
        }
        return dialog;
    }
}
