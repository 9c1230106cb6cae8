/*
 * A latch-style signal: waitOne blocks callers until set is called. The signal then stays on,
 * releasing all current waiters and any later caller, until reset turns it off. Setting and
 * waiting go through one private lock object.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

/**
 * 自動リセット無しイベントを実装するクラス
 * 
 * ManualResetEventの代替
 */
public class MyManualResetEvent {

    private final Object m_Object = new Object();
    /**
     * Volatile so a change made by reset outside the lock is seen by other threads.
     */
    private volatile boolean m_Signal = false;

    /**
     * コンストラクタ
     * 
     * @param initialState 初期状態
     *            true:セット状態 false:リセット状態
     */
    public MyManualResetEvent(boolean initialState) {
        m_Signal = initialState;
    }

    /**
     * イベント停止
     * セット状態になるまで待機する
     * 
     * @throws InterruptedException 待機中のスレッドが割り込まれた場合に発生する
     */
    public void waitOne() throws InterruptedException {
        synchronized (m_Object) {
            // The loop rechecks the flag after each wake, so a return always means the signal was
            // seen set.
            while (!m_Signal) {
                m_Object.wait();
            }
        }
    }

    /**
     * イベント停止(一定時間待機)
     * セット状態またはタイムアウトするまで待機する
     * 
     * @param milliseconds タイムアウト時間(ミリ秒)
     * @return セット状態であればtrue
     * @throws InterruptedException 待機中のスレッドが割り込まれた場合に発生する
     */
    public boolean waitOne(long milliseconds) throws InterruptedException {

        synchronized (m_Object) {
            if (!m_Signal) {
                // Waits once for up to the timeout and then reports the flag, so false means it
                // was still reset; a timeout of 0 waits with no limit, as Object.wait(0) does.
                m_Object.wait(milliseconds);
            }
            return m_Signal;
        }
    }

    /**
     * イベントセット
     * 停止中のイベントスレッドに対して通知を行う
     */
    public void set() {
        synchronized (m_Object) {
            m_Signal = true;
            m_Object.notifyAll();
        }
    }

    /**
     * イベントリセット
     */
    public void reset() {
        m_Signal = false;
    }
}
