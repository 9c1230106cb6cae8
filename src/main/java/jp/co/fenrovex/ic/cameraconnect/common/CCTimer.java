/*
 * Runs a listener's onFire on the main thread after a delay, either once or repeatedly at that
 * interval, and runs onStop once the timer is stopped. start schedules a java.util.Timer whose
 * task calls fireTimer on the timer thread. fireTimer posts onFire through a main-looper Handler
 * and, for one-shot timers, calls stop, which cancels the Timer and posts onStop. fire runs the
 * same path on demand and, when repeating, reschedules so the next tick comes a full interval
 * later. State changes happen under the instance lock.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 簡易タイマークラス
 *
 * TimerTaskをラップし、タイマーの設定の開始・終了・返却時の処理をサポートする。
 * また、TimerTaskの処理がUIに関する処理である場合にUIスレッドで返却処理を処理可能にする。
 *
 *
 */
public class CCTimer {

    // コールバック用のインターフェイス
    /**
     * タイマーコールバックインターフェース
     *
     *
     */
    public interface CCTimerListener {
        /**
         * タイマー実行時のコールバックメソッド
         *
         */
        void onFire();

        /**
         * タイマー停止時のコールバックメソッド
         *
         */
        void onStop();
    }

    private long mTimeInterval = 0;
    private Timer mTimer = null;
    private boolean mIsRepeat = false;
    /**
     * Set while an onFire post is waiting on the main thread and cleared by that runnable, so
     * ticks arriving in the meantime post nothing.
     */
    private boolean mIsDoingFire = false;
    private CCTimerListener mListener = null;
    // onFire/onStopをUIスレッドで発行するためのハンドラ
    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * コンストラクタ
     *
     * @param timeInterval タイマー間隔
     * @param isRepeat 繰り返し有無（true:繰り返す、false：1回のみ）
     */
    // コンストラクタ
    public CCTimer(long timeInterval, boolean isRepeat) {
        mTimeInterval = timeInterval;
        mIsRepeat = isRepeat;
    }

    /**
     * タイマーの開始
     *
     * @param listener タイマ実行時の返却コールバックインターフェース
     * @retval true : 開始した false : 開始しなかった
     */
    // タイマーの開始
    public boolean start(CCTimerListener listener) {
        boolean ret = false;
        synchronized (this) {
            // 既にタイマーが開始されていれば何もせずに終了
            if (null == mTimer) {
                // A null listener or a non-positive interval starts nothing and clears the
                // listener. Calling start while already running returns false and keeps the
                // current listener.
                if ((null != listener) && (0 < mTimeInterval)) {
                    mListener = listener;
                    // stop sets the handler to null, so it is recreated here when the timer is
                    // started again.
                    if (null == mHandler) {
                        mHandler = new Handler(Looper.getMainLooper());
                    }
                    startTimer();
                    ret = true;
                } else {
                    mListener = null;
                }
            }
        }
        return ret;
    }

    /**
     * タイマーの終了
     *
     * @retval true : 停止した false : タイマー未開始
     */
    // タイマーの終了
    public boolean stop() {
        boolean ret = false;
        synchronized (this) {
            if (null != mTimer) {
                ret = true;
                stopTimer();
                if ((null != mListener) && (null != mHandler)) {
                    // The listener is captured because mListener is cleared below, before the
                    // posted onStop runs.
                    final CCTimerListener tmpListener = mListener;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tmpListener.onStop();
                        }
                    });
                }

                mListener = null;
                mHandler = null;
            }
        }
        return ret;
    }

    /**
     * タイマーの実行
     *
     * @retval true : 実行した false : 実行しなかった
     */
    // タイマーの実行
    public boolean fire() {
        boolean ret = false;
        synchronized (this) {
            // タイマーが開始されていなければ何もせずに終了
            if ((null != mTimer) && !mIsDoingFire) {
                if (fireTimer()) {
                    ret = true;
                    // 繰り返し実行の場合はタイマーをリスタートさせる
                    if (mIsRepeat) {
                        // タイマーを再設定
                        restartTimer();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * タイマーの実行処理
     *
     * @retval true : 実行した false : 実行しなかった
     */
    // タイマーの実行処理
    private boolean fireTimer() {
        boolean ret = false;
        synchronized (this) {
            final CCTimerListener tmpListener = mListener;
            if ((null != mTimer) && (tmpListener != null)) {
                if (!mIsDoingFire) {
                    mIsDoingFire = true;
                    // Posting to the main handler keeps onFire on the UI thread. For a one-shot
                    // timer, stop runs next and posts onStop after it, so the main thread sees
                    // onFire and then onStop.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tmpListener.onFire();
                            mIsDoingFire = false;
                        }
                    });
                    ret = true;
                }
                if (false == mIsRepeat) {
                    // １回だけの場合はstop処理コール
                    stop();
                }
            }
        }
        return ret;
    }

    /**
     * タイマー開始
     *
     */
    private void startTimer() {
        // 処理はonFireをコールするだけなので、特別なスレッド処理は必要ない
        mTimer = new Timer();
        // Repeating timers use fixed-delay periods. With an interval of 1000 ms, the first tick
        // comes after 1 s and later ones about 1 s apart.
        if (mIsRepeat) {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    fireTimer();
                }
            }, mTimeInterval, mTimeInterval);
        } else {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    fireTimer();
                }
            }, mTimeInterval);
        }
    }
    /**
     * タイマー停止
     *
     */
    private void stopTimer() {
        mTimer.cancel();
        mTimer = null;
    }
    /**
     * タイマー再設定
     *
     */
    private void restartTimer() {
        stopTimer();
        startTimer();
    }
}
