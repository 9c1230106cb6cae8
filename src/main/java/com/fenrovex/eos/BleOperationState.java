package com.fenrovex.eos;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The live-streaming service of a BLE camera: its characteristics, the stream state that the
 * camera reports, the network it streams over, its qualities and the callbacks of the requests
 * that wait for the camera's answer (each answer carries the code of its request).
 */
public final class BleOperationState {
    public BleConnection2 connection;
    public CameraHandler handler;
    public BluetoothGattCharacteristic controlChar;
    public BluetoothGattCharacteristic requestChar;
    public BluetoothGattCharacteristic statusChar;
    public CameraState state = CameraState.NONE;
    /** The network the camera streams over, sent in 16-byte SSID chunks and an address. */
    public String connectedSsid;
    public ByteBuffer ssidBuffer;
    public int ssidChunkIndex;
    public String cameraIpAddress;
    public boolean isIpv6;
    public ArrayList<LiveStreamQuality> supportedQualities = new ArrayList<>();
    /** Requests 2 (Wi-Fi), 3 (quality list), 4 (quality) and 5 (URL) waiting for their answer. */
    public CameraCallbackRouter wifiCallback;
    public CameraCallbackRouter qualityCallback;
    public CameraCallbackRouter routerCallback;
    public CameraCallbackRouter urlCallback;

    /** A read of the status characteristic: byte 0 is 1 and byte 1 the state's code. */
    public final void handleRead(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (!characteristic.equals(statusChar) || value == null || value.length < 2 || value[0] != 1) {
            return;
        }
        for (CameraState candidate : CameraState.values()) {
            if (candidate.code == value[1]) {
                state = candidate;
                BleCameraManager.log("statusRead: ".concat(state.label));
                handler.post(new EventRunnable(3, this));
                return;
            }
        }
    }
}
