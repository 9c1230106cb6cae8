/*
 * Binds the whole process to the first network reported available, then unregisters the owner's
 * pending networkCallback and clears that shared field so the earlier request stops.
 */
package app.connect;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Wi-Fi ネットワークコールバッククラス
 */
public final class WifiAvailableCallback extends ConnectivityManager.NetworkCallback {
    public final CameraConnectManager owner;
	public final ConnectivityManager connectivityManager;

    /**
     * コンストラクタ
     */
    public WifiAvailableCallback(CameraConnectManager owner, ConnectivityManager connectivityManager) {
        this.owner = owner;
        this.connectivityManager = connectivityManager;
    }
    /**
     * ネットワーク有効ハンドラ
     * @param network ネットワーク情報
     */
    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        // Binding comes before unregistering, so the process stays bound even if unregistering
        // throws; that exception is only printed.
        connectivityManager.bindProcessToNetwork(network);
        try {
            if (owner.networkCallback != null) {
				connectivityManager.unregisterNetworkCallback(owner.networkCallback);
				owner.networkCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
