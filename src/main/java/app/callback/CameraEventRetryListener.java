/*
 * Reacts to the completion of a camera call: on error code 129 with fewer than five attempts, it
 * posts a DelayedRetryTask to the main thread one second later, passing the same session, mode,
 * value and attempt count.
 */
package app.callback;

import android.os.Handler;
import android.os.Looper;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import app.analytics.CameraEventHandler;

/**
 * カメラエラー受信リスナ
 * エラー受信時にカメラ日時設定を再試行する。
 */
public final class CameraEventRetryListener implements CameraState2 {
    public final CameraEventHandler session;
    /**
     * Passed to DelayedRetryTask unchanged, which adds one, so attempts 0 to 4 schedule a retry
     * and 5 or more stop.
     */
    public final int attempt;
    public final int mode;
    public final int value;

    public CameraEventRetryListener(
            CameraEventHandler session, int retryCount, int enableBits, int mapping) {
        this.session = session;
        this.attempt = retryCount;
        this.mode = enableBits;
        this.value = mapping;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        if ((error.code == 129) && (attempt < 5)) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(new DelayedRetryTask(session, mode, value, attempt), 1_000);
        }
    }
}
