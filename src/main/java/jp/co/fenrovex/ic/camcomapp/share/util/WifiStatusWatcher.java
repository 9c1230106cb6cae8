/*
 * Registers one receiver for Wi-Fi network state, Wi-Fi enabled state and connectivity broadcasts,
 * and calls the listener on each one without saying which arrived.
 */
package jp.co.fenrovex.ic.camcomapp.share.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * Tells its listener of every Wi-Fi or network state broadcast between setFilter and clearFilter.
 */
public class WifiStatusWatcher {

    public interface WifiStatusListener {
        void onWifiStatusChange();
    }

    private final Context mContext;
    private final WifiStatusListener mListener;
    /**
     * The intent is ignored, so the listener must read the current network state itself; the
     * callbacks run on the main thread.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mListener.onWifiStatusChange();
        }
    };
    /**
     * Guards both directions: a second setFilter does not register twice, and clearFilter without
     * a registration does not call unregisterReceiver, which would throw.
     */
    private boolean mRegistered = false;

    public WifiStatusWatcher(Context context, WifiStatusListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setFilter() {
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mReceiver, filter);
            mRegistered = true;
        }
    }

    public void clearFilter() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }
}
