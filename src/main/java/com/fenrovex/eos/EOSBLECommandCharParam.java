/*
 * Bundles one characteristic request: the target characteristic, the completion callback, a wait
 * flag, and optionally an error-skip flag or a value to write. requestType starts as NONE, and no
 * code in this class changes it.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothGattCharacteristic;

public class EOSBLECommandCharParam {
    /**
     * Codes for requestType; this class only ever assigns NONE.
     */
    public static final int REQUEST_TYPE_NONE = 0;
    public static final int REQUEST_TYPE_READ = 1;
    public static final int REQUEST_TYPE_WRITE = 2;
    public static final int REQUEST_TYPE_WRITE_NO_RESPONSE = 3;
    public static final int REQUEST_TYPE_NOTIFY = 4;
    public static final int REQUEST_TYPE_INDICATION = 5;

    BluetoothGattCharacteristic characteristic;
    CompleteCommandIF completeIF;
    boolean waiting = false;
    int requestType = REQUEST_TYPE_NONE;
    byte[] val = null;
    boolean errorSkip = false;

    EOSBLECommandCharParam(BluetoothGattCharacteristic c, boolean wait, CompleteCommandIF completeif) {
        completeIF = completeif;
        characteristic = c;
        waiting = wait;
    }
    EOSBLECommandCharParam(BluetoothGattCharacteristic c, boolean wait, CompleteCommandIF completeif, boolean errskip) {
        completeIF = completeif;
        characteristic = c;
        waiting = wait;
        errorSkip = errskip;
    }
    /**
     * Only this constructor stores a value; the other two leave val null.
     */
    EOSBLECommandCharParam(BluetoothGattCharacteristic c, byte[] valn, boolean wait, CompleteCommandIF completeif) {
        completeIF = completeif;
        characteristic = c;
        waiting = wait;
        val = valn;
    }
}
