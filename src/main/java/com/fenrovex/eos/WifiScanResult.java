package com.fenrovex.eos;

/**
 * One network found by a Wi-Fi scan.
 */
public final class WifiScanResult {
    public NetworkAuthMode authMode;
    public NetworkEncryptionMode encryptionMode;
    public int frequency;
    public String ssid;
    public int signalLevel;
    public boolean valid;
}
