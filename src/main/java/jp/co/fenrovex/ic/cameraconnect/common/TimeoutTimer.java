/*
 * Runs a one-shot or repeating timeout on a java.util.Timer and reports it on the main thread.
 * start schedules the timer task only when none is running and timeoutMs is positive. When the
 * task runs, fire sets fired, posts the listener notification to handler and, for a one-shot
 * timer, calls stop. stop cancels the timer and posts a second runnable for the listener before
 * clearing listener and handler, while cancel clears both without posting. State changes happen
 * under the instance's monitor.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;

/**
 * タイムアウトタイマー実行クラス。
 */
public final class TimeoutTimer {

    /** タイムアウト発生までの時間[ms] */
    public long timeoutMs = 0;

    /** タイマー */
    public Timer timer = null;

    /** リピート設定（falseの場合、再開しない） */
    public boolean repeating = false;

    /** タイムアウト発火フラグ */
    public boolean fired = false;

    /** リスナー */
    public TimeoutListener listener = null;

    /** ハンドラ */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * コンストラクタ
     *
     * @param loop true=自動ループ（再開）、false=１回きり
     * @param timeout タイムアウト発生までの時間[ms]
     */
    public TimeoutTimer(boolean loop, long timeout){
        timeoutMs = timeout;
        repeating = loop;
    }

    public final boolean runner(){
        boolean result = false;
        // Returns false once stop() has cleared timer. fired is cleared by the posted notification
        // once the listener has run, so ticks before then return false.
        synchronized(TimeoutTimer.this){
            if(timer == null){
                return false;
            }

            // 発火済みチェック
            if(!fired){
                result = fire();

                // ループ処理
                if(result && repeating){
                    timer.cancel();
                    timer = null;
                    schedule();
                }
            }
        }
        return result;
    }

    public final boolean fire(){
        synchronized (TimeoutTimer.this){
            TimeoutListener l = listener;
            // 実行タイミングで既にクリア済みの場合も終了
            if(l == null || timer == null){
                return false;
            }

            boolean my_result = false;
            if(!fired){
                my_result = true;
                fired = true;

                // タイムアウトリスナーに通知
                handler.post(new DispatchRunnable(this, 0, l));
            }

            // ループ設定がＯＦＦの場合、再開しない
            if(!repeating){
                // Runs even when fired was already set, so a one-shot timer stops on its first
                // tick either way. stop's runnable is posted after the notification, and the main
                // looper runs them in that order.
                stop();
            }

            return my_result;
        }
    }

    public final void start(TimeoutListener l){
        synchronized (TimeoutTimer.this){
            // A start while running is ignored and keeps the first listener; a non-positive
            // timeout schedules nothing and drops the listener.
            if(timer == null){
                if (timeoutMs > 0) {
                    // リスナー登録
                    listener = l;
                    // stop sets handler to null, so a restart after stop needs a new one.
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    schedule();
                } else {
                    listener = null;
                }
            }
        }
    }

    public final void schedule(){
        timer = new Timer();
        // ループ設定の場合は繰り返しを指定
        if(repeating){
            // Repeating mode passes timeoutMs as both the first delay and the period.
            timer.schedule(new ViewTreeTimerTask(0, this), timeoutMs, timeoutMs);
        }else{
            timer.schedule(new ViewTreeTimerTask(1, this), timeoutMs);
        }
    }

    /** Fires now, as runner does (a repeating timer then waits its full time again). */
    public final boolean tick() {
        return runner();
    }

    public final boolean isRunning() {
        synchronized (TimeoutTimer.this) {
            return timer != null;
        }
    }

    /** Stops the timer without telling the listener. */
    public final void cancel() {
        synchronized (TimeoutTimer.this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            listener = null;
        }
    }

    public final boolean stop(){
        synchronized (TimeoutTimer.this){
            if(timer != null){
                timer.cancel();
                timer = null;

                if(listener != null && handler != null) {
                    handler.post(new ActionRunnable(7, listener));
                }

                listener = null;
                handler = null;
                return true;
            }
            return false;
        }
    }
}
