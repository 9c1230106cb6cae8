/*
 * Wraps a camera's BLE session GATT service. setSessionCharacteristics first resolves four
 * characteristics by UUID; the write methods then build control-point payloads and queue them
 * through the camera's requestWriteCharValue. Reads and notifications of the power-state
 * characteristic update a volatile power-state field, and a notification also posts a power-status
 * event on the handler. A paired control-point notification reports its outcome once to the
 * pairing callback and then clears it. Both write methods return false while their characteristic
 * is unresolved.
 */
package com.fenrovex.eos;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class EOSBLESessionService {
    /**
     * handleRead and handleNotification compare these strings with
     * characteristic.getUuid().toString(), which yields lowercase text, so the strings must stay
     * lowercase to match.
     */
    public static String BLE_UUID_IC_SS_SERVICE = "00010000-0000-1000-0000-d8492fffa821";
    public static String BLE_UUID_IC_SS_CP = "0001000a-0000-1000-0000-d8492fffa821";
    public static String BLE_UUID_IC_SS_CAM_PW_STATE = "00010005-0000-1000-0000-d8492fffa821";
    public static String BLE_UUID_IC_SS_FEATURE = "0001000b-0000-1000-0000-d8492fffa821";
    public static String BLE_UUID_IC_SS_PAIRED_CP = "00010006-0000-1000-0000-d8492fffa821";

    /**
     * Raw values of the first byte of the power-state characteristic, mapped by
     * setCameraPowerStateValue; any other value becomes BLE_CAMERA_UNKNOWN.
     */
    public static final int CAM_PW_STATE_AUTO_PW_OFF = 0;
    public static final int CAM_PW_STATE_PW_ON       = 1;
    public static final int CAM_PW_STATE_PW_SW_OFF   = 2;

    /**
     * Opcodes written as the first byte of a session control-point command; mKey is the wire byte.
     */
    public enum SS_CP_OP_CODE {
        SUCCESS((byte)0x01 , "Success" ),
        FAILURE((byte)0x02 , "Failur" ),
        UUID((byte)0x03 , "Set UUID" ),
        NICK_NAME((byte)0x04 , "Set Nick Name" ),
        TYPE((byte)0x05 , "Set Type" );
        byte mKey;
        String mKeyStr;
        /**
         * Reverse map from wire byte to constant, filled in an anonymous HashMap's instance
         * initializer. Because it is a static field, it is initialized after the enum constants
         * exist, so values() is complete.
         */
        private static final Map<Byte, SS_CP_OP_CODE> byteToEnum = new HashMap<Byte, SS_CP_OP_CODE>() {
            {
                for ( SS_CP_OP_CODE desc : SS_CP_OP_CODE.values() )
                    put(desc.getKey(), desc);
            }
        };

        SS_CP_OP_CODE(byte iType , String desc) {
            this.mKey = iType;
            this.mKeyStr = desc;
        }

        byte getKey() {
            return mKey;
        }

        String getStr() {
            return mKeyStr;
        }

        /**
         * Looks up the description of any opcode by its wire byte through byteToEnum; the receiver
         * constant itself is not consulted.
         */
        String getStr(byte iType) {
            SS_CP_OP_CODE desc = byteToEnum.get(iType);
            return desc.getStr();
        }
    }

    /**
     * Prebuilt payloads that writeSesstionCpCommand passes as they are. TYPE is two bytes: opcode
     * 0x05, then the Android device type 0x02.
     */
    public static byte[] SS_CP_COMMAND_SUCCESS = { SS_CP_OP_CODE.SUCCESS.getKey() };
    public static byte[] SS_CP_COMMAND_FAILURE = { SS_CP_OP_CODE.FAILURE.getKey() };
    public static byte[] SS_CP_COMMAND_NICK_NAME = { SS_CP_OP_CODE.NICK_NAME.getKey() };
    public static byte[] SS_CP_COMMAND_TYPE = { SS_CP_OP_CODE.TYPE.getKey() , SS_REQ_PARAM.ANDROID_DEVICE.getType() };

    /**
     * REQUEST is the opcode this side writes; handleNotification compares the first byte of
     * replies with OK, so only OK counts as success.
     */
    public enum SS_PAIRED_CP_OP_CODE {
        REQUEST((byte)0x01 , "Request" ),
        OK((byte)0x02 , "OK" ),
        NG((byte)0x03 , "NG" );

        byte mKey;
        String mKeyStr;
        private static final Map<Byte, SS_PAIRED_CP_OP_CODE> byteToEnum = new HashMap<Byte, SS_PAIRED_CP_OP_CODE>() {
            {
                for ( SS_PAIRED_CP_OP_CODE desc : SS_PAIRED_CP_OP_CODE.values() )
                    put(desc.getKey(), desc);
            }
        };


        SS_PAIRED_CP_OP_CODE(byte iType , String iStr) {
            this.mKey = iType;
            this.mKeyStr = iStr;
        }


        byte getKey() {
            return mKey;
        }


        String getStr() {
            return mKeyStr;
        }


        String getStr(byte iType) {
            SS_PAIRED_CP_OP_CODE op = byteToEnum.get(iType);
            return op.getStr();
        }
    }

    /**
     * One-byte opcodes that switch the long connection interval on or off; unlike the other opcode
     * enums, this one keeps no reverse lookup map.
     */
    public enum SS_CONNECTION_PARAM_OP_CODE {
        REQUEST_ON((byte)0x01 , "Long Connection Interval ON" ),
        REQUEST_OFF((byte)0x02 , "Long Connection Interval OFF" );

        byte mKey;
        String mKeyStr;

        SS_CONNECTION_PARAM_OP_CODE(byte iType , String iStr) {
            this.mKey = iType;
            this.mKeyStr = iStr;
        }


        byte getKey() {
            return mKey;
        }


        String getStr() {
            return mKeyStr;
        }
    }

    /**
     * Device type byte, sent as the second byte of the TYPE command.
     */
    public enum SS_REQ_PARAM {
        IOS_DEVICE((byte)0x01 , "iOS Device" ),
        ANDROID_DEVICE((byte)0x02 , "Android Device" ),
        REMOTE_DEVICE((byte)0x03 , "Hard Remocon" );
        byte mType;
        String mKeyStr;

        SS_REQ_PARAM(byte iType , String iStr) {
            this.mType = iType;
            this.mKeyStr = iStr;
        }

        byte getType() {
            return mType;
        }
        String getStr() {
            return mKeyStr;
        }
    }

    /**
     * Byte widths of WAP control-point fields: a one-byte opcode, a four-byte IP address and a
     * six-byte BSSID.
     */
    static final int LENGTH_WAP_CP_RESPONCE_OP_CODE   = 1;
    static final int LENGTH_WAP_CP_IP_ADDRESS         = 4;
    static final int LENGTH_WAP_CP_BSSID              = 6;
    static final int LENGTH_WAP_CP_OP_CODE            = 1;


    static final byte WAP_CP_RESPONCE_OP_CODE  = 0x10;

    /**
     * Nothing in this class changes the session state on its own; only setSessionState does.
     */
    enum BleSessionState {
        BLE_SESSION_STATE_INIT        ,
        BLE_SESSION_STATE_INITIALIZED
    }

    EOSBLECamera mCamera = null;
    private Handler  mHandler        = null;
    /**
     * Volatile, so a value written by setCameraPowerStateValue is visible to getCameraPowerState
     * on any thread; it stays unknown until the first read or notification.
     */
    private volatile EOSBLECamera.CameraPowerState mCameraPowerState = EOSBLECamera.CameraPowerState.BLE_CAMERA_UNKNOWN;
    private BleSessionState      mSessionState   = BleSessionState.BLE_SESSION_STATE_INIT;
    private BluetoothGattCharacteristic mSessionCamPwState;
    private BluetoothGattCharacteristic mSessionCp;
    private BluetoothGattCharacteristic mSessionFeature;
    private BluetoothGattCharacteristic mSessionPairedCp;

    /**
     * One-shot: handleNotification reports through it once and then sets it to null, and paired
     * notifications that arrive while it is null are ignored.
     */
    EOSBLESessionCompleteIF mSessionPairedCallback;


    public EOSBLECamera.CameraPowerState getCameraPowerState() {
        return mCameraPowerState;
    }


    public BluetoothGattCharacteristic getSessionCamPwState() {
        return mSessionCamPwState;
    }


    public BluetoothGattCharacteristic getSessionCp() {
        return mSessionCp;
    }


    public BluetoothGattCharacteristic getSessionFeature() {
        return mSessionFeature;
    }


    public BluetoothGattCharacteristic getSessionPairedCp() {
        return mSessionPairedCp;
    }


    public EOSBLESessionCompleteIF getSessionPairedCallback() {
        return mSessionPairedCallback;
    }


    public void setSessionPairedCallback(EOSBLESessionCompleteIF mSessionPairedCallback) {
        this.mSessionPairedCallback = mSessionPairedCallback;
    }


    public BleSessionState getSessionState() {
        return mSessionState;
    }


    public void setSessionState(BleSessionState mSessionState) {
        this.mSessionState = mSessionState;
    }

    /**
     * The handler is the thread that power-state events are posted to; the camera performs all
     * writes and is the source of fired events.
     */
    public EOSBLESessionService(Handler handler, EOSBLECamera camera) {
        mHandler = handler;
        mCamera = camera;
    }


    /**
     * Must run before any write. BluetoothGattService.getCharacteristic returns null for an absent
     * UUID, and a null session or paired control point makes the matching write method return
     * false.
     */
    public void setSessionCharacteristics(BluetoothGattService service) {
        // set session characteristic
        mSessionCamPwState = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_SS_CAM_PW_STATE));
        mSessionCp = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_SS_CP));
        mSessionFeature = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_SS_FEATURE));
        mSessionPairedCp = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_SS_PAIRED_CP));
    }


    /**
     * Only power-state reads are decoded, and any other UUID is ignored; unlike the notification
     * path, a read fires no event.
     */
    public void handleRead(BluetoothGattCharacteristic characteristic) {
        // 設定値を取得
        if (BLE_UUID_IC_SS_CAM_PW_STATE.equals(characteristic.getUuid().toString())) {
            setCameraPowerStateValue(characteristic);
        }
    }

    public void handleNotification(BluetoothGattCharacteristic char1) {
        // 設定値を取得
        if (BLE_UUID_IC_SS_PAIRED_CP.equals(char1.getUuid().toString())) {
            if (mSessionPairedCallback != null) {
                boolean result = false;
                byte [] value = char1.getValue();
                // only OK counts as success; NG and unknown codes are failures
                if (value[0] == SS_PAIRED_CP_OP_CODE.OK.getKey()) {
                    result = true;
                }
                // The error is always NOERR; the pairing outcome travels in result alone.
                mSessionPairedCallback.completePairedCommand(EOSError.NOERR, mCamera, result);
                // Clearing the callback means each request gets exactly one answer, and a later
                // reply needs a new callback.
                mSessionPairedCallback = null;
            }
        } else if (BLE_UUID_IC_SS_CAM_PW_STATE.equals(char1.getUuid().toString())) {
            // Besides the UUID match, the notifying object must equal the one stored by
            // setSessionCharacteristics.
            if(mSessionCamPwState.equals(char1)) {
                setCameraPowerStateValue(char1);
                final EOSBLECamera.CameraPowerState powerState = mCameraPowerState;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The state is captured before posting, so each event reports the state
                        // set by its own notification.
                        EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_SESSION_POWER_STATUS_CHANGED, powerState);
                        EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, mCamera, event);
                    }
                });
            }
        }
    }

    /**
     * Decodes only the first byte: {0x01, ...} gives BLE_CAMERA_POWER_ON, and {0x07} falls to
     * default and gives BLE_CAMERA_UNKNOWN. The byte widens to int to match the int constants.
     */
    private void setCameraPowerStateValue(BluetoothGattCharacteristic char1  ) {
        byte [] value = char1.getValue();
        switch (value[0]) {
            case CAM_PW_STATE_AUTO_PW_OFF:
                mCameraPowerState = EOSBLECamera.CameraPowerState.BLE_CAMERA_AUTO_POWER_OFF;
                break;
            case CAM_PW_STATE_PW_ON:
                mCameraPowerState = EOSBLECamera.CameraPowerState.BLE_CAMERA_POWER_ON;
                break;
            case CAM_PW_STATE_PW_SW_OFF:
                mCameraPowerState = EOSBLECamera.CameraPowerState.BLE_CAMERA_POWER_SW_OFF;
                break;
            default:
                mCameraPowerState = EOSBLECamera.CameraPowerState.BLE_CAMERA_UNKNOWN;
                break;
        }
    }



    /**
     * Payload is opcode 0x03 followed by the initiator GUID bytes after byteSwap, so its length is
     * one plus the GUID byte count.
     */
    private byte[] getSessionCpCommandUUID() {
        byte[] ret = EOSBLEAdapter.byteSwap(EOSCore.getGUIDStringToByteArray(EOSCore.getInstance().getInitiatorGUID().toString()));
        byte [] guid = {SS_CP_OP_CODE.UUID.getKey() };
        ByteBuffer buf = ByteBuffer.allocate(guid.length + ret.length);
        buf.put(guid);
        buf.put(ret);
        return buf.array();
    }

    /**
     * Payload is opcode 0x04 followed by the app name in US-ASCII, with no length prefix or
     * terminator; for example "Cam" gives 0x04 'C' 'a' 'm', four bytes. getBytes turns characters
     * outside ASCII into '?'.
     */
    private byte[] getSessionCpCommandNickName() {
        byte[] ret = mCamera.getAppName().getBytes(StandardCharsets.US_ASCII);
        byte [] guid = {SS_CP_OP_CODE.NICK_NAME.getKey() };
        ByteBuffer buf = ByteBuffer.allocate(guid.length + ret.length);
        buf.put(guid);
        buf.put(ret);
        return buf.array();
    }

    /**
     * Returns false without writing when the session control point is unresolved. Otherwise it
     * returns requestWriteCharValue's result, and the handler travels inside the command parameter
     * so it can report completion.
     */
    public boolean writeSesstionCpCommand(SS_CP_OP_CODE targetCommand, CompleteCommandIF handler ) {
        if(mSessionCp == null) {
            return false;
        }
        byte [] command = null;
        switch (targetCommand) {
            case SUCCESS:
                command = SS_CP_COMMAND_SUCCESS;
                break;
            case FAILURE:
                command = SS_CP_COMMAND_FAILURE;
                break;
            case UUID:
                command = getSessionCpCommandUUID();
                break;
            case NICK_NAME:
                command = getSessionCpCommandNickName();
                break;
            case TYPE:
                command = SS_CP_COMMAND_TYPE;
                break;
        }
        boolean result = mCamera.requestWriteCharValue(new EOSBLECommandCharParam(mSessionCp, false, handler), command);
        return result;
    }

    /**
     * Same layout as the nickname payload, but led by the REQUEST opcode 0x01.
     */
    private byte[] getSessionPairedCpCommandRequest() {
        byte[] ret = mCamera.getAppName().getBytes(StandardCharsets.US_ASCII);
        byte [] guid = {SS_PAIRED_CP_OP_CODE.REQUEST.getKey() };
        ByteBuffer buf = ByteBuffer.allocate(guid.length + ret.length);
        buf.put(guid);
        buf.put(ret);
        return buf.array();
    }

    /**
     * The camera answers with a paired control-point notification, and handleNotification reports
     * it only if a callback is set when that notification arrives.
     */
    public boolean writeSessionPairedCpCommand(SS_PAIRED_CP_OP_CODE targetCommand, CompleteCommandIF handler ) {
        if(mSessionPairedCp == null) {
            return false;
        }
        byte [] command = null;
        switch (targetCommand) {
            case REQUEST:
                command = getSessionPairedCpCommandRequest();
                break;
        }
        boolean result = mCamera.requestWriteCharValue(new EOSBLECommandCharParam(mSessionPairedCp, false, handler), command);
        return result;
    }
}
