package com.fenrovex.eos;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class BleConnection {
    public static final byte[] startCommand = new byte[]{(byte) 1};//01
    public static final byte[] stepOneCommand = new byte[]{(byte) 2};//02
    public static final byte[] stepTwoCommand = new byte[]{(byte) 3};//03
    public static final byte[] stepThreeCommand = new byte[]{(byte) 4};//04
    public static final byte[] stepFourCommand = new byte[]{(byte) 10};//0A

    /** Hand-over state: 0 init, 1 AP data requested, 2 ready, 3 Wi-Fi connecting. */
    public int state;
    /** Hand-over data received so far: 0x1 SSID, 0x10 password, 0x100 IP address, 0x1000 BSSID, 0x10000 wait time, 0x100000 security types. */
    public int stateFlags;
    /** The camera's hand-over features (bit 0x10: security types, 0x20: security type can be chosen). */
    public byte[] capabilities;
    public CameraHandler mainHandler;
    public BleConnection2 connection;
    /** The security types that the camera's access point offers. */
    public Integer[] supportedOps;
    /** The camera's access point, as the hand-over sends it. */
    public String ssid;
    public String password;
    public String cameraIpAddress;
    public String cameraBssid;
    public String cameraWaitTime;
    public CameraCallbackRouter connectStep;
    public CameraCallbackRouter startCallback;
    public CameraCallbackRouter wifiStep;
    public CameraCallbackRouter finishStep;
    public BluetoothGattCharacteristic infoChar;
    public BluetoothGattCharacteristic requestChar;
    public BluetoothGattCharacteristic statusChar;
    public BluetoothGattCharacteristic firstDataChar;
    public BluetoothGattCharacteristic secondDataChar;
    public BluetoothGattCharacteristic thirdDataChar;

    /**
     * Example: flags 0x101111 contains all five bits and starts the handover. Flags 0x001111 lacks
     * 0x100000 and does nothing.
     */
    public static void advanceIfReady(BleConnection connection) {
        BleConnection2 conn = connection.connection;
        int flags = connection.stateFlags;
        // every setup flag has to be set before the Wi-Fi handover starts
        if ((flags & 0x1) == 0x1
                && (flags & 0x10) == 0x10
                && (flags & 0x100) == 0x100
                && (flags & 0x1000) == 0x1000
                && (flags & 0x100000) == 0x100000) {
            BleCameraManager.log("BLE->Wifi\u30cf\u30f3\u30c9\u30aa\u30fc\u30d0\u30fc\u306e\u6e96\u5099\u5b8c\u4e86");
            connection.state = 2;
            connection.mainHandler.post(new CameraEventTask(8, conn));
            if (connection.connectStep != null) {
                CameraCallbackRouter cmd = connection.connectStep;
                // SUCCESS is sent only while the connect step's session is not complete.
                if (!cmd.owner.sessionComplete) {
                    cmd.owner.commandBuilder.sendCommand(BleParameterType.SUCCESS, new GenericResponseHandler(7, cmd));
                }
            }
        }
    }

    /**
     * Capabilities must hold at least four bytes. They are read as a big-endian int and tested
     * against mask 0x10, and supportedOps must also list 9.
     */
    public final boolean canSelectSecurityType() {
        ByteBuffer buf = ByteBuffer.wrap(this.capabilities);
        if ((buf.getInt() & 16) == 16 && this.supportedOps != null) {
            // contains(9) boxes 9 to an Integer and matches by equals.
            if (Arrays.asList(this.supportedOps).contains(9)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the code for the given step. Returns false when there is no request characteristic,
     * or for step 3 when the security type cannot be chosen.
     */
    public final boolean sendStep(CommandCode step, DataListener listener) {
        BluetoothGattCharacteristic characteristic = this.requestChar;
        if (characteristic != null) {
            BleConnection2 conn = this.connection;
            byte[] cmdData = null;
            switch (step.ordinal()) {
                case 0:
                    cmdData = startCommand;
                    break;
                case 1:
                    cmdData = stepOneCommand;
                    break;
                case 2:
                    cmdData = stepTwoCommand;
                    break;
                case 3:
                    if (canSelectSecurityType()) {
                        // The step 3 payload is five bytes: the code 4, then 9 as a big-endian int
                        // (00 00 00 09) passed through reverseBytes before it is appended.
                        ByteBuffer buffer = ByteBuffer.wrap(new byte[5]);
                        buffer.put(stepThreeCommand);
                        byte[] reversed = ByteBuffer.allocate(4).putInt(9).array();
                        BleCameraManager.reverseBytes(reversed);
                        buffer.put(reversed);
                        cmdData = buffer.array();
                        break;
                    } else {
                        return false;
                    }
                case 4:
                    cmdData = stepFourCommand;
                    break;
            }
            return conn.write(new GattRequest(characteristic, listener), cmdData);
        }
        return false;
    }
}
