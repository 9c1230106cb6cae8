/*
 * Posts a DelayedRetry to the main looper on code 23. That retry reconnects with a new
 * RetryOnBusy, which repeats the cycle.
 */
package app.scene;

import android.os.Handler;
import android.os.Looper;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * 재시도 CommandCallback
 * AccountCheckResult 코드 23 수신 시 200ms 후 재시도 (최대 10회)
 */
public final class RetryOnBusy implements CommandCallback {

    public final SceneController owner;
    public final int attempts;
    public final int sequence;
    public RetryOnBusy(SceneController owner, int attempts, int sequence) {
        this.owner = owner;
        this.attempts = attempts;
        this.sequence = sequence;
    }

    @Override
    public void onCaptureResult(AccountCheckResult result, int option) {
        // Starting from 0, the retries carry counts 1 to 10, and the instance holding 10 stops the
        // chain. A null result or any other code ends the chain silently.
        if (result != null && result.code == 23 && attempts < 10) {
            int nextAttempts = attempts + 1;
            new Handler(Looper.getMainLooper()).postDelayed(
                    new DelayedRetry(owner, sequence, nextAttempts), 200L);
        }
    }
}
