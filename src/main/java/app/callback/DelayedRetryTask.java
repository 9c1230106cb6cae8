/*
 * Resends the camera date and time after a delay: unless the camera is disconnected or in live
 * view, it takes the current time as a UTC Calendar and calls setCameraDateTime on the stored
 * session.
 */
package app.callback;

import app.analytics.CameraEventHandler;
import app.analytics.ConnectivityCheck;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;

/**
 * カメラ日時設定を再送する処理
 */
public final class DelayedRetryTask implements Runnable {
    public final CameraEventHandler session;
    public final int mode;
    public final int value;
    public final int attempt;

    public DelayedRetryTask(CameraEventHandler session, int enableBits, int mapping, int retryCount) {
        this.session = session;
        this.mode = enableBits;
        this.value = mapping;
        this.attempt = retryCount;
    }

    @Override
    public void run() {
        // Returning here ends the retry chain, since nothing schedules another attempt.
        if (ConnectivityCheck.isDisconnected() || CameraSettings.getInstance().isLiveViewMode()) {
            // 切断中またはライブビュー中はカメラ日時設定をやり直さない
            return;
        }
        Calendar systemCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Mode and value pass through unchanged; attempt + 1 moves the count toward the limit of
        // five.
        session.setCameraDateTime(
                systemCal, mode, value, attempt + 1);
    }
}
