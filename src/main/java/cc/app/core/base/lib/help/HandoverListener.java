package cc.app.core.base.lib.help;

import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCWifiHandOverView;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpActivity;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpPageInfo;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageManager;

/**
 * Follows a Wi-Fi handover started from the guide: shows its progress dialog, asks to turn
 * Wi-Fi on, and on the result closes the dialog and goes to the end page or shows the error.
 */
public class HandoverListener implements CCWifiHandOverView.HandOverViewListener {
    private final CCHelpActivity activity;

    public HandoverListener(CCHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared() {
        activity.dialogShowing = true;
        CCHelpActivity.showWifiHandoverDialog(activity);
    }

    @Override
    public void onNotifyWifiEnable() {
        CCHelpActivity.showWifiServiceEnableDialog(activity);
    }

    @Override
    public void onResult(CCError error) {
        activity.dialogShowing = false;
        CCMessageManager.getInstance().requestDismiss(CCMessageId.MSG_ID_HELP_WIFI_HANDOVER);
        activity.handoverDialog = null;
        if (CCError.isErrorOK(error)) {
            CCHelpActivity.goToPage(activity, false, CCHelpPageInfo.PageName.Page_End);
        } else {
            activity.handleConnectionError(error);
        }
    }

    @Override
    public void onBleConnectionUpdate(CCConnectionManager.BLE_RECONNECTION_STATUS status) {
        // The guide shows no BLE reconnection state; the handover view follows it itself.
    }
}
