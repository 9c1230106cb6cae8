/*
 * Base class for work split between a worker thread and the main thread: execute hands an
 * AsyncTaskRunnable to a fresh single-thread executor, and subclasses supply doInBackground and
 * may override the empty main-thread hooks. Setting stopped makes the finishing step call
 * onCancelled instead of onPostExecute and makes publishProgress drop updates.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BackgroundTaskクラス
 */
public abstract class BackgroundTask {
    /**
     * Volatile so a value set on one thread is seen by the others that read it.
     */
    public volatile boolean stopped;

    /**
     * コンストラクタ
     */
    public BackgroundTask() {
        stopped = false;
        return;
    }

    /**
     * 非同期処理を開始する
     * @param input 非同期処理に渡す引数
     */
    public final void execute(final Object input) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new AsyncTaskRunnable(this, input));
        // shutdown lets the submitted run finish but takes no more work; each execute call gets
        // its own thread.
        executor.shutdown();
        return;
    }

    /**
     * 非同期処理実装メソッド
     */
    public abstract Object doInBackground(final Object o);

    /**
     * 非同期処理開始前の初期化処理
     */
    public void onPreExecute() {
        return;
    }

    /**
     * 非同期処理中断時の処理
     */
    public void onCancelled() {
        return;
    }

    /**
     * 非同期処理終了後の処理
     */
    public void onPostExecute(final Object result) {
        return;
    }

    /**
     * 非同期処理途中経過のハンドリング処理
     */
    public void onProgress(final Object progress) {
        return;
    }

    /**
     * 途中経過をメインスレッドへ通知する
     */
    public final void publishProgress(final Object progress) {
        if (stopped) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new androidx.activity.o_2(this, 13, progress));
        return;
    }
}
