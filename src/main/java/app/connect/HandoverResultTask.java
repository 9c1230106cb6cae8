/*
 * Applies one hand-over result on the main thread, updating the controller's state and logging
 * analytics events. It first processes the progress message if the controller was marked state 3,
 * then stores the result. Code 1 sets state 4 and resets the controller; any other code sets state
 * 5 and lets the controller's handleResult decide whether to reset. When logging is enabled, it
 * then logs the power state for BLE successes, the WPA2/WPA3 outcome for six listed models on
 * phones with WPA3-SAE support, and the camera's Wi-Fi band.
 */
package app.connect;

import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.fenrovex.eos.BleCameraPowerState;
import com.fenrovex.eos.BleConnection2;

import app.analytics.ConnectivityCheck;
import app.analytics2.CameraAnalytics;
import app.core.message.MessageId;
import app.image.TaskHolder;
import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

public final class HandoverResultTask implements Runnable {
    public final HandoverProgressCallback owner;
    public final AccountCheckResult result;
    public final boolean bleHandover;
    public final BleCameraPowerState powerState;
    public final boolean skipSupportCheck;
    public final BleConnection2 camera;

    public HandoverResultTask(HandoverProgressCallback owner, AccountCheckResult result, boolean bleHandover,
            BleCameraPowerState powerState, boolean skipSupportCheck, BleConnection2 camera) {
        this.owner = owner;
        this.result = result;
        this.bleHandover = bleHandover;
        this.powerState = powerState;
        this.skipSupportCheck = skipSupportCheck;
        this.camera = camera;
    }

    @Override
    public final void run() {
        HandoverController handoverController = this.owner.state;
        if (handoverController.state == 3) {
            TaskHolder.getInstance().processNext(MessageId.MSG_ID_CONNECTION_HANDOVER_PROGRESS);
        }
        // The result is stored before the branch, so the controller sees it even when it resets.
        handoverController.lastResult = this.result;
        boolean wpa2Only = false;
        if (this.result.code == 1) {
            handoverController.state = 4;
            HandoverController.reset(handoverController);
            if (this.bleHandover) {
                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                if (analytics.loggingEnabled && this.powerState != null) {
                    // Ordinal 0 logs nothing. Ordinals 1, 2 and 3 map to power_standby, power_on
                    // and power_off, so ordinal 2 logs "power_on"; any higher ordinal logs an
                    // empty state.
                    int ordinal = this.powerState.ordinal();
                    if (ordinal != 0) {
                        Bundle bundle = ConnectivityCheck.stringBundle("state",
                                ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? "" : "power_off" : "power_on"
                                : "power_standby");
                        analytics.firebaseAnalytics.a(bundle, "cc_cnct_ble_power_hand_over");
                    }
                }
            }
        } else {
            handoverController.state = 5;
            // Code 74 with skipSupportCheck set resets without asking the controller. Otherwise a
            // reset follows only when the controller's handleResult returns false.
            boolean skip = this.result.code == 74 && this.skipSupportCheck;
            if (skip || !handoverController.handleResult(this.result)) {
                HandoverController.reset(handoverController);
            }
        }
        WifiManager wifiManager = WifiConnectionManager.getInstance().wifiManager;
        // A missing WifiManager is treated as no WPA3-SAE support, which skips the model event.
        if (wifiManager != null ? wifiManager.isWpa3SaeSupported() : false) {
            boolean is4343wCamera;
            // Six model ids select the WPA2/WPA3 outcome event.
            switch (this.camera.getModelId()) {
                case -2147482524:
                case -2147482523:
                case -2147482496:
                case -2147482489:
                case -2147482479:
                case -2147482473:
                    is4343wCamera = true;
                    break;
                default:
                    is4343wCamera = false;
                    break;
            }
            if (is4343wCamera) {
                SharedPreferences preferences = AppPreferences.instance.preferences;
                if (preferences != null) {
                    // The stored preference picks the suffix. It stays false when no preferences
                    // exist, which gives _WPA3.
                    wpa2Only = preferences.getBoolean("CONNECT_HANDOVER_WPA2_ONLY", false);
                }
                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                boolean succeeded = EventCodeMapper.isSame(this.result.code, 1);
                if (analytics.loggingEnabled) {
                    Bundle bundle = new Bundle();
                    // For example, a success with wpa2Only false gives "OK_WPA3", and a failure
                    // with it true gives "NG_WPA2".
                    bundle.putString("type", (succeeded ? "OK" : "NG").concat(wpa2Only ? "_WPA2" : "_WPA3"));
                    bundle.putString("product_id", "0x".concat(this.camera.getProductIdHex()));
                    analytics.firebaseAnalytics.a(bundle, "cc_cnct_4343w_ble_hand_over");
                }
            }
        }
        CameraAnalytics analytics = CameraAnalytics.INSTANCE;
        if (analytics.loggingEnabled) {
            Bundle bundle = new Bundle();
            int band = EventCodeMapper.ordinal(this.camera.getWifiBand());
            String type;
            // Band ordinal 1 logs "2.4GHZ" and 2 logs "5GHZ". Any other band ends run without an
            // event; since this is the last step, nothing else is skipped.
            if (band == 1) {
                type = "2.4GHZ";
            } else if (band == 2) {
                type = "5GHZ";
            } else {
                return;
            }
            bundle.putString("type", type);
            bundle.putString("product_id", "0x".concat(this.camera.getProductIdHex()));
            analytics.firebaseAnalytics.a(bundle, "cc_cnct_camap_bandwidth_ble_hand_over");
        }
    }
}
