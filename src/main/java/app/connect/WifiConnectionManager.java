/*
 * Holds the process-wide Wi-Fi connection state shared by the connect task, its network callback
 * and the state listener: the target, the listeners, the pending network callback and some flags.
 * connect stores the target and listener and runs a reused WifiConnectTask. disconnect stops that
 * task, unregisters the network callback and resets to STATE_READY. The state goes from READY to
 * CONNECTING when the task starts and to CONNECTED on the first joined network, then through
 * DISCONNECTING back to READY.
 */
package app.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

import app.camera.ui.RemoteWorker;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import app.util.EventCodeMapper;

/**
 * Wi-Fi接続管理クラス
 */
 public final class WifiConnectionManager {
    public static final int STATE_READY = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_DISCONNECTING = 4;
    // Wi-Fi接続タスク
    public WifiConnectTask connectTask;
    public ConnectionListener listener = null;
    public WifiStateListener stateListener = null;
    public RemoteWorker connectFuture;
    public WifiNetworkCallback networkCallback;

    public ConnectionInfo target;
    public WifiManager wifiManager;
    /**
     * Created for each run by WifiConnectTask when it must wait for the network; the task blocks
     * on it until a permit is released.
     */
    public Semaphore waitSemaphore;
    public CCTopActivity activity;
    public BroadcastReceiver receiver;

    public int state;
    public boolean cancelled;
    public boolean connecting;
    public boolean cameraWifiConnected;
    public boolean useWpa3;
    /**
     * 接続開始時間
     */
    public long startTime;

    public static WifiConnectionManager instance;

    /**
     * Creates the shared instance on the first call with explicit defaults; later calls return it
     * unchanged. wifiManager, activity and target stay null until they are assigned.
     */
    public static WifiConnectionManager getInstance() {
        if (instance == null) {
            WifiConnectionManager wifiConnectionManager = new WifiConnectionManager();
            wifiConnectionManager.state = STATE_READY;
            wifiConnectionManager.networkCallback = null;
            wifiConnectionManager.cancelled = false;
            wifiConnectionManager.connecting = false;
            wifiConnectionManager.connectFuture = null;
            wifiConnectionManager.cameraWifiConnected = false;
            wifiConnectionManager.useWpa3 = false;
            wifiConnectionManager.startTime = 0;
            wifiConnectionManager.waitSemaphore = null;
            instance = wifiConnectionManager;
        }
        return instance;
    }

    /**
     * 接続処理
     *
     * <p>
     *     必要な情報を設定しWi-Fi接続タスクを実行する。<br>
     *     接続情報が取得できなかったときはエラー通知する。
     * </p>
     *
     * @param request 接続条件
     * @param wpa3 true:WPA3で接続
     * @param listener 接続リスナ
     * @param retry true:リトライ
     */
    public void connect(ConnectionInfo request, boolean wpa3, ConnectionListener listener, boolean retry) {
        // Without a listener there is nowhere to report, so the call is ignored. A null request is
        // reported to the listener as code 70.
        if (listener == null) {
            return;
        }
        if (request == null) {
            listener.onError(AccountCheckResult.fromCode(70));
            return;
        }
        // データのコピー
        this.target = request;
        // The first join of this connection connects the camera (WifiStateListener), also after an earlier one.
        this.cameraWifiConnected = false;
        this.useWpa3 = wpa3;
        // コールバッククラスを保持
        this.listener = listener;
        // The task is reused across calls. disconnect and the unavailable fallback in
        // WifiNetworkCallback set it to null, so the next connect builds a new one.
        if (this.connectTask == null) {
            this.connectTask = new WifiConnectTask(this);
        }
        // retry becomes the param of doInBackground; true skips the SSID check and the waits.
        this.connectTask.execute(retry);
    }
    /**
     * 切断処理<br>
     * <br>
     * 接続情報をクリアする。<br>
     * 処理中の接続処理はキャンセルされる。
     */
    public void disconnect() {
        // Already disconnecting or ready means there is nothing to undo, so repeated calls return
        // at once.
        if (EventCodeMapper.matches(state, STATE_DISCONNECTING) ||
                EventCodeMapper.matches(state, STATE_READY)) {
            return;
        }
        state = STATE_DISCONNECTING;
        if (connectTask != null) {
            // Setting stopped makes a running doInBackground return at its next check. Dropping
            // the reference makes the next connect create a new task.
            connectTask.stopped = true;
            connectTask = null;
        }
        // When a callback is pending, activity must be set, since releaseNetworkCallback gets the
        // connectivity service from it.
        releaseNetworkCallback();
        state = STATE_READY;
        target = null;
        useWpa3 = false;
    }
    /**
     * 現在のAPのSSID取得（Wi-Fi状態考慮）
     *
     * @param context アプリケーションコンテキスト
     */
    public static String getCurrentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String bssid = wifiManager.getConnectionInfo().getBSSID();
        String ssid;
        // A null or all-zero BSSID counts as not connected, and the localized disconnected text is
        // returned instead of an SSID.
        if ((bssid == null) || "00:00:00:00:00:00".equals(bssid)) {
            // Wi-Fi未接続
            ssid = context.getString(R.string.str_connect_state_wifi_disconnected);
        } else {
            // Wi-Fi接続済み
            ssid = wifiManager.getConnectionInfo().getSSID();
            // SSIDs shorter than two characters become empty. Otherwise quotes are removed only
            // when both ends have one, e.g. "Cam" gives Cam while "Cam stays as it is.
            if (ssid == null || ssid.length() < 2) {
                ssid = "";
            } else {
                // 両端の文字がともに引用符である場合は引用符を除去
                String ssid_front = ssid.substring(0, 1);
                String ssid_end = ssid.substring(ssid.length() -1, ssid.length());
                if (ssid_front.equals("\"") && ssid_end.equals("\"")) {
                    ssid = ssid.substring(1, ssid.length() -1);
                }
            }
        }
        return ssid;
    }
    /**
     * Wi-Fiが有効かどうかを取得
     *
     * @return true:有効
     */
    public boolean isWifiEnabled() {
        // Returns false while no WifiManager has been assigned.
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        }
        return false;
    }
    /**
     * 自デバイスのテザリング状態を取得
     * @return true:テザリング中
     */
    public boolean isApEnabled() {
        boolean result = false;
        WifiManager manager = wifiManager;
        // Wi-Fi テザリング状態取得(リフレクションを利用)
        for (Method method : manager.getClass().getMethods()) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    // 存在する場合メソッド実行
                    result = (boolean)method.invoke(manager);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * リスナー・アクティビティ解除処理
     * @see java.lang.Object#finalize()
     */
    @Override
    public final void finalize() {
        listener = null;
        if (activity != null) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which is ignored here.
                activity.unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException e) {
            }
            activity = null;
        }
        receiver = null;
        state = STATE_READY;
    }
    /**
     * Wi-Fi ネットワークコールバック解除
     */
    public final void releaseNetworkCallback() {
        // With no pending callback there is nothing to unregister. The field is cleared
        // afterwards, so a second call returns here.
        if (networkCallback == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)(activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivityManager.unregisterNetworkCallback(networkCallback);
        networkCallback = null;
    }
}
