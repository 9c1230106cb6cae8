package com.fenrovex.eos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Keeps the Wi-Fi state that EventPollTask reads before starting the UPnP camera detector: whether
 * Wi-Fi is on and whether it is connected to a network. EOSCore registers it in init; each change
 * has the core check again whether to search.
 */
public final class WifiStateReceiver extends BroadcastReceiver {
    public EOSCore core;
    public volatile boolean wifiEnabled;
    public volatile boolean wifiConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            wifiEnabled = state == WifiManager.WIFI_STATE_ENABLED;
            if (!wifiEnabled) {
                wifiConnected = false;
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            wifiConnected = info != null && info.isConnected();
        }
        if (core != null && core.started) {
            core.requestEventRegistration();
        }
    }
}
