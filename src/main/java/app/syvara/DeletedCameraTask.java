/*
 * Builds and answers an alert about a camera identified by the WifiCredentials carried in the
 * message, in a Wi-Fi variant (kind 0) and a BLE variant (any other kind). createDialog stores the
 * credential SSID in a field, logs the detection and shows a DeleteCameraAlertView. handle later
 * uses that SSID to mark the known camera active, then clears it. So createDialog must run before
 * handle for the same message, and one instance holds only one pending SSID at a time.
 */
package app.syvara;

import app.connect.CameraConnectManager;
import app.connect.WifiCredentials;
import app.analytics2.CameraAnalytics;
import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import app.libversion.MultiHelper;
import app.setting.listeners.DeleteCameraAlertView;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class DeletedCameraTask extends AbstractMessageHandler {

    public final CCSyvaRaActivity activity;
    /**
     * 0 selects the Wi-Fi flow; any other value selects the BLE flow, which has an extra Bluetooth
     * message and a settings button.
     */
    public final int kind;

    /*
     unregisterKnownCameraListener 開始時にセットし、通知を受けた際に削除
     */
    public String unregisterKnownCameraListener;

    public DeletedCameraTask(CCSyvaRaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
        unregisterKnownCameraListener = null;
    }

    @Override
    public final boolean handle(Message2 message2) {
        switch (this.kind) {
            case 0:
                // Only an OK answer with a stored SSID marks the camera active; any other answer
                // just drops the SSID.
                if (message2.getResult() == DialogResult.OK && unregisterKnownCameraListener != null) {
                    CameraConnectManager.INSTANCE.markKnownCameraActive(unregisterKnownCameraListener);
                }
                // Cleared on every answer so a stale SSID can't be applied to a later dialog.
                unregisterKnownCameraListener = null;
                return true;
            default:
                // Any non-null answer, OK or close, marks the camera active; OK also calls
                // openSettings with code 3.
                if (message2.getResult() != null && unregisterKnownCameraListener != null) {
                    CameraConnectManager.INSTANCE.markKnownCameraActive(unregisterKnownCameraListener);
                    if (message2.getResult() == DialogResult.OK) {
                        MultiHelper.getInstance().openSettings(activity.getApplicationContext(), 3);
                    }
                }
                unregisterKnownCameraListener = null;
                return true;
        }
    }

    @Override
    public final Object createDialog(Message2 message2) {
        switch (this.kind) {
            case 0:
                CommonDialog dialog = null;
                WifiCredentials credentials;
                // The credential object is optional; without it, or with a missing SSID or
                // passphrase, no dialog is built and null is returned.
                if (message2.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT) != null) {
                    credentials = (WifiCredentials) message2.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
                    } else {
                        credentials = null;
                        }
                    if (!(credentials == null || credentials.ssid == null || credentials.passphrase == null)) {
                        // Stored before the dialog is shown so handle knows which camera the
                        // answer refers to.
                        unregisterKnownCameraListener = credentials.ssid;
                        CameraAnalytics.INSTANCE.logUnregisterCameraDetect(ConnectionType.WIFI, credentials.wpa3);
                        dialog = new CommonDialog(null);
                        DeleteCameraAlertView view = new DeleteCameraAlertView(activity);
                        view.setTitle(activity.getResources().getString(R.string.str_registcamera_detect_deleted_camera));
                        view.setNickname(credentials.ssid);
                        view.setCameraSettingMessage(activity.getResources().getString(R.string.str_registcamera_delete_camera_pairing_request));
                        dialog.showViewDialog(activity, view, null, null, R.string.str_common_ok, 0, true, false);
                        }
                return dialog;
            default:
                dialog = null;
                WifiCredentials credentials2;
                if (message2.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT) != null) {
                    credentials2 = (WifiCredentials) message2.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
                    } else {
                        credentials2 = null;
                        }
                    // Same credential checks as kind 0, but this branch logs BLE, adds a Bluetooth
                    // setting message and offers settings and close buttons.
                    if (!(credentials2 == null || credentials2.ssid == null || credentials2.passphrase == null)) {
                        unregisterKnownCameraListener = credentials2.ssid;
                        CameraAnalytics.INSTANCE.logUnregisterCameraDetect(ConnectionType.BLE, credentials2.wpa3);
                        dialog = new CommonDialog(null);
                        DeleteCameraAlertView view = new DeleteCameraAlertView(activity);
                        view.setTitle(activity.getResources().getString(R.string.str_registcamera_detect_deleted_camera));
                        view.setNickname(credentials2.ssid);
                        view.setCameraSettingMessage(activity.getResources().getString(R.string.str_registcamera_delete_camera_pairing_request));
                        view.setBluetoothSettingMessage(activity.getResources().getString(R.string.str_registcamera_delete_os_bluetooth_request));
                        dialog.showViewDialog(activity, view, null, null, R.string.str_common_setting, R.string.str_common_close, true, false);
                        }
                return dialog;
        }
    }
}
