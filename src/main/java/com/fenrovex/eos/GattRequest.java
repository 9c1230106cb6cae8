/*
 * A queued GATT operation: the characteristic, an optional DataListener for its result, and a
 * mutable retry count, payload and write type for the queue to fill. noCallback is true exactly
 * when the one-argument constructor was used, and in that case callback is null.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothGattCharacteristic;

public final class GattRequest {
    public final BluetoothGattCharacteristic characteristic;
    public final DataListener callback;
    public final boolean noCallback;

    public int retryCount = 0;
    public byte[] payload = null;
    /** What the queue does with the request: EOSBLECommandCharParam.REQUEST_TYPE_*. */
    public int writeType = EOSBLECommandCharParam.REQUEST_TYPE_NONE;


    public GattRequest(BluetoothGattCharacteristic characteristic, DataListener callback) {
        this.noCallback = false;
        this.callback = callback;
        this.characteristic = characteristic;
    }

    public GattRequest(BluetoothGattCharacteristic characteristic) {
        this.callback = null;
        this.characteristic = characteristic;
        this.noCallback = true;
    }


}
