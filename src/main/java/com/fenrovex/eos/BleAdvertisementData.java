package com.fenrovex.eos;

import java.util.UUID;

/**
 * The manufacturer data of one scan result: organization, USB product id, the app UUID the camera
 * is paired with, the standby flag (flagA) and the power flag (flagB).
 */
public final class BleAdvertisementData {
    public byte organization;
    public short productId;
    public UUID uuid;
    public int flagA;
    public int flagB;
    public boolean valid;
}
