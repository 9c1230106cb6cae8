/*
 * Handles taps on the three buttons of a registered-camera row, with action 0 for delete, 1 for
 * firmware update and any other value for product registration. Every action first needs the
 * adapter's host, whose target is cast to the settings activity; a null host makes the tap do
 * nothing. Delete and registration go through the TaskHolder message queue: an entry is added with
 * mid priority and a callback owned by the activity, and the message is enqueued only when
 * addEntry accepts it. Firmware update instead launches CCNordatraActivity through the activity's
 * launcher with the camera passed as an extra.
 */
package app.setting.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenrovex.eos.EOSCamera;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;

import app.nordatra.NordatraStep;

import app.gpslog2.AppCallbackHub;

import app.image.TaskHolder;

import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

public final class RegisteredCameraClickListener implements View.OnClickListener {
    /**
     * Set by RegisteredCameraAdapter as 0 for the trash button, 1 for the firmware-update button
     * and 2 for the register button; onClick treats any value other than 0 or 1 as register.
     */
    public final int action;
    public final RegisteredCameraAdapter adapter;
    public final CameraInfo camera;

    public RegisteredCameraClickListener(RegisteredCameraAdapter registeredCameraAdapter, CameraInfo cameraInfo, int action) {
        this.action = action;
        this.adapter = registeredCameraAdapter;
        this.camera = cameraInfo;
    }

    @Override
    public final void onClick(View view) {
        RegisteredCameraAdapter registeredCameraAdapter = this.adapter;
        CameraInfo cameraInfo = this.camera;
        switch (this.action) {
            // Delete the registered camera
            case 0:
                AppCallbackHub appCallbackHub = registeredCameraAdapter.host;
                if (appCallbackHub != null) {
                    CCAppSettingActivity cCAppSettingActivity = (CCAppSettingActivity) appCallbackHub.target;
                    // Searches the adapter currently attached to the activity's list view, not
                    // this.adapter, for the row holding this camera.
                    RegisteredCameraAdapter registeredCameraAdapter2 = (RegisteredCameraAdapter) ((ListView) cCAppSettingActivity.findViewById(R.id.setting_registered_camera_list_view)).getAdapter();
                    CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
                    for (int i = 0; i < registeredCameraAdapter2.getCount(); i++) {
                        RegisteredCameraItem registeredCameraItem = (RegisteredCameraItem) registeredCameraAdapter2.getItem(i);
                        CameraInfo itemCamera = registeredCameraItem.camera;
                        CameraInfo targetCamera = this.camera;
                        // Matches by reference identity, so a CameraInfo with equal content but a
                        // different object is not found and the tap ends with no dialog.
                        if (itemCamera == targetCamera) {
                            // The row is stored on the activity before any dialog is queued, in
                            // the USB-disconnect case as well as the confirmation case.
                            cCAppSettingActivity.selectedSettingItem = registeredCameraItem;
                            CameraConnectManager connectionManager = CameraConnectManager.INSTANCE;
                            connectionManager.getClass();
                            EOSCamera connectedCamera = CameraConnectManager.findConnectedCamera(targetCamera.macAddress);
                            // A camera connected over USB must be disconnected before it can be deleted
                            if (connectedCamera != null && connectedCamera.isUsbConnection()) {
                                TaskHolder taskHolder = TaskHolder.getInstance();
                                MessageId messageId = MessageId.MSG_ID_SETTING_DELETE_REGISTERED_CAMERA_USB_DISCONNECT;
                                // When addEntry refuses the entry the message is not enqueued and
                                // the tap ends without showing anything.
                                if (taskHolder.addEntry(messageId, messagePriority, cCAppSettingActivity.externalErrorCallback)) {
                                    Message2 message2 = new Message2(messageId);
                                    String string = cCAppSettingActivity.getString(R.string.str_registcamera_delete_usb_disconnect_request);
                                    int okTextId = R.string.str_common_ok;
                                    message2.setContents(null, string, okTextId, 0, true, true);
                                    TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
                                    return;
                                }
                                return;
                            }
                            // Picks the confirmation text: cameras registered by BLE or manual
                            // Wi-Fi get the connected wording when a Wi-Fi camera with this MAC is
                            // known or the looked-up camera is connected, else the plain wording;
                            // any other camera, such as one registered only by NFC, gets the USB
                            // wording.
                            String string2 = (targetCamera.useBle || targetCamera.useManualWifi) ? (connectionManager.findWifiCamera(targetCamera.macAddress) != null || (connectedCamera != null && connectedCamera.connected)) ? cCAppSettingActivity.getResources().getString(R.string.str_registcamera_delete_connected_confirm) : cCAppSettingActivity.getResources().getString(R.string.str_registcamera_delete_camera_comfirm) : cCAppSettingActivity.getResources().getString(R.string.str_registcamera_delete_camera_comfirm_usb);
                            // The user's answer to the confirmation is delivered to this handler,
                            // which is built on the activity.
                            CameraSettingDialogHandler cameraSettingDialogHandler = new CameraSettingDialogHandler(cCAppSettingActivity, 2);
                            TaskHolder taskHolder2 = TaskHolder.getInstance();
                            MessageId messageId2 = MessageId.MSG_ID_SETTING_DELETE_REGISTERED_CAMERA_CONFIRMATION;
                            if (taskHolder2.addEntry(messageId2, messagePriority, cameraSettingDialogHandler)) {
                                Message2 message22 = new Message2(messageId2);
                                message22.setContents(null, string2, 0, 0, true, true);
                                TaskHolder.getInstance().enqueueMessage(message22, false, false, false);
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            // Start the firmware update for the camera
            case 1:
                AppCallbackHub appCallbackHub2 = registeredCameraAdapter.host;
                if (appCallbackHub2 != null) {
                    CCAppSettingActivity cCAppSettingActivity2 = (CCAppSettingActivity) appCallbackHub2.target;
                    Intent intent = new Intent(cCAppSettingActivity2, CCNordatraActivity.class);
                    intent.putExtra("NORDATRA_LAUNCH_MODE", NordatraStep.SELECT_CAMERA);
                    // The whole CameraInfo is carried as an Intent extra, and NORDATRA_LAUNCH_MODE
                    // makes the flow start at camera selection.
                    intent.putExtra("NORDATRA_CAMERA_INFO", cameraInfo);
                    cCAppSettingActivity2.permissionLauncher.launch(intent);
                    return;
                }
                return;
            // Register the camera with the Canon ID
            default:
                AppCallbackHub appCallbackHub3 = registeredCameraAdapter.host;
                if (appCallbackHub3 != null) {
                    CCAppSettingActivity cCAppSettingActivity3 = (CCAppSettingActivity) appCallbackHub3.target;
                    TaskHolder taskHolder3 = TaskHolder.getInstance();
                    MessageId messageId3 = MessageId.MSG_ID_RENNERIA_REGISTER_CAMERA;
                    // Registration reuses the activity's login callback, and the CameraInfo
                    // travels inside the message under the any-object key.
                    if (taskHolder3.addEntry(messageId3, CCMessagePriority.PRIORITY_MID, cCAppSettingActivity3.loginCallback)) {
                        Message2 message23 = new Message2(messageId3);
                        message23.putObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT, cameraInfo);
                        TaskHolder.getInstance().enqueueMessage(message23, false, false, false);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
