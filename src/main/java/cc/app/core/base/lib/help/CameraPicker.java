/*
 * Selects the camera picked in the guide and starts a BLE Wi-Fi handover with it, followed by a
 * HandoverListener. The handover view is kept in activity.handoverDialog while it runs.
 */
package cc.app.core.base.lib.help;

import com.fenrovex.eos.EOSBLECamera;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCWifiHandOverView;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpActivity;

/**
 * Starts the Wi-Fi handover over BLE with the camera picked on the guide's start page.
 */
public class CameraPicker {
    private final CCHelpActivity activity;

    public CameraPicker(CCHelpActivity activity) {
        this.activity = activity;
    }

    public void pick(EOSBLECamera camera) {
        // With no camera chosen, a failure message is shown and no handover starts.
        if (camera == null) {
            activity.showMessageDialog(0, R.string.str_connect_fail_connect_wifi_camera_state);
            return;
        }
        CCConnectionManager.getInstance().selectBleCamera(camera);
        activity.handoverDialog = new CCWifiHandOverView(activity);
        CCError error = activity.handoverDialog.startBleHandOver(
                CCConnectionManager.CCHandOverScene.HAND_OVER_SCENE_NONE, new HandoverListener(activity));
        // A start that fails drops the view at once, as HandoverListener.onResult does at the end,
        // and passes the error to the screen.
        if (!CCError.isErrorOK(error)) {
            activity.handoverDialog = null;
            activity.handleConnectionError(error);
        }
    }
}
