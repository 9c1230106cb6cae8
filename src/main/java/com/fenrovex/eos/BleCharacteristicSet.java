package com.fenrovex.eos;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The device information service of one connection: its characteristics and the firmware
 * revision and serial number read from them. Every field stays null until it is assigned.
 */
public final class BleCharacteristicSet
{
    public BleConnection2 connection;
    public BluetoothGattCharacteristic manufacturerNameChar;
    public BluetoothGattCharacteristic modelNumberChar;
    public BluetoothGattCharacteristic firmwareRevisionChar;
    public BluetoothGattCharacteristic softwareRevisionChar;
    public BluetoothGattCharacteristic serialNumberChar;
    public String firmwareRevision;
    public String serialNumber;
}
