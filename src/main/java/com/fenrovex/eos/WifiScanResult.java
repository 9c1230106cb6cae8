package com.fenrovex.eos;

/**
 * One network found by a Wi-Fi scan.
 */
public final class WifiScanResult {
    public NetworkAuthMode authType;
    public NetworkEncryptionMode encryptionType;
    public int channel;
    public String ssid;
    public int signalLevel;
    public boolean validSaveRom;
    /**
     * Character type of the network key as the camera reports it (1 unless it says otherwise).
     */
    public int keyCharType;
}
