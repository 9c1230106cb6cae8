package com.fenrovex.eos;

/**
 * One Wi-Fi security type that the camera supports: authentication and encryption.
 */
public final class WifiSecurityPair {
    public NetworkAuthMode authType;
    public NetworkEncryptionMode encryptionType;
}
