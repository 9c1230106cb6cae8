/*
 * Handles one kind of connection-flow dialog, chosen by dialogType: 0 to 6, with any other value
 * taking the default branch. createDialog builds the dialog from the controller's host activity,
 * inflater and scanned camera list. onStart runs side effects when the message starts, handle
 * reacts to the dialog's result, and cleanup does teardown for type 0. All instances share state
 * through the controller (deviceList, deviceListHolder, progressDialog, pendingStart), and most
 * missing-resource or finished paths end in controller.terminate().
 */
package app.connect;

import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.core.message.AbstractMessageHandler;

import app.core.message.Message2;

import app.libversion.MultiHelper;

import app.setting.listeners.DeleteCameraAlertView;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

public final class ConnectDialogFactory extends AbstractMessageHandler {
    public final CameraConnectController controller;
    public final int dialogType;

    public ConnectDialogFactory(CameraConnectController controller, int dialogType) {
        super();
        this.dialogType = dialogType;
        this.controller = controller;
    }

    @Override
    public final boolean handle(Message2 message) {
        // Every case returns true. Types 1, 2 and 4 terminate only when the dialog produced a
        // result, so a null result leaves the flow running.
        switch (this.dialogType) {
            case 0:
                // Type 0 drops the list view but terminates only when no camera is connected, so a
                // selection that led to a connection keeps the controller alive.
                this.controller.deviceListHolder = null;
                if (this.controller.connectedCamera == null) {
                    this.controller.terminate();
                }
                return true;
            case 1:
                if (message.getResult() != null) {
                    this.controller.terminate();
                }
                return true;
            case 2:
                if (message.getResult() != null) {
                    this.controller.terminate();
                }
                return true;
            case 3:
                this.controller.terminate();
                return true;
            case 4:
                // This pairs with onStart type 4, which creates the timer only when progressDialog
                // is null. Stopping and clearing it here lets a later start create a fresh timer.
                if (this.controller.progressDialog != null) {
                    this.controller.progressDialog.stop();
                    this.controller.progressDialog = null;
                }
                this.controller.pendingStart = false;
                if (message.getResult() != null) {
                    this.controller.terminate();
                }
                return true;
            case 5:
                this.controller.terminate();
                return true;
            case 6:
                this.controller.terminate();
                return true;
            default:
                // The activity is captured into a local before terminate is called. The settings
                // screen opens only for an OK result with a non-null activity.
                DialogResult result = message.getResult();
                AppCompatActivity hostActivity = this.controller.hostActivity;
                this.controller.terminate();
                if (result != null && result.equals(DialogResult.OK) && hostActivity != null) {
                    MultiHelper.getInstance().getClass();
                    MultiHelper.openSettings(hostActivity, 3);
                }
                return true;
        }
    }

    @Override
    public final Object createDialog(Message2 message) {
        View view;
        String deviceName;
        // Each case returns the CommonDialog it shows, or null when the activity, inflater or
        // cameras it needs are missing.
        switch (this.dialogType) {
            case 0:
                // The camera list is re-read from BleCameraManager, filtered by scanLimit, each
                // time the dialog is built. An empty list ends the flow instead of showing an
                // empty picker.
                this.controller.deviceList = BleCameraManager.getInstance().getCamerasByFilter(this.controller.scanLimit);
                if (this.controller.hostActivity == null || this.controller.deviceList.isEmpty()) {
                    this.controller.terminate();
                    return null;
                }
                this.controller.deviceListHolder = new CameraListView(this.controller.hostActivity, R.string.str_connect_camera_detected, R.string.str_connect_select_camera_pairing, R.drawable.syvara_mark_bluetooth);
                this.controller.deviceListHolder.setAdapter(this.controller.timeoutTimer);
                // Selections go to a CameraCaptureController built with 5 and this handler. Type 5
                // builds the same list but passes 6.
                this.controller.deviceListHolder.setSelectListener(new CameraCaptureController(5, this));
                CommonDialog dialog = new CommonDialog(null);
                dialog.secondaryButtonNoFrame = true;
                dialog.showViewDialog(this.controller.hostActivity, this.controller.deviceListHolder, null, null, 0, R.string.str_common_cancel, true, true);
                return dialog;
            case 1:
                // Unlike types 2 and 3, a missing activity or inflater here returns null without
                // terminating the controller.
                if (this.controller.hostActivity == null || this.controller.inflater == null) {
                    return null;
                }
                CommonDialog dialog2 = new CommonDialog(null);
                view = this.controller.inflater.inflate(R.layout.connection_wait_view, null);
                ((TextView) view.findViewById(R.id.camera_info_text)).setText(message.getMessage());
                dialog2.secondaryButtonNoFrame = true;
                dialog2.showViewDialog(this.controller.hostActivity, view, null, null, 0, R.string.str_common_cancel, true, true);
                return dialog2;
            case 2:
                if (this.controller.hostActivity != null && this.controller.inflater != null) {
                    CommonDialog dialog3 = new CommonDialog(null);
                    view = this.controller.inflater.inflate(R.layout.connection_camera_operate_view, null);
                    ((TextView) view.findViewById(R.id.title_text)).setText(R.string.str_connect_pairing_now);
                    ((TextView) view.findViewById(R.id.camera_name_text)).setText(message.getMessage());
                    ((TextView) view.findViewById(R.id.phone_name_value_text)).setText(AppPreferences.instance.getSmartDeviceName());
                    dialog3.secondaryButtonNoFrame = true;
                    dialog3.showViewDialog(this.controller.hostActivity, view, null, null, 0, R.string.str_common_cancel, true, true);
                    return dialog3;
                }
                this.controller.terminate();
                return null;
            case 3:
                if (this.controller.hostActivity == null || this.controller.inflater == null) {
                    this.controller.terminate();
                    return null;
                }
                CommonDialog dialog4 = new CommonDialog(null);
                LayoutInflater mInflater = this.controller.inflater;
                int resource = R.layout.connection_camera_connected_view;
                View view2 = mInflater.inflate(resource, null);
                ((TextView) view2.findViewById(R.id.title_text)).setText(message.getTitle());
                ((TextView) view2.findViewById(R.id.camera_info_text)).setText(message.getMessage());
                ((TextView) view2.findViewById(R.id.message_text)).setText(R.string.str_syvara_connect_success);
                // Only type 3 takes its button labels from the message's positive and negative
                // resource ids. The other types fix them.
                dialog4.showViewDialog(this.controller.hostActivity, view2, null, null, message.getPositiveResId(), message.getNegativeResId(), true, true);
                return dialog4;
            case 4:
                if (this.controller.hostActivity == null) {
                    this.controller.terminate();
                    return null;
                }
                CommonDialog dialog5 = new CommonDialog(null);
                // Type 4 inflates through the activity rather than controller.inflater, so it
                // needs only the activity. The 8 below is View.GONE, which hides the camera info
                // text.
                View root = LayoutInflater.from(this.controller.hostActivity).inflate(R.layout.connection_wait_view, null);
                ((TextView) root.findViewById(R.id.title_text)).setText(null);
                ((TextView) root.findViewById(R.id.camera_info_text)).setVisibility(8);
                dialog5.showViewDialog(this.controller.hostActivity, root, null, null, 0, R.string.str_common_cancel, true, true);
                return dialog5;
            case 5:
                this.controller.deviceList = BleCameraManager.getInstance().getCamerasByFilter(this.controller.scanLimit);
                if (this.controller.hostActivity == null || this.controller.deviceList.isEmpty()) {
                    this.controller.terminate();
                    return null;
                }
                this.controller.deviceListHolder = new CameraListView(this.controller.hostActivity, R.string.str_connect_camera_select, R.string.str_nordatra_select_camera, R.drawable.syvara_mark_bluetooth);
                this.controller.deviceListHolder.setAdapter(this.controller.timeoutTimer);
                this.controller.deviceListHolder.setSelectListener(new CameraCaptureController(6, this));
                CommonDialog selectDialog = new CommonDialog(null);
                // Type 5 differs from type 0 in its title strings, its selection listener, leaving
                // secondaryButtonNoFrame unset and passing false as the last argument.
                selectDialog.showViewDialog(this.controller.hostActivity, this.controller.deviceListHolder, null, null, 0, R.string.str_common_cancel, true, false);
                return selectDialog;
            case 6:
                if (this.controller.hostActivity == null) {
                    this.controller.terminate();
                    return null;
                }
                CommonDialog dialog6 = new CommonDialog(null);
                // A plain title-and-message dialog with only an OK button; the 0 leaves out the
                // secondary button.
                dialog6.showViewDialog(this.controller.hostActivity, null, message.getTitle(), message.getMessage(), R.string.str_common_ok, 0, true, true);
                return dialog6;
            default:
                if (this.controller.hostActivity == null) {
                    this.controller.terminate();
                    return null;
                }
                CommonDialog dialog8 = new CommonDialog(null);
                // The nickname comes from the connected camera, or stays null when none is
                // connected. Pressing the setting button leads handle's default branch to open
                // settings.
                if (this.controller.connectedCamera != null) {
                    deviceName = this.controller.connectedCamera.name;
                } else {
                    deviceName = null;
                }
                DeleteCameraAlertView contentView = new DeleteCameraAlertView(this.controller.hostActivity);
                contentView.setTitle(this.controller.hostActivity.getResources().getString(R.string.str_connect_fail_pairing));
                contentView.setNickname(deviceName);
                contentView.setBluetoothSettingMessage(this.controller.hostActivity.getResources().getString(R.string.str_connect_delete_ble_setting_from_smartphone));
                dialog8.showViewDialog(this.controller.hostActivity, contentView, null, null, R.string.str_common_setting, R.string.str_common_close, true, true);
                return dialog8;
        }
    }

    @Override
    public void onStart(Message2 message) {
        switch (this.dialogType) {
            case 0:
                CameraConnectManager.INSTANCE.getClass();
                BleCameraManager bleCameraManager = BleCameraManager.getInstance();
                // Type 0 marks the shared BleCameraManager with pendingStop and stops and clears
                // its running timeout, if there is one.
                bleCameraManager.pendingStop = true;
                if (bleCameraManager.timeout != null) {
                    bleCameraManager.timeout.stop();
                    bleCameraManager.timeout = null;
                    return;
                }
                return;
            case 4:
                // Type 4 starts a BLE scan, then starts a 60000 ms (60 s) TimeoutTimer with
                // MultiCallback(10, controller) and sets pendingStart. It does this only when no
                // timer exists, so a repeated start keeps the running one.
                CameraConnectManager.INSTANCE.startBleScan(true);
                if (this.controller.progressDialog == null) {
                    this.controller.pendingStart = true;
                    this.controller.progressDialog = new TimeoutTimer(false, 60000L);
                    this.controller.progressDialog.start(new MultiCallback(10, this.controller));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void cleanup() {
        // Only type 0 tears the controller down on cleanup.
        switch (this.dialogType) {
            case 0:
                this.controller.terminate();
                return;
            default:
                return;
        }
    }
}
