package com.fenrovex.eos;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Stand-in for the phone's Wi-Fi joining the access point of the simulated camera
 * ({@link SimulatedBleCamera}), which can't be had here: Robolectric's connectivity shadow, where
 * a request for the Wi-Fi network of the access point that the camera has turned on over
 * Bluetooth LE is met (the app gets the network, on which the simulated camera answers). Other
 * requests behave as Robolectric's shadow.
 */
@Implements(ConnectivityManager.class)
public class ShadowSimulatedConnectivityManager extends ShadowConnectivityManager {
    @Implementation
    @Override
    protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        super.requestNetwork(request, callback);
        SimulatedBleCamera camera = SimulatedBleCamera.get();
        if (camera == null || !camera.isWifiOn() || !(request.getNetworkSpecifier() instanceof WifiNetworkSpecifier)
                || !((WifiNetworkSpecifier) request.getNetworkSpecifier()).ssidPatternMatcher.match(SimulatedBleCamera.WIFI_SSID)) {
            return;
        }
        Network network = ShadowNetwork.newInstance(SimulatedBleCamera.WIFI_SSID.hashCode());
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        SimulatedBleCamera.postMain(() -> callback.onCapabilitiesChanged(network, capabilities));
    }
}
