/*
 * Runs a Wi-Fi handover with a camera over Bluetooth LE, using one GATT service whose
 * characteristics are resolved by setHandoverCharacteristics. Commands go out as one-byte opcodes
 * written to the control-point characteristic through writeWapCpCommand. Notifications come back
 * through handleNotification. A control-point response carries TLV records (IP address, BSSID,
 * wait time) and starts reads of the SSID, security key and security type characteristics. When
 * the SSID, key, IP and BSSID bits are all set in a shared mask, the state becomes ready and the
 * request callback fires. Status notifications report start accepted or rejected, or a connection
 * request, as events posted to the Handler and, for start, to the start callback.
 */
package com.fenrovex.eos;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 ******************************************************************
 *EOSBLEHandOverService　：　Wifiハンドオーバー機能
 *
 *
 *******************************************************************
 */
@TargetApi(19)
public class EOSBLEHandOverService {
    // ペアリング用接続モード
    public static final boolean PARING_CONNECT_MODE = true;

    // UUID
    public static final String BLE_UUID_IC_WAP_SERVICE = "00020000-0000-1000-0000-d8492fffa821";
    /**
     * setHandoverCharacteristics looks up these characteristic UUIDs, and handleNotification
     * compares the CP and STATUS ones as strings against UUID.toString(). That method yields
     * lowercase hex, so these constants must stay lowercase or those equality checks never match.
     */
    public static final String BLE_UUID_IC_WAP_FEATURE = "00020001-0000-1000-0000-d8492fffa821";
    public static final String BLE_UUID_IC_WAP_CP = "00020002-0000-1000-0000-d8492fffa821";
    public static final String BLE_UUID_IC_WAP_STATUS = "00020003-0000-1000-0000-d8492fffa821";
    public static final String BLE_UUID_IC_WAP_SSID = "00020004-0000-1000-0000-d8492fffa821";
    public static final String BLE_UUID_IC_WAP_SECURITY_TYPE = "00020005-0000-1000-0000-d8492fffa821";
    public static final String BLE_UUID_IC_WAP_SECURITY_KEY = "00020006-0000-1000-0000-d8492fffa821";

    // WAP　CP関連
    //コマンド
    public static byte[] WAP_CP_COMMAND_START = {
            WAP_CP_OP_CODE.START.getKey()
    };
    /**
     * Each command array holds exactly one opcode byte, matching LENGTH_WAP_CP_OP_CODE;
     * writeWapCpCommand picks one of them by opcode and writes it unchanged to the CP
     * characteristic.
     */
    public static byte[] WAP_CP_COMMAND_STOP = {
            WAP_CP_OP_CODE.STOP.getKey()
    };
    public static byte[] WAP_CP_COMMAND_NOTIFY = {
            WAP_CP_OP_CODE.NOTIFY_STATUS.getKey()
    };
    public static byte[] WAP_CP_COMMAND_AP_CONFIG = {
            WAP_CP_OP_CODE.REQUEST_AP_CONFIG.getKey()
    };
    public static byte[] WAP_CP_COMMAND_RESPONSE = {
            WAP_CP_OP_CODE.GET_RESPONCE_DATA.getKey()
    };

    /**
     * Layout of a CP response notification: byte 0 is an opcode, byte 1 is a response opcode, and
     * TLV records start at offset 2, the sum of these two lengths.
     */
    static final int LENGTH_WAP_CP_OP_CODE = 1;
    static final int LENGTH_WAP_CP_RESPONCE_OP_CODE = 1;
    /**
     * Compared only against byte 0 of a CP response to decide whether to log; the TLV part is
     * parsed whatever that byte holds.
     */
    static final byte WAP_CP_RESPONCE_OP_CODE = (byte)0x10;

    // Wi-Fi Hand Over Management
    private static final int WIFI_HANDOVER_STATE_INIT = 0x00;
    /**
     * States move INIT to INFO when the AP-config request write succeeds, then to READY when all
     * required parameters are read (or after a rejected start or a successful stop), then to
     * WIFI_CONNECTINTG once the camera accepts start.
     */
    private static final int WIFI_HANDOVER_STATE_INFO = 0x01;
    private static final int WIFI_HANDOVER_STATE_READY = 0x02;
    private static final int WIFI_HANDOVER_STATE_WIFI_CONNECTINTG = 0x03;

    /**
     * Each flag sits in its own hex digit, so OR-ing them into mWifiHandOverParamReaded never
     * collides. WTIME is recorded but checkCompleteReadWifiHandOverParam does not require it.
     */
    private static final int WIFI_HANDOVER_PARAM_NONE = 0x00;
    private static final int WIFI_HANDOVER_PARAM_SSID = 0x01;
    private static final int WIFI_HANDOVER_PARAM_PASS = 0x10;
    private static final int WIFI_HANDOVER_PARAM_IPADDRESS = 0x100;
    private static final int WIFI_HANDOVER_PARAM_BSSID = 0x1000;
    private static final int WIFI_HANDOVER_PARAM_WTIME = 0x10000;

    /**
     * Used to issue every characteristic read and write, and passed to events and callbacks as the
     * camera they concern.
     */
    EOSBLECamera mCamera = null;
    /**
     * Every event and the start callback are posted here, so it must be non-null before any status
     * notification or completed parameter read arrives.
     */
    private Handler mHandler = null;

    // Callback
    EOSBLEHandOverCompleteIF mStartHandOverCallback;
    /**
     * Each callback is replaced by the next call to its request method. The request callback fires
     * on a failed AP-config write or when all parameters are complete; the stop callback fires on
     * every stop-write completion.
     */
    EOSBLEHandOverCompleteIF mWifiRequestCallback;
    EOSBLEHandOverCompleteIF mStopHandOverCallback;

    /**
     * These start as empty strings, so the getters return "" until a CP response and the later
     * reads fill them.
     */
    private String mAutoCameraConnectBssid = "";
    private String mAutoCameraConnectSsid = "";
    private String mAutoCameraConnectPass = "";
    private String mAutoCameraConnectIpadd = "";
    private String mAutoCameraConnectWtime = "";

    /**
     * Read and written from GATT completion callbacks and from runnables on mHandler; callbacks
     * receive its value at the moment they run.
     */
    private int mWifiHandOverState = WIFI_HANDOVER_STATE_INIT;
    /**
     * Bit mask of WIFI_HANDOVER_PARAM_* flags. The CP response handler resets it, and the SSID and
     * key reads add to it.
     */
    private int mWifiHandOverParamReaded = WIFI_HANDOVER_PARAM_NONE;

    private BluetoothGattCharacteristic mWapFeature;
    private BluetoothGattCharacteristic mWapCp;
    private BluetoothGattCharacteristic mWapStatus;
    private BluetoothGattCharacteristic mWapSSID;
    private BluetoothGattCharacteristic mWapSecurityType;
    private BluetoothGattCharacteristic mWapSecurityKey;


    // サービス
    public EOSBLEHandOverService(Handler mHandler, EOSBLECamera camera) {
        this.mHandler = mHandler;
        mCamera = camera;
    }

    // カメラ接続用情報
    public String getAutoConnectBssid() { return mAutoCameraConnectBssid; }

    /**
     * Filled from the SSID characteristic, decoded as US-ASCII and trimmed. The BSSID getter
     * returns twelve uppercase hex digits with no separators, and the Wtime getter returns a
     * decimal string ending in "00".
     */
    public String getAutoConnectSsid() {
        return mAutoCameraConnectSsid;
    }

    public String getAutoConnectPass() {
        return mAutoCameraConnectPass;
    }

    public String getAutoConnectIpadd() {
        return mAutoCameraConnectIpadd;
    }

    public String getAutoConnectWtime() {
        return mAutoCameraConnectWtime;
    }


    /**
     * Must run before any other method here. A characteristic absent from the service is stored as
     * null, and a null CP makes every command method return false without calling its callback.
     */
    public void setHandoverCharacteristics(BluetoothGattService service_obj) {

        mWapFeature = service_obj.getCharacteristic(UUID.fromString(BLE_UUID_IC_WAP_FEATURE));
        mWapCp = service_obj.getCharacteristic(UUID.fromString(BLE_UUID_IC_WAP_CP));
        mWapStatus = service_obj.getCharacteristic(UUID.fromString(BLE_UUID_IC_WAP_STATUS));
        mWapSSID = service_obj.getCharacteristic(UUID.fromString(BLE_UUID_IC_WAP_SSID));
        mWapSecurityType = service_obj.getCharacteristic(UUID.fromString(BLE_UUID_IC_WAP_SECURITY_TYPE));
        mWapSecurityKey = service_obj.getCharacteristic(UUID.fromString(BLE_UUID_IC_WAP_SECURITY_KEY));
    }
    public BluetoothGattCharacteristic getWapFeature() { return mWapFeature; }
    public BluetoothGattCharacteristic getWapCp() { return mWapCp; }
    public BluetoothGattCharacteristic getWapStatus() { return mWapStatus; }
    public BluetoothGattCharacteristic getWapSSID() { return mWapSSID; }
    public BluetoothGattCharacteristic getWapSecurityKey() { return mWapSecurityKey; }
    public BluetoothGattCharacteristic getWapSecurityType() { return mWapSecurityType; }

    //
    // Canon Values Management
    //

    // CP
    public enum WAP_CP_OP_CODE {
        /**
         * Opcode bytes written to the CP characteristic; REQUEST_AP_CONFIG is the one that makes
         * the camera reply with TLV parameters.
         */
        START((byte)0x01, "Start"),
        STOP((byte)0x02, "Stop"),
        NOTIFY_STATUS((byte)0x03, "Notify Status"),
        REQUEST_AP_CONFIG((byte)0x0A, "Request AP Configuration"),
        GET_RESPONCE_DATA((byte)0x7f, "Responce Data");
        byte mKey;
        String mKeyStr;

        WAP_CP_OP_CODE(byte key, String keyStr) {
            this.mKey = key;
            this.mKeyStr = keyStr;
        }
        byte getKey() {
            return this.mKey;
        }
        String getStr() {
            return this.mKeyStr;
        }
        /**
         * Built in a double-brace initializer. As a static field of the enum, it is initialised
         * after all constants exist, so values() is complete here.
         */
        private static final Map<Byte, WAP_CP_OP_CODE> byteToEnum = new HashMap<Byte, WAP_CP_OP_CODE>()
        {
            {
                for (WAP_CP_OP_CODE op_code : WAP_CP_OP_CODE.values()) {
                    put(op_code.getKey(), op_code);
                }
            }};

        /**
         * Looks the name up by raw byte. A byte that matches no opcode gives null from the map,
         * and the chained getStr() then throws NullPointerException.
         */
        String getStr(byte key) {
            return byteToEnum.get(key).getStr();
        }
    }
    /**
     * TLV type bytes that handleNotification looks for inside a CP response; records with any
     * other type are skipped.
     */
    public enum WAP_CP_RESPONCE {
        IP_ADDRESS((byte)0x10, "IP Address"),
        BSSID((byte)0x02, "BSSID(MacAddress)"),
        WTIME((byte)0x30, "WTIME(Wait Time)");
        byte mType;
        String mKeyStr;

        WAP_CP_RESPONCE(byte type, String keyStr) {
            this.mType = type;
            this.mKeyStr = keyStr;
        }
        byte getType() {
            return this.mType;
        }
        String getStr(){
            return this.mKeyStr;
        }
    }

    // TLV形式のデータ（Type 1byte, Length 1byte, Value）
    public static class TLV {
        /**
         * Each record is one type byte, one length byte, then that many value bytes, so the value
         * starts at offset 2 of the record.
         */
        private static final int TLV_TYPE_INDEX = 0;
        private static final int TLV_TYPE_LEN = 1;
        private static final int TLV_LENGTH_INDEX = TLV_TYPE_INDEX + TLV_TYPE_LEN;
        private static final int TLV_LENGTH_LEN = 1;
        int mLength = 0;
        byte mType = 0;
        byte[] mData = {0x00};
        /**
         * curData is the whole record, header included, and only the value bytes are copied out.
         * For example, {0x10, 0x04, a, b, c, d} gives mData {a, b, c, d} and mLength 4.
         */
        public TLV(int length, byte type, byte[] curData) {
            this.mLength = length;
            this.mType = type;
            this.mData = Arrays.copyOfRange(curData, TLV_TYPE_LEN+TLV_LENGTH_LEN , length + TLV_TYPE_LEN+TLV_LENGTH_LEN);
        }
        public int getLength() {
            return mLength;
        }
        public byte getType() {
            return mType;
        }
        public byte[] getData() {
            return mData;
        }
        /**
         * Walks base record by record and returns the records fully contained in it. An empty
         * array gives an empty list. For {0x02, 0x06, six bytes, 0x30, 0x01, w}, the first record
         * spans positions 0 to 7 and the second spans 8 to 10; position becomes 11, equal to the
         * length, and the loop ends.
         */
        public static List<TLV> parseTLV(byte[] base) {
            List<TLV> tlvList = new ArrayList<>();
            byte type = 0;
            byte[] curData;
            int currentPosition = 0;
            while(currentPosition < base.length) {
                // A trailing single byte cannot hold a type and a length. Parsing stops there and
                // keeps the records already collected.
                if (base.length < (currentPosition + TLV_TYPE_LEN + TLV_LENGTH_LEN)) {
                    EOSBLEAdapter.LogBle("ERROR Tlv Data: Invalid base data length");
                    break;
                }
                type = base[currentPosition + TLV_TYPE_INDEX];
                // The length is masked to read as unsigned, so 0x80 to 0xFF give 128 to 255 rather
                // than negative values that would break the bounds checks and copies.
                int length = base[currentPosition + TLV_LENGTH_INDEX] & 0xff;
                // A record whose declared length runs past the end of base is dropped, and parsing
                // stops; earlier records stay in the list.
                if (base.length < (currentPosition + length + TLV_TYPE_LEN + TLV_LENGTH_LEN) ) {
                    EOSBLEAdapter.LogBle("ERROR Tlv Data: Invalid base data length");
                    break;
                }
                // The slice includes the two header bytes because the TLV constructor skips them
                // itself.
                curData = Arrays.copyOfRange(base, currentPosition,currentPosition + length + TLV_TYPE_LEN+TLV_LENGTH_LEN );
                tlvList.add(new TLV(length, type, curData));
                // Advances by header plus value, so a zero-length record still moves forward by
                // two and the loop always progresses.
                currentPosition = currentPosition + length + TLV_TYPE_LEN+TLV_LENGTH_LEN;
            }
            return tlvList;
        }
    }


    // WAP Status
    public enum WAP_STATUS {
        /**
         * Status byte 0 of a STATUS notification; handleNotification only logs it and decides
         * everything from the sub code.
         */
        STOPED((byte)0x01, "Stoped"),
        RUNNING((byte)0x02, "Running");
        byte mKey;
        String mKeyStr;
        WAP_STATUS(byte key, String keyStr) {
            this.mKey = key;
            this.mKeyStr = keyStr;
        }
        byte getKey() {
            return this.mKey;
        }
        String getStr() {
            return this.mKeyStr;
        }
    }
    /**
     * Sub codes in byte 1 of a STATUS notification; handleNotification branches on these.
     */
    public enum WAP_STATUS_SUB_CODE {
        CONFIG_UPDATE((byte)0x01, "Configuration Updated"),
        CONNECTION_REQUESTED((byte)0x02, "Connection Requested"),
        START_ACCEPTED((byte)0x03, "Start Accepted"),
        START_REJECTED((byte)0x04, "Start Rejected"),
        START_REJECTED_CARD_NONE((byte)0x05, "Start Rejected: Card None"),
        START_REJECTED_WIFI_OFF((byte)0x06, "Start Rejected: Wi-Fi Off"),
        START_REJECTED_WIFI_RUNNING((byte)0x07, "Start Rejected: Wi-Fi Running"),
        START_REJECTED_GENERAL_ERROR((byte)0x08, "Start Rejected: General Error"),
        START_REJECTED_WIFI_NOT_AVAILABLE((byte)0x09, "Start Rejected: Wi-Fi Not Available");
        byte mKey;
        String mKeyStr;
        WAP_STATUS_SUB_CODE(byte key, String keyStr) {
            this.mKey = key;
            this.mKeyStr = keyStr;
        }
        byte getKey() {
            return this.mKey;
        }
        String getStr() {
            return this.mKeyStr;
        }
    }

    /*
     ******************************************************
     *handleNotification：　WAP CPレスポンス && WAPステータス変更の通知受信
     *******************************************************
     */
    public void handleNotification(BluetoothGattCharacteristic characteristic) {

        // Which characteristic notified is decided by string-comparing its UUID; notifications
        // from any other characteristic are ignored.
        if( BLE_UUID_IC_WAP_CP.equals(characteristic.getUuid().toString()) ) {
            //
            // CP レスポンス
            //
            byte[] value = characteristic.getValue();

            // At least the two opcode bytes are needed before the TLV offset is valid; a null or
            // shorter value is logged and dropped.
            if (value == null || value.length < LENGTH_WAP_CP_OP_CODE + LENGTH_WAP_CP_RESPONCE_OP_CODE) {
                EOSBLEAdapter.LogBle("ERROR WAP CP Response: Invalid data length");
                return;
            }

            // Only decides whether to log. A response whose first byte is not 0x10 is still parsed
            // for TLVs below.
            if( value[LENGTH_WAP_CP_OP_CODE-1] == WAP_CP_RESPONCE_OP_CODE) {
                EOSBLEAdapter.LogBle("Receive WAP CP Response");
            }

            // WAP CPレスポンス　TLV形式 のパースと格納
            int length = value.length - LENGTH_WAP_CP_OP_CODE - LENGTH_WAP_CP_RESPONCE_OP_CODE;
            // Never negative because of the length check above. A two-byte response gives an empty
            // array, no records, and an empty mask.
            byte[] tlvByte = new byte[length];
            byte[] ipaddress = null;
            byte[] bssid = null;
            byte[] wtime = null;

            // Copies everything after the two opcode bytes; parseTLV then sees offset 0 as the
            // first record's type byte.
            java.lang.System.arraycopy(value, LENGTH_WAP_CP_RESPONCE_OP_CODE + LENGTH_WAP_CP_OP_CODE , tlvByte, 0, length );
            List<TLV> tlvList = TLV.parseTLV(tlvByte);
            for(TLV tlv: tlvList) {
                // IP and BSSID values pass through EOSBLEAdapter.byteSwap before formatting, while
                // WTIME is used as received. If a type repeats, the last record of that type wins.
                if(tlv.getType() == WAP_CP_RESPONCE.IP_ADDRESS.getType()) {
                    ipaddress = EOSBLEAdapter.byteSwap(tlv.getData());
                } else if(tlv.getType() == WAP_CP_RESPONCE.BSSID.getType()) {
                    bssid = EOSBLEAdapter.byteSwap(tlv.getData());
                } else if(tlv.getType() == WAP_CP_RESPONCE.WTIME.getType()) {
                    wtime = tlv.getData();
                }
            }

            // Clearing the mask here also drops SSID and key bits from an earlier round, so each
            // new response needs fresh reads before READY can be reached again.
            mWifiHandOverParamReaded = 0;
            if( ipaddress != null && ipaddress.length >= 4) {
                // Each byte is masked to print unsigned, so 0xC0 prints as 192 rather than -64.
                // Only the first four bytes are used, and a shorter value leaves the old address
                // and no IP bit.
                mAutoCameraConnectIpadd = String.format("%d.%d.%d.%d", ipaddress[0] & 0xff, ipaddress[1] & 0xff, ipaddress[2] & 0xff, ipaddress[3] & 0xff);
                mWifiHandOverParamReaded |= WIFI_HANDOVER_PARAM_IPADDRESS;
                EOSBLEAdapter.LogBle("handOverCamIpAddress:" + mAutoCameraConnectIpadd);
            }

            if( bssid != null && bssid.length >= 6) {

                // Six bytes become twelve uppercase hex digits with no separators; for example,
                // bytes 0x0A and 0xFF print as "0A" and "FF". A value shorter than six bytes sets
                // no BSSID bit.
                mAutoCameraConnectBssid = String.format("%02X%02X%02X%02X%02X%02X", bssid[0] & 0xff, bssid[1] & 0xff, bssid[2] & 0xff, bssid[3] & 0xff, bssid[4] & 0xff, bssid[5] & 0xff);
                mWifiHandOverParamReaded |= WIFI_HANDOVER_PARAM_BSSID;
                EOSBLEAdapter.LogBle("handOverCamBSSID:" + mAutoCameraConnectBssid);
            }

            if( wtime != null && wtime.length >= 1) {

                // Only the first byte counts. It is printed in decimal with a literal "00"
                // appended, so 0x05 gives "500" and 0xFF gives "25500".
                mAutoCameraConnectWtime = String.format("%d00", wtime[0] & 0xff);
                mWifiHandOverParamReaded |= WIFI_HANDOVER_PARAM_WTIME;
                EOSBLEAdapter.LogBle("handOverCamWTIME:" + mAutoCameraConnectWtime);
            }
            // BLE 接続用のWifiパラメータ(SSID, SECURITYTYPE等)の取得
            readWifiHandOverParam();

            // ユーザーのWifi接続　コールバック
            // 上記　BLEパラメータが全て揃ったタイミング（メソッド内）で呼び出さなければならないのでここでは呼び出さない

        } else if( BLE_UUID_IC_WAP_STATUS.equals(characteristic.getUuid().toString()) ) {
            //
            // WAP Status 開始 / 停止の通知
            //
            final byte[] value = characteristic.getValue();

            // Both a status byte and a sub-code byte are required; anything shorter is logged and
            // dropped without a state change.
            if (value == null || value.length < 2) {
                EOSBLEAdapter.LogBle("ERROR WAP STATUS: Invalid data length");
                return;
            }

            final byte statusCode = value[0];
            final byte stateSubCode = value[1];

            // %d prints the signed byte, so codes above 0x7F appear negative in the log.
            EOSBLEAdapter.LogBle(String.format("(C->M) Nofity WAP STATUS: Code=%d SubCode=%d", statusCode, stateSubCode));


            // CONFIG_UPDATE and any sub code outside the branches below cause no state change and
            // no event.
            if(stateSubCode != WAP_STATUS_SUB_CODE.CONFIG_UPDATE.getKey()) {
                // CONFIG_UPDATE は無視する

                if (stateSubCode == WAP_STATUS_SUB_CODE.START_ACCEPTED.getKey()) {

                    //
                    // 開始受理時の処理　成功処理のみ行う
                    //
                    EOSBLEAdapter.LogBle(String.format("(C->M) ハンドオーバー開始:OK（WAP_SUB_CODE_START_ACCEPTED SubCode=%d", stateSubCode));
                    // The state is set before posting, and the runnable reads the field when it
                    // runs. A later change that happens before the Handler runs it is what the
                    // callback receives.
                    mWifiHandOverState = WIFI_HANDOVER_STATE_WIFI_CONNECTINTG;

                    // 開始受理のイベント通知
                    final EOSBLECamera bleCamera = this.mCamera;

                    // Posted to mHandler so the broadcast and the start callback run on that
                    // Handler's thread; the event is fired before the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            EOSEvent event = new EOSEvent(
                                    EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_STARTED, bleCamera
                            );
                            EOSEventBroadcaster.getInstance().fireEvent(
                                    EOSEvent.EventType.EOS_CAMERA_EVENT,
                                    bleCamera,
                                    event
                            );
                            if (mStartHandOverCallback != null) {
                                EOSError err;
                                err = EOSError.NOERR;
                                mStartHandOverCallback.completeHoCommand(err, mCamera, mWifiHandOverState );
                            }
                        }
                    });

                } else if (stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED.getKey() ||
                        stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED_CARD_NONE.getKey() ||
                        stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED_WIFI_OFF.getKey() ||
                        stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED_WIFI_RUNNING.getKey() ||
                        stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED_GENERAL_ERROR.getKey() ||
                        stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED_WIFI_NOT_AVAILABLE.getKey()
                        ) {
                    //
                    // 開始拒否時の処理　失敗処理のみ行う
                    //
                    EOSBLEAdapter.LogBle(String.format("(C->M) ハンドオーバー開始:NG（WAP_SUB_CODE_START_REJECTED SubCode=%d", stateSubCode));
                    // A rejected start returns the state to READY, which is the state
                    // startWifiHandOver checks before sending START again.
                    mWifiHandOverState = WIFI_HANDOVER_STATE_READY;

                    // 開始拒否のイベント通知
                    final EOSBLECamera bleCamera = this.mCamera;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EOSEvent event = new EOSEvent(
                                    EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_CANCEL, bleCamera
                            );

                            EOSEventBroadcaster.getInstance().fireEvent(
                                    EOSEvent.EventType.EOS_CAMERA_EVENT,
                                    bleCamera,
                                    event
                            );

                            // The outer condition allows only the six rejection sub codes, so
                            // exactly one of the checks below matches and err is never null when
                            // passed on. Each sub code maps to its own SDK error code.
                            if (mStartHandOverCallback != null) {
                                EOSError err = null;
                                if (stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED.getKey()) {
                                    err = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436481);
                                }
                                if (stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED_CARD_NONE.getKey()) {
                                    err = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436486);
                                }
                                if (stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED_WIFI_OFF.getKey()) {
                                    err = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436487);
                                }
                                if (stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED_WIFI_RUNNING.getKey()) {
                                    err = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436488);
                                }
                                if (stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED_GENERAL_ERROR.getKey()) {
                                    err = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436489);
                                }

                                if (stateSubCode == WAP_STATUS_SUB_CODE.START_REJECTED_WIFI_NOT_AVAILABLE.getKey()) {
                                    err = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436496);
                                }

                                mStartHandOverCallback.completeHoCommand(err, mCamera, mWifiHandOverState);
                            }
                        }
                    });
                } else if (stateSubCode == WAP_STATUS_SUB_CODE.CONNECTION_REQUESTED.getKey()) {
                    //
                    // WAP Status 接続要求の通知
                    //

                    // 接続リクエストのイベント通知
                    final EOSBLECamera bleCamera = this.mCamera;
                    // A connection request only broadcasts an event; it changes no state and calls
                    // no callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EOSEvent event = new EOSEvent(
                                    EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_REQUEST, bleCamera
                            );

                            EOSEventBroadcaster.getInstance().fireEvent(
                                    EOSEvent.EventType.EOS_CAMERA_EVENT,
                                    bleCamera,
                                    event
                            );
                        }
                    });
                }
            }
        }
    }

    // Wi-Fi接続に必要なパラメータが揃ったかの確認
    private void checkCompleteReadWifiHandOverParam () {
        // Called after each successful SSID or key read. Only the read that finds all four bits
        // set, normally the later of the two, moves the state to READY. If the response lacked an
        // IP or BSSID, READY is not reached from that response.
        boolean completeReadWifiSSID = false;
        boolean completeReadWifiPass = false;
        boolean completeReadWifiIP = false;
        boolean completeReadWifiBSSID = false;

        if( (WIFI_HANDOVER_PARAM_SSID & mWifiHandOverParamReaded) ==  WIFI_HANDOVER_PARAM_SSID ) {
            completeReadWifiSSID = true;
        }
        if( (WIFI_HANDOVER_PARAM_PASS & mWifiHandOverParamReaded) ==  WIFI_HANDOVER_PARAM_PASS ) {
            completeReadWifiPass = true;
        }
        if( (WIFI_HANDOVER_PARAM_IPADDRESS & mWifiHandOverParamReaded) ==  WIFI_HANDOVER_PARAM_IPADDRESS ) {
            completeReadWifiIP = true;
        }
        if( (WIFI_HANDOVER_PARAM_BSSID & mWifiHandOverParamReaded) ==  WIFI_HANDOVER_PARAM_BSSID ) {
            completeReadWifiBSSID = true;
        }
        // Wi-Fi接続に必要なすべてのパラメータが揃った時
        if ( completeReadWifiSSID &&
                completeReadWifiPass &&
                completeReadWifiIP &&
                completeReadWifiBSSID) {
            EOSBLEAdapter.LogBle("BLE->Wifiハンドオーバーの準備完了");
            // READY is set before both the posted event and the callback, so each of them sees the
            // ready state.
            mWifiHandOverState = WIFI_HANDOVER_STATE_READY;

            final EOSBLECamera bleCamera = this.mCamera;

            // 送信可能のイベント通知
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    EOSEvent event = new EOSEvent(
                            EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_READY,bleCamera
                    );
                    EOSEventBroadcaster.getInstance().fireEvent(
                            EOSEvent.EventType.EOS_CAMERA_EVENT,
                            bleCamera,
                            event
                    );
                }
            });

            // Unlike the event, this callback is called directly on the thread running the read
            // completion, so it can run before the READY event is dispatched.
            if (mWifiRequestCallback != null) {
                EOSError err;
                err = EOSError.NOERR;
                mWifiRequestCallback.completeHoCommand(err, mCamera, mWifiHandOverState);
            }
        }
    }

    /**
     * Issues three reads through mCamera; their completions arrive later and each one updates the
     * shared fields and mask.
     */
    private void readWifiHandOverParam () {
        //BLEパラメータ　WifiSSID
        mCamera.requestReadCharValue(new EOSBLECommandCharParam( mWapSSID, false,
                new CompleteCommandIF() {
                    @Override
                    public int completeCommand(int error, byte[] ext) {

                        // Only a successful read sets its bit. A failed SSID or key read leaves
                        // the mask incomplete, so neither READY nor the request callback follows.
                        if (error == 0) {
                            try {
                                // trim() removes leading and trailing characters up to U+0020,
                                // which includes NUL padding the characteristic may carry.
                                mAutoCameraConnectSsid = new String(ext, "US-ASCII");
                                mAutoCameraConnectSsid=mAutoCameraConnectSsid.trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            EOSBLEAdapter.LogBle("handOverCamSSID:" + mAutoCameraConnectSsid);
                            mWifiHandOverParamReaded |= WIFI_HANDOVER_PARAM_SSID;
                            checkCompleteReadWifiHandOverParam();
                        }
                        return 0;
                    }
                }
        ));

        //BLEパラメータ　SecurityKey（パスワード）
        mCamera.requestReadCharValue(new EOSBLECommandCharParam( mWapSecurityKey, false,
                new CompleteCommandIF() {
                    @Override
                    public int completeCommand(int error, byte[] ext) {

                        if (error == 0) {
                            try {
                                // Decoded and trimmed the same way as the SSID; the log line below
                                // masks the value instead of printing it.
                                mAutoCameraConnectPass = new String(ext, "US-ASCII");
                                mAutoCameraConnectPass=mAutoCameraConnectPass.trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            EOSBLEAdapter.LogBle("handOverCamPassword: ****");
                            mWifiHandOverParamReaded |= WIFI_HANDOVER_PARAM_PASS;
                            checkCompleteReadWifiHandOverParam();
                        }
                        return 0;
                    }
                }
        ));

        //BLEパラメータ　SecurityType（値は使用しない）
        mCamera.requestReadCharValue(new EOSBLECommandCharParam(mWapSecurityType, false,
                new CompleteCommandIF() {
                    // The read is issued, but its result sets no bit and is not stored.
                    @Override
                    public int completeCommand(int error, byte[] ext) {
                        return 0;
                    }
                }
        ));
    }

    /*
     ******************************************************
     *requestWifiInfo：　WAP AP設定の要求
     *******************************************************
     */
    public boolean requestWifiInfo(EOSBLEHandOverCompleteIF callback) {
        // Stored before the write so that both the write's error path and the later completion
        // check can reach it.
        mWifiRequestCallback = callback;
        // Returns false, without calling the callback, when the CP characteristic was not found.
        // Otherwise it returns whatever the write request returns.
        return writeWapCpCommand(WAP_CP_OP_CODE.REQUEST_AP_CONFIG,
                new CompleteCommandIF() {
                    @Override
                    public int completeCommand(int error, byte[] ext) {
                        // A successful write only moves the state to INFO. Success reaches the
                        // callback later, from checkCompleteReadWifiHandOverParam, once the
                        // response and reads complete.
                        if (error == 0) {
                            mWifiHandOverState = WIFI_HANDOVER_STATE_INFO;
                        }
                        // A failed write is reported as SEQUENCEERROR together with the unchanged
                        // state.
                        if (mWifiRequestCallback != null && error != 0) {
                            EOSError err;
                            err = EOSError.SEQUENCEERROR;
                            mWifiRequestCallback.completeHoCommand(err, mCamera, mWifiHandOverState);
                        }
                        return 0;
                    }
                }
        );
    }

    /*
     ******************************************************
     *startWifiHandOver：　WAP ハンドオーバー開始
     *******************************************************
     */
    public boolean startWifiHandOver(EOSBLEHandOverCompleteIF callback) {

        EOSBLEAdapter.LogBle("APP->SDK： Wifiハンドオーバー開始（CameraAp Start）");
        mStartHandOverCallback = callback;

        // A state other than READY is only logged; the START command is still written.
        if (mWifiHandOverState != WIFI_HANDOVER_STATE_READY ) {
            EOSBLEAdapter.LogBle( String.format("ERROR!! startWifiHandOver: NOT:WIFI_HANDOVER_STATE_READY: state:%d", mWifiHandOverState ));
        }

        // The write completion reports nothing. Acceptance or rejection reaches the start callback
        // through the STATUS notification, and a failed write is never reported to it.
        return writeWapCpCommand(WAP_CP_OP_CODE.START,
                new CompleteCommandIF() {
                    @Override
                    public int completeCommand(int error, byte[] ext) {
                        // 開始受理のイベント通知は WAP Status の通知受信時（handleNotification）に行う
                        return 0;
                    }
                }
        );
    }

    /*
     ******************************************************
     *cancelWifiHandOver：　WAP ハンドオーバー中止
     *******************************************************
     */
    public boolean cancelWifiHandOver(EOSBLEHandOverCompleteIF callback) {
        EOSBLEAdapter.LogBle("APP->SDK： Wifiハンドオーバー中止");
        // Unlike start, stop reports through its callback on write completion: NOERR with state
        // READY on success, or SEQUENCEERROR with the state unchanged on failure.
        mStopHandOverCallback = callback;
        return writeWapCpCommand(WAP_CP_OP_CODE.STOP,
                new CompleteCommandIF(){
                    @Override
                    public int completeCommand(int error, byte[] ext) {
                        if (error == 0) {
                            mWifiHandOverState = WIFI_HANDOVER_STATE_READY;
                        }

                        if (mStopHandOverCallback != null) {
                            EOSError err;
                            err = error == 0 ?
                                    EOSError.NOERR : EOSError.SEQUENCEERROR;
                            mStopHandOverCallback.completeHoCommand( err, mCamera, mWifiHandOverState);
                        }
                        return 0;
                    }
                }
        );
    }

    /*
     ******************************************************
     *writeWapCpCommand：　WAP CPコマンド処理本体
     *******************************************************
     */
    private boolean writeWapCpCommand(WAP_CP_OP_CODE code, CompleteCommandIF ccif) {
        byte[] command = null;

        // Without a CP characteristic, nothing is written and ccif is never invoked; the false
        // return is the caller's only signal.
        if (mWapCp == null) {
            return false;
        }

        switch (code) {
            case START:
                command = WAP_CP_COMMAND_START;
                break;
            case STOP:
                command = WAP_CP_COMMAND_STOP;
                break;
            case NOTIFY_STATUS:
                command = WAP_CP_COMMAND_NOTIFY;
                break;
            case REQUEST_AP_CONFIG:
                command = WAP_CP_COMMAND_AP_CONFIG;
                break;
            default:
                break;
        }

        // ccif runs when the write completes, and the boolean is whatever requestWriteCharValue
        // returns.
        return mCamera.requestWriteCharValue(new EOSBLECommandCharParam(mWapCp, false, ccif), command);
    }
}
