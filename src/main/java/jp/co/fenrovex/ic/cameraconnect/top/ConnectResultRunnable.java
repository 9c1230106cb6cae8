/*
 * Decides on the UI thread what follows a firmware check for one camera: offer a firmware
 * download, offer a firmware transfer, or run the follow-up task directly. It also refreshes the
 * camera pager on success and clears touchBlocked at the end of every run.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import app.connect.CameraInfo;
import app.nordatra.FirmInfo;
import app.nordatra.NordatraStep;
import app.nordatra.FirmwareManager;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public final class ConnectResultRunnable implements Runnable {
    public final CCTopActivity activity;
    public final AccountCheckResult result;
    public final CameraInfo item;
    public final String cameraId;
    public final FirmInfo request;
    public final CCTopStateTask callback;

    @Override
    public final void run() {
        CCTopActivity owner = activity;
        AccountCheckResult finalResult = result;
        FirmInfo request = this.request;
        String cameraId = this.cameraId;
        CameraInfo item = this.item;
        CCTopStateTask cb = callback;
        int code = finalResult.code;
        boolean hasFirm;
        boolean showUpgradeDialog;
        // On success with firm info, a null filePath selects the download dialog and a non-null
        // one counts as firmware present. Otherwise stored firmware found for cameraId counts as
        // present. Example: code 1 with filePath null gives showUpgradeDialog true and hasFirm
        // false.
        if (code == 1 && request != null) {
            hasFirm = request.filePath != null;
            showUpgradeDialog = !hasFirm;
        } else if (FirmwareManager.INSTANCE.findFirmware(cameraId, true) != null) {
            hasFirm = true;
            showUpgradeDialog = false;
        } else {
            hasFirm = false;
            showUpgradeDialog = false;
        }
        if (code == 1) {
            owner.cameraPagingView.onAdapterDataChanged();
        }
        // cb runs now when the chosen dialog call returns false or when there is nothing to offer;
        // a true return leaves cb with the call it was passed to.
        boolean showPrompt;
        if (showUpgradeDialog) {
            showPrompt = !owner.showNordatraAvailable(item, NordatraStep.FIRM_DOWNLOAD, request, null, cb);
        } else if (hasFirm) {
            showPrompt = !owner.checkNordatraTransfer(true, cameraId, false, cb);
        } else {
            showPrompt = true;
        }
        if (showPrompt) {
            cb.run();
        }
        owner.touchBlocked = false;
    }

    public ConnectResultRunnable(CCTopActivity activity, AccountCheckResult result, FirmInfo info,
                                 String cameraId, CameraInfo item, CCTopStateTask callback) {
        this.activity = activity;
        this.result = result;
        this.request = info;
        this.cameraId = cameraId;
        this.item = item;
        this.callback = callback;
    }
}
