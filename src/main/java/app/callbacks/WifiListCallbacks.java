/*
 * Drives the network list of the camera Wi-Fi setting activity. Scan results are forwarded to the
 * UI thread, and list actions are turned into activity state. Selecting a scanned network copies
 * its auth, encryption and channel into the activity, then asks to overwrite, asks for a password,
 * or goes straight to the Wi-Fi step. Retry switches to manual entry and cancel starts a new scan.
 */
package app.callbacks;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.ResultListener;
import com.fenrovex.eos.NetworkAuthMode;
import com.fenrovex.eos.NetworkEncryptionMode;
import com.fenrovex.eos.WifiScanResult;

import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.gpslog.DispatchRunnable;
import app.image.TaskHolder;

import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;

public final class WifiListCallbacks implements ResultListener, SelectCallback {
    public final CCCameraWifiSettingActivity activity;

    public WifiListCallbacks(CCCameraWifiSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position) {
        // There is the SSID to which we want to connect. Display a password
        // input screen or the overwrite confirmation screen.
        Object object = activity.cameraListAdapter.getItem(position);
        // Set before the row type is checked. The value 1 marks a list selection and is later
        // logged as the SELECT input type.
        activity.stepIndex = 1;
        if (object instanceof WifiScanResult) {
            WifiScanResult result = (WifiScanResult) object;
            String ssid = result.ssid;
            NetworkAuthMode authMode = result.authType;
            // Any mode other than open counts as needing a password.
            boolean hasPassword = (authMode != NetworkAuthMode
                    .NETWORK_AUTHENTICATION_OPEN);
            activity.authMode
                    = authMode;
            NetworkEncryptionMode cipherType
                    = result.encryptionType;
            activity.encryptionMode= cipherType;
            int bandType = result.channel;
            // The scan's channel value is stored in securityType as it is.
            activity.securityType = bandType;
            // A saved entry takes precedence: the overwrite prompt appears even for open networks,
            // with the scan result attached to the message.
            if (result.validSaveRom) {
                // Display an SSID overwrite confirmation message.
                TaskHolder taskHolder = TaskHolder.getInstance();
                CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                MessageId id = MessageId.MSG_ID_CAMWIFI_OVERWRITE_CONFIRM;
                if (taskHolder.addEntry(
                        id,
                        priority,
                        activity.actionHandler
                )) {
                    Message2 message2 = new Message2(id);
                    message2.put(
                            CCMessageParameter.id.MESSAGE_ANY_OBJECT,
                            result
                    );
                    TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
                }
            } else if (hasPassword) {
                // There is a password authentication.
                CCCameraWifiSettingActivity.sendNetworkInfo(activity, ssid);
            } else {
                // For an open network there is nothing to ask, so the selection is stored with a
                // null password and the flow jumps to the Wi-Fi step. The three mode fields repeat
                // values already set above.
                activity.ssid = ssid;
                activity.password = null;
                activity.authMode = authMode;
                activity.encryptionMode = cipherType;
                activity.securityType = bandType;

                activity.setStep(WifiSetupStep.SET_WIFI);
            }
        }
    }

    @Override
    public void onCancel() {
        activity.startWifiScan();
    }

    @Override
    public void onResult(CameraErrorCode result, Object objects) {
        // Display the SSID scanning result on the UI thread.
        if (activity.isFinishing()) {
            return;
        }

        // Not reached once the activity is finishing, so late results neither clear this flag nor
        // reach the UI.
        activity.scanInProgress = false;
        // The code and results are forwarded unchanged for handling on the UI thread.
        activity.runOnUiThread(
                new DispatchRunnable(
                        this,
                        result,
                        objects,
                        5
                )
        );
    }

    @Override
    public void onRetry() {
        // Manual input of the network.
        activity.stepIndex = 2;
        // stepIndex 2 marks manual entry. The modes reset to invalid and securityType to 1, the
        // same defaults the back button restores, and sendNetworkInfo receives a null SSID instead
        // of a scanned one.
        activity.authMode = NetworkAuthMode.NETWORK_AUTHENTICATION_INVALID;
        activity.encryptionMode
                = NetworkEncryptionMode.NETWORK_ENCRYPTION_INVALID;
        activity.securityType = 1;
        CCCameraWifiSettingActivity.sendNetworkInfo(activity, null);
    }
}
