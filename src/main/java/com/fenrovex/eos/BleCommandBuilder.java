package com.fenrovex.eos;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public final class BleCommandBuilder
{
    /**
     * Each payload starts with the matching BleParameterType code byte. The arrays are shared, so
     * their contents must not change.
     */
    public static final byte[] successPayload = new byte[]{ 1 };
    public static final byte[] okPayload = new byte[]{ 2 };
    public static final byte[] pairingPayload = new byte[]{ 5, 2 };
    public static final byte[] payloadFive = new byte[]{ 6 };
    public static final byte[] payloadSeven = new byte[]{ 7 };
    public static final byte[] payloadEight = new byte[]{ 8 };
    public static final byte[] payloadTwelve = new byte[]{ 12 };

    public byte commandCode;
    public GenericResponseHandler pendingCommand;
    public GenericResponseHandler sendingCommand;
    public CameraEventListener pendingCallbackA;
    public CameraEventListener pendingCallbackB;
    public boolean hasPendingAck;
    public boolean isConnected;
    public boolean isBusy;
    public byte[] lastValue;
    public ArrayList pendingList;
    public BluetoothGattCharacteristic writeChar;
    public BluetoothGattCharacteristic readChar;
    public BluetoothGattCharacteristic indicateChar;
    public BluetoothGattCharacteristic notifyChar;
    public BluetoothGattCharacteristic statusChar;
    public String[] nameParts;
    public ContextProvider session;
    public ByteBuffer buffer;
    public boolean isPaired;
    public boolean hasNameParts;
    public boolean hasDuration;
    public boolean requiresPin;
    public BleCameraPowerState cameraPowerState;
    public Byte pinCode;
    public BleConnection2 connection;

    /**
     * Reports readiness once everything expected has arrived: both name halves, a nonzero
     * commandCode when hasDuration is set, and a pinCode when requiresPin is set. Clearing
     * pendingCommand makes the report fire at most once per pending command.
     */
    public final void applyDeviceName() {
        boolean canProceed = true;
        if (hasNameParts) {
            if (nameParts[0] != null && nameParts[1] != null) {
                // First half then second half; for example, "AB" + "CD" gives "ABCD".
                connection.deviceName = nameParts[0] + nameParts[1];
            }
            else canProceed = false;
        }

        boolean hasDurationMet = (!hasDuration || commandCode != 0);

        boolean pinConditionMet = (!requiresPin || pinCode != null);

        if (canProceed && hasDurationMet && pinConditionMet && pendingCommand != null) {
            // pendingCommand.target must be a GenericResponseHandler whose target is a
            // CameraEventListener, or this cast throws ClassCastException.
            BleConnection2.notifyReady(((CameraEventListener) ((GenericResponseHandler) pendingCommand.target).target).owner);
            pendingCommand = null;
        }
    }

    /**
     * Only the first byte counts: 0, 1 and 2 map to states and anything else gives UNKNOWN. An
     * empty value throws ArrayIndexOutOfBoundsException.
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
     * Returns false without a write characteristic. The cases follow BleParameterType ordinals,
     * and ordinals 8 to 10 leave parameters null.
     */
    public final boolean sendCommand(BleParameterType param, GenericResponseHandler handler) {
        BleConnection2 target = connection;
        boolean result = false;

        if (writeChar != null) {
            byte[] parameters = null;
            switch (param.ordinal()) {
                case 0:
                    parameters = successPayload;
                    break;
                case 1:
                    parameters = okPayload;
                    break;
                case 2:
                    // initiatorGuid must parse as a UUID, or IllegalArgumentException is thrown.
                    // The bytes are reversed in place, then prefixed with code 3, giving
                    // uuidBytes.length + 1 bytes.
                    byte[] uuidBytes = EOSCore.uuidToBytes(UUID.fromString(EOSCore.instance.initiatorGuid).toString());
                    BleCameraManager.reverseBytes(uuidBytes);
                    ByteBuffer uuidBuffer = ByteBuffer.allocate(uuidBytes.length + 1);
                    byte uuidCode = 3;
                    uuidBuffer.put(new byte[]{ uuidCode });
                    uuidBuffer.put(uuidBytes);
                    parameters = uuidBuffer.array();
                    break;
                case 3:
                    // Characters outside ASCII encode as '?'. For example, "Cam" becomes {4, 'C',
                    // 'a', 'm'}.
                    byte[] nickBytes = target.nickName.getBytes(StandardCharsets.US_ASCII);
                    ByteBuffer nickBuffer = ByteBuffer.allocate(nickBytes.length + 1);
                    byte nickCode = 4;
                    nickBuffer.put(new byte[]{ nickCode });
                    nickBuffer.put(nickBytes);
                    parameters = nickBuffer.array();
                    break;
                case 4:
                    parameters = pairingPayload;
                    break;
                // Cases 5 to 7 and 11 send only the parameter's code byte.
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
            result = target.sendRequest(new GattRequest(writeChar, handler), parameters);
        }
        return result;
    }
}
