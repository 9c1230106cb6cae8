/*
 * Drives one BackgroundTask run on an executor thread: it posts the pre-execute phase to the main
 * looper, waits until that phase marks it ready, runs doInBackground with the stored input, then
 * posts the finishing phase that hands over result.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTaskRunnableクラス
 */
public final class AsyncTaskRunnable implements Runnable {
    public final BackgroundTask owner;
    public Object result;
    public Object input;
    public volatile boolean ready;

    /**
     * コンストラクタ
     * @param task      実行する BackgroundTask のインスタンス
     * @param input     非同期処理に渡す引数
     */
    public AsyncTaskRunnable(final BackgroundTask task, Object input) {
        owner = task;
        ready = false;
        this.input = input;
        return;
    }

    /**
     * 別スレッドで呼び出され、前処理の完了を待ってから非同期処理を実行する
     */
    @Override
    public final void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new AsyncPhaseRunnable(this, 0));
        // Empty loop; ready is volatile, so the write made on the main thread is seen here.
        while (!ready) {
        }
        result = owner.doInBackground(input);
        input = null;
        handler.post(new AsyncPhaseRunnable(this, 1));
        return;
    }
}
