/*
 * Receives ConnectivityManager results for the Wi-Fi request made by WifiConnectTask. It turns
 * them into progress on that task or into clean-up on its WifiConnectionManager. The first
 * capabilities change publishes the Network, a loss unregisters the request, and an unavailable
 * result either reconnects as a retry or publishes an error code.
 */
package app.connect;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Wi-Fi ネットワークコールバッククラス
 */
public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final boolean retry;                    // リトライフラグ
    public final boolean waitFirst;                // ネットワーク接続待ちフラグ
    /**
     * ネットワーク接続タスク
     */
    public final WifiConnectTask connector;
    /**
     * コンストラクタ
     * @param connector ネットワーク接続タスク
     * @param retry true:リトライ
     * @param waitFirst ネットワーク接続待ちフラグ
     */
    public WifiNetworkCallback(WifiConnectTask connector, boolean retry, boolean waitFirst) {
        this.connector = connector;
        this.retry = retry;
        this.waitFirst = waitFirst;
    }
    // ネットワーク通知済みフラグ
    public boolean handled = false;
    /**
     * ネットワーク有効ハンドラ
     * @param network ネットワーク情報
     */
    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // handled lets only the first capability update publish the network, since updates can
        // repeat for the same network.
        if (!handled) {
            handled = true;
            connector.publishProgress(network);
        }
    }
    /**
     * ネットワークロストハンドラ
     * @param network ネットワーク情報
     */
    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        connector.connection.releaseNetworkCallback();
    }
    /**
     * ネットワーク未検出ハンドラ
     */
    @Override
    public final void onUnavailable() {
        WifiConnectionManager connection = connector.connection;
        super.onUnavailable();
        // Only a first attempt that waited for the network, on devices whose manufacturer equals
        // the checked name, is reconnected. It passes retry true, so the new callback cannot take
        // this path again.
        if (!retry && waitFirst && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            // Samsung端末ではリトライとして再接続する
            connection.releaseNetworkCallback();
            // Clearing connectTask makes connect build a new task for the retry.
            connection.connectTask = null;
            connection.connect(connection.target, connection.useWpa3, connection.listener, true);
            return;
        }
        // Mode 2 targets report code 77; all others, including a null target, report code 61.
        if (connection.target != null && connection.target.mode == 2) {
            connector.publishProgress(AccountCheckResult.fromCode(77));
        } else {
            connector.publishProgress(AccountCheckResult.fromCode(61));
        }
    }
}
