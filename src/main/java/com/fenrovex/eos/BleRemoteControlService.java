/*
 * Manages the remote-control side of a camera's Bluetooth Low Energy link. It holds the discovered
 * GATT characteristics, the callbacks for pending commands and holders for the decoded feature,
 * button, shoot and error state. start() must run first: it puts the session in mode 1 and builds
 * fresh holders. sendCommand turns a StartMode or PowerEndState value into a one-byte code and
 * writes it through connection to commandSetChar. The static helpers write a button press type
 * into a byte array and decode the camera-mode characteristic value, and postEvent hands events to
 * mainHandler.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

public final class BleRemoteControlService {
    /**
     * One-byte codes chosen by sendCommand: StartMode ordinals 0 to 3 give 1, 2, 3 and 6, and
     * PowerEndState ordinals 0 and 1 give 4 and 5.
     */
    public static final byte[] CODE_1 = {1};
    public static final byte[] CODE_2 = {2};
    public static final byte[] CODE_3 = {3};
    public static final byte[] CODE_4 = {4};
    public static final byte[] CODE_5 = {5};
    public static final byte[] CODE_6 = {6};
    /**
     * As a byte, -1 is 0xFF; sendCommand still writes it when the mode is not recognised.
     */
    public static final byte[] CODE_NONE = {-1};
    /**
     * Four-byte masks, most significant byte first, whose value matches the number in the name;
     * FLAG_128 uses Byte.MIN_VALUE for 0x80 in the last byte, and FLAG_256 sets bit 0 of the third
     * byte.
     */
    public static final byte[] FLAG_1 = {0, 0, 0, 1};
    public static final byte[] FLAG_128 = {0, 0, 0, Byte.MIN_VALUE};
    public static final byte[] FLAG_16 = {0, 0, 0, 16};
    public static final byte[] FLAG_2 = {0, 0, 0, 2};
    public static final byte[] FLAG_256 = {0, 0, 1, 0};
    public static final byte[] FLAG_32 = {0, 0, 0, 32};
    public static final byte[] FLAG_4 = {0, 0, 0, 4};
    public static final byte[] FLAG_64 = {0, 0, 0, 64};
    public static final byte[] FLAG_8 = {0, 0, 0, 8};
    /**
     * Two-byte values, high byte first, so PARAM_35 {0, 35} reads as 35.
     */
    public static final byte[] PARAM_1 = {0, 1};
    public static final byte[] PARAM_16 = {0, 16};
    public static final byte[] PARAM_17 = {0, 17};
    public static final byte[] PARAM_2 = {0, 2};
    public static final byte[] PARAM_3 = {0, 3};
    public static final byte[] PARAM_32 = {0, 32};
    public static final byte[] PARAM_33 = {0, 33};
    public static final byte[] PARAM_34 = {0, 34};
    public static final byte[] PARAM_35 = {0, 35};
    public static final byte[] PARAM_4 = {0, 4};
    public static final byte[] PARAM_5 = {0, 5};
    public static final byte[] PARAM_6 = {0, 6};
    /**
     * Matched by toCameraMode against the whole characteristic value, so each must be exactly one
     * byte long.
     */
    public static final byte[] VALUE_OFF = {1};
    public static final byte[] VALUE_PLAY = {3};
    public static final byte[] VALUE_REC = {4};
    public static final byte[] VALUE_REC_MOV = {5};
    /** Callbacks of the session command (start/stop), the button command and the shot command. */
    public CameraCallbackRouter commandCallback;
    public CameraCallbackRouter buttonCallback;
    public CameraCallbackRouter shootCallback;
    /**
     * Writes from sendCommand go through this connection, so it must be set before commands are
     * sent.
     */
    public BleConnection2 connection;
    /**
     * Thread target for postEvent; it must be set before any event is posted.
     */
    public CameraHandler mainHandler;
    /** Button states (button-state notification). */
    public FlagRegistry buttonState;
    public BluetoothGattCharacteristic featureChar;
    public BluetoothGattCharacteristic errorChar;
    public BluetoothGattCharacteristic commandSetChar;
    public BluetoothGattCharacteristic commandStateChar;
    public BluetoothGattCharacteristic buttonConfigChar;
    public BluetoothGattCharacteristic buttonStateChar;
    public BluetoothGattCharacteristic shootConfigChar;
    public BluetoothGattCharacteristic shootStateChar;
    /** AF, release and movie states (shoot-state notification). */
    public ImageQualityCodec shootState;
    /** Error code and sub code (error notification). */
    public ShootingModeCode errorInfo;
    /** Remote session mode: 1 off, 2 play, 3 shooting, 4 movie. */
    public int state;
    /** Remote-control feature bits (feature characteristic). */
    public ByteValueHolder features;
    /**
     * Only start() sets this to true, and nothing in this class sets it back.
     */
    public boolean initialized;

    public BleRemoteControlService() {
    }

    /**
     * Replaces the feature, button and error holders with new ones, discarding values from earlier
     * notifications; shootState and the characteristics are left as they are.
     */
    public final void start() {
        this.state = 1;
        this.features = new ByteValueHolder();
        this.buttonState = new FlagRegistry();
        this.errorInfo = new ShootingModeCode();
        this.initialized = true;
    }

    /**
     * The callback is stored before the characteristic check, so an earlier callback is replaced
     * even when this returns false. Example: StartMode with ordinal 3 sends CODE_6, the single
     * byte 6.
     */
    public final boolean sendCommand(Enum mode, CameraCallbackRouter cb) {
        byte[] commandBytes;
        this.commandCallback = cb;
        // The command byte is chosen by the enum's position; anything else sends CODE_NONE
        if (mode instanceof StartMode) {
            int ordinal = ((StartMode) mode).ordinal();
            if (ordinal == 0) {
                commandBytes = CODE_1;
            } else if (ordinal == 1) {
                commandBytes = CODE_2;
            } else if (ordinal == 2) {
                commandBytes = CODE_3;
            } else if (ordinal == 3) {
                commandBytes = CODE_6;
            } else {
                commandBytes = CODE_NONE;
            }
        } else if (mode instanceof PowerEndState) {
            int ordinal = ((PowerEndState) mode).ordinal();
            if (ordinal == 0) {
                commandBytes = CODE_4;
            } else if (ordinal == 1) {
                commandBytes = CODE_5;
            } else {
                commandBytes = CODE_NONE;
            }
        } else {
            commandBytes = CODE_NONE;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = this.commandSetChar;
        // commandSetChar is null until the characteristic has been found, and in that case nothing
        // is written.
        if (bluetoothGattCharacteristic == null) {
            return false;
        }
        // Returns whatever connection.write reports for this request; the result of the write
        // arriving later is not handled here.
        return this.connection.write(new GattRequest(bluetoothGattCharacteristic, new EosLiveStreamTask(11)), commandBytes);
    }

    /**
     * Type 1, 2 or 3 is logged by name, and any other value is logged as "null". The array must
     * have at least one element. If EnumCodes maps the type to a code other than 0, 1 or 2, the
     * array is left unchanged.
     */
    public static void setCommandButtonPressType(int i, byte[] value) {
        String typeStr = "null";
        switch (i) {
            case 1:
                typeStr = "UNPRESS";
                break;
            case 2:
                typeStr = "PRESS";
                break;
            case 3:
                typeStr = "PRESS_UNPRESS";
                break;
        }
        BleCameraManager.log("---------------EOSBLERemoteControlService # setCommandBtnEventPressType : type - ".concat(typeStr));
        // The press type is stored in the upper bits of the first byte
        switch (enums.EnumCodes.toCode(i)) {
            // The whole first byte is assigned, so its low six bits become zero: code 0 gives
            // 0x40, code 1 gives 0x80 and code 2 gives -64, which is 0xC0.
            case 0:
                value[0] = 64;
                return;
            case 1:
                value[0] = Byte.MIN_VALUE;
                return;
            case 2:
                value[0] = -64;
                return;
        }
    }

    /**
     * The event is delivered on the thread behind mainHandler, not the caller's.
     */
    public final void postEvent(Object payload, int eventId, Object source) {
        this.mainHandler.post(new EventPostRunnable(payload, eventId, source, 1));
    }

    /**
     * The comparison uses Arrays.equals over whole arrays, so a value such as {2}, an empty or
     * longer array, or a null value all fall through to null.
     */
    public static CameraMode toCameraMode(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        byte[] value = bluetoothGattCharacteristic.getValue();
        if (Arrays.equals(value, VALUE_OFF)) {
            return CameraMode.OFF;
        }
        if (Arrays.equals(value, VALUE_PLAY)) {
            return CameraMode.PLAY;
        }
        if (Arrays.equals(value, VALUE_REC)) {
            return CameraMode.REC;
        }
        if (Arrays.equals(value, VALUE_REC_MOV)) {
            return CameraMode.REC_MOV;
        }
        return null;
    }
}
