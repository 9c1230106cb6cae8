/*
 * Decides the next activity step from the result of a firmware information request. Code 131 is
 * retried after one second while fewer than ten attempts have been made. Otherwise the indicator
 * is hidden and an error, a latest-version message or a step is shown. A non-null item is stored
 * as releasedFirmInfo, and its filePath chooses between the steps for an already stored image and
 * step 3.
 */
package app.nordatra;

import android.os.Handler;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.connect.CameraInfo;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;

/** ファーム情報の取得結果に応じて次処理へ振り分ける */
public final class NordatraResultRunnable implements Runnable {
    public final CCNordatraActivity activity;
    public final AccountCheckResult result;
    public final int attempt;
    public final CameraInfo firmware;
    public final FirmInfo item;

    public NordatraResultRunnable(CCNordatraActivity activity, AccountCheckResult result, int firmwareIndex, CameraInfo firmwareInfo, FirmInfo updateFirmwareInfoForCache) {
        this.activity = activity;
        this.result = result;
        this.attempt = firmwareIndex;
        this.firmware = firmwareInfo;
        this.item = updateFirmwareInfoForCache;
    }

    @Override
    public final void run() {
        CCNordatraActivity activity = this.activity;
        AccountCheckResult result = this.result;
        int attempt = this.attempt;
        CameraInfo firmware = this.firmware;
        FirmInfo item = this.item;

        int resultCode = result.code;
        // 通信エラー時は1秒後に再試行する（10回まで）
        if (resultCode == 131 && attempt < 10) {
            // The delayed task is posted through a Handler on the current thread's looper; with
            // attempt 9 a retry is still scheduled, while with attempt 10 the code falls through
            // to showResultError.
            new Handler().postDelayed(new androidx.activity.l(attempt, activity, firmware), 1000L);
            return;
        } else {
            activity.hideIndicator();
            if (resultCode != 1) {
                activity.showResultError(result);
                return;
            } else if (item == null) {
                activity.showMessage(R.string.str_nordatra_using_latest_version, true);
                return;
            } else {
                activity.releasedFirmInfo = item;
                if (item.filePath != null) {
                    EOSCamera camera = EOSCore.instance.camera;
                    // An image already stored leads to step 8 when EOSCore holds a connected
                    // camera and to step 6 otherwise.
                    if (camera != null && camera.connected) {
                        activity.showStep(8);
                        return;
                    } else {
                        activity.showStep(6);
                        return;
                    }
                } else {
                    activity.showStep(3);
                    return;
                }
            }
        }
    }
}
