/*
 * Reacts to GATT notifications from a camera. onNotify compares the changed characteristic with
 * statusCharacteristic and then gpsStateCharacteristic using equals, so each must be non-null when
 * it is consulted. A status notification stores statusValue. When its GPS flag is set and a
 * control characteristic is known, it also writes a command to that characteristic through
 * gattClient. A GPS-state notification goes to onGpsStateChanged, which updates gpsState or
 * gpsSelectValue and posts an event on mainHandler when the select value changes.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;

public final class BleGpsController {
    public BleConnection2 gattClient;
    public CameraHandler mainHandler;
    public BluetoothGattCharacteristic statusCharacteristic;
    public BluetoothGattCharacteristic gpsStateCharacteristic;
    public BluetoothGattCharacteristic gpsControlCharacteristic;
    public BleGpsState gpsState;
    public boolean gpsAvailable;
    public int statusValue;
    /**
     * Starts at 0, so a first report of 0 (DISABLE) posts no event.
     */
    public int gpsSelectValue;
    /** The request whose GPS control-point write waits for its result (DataCallbackForwarder). */
    public CameraCallbackRouter pendingRequest;

    public final void onNotify(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (this.statusCharacteristic.equals(bluetoothGattCharacteristic)) {
            byte[] value2 = bluetoothGattCharacteristic.getValue();
            // Byte 0 holds the flags and byte 1 the status value, so the payload needs at least
            // two bytes.
            byte b = value2[0];
            this.statusValue = value2[1];
            // This method sets gpsAvailable but never clears it.
            if ((b & 2) == 2) {
                this.gpsAvailable = true;
                BluetoothGattCharacteristic bluetoothGattCharacteristic2 = this.gpsControlCharacteristic;
                if (bluetoothGattCharacteristic2 != null) {
                    ByteBuffer allocate = ByteBuffer.allocate(8);
                    // An 8-byte buffer holding the command byte 5 followed by seven zeros.
                    allocate.put((byte) 5);
                    byte[] array = allocate.array();
                    this.pendingRequest = null;
                    this.gattClient.write(new GattRequest(bluetoothGattCharacteristic2, new DataCallbackForwarder(this, 3)), array);
                    return;
                }
            }
        } else if (this.gpsStateCharacteristic.equals(bluetoothGattCharacteristic)) {
            onGpsStateChanged(bluetoothGattCharacteristic);
        }
    }

    public final void onGpsStateChanged(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        byte[] value = bluetoothGattCharacteristic.getValue();
        byte stateCode = value[0];
        byte selectValue;
        // Only a payload of exactly two bytes carries a select value; any other length counts as
        // 0.
        if (value.length == 2) {
            selectValue = value[1];
        } else {
            selectValue = 0;
        }
        if (stateCode == 1) {
            this.gpsState = BleGpsState.BLE_GPS_STATE_UNWANTED;
            return;
        }
        if (stateCode == 2) {
            this.gpsState = BleGpsState.BLE_GPS_STATE_WANTED;
            return;
        }
        if (stateCode == 3) {
            this.gpsState = BleGpsState.BLE_GPS_STATE_SETUP;
            return;
        }
        // Any other code, such as 4, changes nothing.
        if (stateCode != 5) {
            return;
        }
        StringBuilder sb = new StringBuilder("CAMERA_GPS_SELECT_VALUE = ");
        sb.append((int) selectValue);
        sb.append(": ");
        // A value outside 0 to 4 is logged with the label "null".
        sb.append(selectValue == 0 ? "DISABLE" : selectValue == 1 ? "GPS_RECEIVER" : selectValue == 2 ? "BUILTIN_GPS" : selectValue == 3 ? "BUILTIN_GPS_POWER_SW_OFF" : selectValue == 4 ? "SMARTPHONE" : null);
        sb.append("\n");
        BleCameraManager.log(sb.toString());
        if (this.gpsSelectValue != selectValue) {
            this.gpsSelectValue = selectValue;
            this.mainHandler.post(new PostEventTask(this, 1));
        }
    }
}
