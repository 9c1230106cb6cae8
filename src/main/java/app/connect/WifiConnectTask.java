/*
 * Joins the camera's Wi-Fi access point in the background. doInBackground reads the target from
 * the shared WifiConnectionManager, may wait, then builds a WifiNetworkSpecifier request and hands
 * a WifiNetworkCallback to ConnectivityManager. Progress objects of several types are published,
 * and onProgress sends each to the manager's listeners by type: errors, WifiEvent values,
 * ConnectionPhase values and a joined Network. The stopped flag, set by disconnect, is checked
 * between steps, so a cancelled join returns early without requesting a network.
 */
package app.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import java.util.concurrent.Semaphore;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask;
import app.util.EventCodeMapper;

/**
 * Wi-Fi接続タスク
 */
public final class WifiConnectTask extends BackgroundTask {
    // 接続管理クラス
    public final WifiConnectionManager connection;
    /**
     * コンストラクタ
     *
     * @param connection 接続管理クラス
     */
    public WifiConnectTask(WifiConnectionManager connection) {
        this.connection = connection;
    }
    /**
     * Wi-Fi接続処理
     * <p>
     *     何かしらの理由で接続に失敗したときはonProgress()を通じエラー通知する。
     * </p>
     *
     * @param param 引数：true:リトライ
     * @return null
     */
    @Override
    public final Object doInBackground(Object param) {
        // With no target there is nothing to join, so this returns before any progress is
        // published.
        if (connection.target == null) {
            return null;
        }
        if (stopped) {
            return null;
        }
        AccountCheckResult error = AccountCheckResult.CONNECT_FAILED;
        // A null or non-Boolean param counts as a first attempt. A retry skips the SSID check and
        // the waits, and only reissues the network request.
        boolean retry = param instanceof Boolean && (boolean)param;
        boolean waitForNetwork = connection.target.waitForNetwork;
        if (!retry) {
            // Wi-Fiの状態を確認
            connection.wifiManager.getWifiState();    // Wi-Fi状態の取得
            publishProgress(ConnectionPhase.SEARCH4NETWORK);
            String currentSsid = connection.wifiManager.getConnectionInfo().getSSID();
            // Surrounding double quotes are stripped only when both ends have one, so the value
            // can be compared with the plain target SSID.
            if (currentSsid != null && currentSsid.length() >= 2 && currentSsid.startsWith("\"") && currentSsid.endsWith("\"")) {
                currentSsid = currentSsid.substring(1, currentSsid.length() - 1);
            }
            String connectSsid = connection.target.ssid;
            // The changing-to-camera event is sent whenever the current SSID differs from the
            // target, including when either one is unknown.
            if (currentSsid == null || connectSsid == null || !currentSsid.equals(connectSsid)) {
                // 既に接続している場合は通知しない
                publishProgress(WifiEvent.WIFI_CHANGING_TO_CAMERA_AP);
            }
            if (stopped) {
                return null;
            }
            if (waitForNetwork) {
                // ネットワークの接続待ち
                try {
                    // Blocks this background thread until a permit is released on the manager's
                    // waitSemaphore. A new zero-permit semaphore for each run means no permit is
                    // carried over from an earlier run.
                    connection.waitSemaphore = new Semaphore(0);
                    connection.waitSemaphore.acquire();
                } catch (Exception e) {
                    e.toString();
                }
                long now = System.currentTimeMillis();
                if (stopped) {
                    return null;
                }
                // 接続開始から30秒経つまで待つ
                long wait = 30000 - (now - connection.startTime);
                if (wait > 0) {
                    waitMillis(wait);
                }
            } else {
                // Without network waiting, the target's fixed delay is used instead; zero or a
                // negative value skips it.
                int wait = connection.target.delayMillis;
                if (wait > 0) {
                    String.format("wait %d ms start", wait);
                    waitMillis(connection.target.delayMillis);
                    String.format("wait %d ms end", wait);
                }
            }
            // Checked again after the waits, because disconnect can set stopped while this thread
            // sleeps.
            if (stopped) {
                return null;
            }
            publishProgress(ConnectionPhase.CONNECTING2NETWORK);
        } else {
            // A retry publishes Boolean.TRUE, which matches none of the types in onProgress and so
            // is ignored there.
            publishProgress(Boolean.TRUE);
        }
        String ssid = connection.target.ssid;
        // 認証情報
        String password = connection.target.passphrase;
        int connectType = connection.target.connectionType;
        // For mode 1 with a connection type other than 5, and unless exactPassphrase is set, the
        // stored passphrase is repeated eight times. For example, ab becomes abababababababab.
        if (connection.target.mode == 1 &&
                connectType != 5 &&
                connection.target.exactPassphrase == false) {
            // パスフレーズを8倍化する
            String repeated = "";
            for (int x = 0; x < 8; x++) {
                repeated = repeated.concat(password);
            }
            password = repeated;
        }
        // BSSIDをコロン区切りの形式に変換する
        String networkBssid = connection.target.address;
        StringBuffer sbBssid = new StringBuffer();
        // Reads the address as hex pairs without separators and joins them with colons, e.g.
        // 0011AABBCCDD gives 00:11:AA:BB:CC:DD. An odd last character is dropped, and the address
        // needs at least two characters so there is a trailing colon to delete.
        for (int index = 0; index < networkBssid.length() / 2; index++) {
            sbBssid.append(networkBssid.substring(index * 2, (index + 1) * 2) + ":");
        }
        sbBssid.deleteCharAt(sbBssid.length() - 1);
        networkBssid = sbBssid.toString();
        NetworkRequest.Builder nwBuilder = new NetworkRequest.Builder();
        WifiNetworkSpecifier.Builder wifiNetworkSpecifierBuilder = new WifiNetworkSpecifier.Builder();
        wifiNetworkSpecifierBuilder.setSsid(ssid);
        // useWpa3 comes from connect() and picks WPA3 or WPA2 passphrase authentication; only one
        // of them is set.
        if (connection.useWpa3) {
            wifiNetworkSpecifierBuilder.setWpa3Passphrase(password);
        } else {
            wifiNetworkSpecifierBuilder.setWpa2Passphrase(password);
        }
        // Samsung端末ではBSSIDを指定しない
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            wifiNetworkSpecifierBuilder.setBssid(MacAddress.fromString(networkBssid));
        }
        WifiNetworkSpecifier wifiNetworkSpecifier = wifiNetworkSpecifierBuilder.build();
        nwBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        nwBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        nwBuilder.setNetworkSpecifier(wifiNetworkSpecifier);
        ConnectivityManager connectivityManager = (ConnectivityManager)connection.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stored on the manager before the request, so releaseNetworkCallback and disconnect can
        // unregister it. It carries retry and waitForNetwork for the fallback in onUnavailable.
        connection.networkCallback = new WifiNetworkCallback(this, retry, waitForNetwork);
        try {
            // requestNetwork returns at once. Its results arrive later on the callback, which
            // publishes progress through this task.
            connectivityManager.requestNetwork(nwBuilder.build(), connection.networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // Only a request that could not be made fails here; the network callback reports the rest.
            connection.listener.onError(error);
        }
        return null;
    }
    /**
     * Wi-Fi接続タスク実行開始
     */
    @Override
    public final void onPreExecute() {
        // Runs before doInBackground and marks the manager as connecting, so disconnect no longer
        // returns early as if it were ready.
        connection.state = WifiConnectionManager.STATE_CONNECTING;
    }
    /**
     * 進行状況通知
     *
     * @param progress 接続の進行状況
     */
    @Override
    public final void onProgress(Object progress) {
        AccountCheckResult error;
        if (progress instanceof AccountCheckResult) {
            // エラー通知
            error = (AccountCheckResult)progress;
            // Listeners may be null at this point; this branch and the next two check before
            // calling.
            if (connection.listener != null) {
                connection.listener.onError(error);
            }
        }
        if (progress instanceof WifiEvent) {
            WifiEvent event = (WifiEvent)progress;
            // Wi-Fiの状態を通知
            if (connection.stateListener != null) {
                connection.stateListener.onWifiEvent(event, null);
            }
        }
        if (progress instanceof ConnectionPhase) {
            ConnectionPhase phase = (ConnectionPhase)progress;
            // ネットワークの状態を通知
            if (connection.listener != null) {
                connection.listener.onStateChanged(phase);
            }
        }
        if (progress instanceof Network) {
            Network network = (Network)progress;
            // Only the first Network switches the state to connected and sends notifications, so
            // repeated updates do not start another camera connect. Both listener and
            // stateListener must be set by then.
            if (!EventCodeMapper.matches(connection.state, WifiConnectionManager.STATE_CONNECTED)) {
                connection.state = WifiConnectionManager.STATE_CONNECTED;
                if (connection.target != null) {
                    // ネットワークの状態を通知
                    connection.listener.onStateChanged(ConnectionPhase.CONNECTING2CAMERA);
                    // Wi-Fiの状態を通知
                    connection.stateListener.onWifiEvent(WifiEvent.WIFI_CAMERA_AP_JOINED, network);
                }
            }
        }
    }

    /**
     * Wi-Fi接続タスク終了
     *
     * @param result 処理結果
     */
    @Override
    public final void onPostExecute(Object result) {
    }

    /**
     * Wi-Fi接続タスクキャンセル
     */
    @Override
    public final void onCancelled() {
        final AppLog logger = AppLog.instance;
    }
    /**
     * 待ち時間処理（ミリ秒単位）<br>
     * <br>
     * 引数のミリ秒だけ待機する。
     * @param mills 待ち時間
     */
    public final void waitMillis(long mills) {
        // 待ち時間が0以下ならそのまま処理を継続
        if (mills <= 0) {
            return;
        }
        try {
            // 引数のミリ秒だけ待機する
            synchronized (this) {
                this.wait(mills);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
