/*
 * Handles guide buttons by variant index. 0 closes the guide and logs a close event. 1 steps back
 * one guide view and restores the connection state that step needs. Any other value hides the
 * guide view.
 */
package app.syvara;

import android.os.Bundle;
import android.view.View;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class SyvaRaClickListener implements View.OnClickListener {
    public final int variant;
    public final CCSyvaRaActivity activity;

    public SyvaRaClickListener(CCSyvaRaActivity activity,
                                     int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (variant) {
            case 0: {
                // The activity is finished before logging. The event is sent only when logging is
                // on and both a product id and a connection type are known; the id is written in
                // hex, so 6699 becomes "0x1a2b".
                activity.finishWithResult();
                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                boolean reconnect = activity.isReconnect;
                Integer productId = activity.productId;
                ConnectionType type = activity.connectType;
                if (analytics.loggingEnabled && productId != null && type != null) {
                    String eventName = reconnect ? "cc_guide_v3_close_reconnect" : "cc_guide_v3_close_new";
                    Bundle params = new Bundle();
                    analytics.productId = String.format("0x%x", productId);
                    params.putString("input_product_id", analytics.productId);
                    params.putString("type", type.name());
                    analytics.firebaseAnalytics.logEvent(params, eventName);
                }
                return;
            }
            case 1: {
                // Everything below runs only when popGuideView returns true.
                if (activity.popGuideView()) {
                    activity.updateButtons(activity.currentStep);
                    // Returning to a step at ordinal 2 or below forgets the chosen type; returning
                    // to SELECT_MODEL also forgets the model and product ids.
                    if (activity.currentStep.ordinal() <= 2) {
                        activity.connectType = null;
                    }
                    GuideStep stepType = activity.currentStep;
                    if (stepType == GuideStep.SELECT_MODEL) {
                        activity.cameraModelId = null;
                        activity.productId = null;
                    }
                    // Going back to the BLE detail step restores BLE as the type and configures
                    // its services again.
                    if (stepType == GuideStep.GUIDE_BLE_DETAIL) {
                        activity.connectType = ConnectionType.BLE;
                        activity.configureServices(ConnectionType.BLE);
                    }
                    // At ordinal 3 or below, BLE and Wi-Fi connecting resume, a BLE scan restarts
                    // and the activity accepts intents again.
                    if (activity.currentStep.ordinal() <= 3) {
                        CameraConnectManager.INSTANCE.resumeBleConnect();
                        CameraConnectManager.INSTANCE.startBleScan(true);
                        CameraConnectManager.INSTANCE.resumeWifiConnect();
                        CameraConnectManager.INSTANCE.setWifiHandOverFlag();
                        activity.acceptingIntents = true;
                    }
                }
                return;
            }
            default: {
                activity.hideGuideView(true);
                return;
            }
        }
    }
}
