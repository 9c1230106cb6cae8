/*
 * A process-wide registry of named MyManualResetEvent gates, so one thread can wait on a name
 * while another sets or resets it. Any call with an unknown name first creates a reset event for
 * it. A set can therefore come before the first wait, and that wait then returns at once.
 * Interrupts are caught and the thread's interrupt flag is restored.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import java.util.HashMap;

/**
 * MyManualResetEventをNameで保持するクラス
 */
public class MyManualResetEventWithName {

    private static MyManualResetEventWithName m_MyManualResetEventWithName = null;

    /**
     * Names used by callers; any string works as a key, and each distinct string gets its own
     * event.
     */
    public static final String WAIT_FOR_PING_EVENT = "WaitForPingEvent";
    public static final String WAIT_FOR_PING_END_TASK = "WaitForPingEndTask";
    public static final String WAIT_FOR_WIFI_ENABLE = "WaitForWifiOn";
    public static final String WAIT_FOR_WIFI_ENABLING_EVENT = "WaitForWiFiEnablingEvent";
    public static final String WAIT_FOR_WIFI_ENABLING_NETWORK_EVENT = "WaitForWiFiEnableNetworkEvent";
    public static final String WAIT_FOR_NFC_CONNECTION_TIMER_INTERVAL = "WaitForNfcConnectionTimerInterval";
    public static final String WAIT_FOR_NFC_CONNECTION_TASK = "WaitForNfcConnectionTask";
    public static final String WAIT_FOR_CONNECT_SURFACE_ALIVE = "WaitForConnectSurfaceAlive";
    public static final String WAIT_FOR_NDEF_READING = "WaitForNdefParsing";
    public static final String WAIT_FOR_NDEF_WRITING = "WaitForNdefWriting";

    /**
     * Guarded by m_Object; events are never removed, so each name keeps one event for the life of
     * the instance.
     */
    private HashMap<String, MyManualResetEvent> m_HashMapArray = new HashMap<String, MyManualResetEvent>();
    private final Object m_Object = new Object();

    /**
     * コンストラクタ
     */
    private MyManualResetEventWithName() {
    }

    /**
     * インスタンス取得
     * 
     * @return MyManualResetEventWithNameクラス
     */
    public static synchronized MyManualResetEventWithName getInstance() {
        if (m_MyManualResetEventWithName == null) {
            m_MyManualResetEventWithName = new MyManualResetEventWithName();
        }
        return m_MyManualResetEventWithName;
    }

    /**
     * イベント停止
     * セット状態になるまで待機する
     * 
     * @param name イベント名
     */
    public void waitOne(String name) {
        MyManualResetEvent _mre = getMyManualResetEvent(name);
        try {
            _mre.waitOne();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * イベント停止(一定時間待機)
     * セット状態またはタイムアウトするまで待機する
     * 
     * @param name イベント名
     * @param milliseconds タイムアウト時間(ミリ秒)
     * @return セット状態であればtrue
     */
    public boolean waitOne(String name, long milliseconds) {
        MyManualResetEvent _mre = getMyManualResetEvent(name);
        // Stays false when interrupted, so an interrupt reads the same as a timeout.
        boolean bRet = false;
        try {
            bRet = _mre.waitOne(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return bRet;
    }

    /**
     * イベントセット
     * 停止中のイベントスレッドに対して通知を行う
     * 
     * @param name イベント名
     */
    public void set(String name) {
        MyManualResetEvent _mre = getMyManualResetEvent(name);
        _mre.set();
    }

    /**
     * イベントリセット
     * 
     * @param name イベント名
     */
    public void reset(String name) {
        MyManualResetEvent _mre = getMyManualResetEvent(name);
        _mre.reset();
    }

    /**
     * MyManualResetEventを取得する(未登録の場合は生成する)
     * 
     * @param name イベント名
     * @return MyManualResetEventクラス
     */
    private MyManualResetEvent getMyManualResetEvent(String name) {
        MyManualResetEvent _mre;
        // Only the lookup holds the lock; waiting happens outside it, so a thread blocked on one
        // name does not stop others from reaching their events.
        synchronized (m_Object) {
            _mre = m_HashMapArray.get(name);
            if (_mre == null) {
                _mre = new MyManualResetEvent(false);
                m_HashMapArray.put(name, _mre);
            }
        }
        return _mre;
    }

}
