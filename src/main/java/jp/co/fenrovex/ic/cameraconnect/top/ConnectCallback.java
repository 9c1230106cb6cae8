/*
 * Receives firmware lookup results, stops the activity's timeout timer and hands handling to the
 * UI thread through ConnectResultRunnable.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import app.connect.CameraInfo;
import app.nordatra.FirmInfo;
import app.nordatra.ResultCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

public final class ConnectCallback implements ResultCallback {
    public final CCTopActivity activity;
    public final CameraInfo item;
    public final String cameraId;
    public final CCTopStateTask callback;

    @Override
    public final void onResult(FirmInfo firmInfo, AccountCheckResult acctResult) {
        TimeoutTimer timerTask = activity.timeoutTimer;
        // The timer is stopped and the field cleared before the result is dispatched; a null field
        // is simply skipped.
        if (timerTask != null) {
            timerTask.stop();
            activity.timeoutTimer = null;
        }
        // Both results and every captured field are passed on unchanged.
        activity.runOnUiThread(
                new ConnectResultRunnable(activity, acctResult, firmInfo, cameraId, item, callback));
    }

    public ConnectCallback(CCTopActivity activity, String cameraId, CameraInfo item, CCTopStateTask callback) {
        this.activity = activity;
        this.cameraId = cameraId;
        this.item = item;
        this.callback = callback;
    }
}
