/*
 * Shows and answers the alert raised for a camera reported as deleted, in one of two variants
 * chosen by mode. createDialog takes the camera's WifiCredentials from the message, logs the
 * detection as Wi-Fi in mode 0 or BLE otherwise, and fills a DeleteCameraAlertView shown inside a
 * CommonDialog. handle runs when the dialog is answered: it releases the top activity's operation
 * lock, marks the camera's ssid as active in CameraConnectManager and clears the stored camera.
 * The two calls share the camera field, so createDialog must run before handle for the same
 * message.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import app.connect.WifiCredentials;
import app.syvara.ConnectionType;
import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import app.libversion.MultiHelper;
import app.setting.listeners.DeleteCameraAlertView;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

public final class DeletedCameraHandler extends AbstractMessageHandler {
    public final int mode;
    public final CCTopActivity activity;
    /**
     * Set by createDialog and cleared by handle; it is the only link between the shown dialog and
     * the later answer.
     */
    public WifiCredentials camera;

    public DeletedCameraHandler(CCTopActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.camera = null;
    }

    @Override // app.core.message.AbstractMessageHandler
    public final Object createDialog(Message2 msg) {
        switch (this.mode) {
            case 0: {
                // The credentials are replaced only when the message carries them; otherwise any
                // camera still stored from an earlier call is used.
                if (msg.get(CCMessageParameter.id.MESSAGE_ANY_OBJECT) != null) {
                    this.camera = (WifiCredentials) msg.get(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
                }
                // The wpa3 flag of the camera goes into the log together with the connection type
                // of this variant.
                CameraAnalytics.INSTANCE.logUnregisterCameraDetect(ConnectionType.WIFI, this.camera.wpa3);
                CommonDialog commonDialog = new CommonDialog(null);
                CCTopActivity topActivity = this.activity;
                DeleteCameraAlertView deleteCameraAlertView = new DeleteCameraAlertView(topActivity);
                deleteCameraAlertView.setTitle(topActivity.getResources().getString(R.string.str_registcamera_detect_deleted_camera));
                deleteCameraAlertView.setNickname(this.camera.ssid);
                deleteCameraAlertView.setCameraSettingMessage(topActivity.getResources().getString(R.string.str_registcamera_delete_camera_pairing_request));
                // Mode 0 passes only the OK label, with 0 where the other variant passes a Close
                // label.
                commonDialog.showViewDialog(topActivity, deleteCameraAlertView, null, null, R.string.str_common_ok, 0, true, false);
                return commonDialog;
            }
            default: {
                if (msg.get(CCMessageParameter.id.MESSAGE_ANY_OBJECT) != null) {
                    this.camera = (WifiCredentials) msg.get(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
                }
                CameraAnalytics.INSTANCE.logUnregisterCameraDetect(ConnectionType.BLE, this.camera.wpa3);
                CommonDialog commonDialog = new CommonDialog(null);
                CCTopActivity topActivity = this.activity;
                DeleteCameraAlertView deleteCameraAlertView = new DeleteCameraAlertView(topActivity);
                deleteCameraAlertView.setTitle(topActivity.getResources().getString(R.string.str_registcamera_detect_deleted_camera));
                deleteCameraAlertView.setNickname(this.camera.ssid);
                deleteCameraAlertView.setCameraSettingMessage(topActivity.getResources().getString(R.string.str_registcamera_delete_camera_pairing_request));
                // Only the non-zero mode adds the Bluetooth settings message and labels its
                // buttons Setting and Close.
                deleteCameraAlertView.setBluetoothSettingMessage(topActivity.getResources().getString(R.string.str_registcamera_delete_os_bluetooth_request));
                commonDialog.showViewDialog(topActivity, deleteCameraAlertView, null, null, R.string.str_common_setting, R.string.str_common_close, true, false);
                return commonDialog;
            }
        }
    }

    @Override // app.core.message.AbstractMessageHandler
    public final boolean handle(Message2 msg) {
        // Both branches release the lock and mark the ssid active before clearing camera, since
        // the ssid is read from that field.
        switch (this.mode) {
            case 0:
                this.activity.unlockOperation();
                CameraConnectManager.INSTANCE.markKnownCameraActive(this.camera.ssid);
                this.camera = null;
                break;
            default:
                this.activity.unlockOperation();
                CameraConnectManager.INSTANCE.markKnownCameraActive(this.camera.ssid);
                // In the non-zero mode an OK result hands the application context to
                // MultiHelper.openAppSettings; any other result only closes the dialog.
                if (msg.getResult().equals(DialogResult.OK)) {
                    MultiHelper.getInstance();
                    Context applicationContext = this.activity.getApplicationContext();
                    MultiHelper.openAppSettings(applicationContext, 3);
                }
                this.camera = null;
                break;
        }
        return false;
    }
}
