package com.fenrovex.eos;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Plain holder for one connection's characteristics and names. Every field stays null until it is
 * assigned.
 */
public final class BleCharacteristicSet
{
    public BleConnection2 service;
    public BluetoothGattCharacteristic readCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic indicateCharacteristic;
    public BluetoothGattCharacteristic statusCharacteristic;
    public String modelName;
    public String deviceName;
}
