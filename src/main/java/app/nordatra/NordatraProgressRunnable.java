/*
 * Applies one progress report to the firmware activity on the UI thread. A result code other than
 * 1 shows the error and stops. Otherwise the progress bar is set, and only status 2 marks the
 * download complete, logs an analytics event for the released firmware, looks up the stored file
 * for the selected camera's model and shows step 6.
 */
package app.nordatra;

import android.os.Bundle;

import app.analytics2.CameraAnalytics;
import app.connect.CameraInfo;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;

/** ファームウェアダウンロードの進捗と完了ステートを反映する */
public final class NordatraProgressRunnable implements Runnable {
    public final CCNordatraActivity activity;
    public final AccountCheckResult result;
    public final int progress;
    public final int status;

    public NordatraProgressRunnable(CCNordatraActivity activity, AccountCheckResult result, int progress, int status) {
        this.activity = activity;
        this.result = result;
        this.progress = progress;
        this.status = status;
    }

    @Override
    public final void run() {
        AccountCheckResult result = this.result;
        int resultCode = result.code;
        CCNordatraActivity activity = this.activity;
        if (resultCode != 1) {
            activity.showResultError(result);
            return;
        }
        NordatraProgressLayout progressLayout = activity.progressView;
        // Without a progress view nothing further runs, including the completion steps for status
        // 2.
        if (progressLayout == null) {
            return;
        }
        progressLayout.progressBar.setProgress(this.progress);
        if (this.status != 2) {
            return;
        }
        activity.downloadComplete = true;
        FirmInfo firmInfo = activity.releasedFirmInfo;
        if (firmInfo != null) {
            CameraAnalytics analytics = CameraAnalytics.INSTANCE;
            String productId = firmInfo.productCode;
            String version = firmInfo.version;
            if (analytics.loggingEnabled) {
                Bundle bundle = new Bundle();
                // The product code is lowercased and prefixed, so "32A" is logged as "0x32a".
                bundle.putString("product_id", "0x" + productId.toLowerCase());
                bundle.putString("version", version);
                analytics.firebaseAnalytics.a(bundle, "cc_nordatra_download_comp");
            }
        }
        CameraInfo selectedCamera = activity.cameraInfo;
        if (selectedCamera != null) {
            int modelCode = selectedCamera.modelId;
            // A model code of 0 skips the lookup and leaves firmFileInfo unchanged; otherwise
            // firmFileInfo becomes null when no stored file has that model code.
            if (modelCode != 0) {
                activity.firmFileInfo = FirmwareManager.INSTANCE.findFirmwareById(modelCode);
            }
        }
        activity.showStep(6);
    }
}
