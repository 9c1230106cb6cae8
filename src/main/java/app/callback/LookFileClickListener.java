/*
 * Handles the look-file screen's buttons, with the button chosen by the code given at
 * construction. Codes 0 to 2 close the screen, open the download page or launch the system
 * document picker, and any other code opens the import page. Before a page opens, a camera on a
 * non-USB wireless link whose current Wi-Fi SSID holds a set marker gets activity.showMessage with
 * the address instead of a browser, and no analytics event is logged.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import app.connect.WifiConnectionManager;

import jp.co.fenrovex.ic.cameraconnect.camset.CCLookFileSettingActivity;

public final class LookFileClickListener implements View.OnClickListener {

    /**
     * Chooses the action in onClick: 0 close, 1 download page, 2 file picker, any other value the
     * import page.
     */
    public final int code;
    public final CCLookFileSettingActivity activity;

    public LookFileClickListener(CCLookFileSettingActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CCLookFileSettingActivity activity = this.activity;
        switch (this.code) {
            case 0:
                activity.finish();
                return;
            case 1:
                String pageUrl = "https://portal.example/color/mobile/index.html";
                EOSCamera camera = EOSCore.instance.camera;
                // The SSID check applies only to a connected camera that is not on USB.
                if (camera != null && camera.connected && !camera.isUsbConnected()) {
                    CameraConnectManager appState = CameraConnectManager.INSTANCE;
                    // In handover state 4 the SSID is not checked; after isCameraUnavailable the
                    // page still opens below.
                    if (appState.handoverState == 4) {
                        CCLookFileSettingActivity.isCameraUnavailable();
                    } else {
                        appState.wifiController.getClass();
                        // When the phone is on the camera's own network, the address is shown in a
                        // message rather than opened.
                        if (WifiConnectionManager.getCurrentSsid(activity).contains("_Canon0")) {
                            activity.showMessage(pageUrl);
                            return;
                        }
                    }
                }
                activity.openUrl(pageUrl);
                CameraAnalytics.INSTANCE.logEvent("cc_camset_cp_download_page");
                return;
            case 2:
                // Any MIME type can be picked; OPENABLE limits the picker to documents that can be
                // opened as streams.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                // The picked document comes back through the callback that activityLauncher was
                // registered with.
                activity.activityLauncher.launch(intent);
                CameraAnalytics.INSTANCE.logEvent("cc_camset_cp_select_send_file");
                return;
            // Same flow as case 1, but for the import section of the page and with a different
            // analytics event.
            default:
                String importUrl = "https://portal.example/color/mobile/index.html#import";
                EOSCamera camera2 = EOSCore.instance.camera;
                if (camera2 != null && camera2.connected && !camera2.isUsbConnected()) {
                    CameraConnectManager appState2 = CameraConnectManager.INSTANCE;
                    if (appState2.handoverState == 4) {
                        CCLookFileSettingActivity.isCameraUnavailable();
                    } else {
                        appState2.wifiController.getClass();
                        if (WifiConnectionManager.getCurrentSsid(activity).contains("_Canon0")) {
                            activity.showMessage(importUrl);
                            return;
                        }
                    }
                }
                activity.openUrl(importUrl);
                CameraAnalytics.INSTANCE.logEvent("cc_camset_cp_register_detail_page");
                return;
        }
    }
}
