/*
 * Reacts to confirm and choice events in the camera Wi-Fi setting flow. Confirm starts a handover
 * for the BLE camera, with WifiSettingCallbacks receiving its account-check result. The two other
 * handlers log a pairing result and then either move to Wi-Fi selection or close the activity.
 */
package app.callbacks;

import android.os.Bundle;

import app.analytics2.CameraAnalytics;
import app.connect.HandoverController;
import app.analytics.ConnectivityCheck;

import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;

public final class WifiSettingStepCallbacks implements SelectCallback3, ConfirmCallback {
    public final CCCameraWifiSettingActivity activity;

    public WifiSettingStepCallbacks(CCCameraWifiSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // Runs only when no handover is active and a BLE camera is present.
        if (activity.handoverController == null
                && activity.bleCamera != null) {
            // Analytics
            int inputType = activity.stepIndex;
            CameraAnalytics analytics = CameraAnalytics.INSTANCE;
            if (analytics.loggingEnabled) {
                // stepIndex 1 logs SELECT, 2 logs MANUAL, and any other value the text null,
                // except 0, which logs nothing. For example, manual entry sets stepIndex 2 in
                // onRetry and logs MANUAL.
                String type = inputType != 1 ? inputType != 2 ? "null" : "MANUAL" : "SELECT";
                if (inputType != 0) {
                    Bundle bundle = ConnectivityCheck.stringBundle("type", type);
                    analytics.firebaseAnalytics.a(bundle, "cc_camwifi_input_ssid");
                }
            }
            HandoverController controller = new HandoverController();
            // Stored before start so further confirms are rejected while the handover runs;
            // WifiSettingCallbacks clears it when the account check returns.
            activity.handoverController = controller;
            CCCameraWifiSettingActivity callerActivity = activity;
            boolean isUsbConnection = false;
            boolean isManualOperation = false;
            WifiSettingCallbacks callbacks
                    = new WifiSettingCallbacks(activity);

            boolean started = controller
                    .start(
                            callerActivity,
                            callerActivity.bleCamera,
                            isUsbConnection,
                            isManualOperation,
                            callbacks
                    );
            // Clear the controller when it could not start.
            if (!started) {
                activity.handoverController = null;
            }
        }
    }

    @Override
    public void onPasswordToggleClick() {
        // Move to the Wi-Fi selection step.
        if (activity.launchMode == LaunchMode.SHORTCUT) {
            // The result 0 event is logged only when launched as a shortcut, but the step change
            // below happens in every launch mode.
            CameraAnalytics
                    .INSTANCE
                    .logEventLong("cc_camwifi_after_pairing", "result", 0L);
        }
        activity.setStep(WifiSetupStep.SELECT_WIFI);
    }

    /**
     * Logs result 1 in every launch mode, unlike the handler above, and then closes the activity.
     */
    @Override
    public void onSecurityClick() {
        // Analytics
        CameraAnalytics
                .INSTANCE
                .logEventLong("cc_camwifi_after_pairing", "result", 1L);
        // Exit
        activity.finish();
    }
}
