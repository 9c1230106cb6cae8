/*
 * Handles the back and close buttons of the Wi-Fi setting activity. Back walks the activity's
 * stack of step views: it pops the top view, takes the current step from the tag of the new top
 * view, refreshes the navigation buttons, and clears the chosen network when returning to an early
 * step. Any other type asks for confirmation before closing.
 */
package app.callbacks;

import android.view.View;

import com.fenrovex.eos.NetworkAuthMode;
import com.fenrovex.eos.NetworkEncryptionMode;

import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;

import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;

public final class WifiSettingClickListener implements View.OnClickListener {
    public final int type;
    public final CCCameraWifiSettingActivity activity;

    public WifiSettingClickListener(CCCameraWifiSettingActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: { // Back

                // From the first steps, back closes the activity before the stack is even checked.
                if (activity.currentStep == WifiSetupStep.NONE
                        || activity.currentStep == WifiSetupStep.START) {
                    activity.finish();
                    return;
                }
                // With fewer than two views there is nothing to go back to, and on the completed
                // step back is ignored.
                if (activity.viewStack.size() < 2) {
                    return;
                }
                if (activity.currentStep == WifiSetupStep.COMPLETED) {
                    return;
                }

                View currentView = (View) activity.viewStack.pop();
                activity.baseView.removeView(currentView);

                View topView = (View) activity.viewStack.peek();
                if (topView != null) {
                    // The tag of each stacked view must hold its WifiSetupStep.
                    activity.currentStep = (WifiSetupStep) topView.getTag();
                }

                activity.updateNavButtons(activity.currentStep);
                // Returning to any of the first three steps resets the network selection to the
                // same defaults onRetry uses.
                if (activity.currentStep.ordinal() <= 2) {
                    activity.ssid = null;
                    activity.password = null;
                    activity.authMode = NetworkAuthMode.NETWORK_AUTHENTICATION_INVALID;
                    activity.encryptionMode = NetworkEncryptionMode.NETWORK_ENCRYPTION_INVALID;
                    activity.securityType = 1;
                }

                if (
                        activity.currentStep == WifiSetupStep.SELECT_WIFI
                ) {
                    // Back on the network list, the indicator shows again if a scan is still
                    // running.
                    activity.updateIndicator(activity.scanInProgress);
                }

                break;
            }

            default: {
                // Display a cancellation confirmation message.
                TaskHolder taskHolder = TaskHolder.getInstance();
                CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                MessageId id = MessageId.MSG_ID_CAMWIFI_FINISH_CONFIRM;
                // The dialog is shown only if addEntry accepts the message for messageHandler.
                if (taskHolder.addEntry(
                        id,
                        priority,
                        activity.messageHandler
                )) {
                    Message2 message2 = new Message2(id);
                    TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
                }
                break;
            }
        }
    }
}
