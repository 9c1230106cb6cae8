/*
 * Lists network encryption modes, each with an integer code in value, from 0 for invalid to 5 for
 * mixed TKIP and AES, equal to its ordinal.
 */
package com.fenrovex.eos;

public enum NetworkEncryptionMode {
    NETWORK_ENCRYPTION_INVALID(0),
    NETWORK_ENCRYPTION_NONE(1),
    NETWORK_ENCRYPTION_WEP(2),
    NETWORK_ENCRYPTION_TKIP(3),
    NETWORK_ENCRYPTION_AES(4),
    NETWORK_ENCRYPTION_TKIP_AES_MIXED(5);

    public final int value;

    private NetworkEncryptionMode(int value) {
        this.value = value;
    }
}
