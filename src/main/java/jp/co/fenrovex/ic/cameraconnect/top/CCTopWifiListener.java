/*
 * Click listener for the top screen's Wi-Fi control, which reaches CCTopActivity from the owner's
 * captureFragment. It does so through the callback's TopNavigator target and that navigator's view
 * host.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.view.View;

import com.fenrovex.eos.EOSCamera;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.syvara.ReconnectMode;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;

/**
 * kind picks the action. 0 either connects or disconnects the current camera; any other value opens
 * AppScreen.NORDATRA. Both do nothing while owner.captureFragment is null.
 */
public final class CCTopWifiListener implements View.OnClickListener {
    public final int kind;
    public final CCTopBottomLayout owner;

    public CCTopWifiListener(CCTopBottomLayout owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {

        switch (this.kind) {
            case 0:
                // captureFragment is read at click time, so assigning it after the listener is
                // built still takes effect.
                MultiCallback multiCallback = owner.captureFragment;
                if (multiCallback != null) {

                    // Both casts must hold, or a ClassCastException is thrown; with no current
                    // camera, the click does nothing.
                    CameraInfo cameraInfo = ((CCTopActivity) ((TopNavigator)
                            multiCallback.target).view.host).currentCamera;
                    if (cameraInfo != null) {

                        // カメラの通信状態チェック
                        EOSCamera camera = CameraConnectManager.INSTANCE.
                                findConnectedCamera(cameraInfo.macAddress);
                        // The camera is found by MAC address among connected cameras; if it is
                        // missing or its connected flag is false, the reconnect path is taken.
                        if (camera == null || !camera.connected) {

                            // 未接続ならガイダンス起動
                            ((CCTopActivity) ((TopNavigator) multiCallback.target).view.host)
                                    .openSyvaRa(ReconnectMode.RECONNECT,
                                            null);
                        } else {

                            // 接続済みなら切断確認を表示
                            if (!camera.isUsbConnection()) {

                                // Only non-USB connections reach here; the lock is taken before
                                // the confirm call and released as soon as it returns, and the
                                // analytics event is logged only when the lock was obtained.
                                if (((CCTopActivity) ((TopNavigator) multiCallback.target).view.host)
                                        .tryLockOperation()) {
                                    ((CCTopActivity) ((TopNavigator) multiCallback.target).view.host)
                                            .showDisconnectConfirm(null, null);
                                    ((CCTopActivity) ((TopNavigator) multiCallback.target).view.host)
                                            .unlockOperation();
                                    // Analytics 用
                                    CameraAnalytics.INSTANCE.logEvent("cc_top_wifi_disconnect");
                                }
                            }
                        }
                    }
                }

                break;
            default:
                // Any kind other than 0 selects the NORDATRA screen with true, the same way the
                // menu listener selects its tab.
                multiCallback = owner.captureFragment;
                if (multiCallback != null) {
                    CCTopActivity ccTopActivity = (CCTopActivity) ((TopNavigator)
                            multiCallback.target).view.host;
                    AppScreen operation = AppScreen.NORDATRA;
                    ccTopActivity.onTabItemSelected(operation, true);
                }

                break;
        }
    }
}
