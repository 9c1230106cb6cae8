/*
 * Holds the state of one BLE pairing session with a camera and turns BleParameterType requests
 * into writes on writeChar. sendCommand builds a payload from the parameter's ordinal and queues
 * it on connection as a GattRequest that carries the caller's handler. nameParts, commandCode and
 * pinCode hold the session answers. applyDeviceName reports the connection ready once every answer
 * that hasNameParts, hasDuration and requiresPin ask for is present. parsePowerState keeps the
 * camera's last reported power state in cameraPowerState.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public final class BleCommandBuilder
{
    /**
     * These are the fixed payloads sendCommand uses: successPayload for ordinal 0, okPayload for
     * 1, pairingPayload for 4, payloadFive, payloadSeven and payloadEight for 5 to 7, and
     * payloadTwelve for 11. Each first byte equals the code of the BleParameterType with that
     * ordinal, e.g. ordinal 11 gives 12.
     */
    public static final byte[] successPayload = new byte[]{ 1 };
    public static final byte[] okPayload = new byte[]{ 2 };
    public static final byte[] pairingPayload = new byte[]{ 5, 2 };
    public static final byte[] payloadFive = new byte[]{ 6 };
    public static final byte[] payloadSeven = new byte[]{ 7 };
    public static final byte[] payloadEight = new byte[]{ 8 };
    public static final byte[] payloadTwelve = new byte[]{ 12 };

    /** The UUID of the session service as bytes. */
    public static final byte[] serviceUuidBytes = EOSCore.uuidToBytes("00010000-0000-1000-0000-d8492fffa821");

    /** The camera's Wi-Fi band (session answer 3). */
    public byte commandCode;
    public GenericResponseHandler pendingCommand;
    /** The pairing request that waits for the camera's answer on initStatusChar. */
    public GattRequest initRequest;
    public CameraCallbackRouter scanResultCallback;
    public CameraCallbackRouter securityTypeCallback;
    /** Session feature bits 3 to 9: model name, Wi-Fi band, camera AP band, Wi-Fi scan list, bit 7 (firmware version), bit 8, security type list. */
    public boolean securityTypeListSupported;
    public boolean featureBit7;
    public boolean featureBit8;
    public byte[] features;
    public ArrayList<WifiSecurityPair> securityTypes;
    public BluetoothGattCharacteristic writeChar;
    public BluetoothGattCharacteristic featureChar;
    public BluetoothGattCharacteristic initStatusChar;
    public BluetoothGattCharacteristic notifyChar;
    public BluetoothGattCharacteristic statusChar;
    public String[] nameParts;
    public CameraHandler handler;
    /** Wi-Fi scan results, sent in 16-byte chunks. */
    public ByteBuffer scanBuffer;
    public boolean scanResultSupported;
    public boolean hasNameParts;
    public boolean hasDuration;
    public boolean requiresPin;
    public BleCameraPowerState cameraPowerState;
    /** The camera AP's Wi-Fi band (session answer 7). */
    public Byte pinCode;
    public BleConnection2 connection;

    public final void applyDeviceName() {
        boolean canProceed = true;
        // With hasNameParts set, both halves must be present, and they are joined with no
        // separator, e.g. "AB" and "C1" give "ABC1". If either half is null, canProceed becomes
        // false and deviceName is left unchanged.
        if (hasNameParts) {
            if (nameParts[0] != null && nameParts[1] != null) {
                connection.deviceName = nameParts[0] + nameParts[1];
            }
            else canProceed = false;
        }

        // A required Wi-Fi band only counts once commandCode is nonzero, so a band value of 0
        // keeps this false.
        boolean hasDurationMet = (!hasDuration || commandCode != 0);

        // pinCode is a boxed Byte, so null means no answer yet, while 0 still counts as one.
        boolean pinConditionMet = (!requiresPin || pinCode != null);

        if (canProceed && hasDurationMet && pinConditionMet && pendingCommand != null) {
            // pendingCommand.target must be a GenericResponseHandler whose target is a
            // CameraCallbackRouter, or this cast throws ClassCastException.
            BleConnection2.notifyReady(((CameraCallbackRouter) ((GenericResponseHandler) pendingCommand.target).target).owner);
            // With pendingCommand cleared, later calls skip the notification until a new
            // pendingCommand is set, so each one is notified at most once.
            pendingCommand = null;
        }
    }

    /**
     * Only the first byte of the value is read. 0, 1 and 2 map to auto power off, power on and
     * switch off, and any other byte maps to unknown. An empty value throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void parsePowerState(BluetoothGattCharacteristic characteristic) {
        byte result = characteristic.getValue()[0];
        switch (result) {
            case 0:
                cameraPowerState = BleCameraPowerState.BLE_CAMERA_AUTO_POWER_OFF;
                return;
            case 1:
                cameraPowerState = BleCameraPowerState.BLE_CAMERA_POWER_ON;
                return;
            case 2:
                cameraPowerState = BleCameraPowerState.BLE_CAMERA_POWER_SW_OFF;
                return;
            default:
                cameraPowerState = BleCameraPowerState.BLE_CAMERA_UNKNOWN;
        }
    }

    /**
     * While writeChar is null this returns false and writes nothing. Otherwise it returns what
     * connection.write returns for a new GattRequest on writeChar, with handler as its callback.
     */
    public final boolean sendCommand(BleParameterType param, GenericResponseHandler handler) {
        BleConnection2 target = connection;
        boolean result = false;

        if (writeChar != null) {
            byte[] parameters = null;
            // The switch is on the ordinal, not the code, so reordering BleParameterType changes
            // what is sent. Ordinals 8, 9 and 10 match no case and leave parameters null.
            switch (param.ordinal()) {
                case 0:
                    parameters = successPayload;
                    break;
                case 1:
                    parameters = okPayload;
                    break;
                case 2:
                    // The initiator GUID is parsed and reformatted first, so a malformed string
                    // throws IllegalArgumentException here. Its bytes then go through
                    // BleCameraManager.reverseBytes and are put behind code byte 3; 16 bytes give
                    // a 17-byte payload.
                    byte[] uuidBytes = EOSCore.uuidToBytes(UUID.fromString(EOSCore.instance.initiatorGuid).toString());
                    BleCameraManager.reverseBytes(uuidBytes);
                    ByteBuffer uuidBuffer = ByteBuffer.allocate(uuidBytes.length + 1);
                    byte uuidCode = 3;
                    uuidBuffer.put(new byte[]{ uuidCode });
                    uuidBuffer.put(uuidBytes);
                    parameters = uuidBuffer.array();
                    break;
                case 3:
                    // The nickname is statusText encoded as US-ASCII behind code byte 4, and
                    // non-ASCII characters become '?'. For example, a 5-character text gives a
                    // 6-byte payload.
                    byte[] nickBytes = target.statusText.getBytes(StandardCharsets.US_ASCII);
                    ByteBuffer nickBuffer = ByteBuffer.allocate(nickBytes.length + 1);
                    byte nickCode = 4;
                    nickBuffer.put(new byte[]{ nickCode });
                    nickBuffer.put(nickBytes);
                    parameters = nickBuffer.array();
                    break;
                case 4:
                    parameters = pairingPayload;
                    break;
                case 5:
                    parameters = payloadFive;
                    break;
                case 6:
                    parameters = payloadSeven;
                    break;
                case 7:
                    parameters = payloadEight;
                    break;
                case 11:
                    parameters = payloadTwelve;
                    break;
            }
            result = target.write(new GattRequest(writeChar, handler), parameters);
        }
        return result;
    }
}
