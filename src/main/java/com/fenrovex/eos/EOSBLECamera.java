/*
 * Drives one Bluetooth LE camera connection on Android. It holds the device, the GATT handle and
 * four service helpers, and turns GATT callbacks into a connect, bond, pair and initialize
 * sequence. Characteristic reads, writes and notification or indication setups go through a FIFO
 * request list with one entry in flight at a time; each completion removes the head and starts the
 * next. After service discovery the flow is: an optional bond, then pairing when the camera asks
 * for it, then a session-feature read that queues per-service setup and a Wi-Fi info request,
 * ending in a SUCCESS session write that marks the session complete and calls the connection
 * listener. Results reach the app as events posted on the supplied Handler and through one-shot
 * listener fields for remote-control, hand-over and GPS commands, so initialize must run before
 * anything that posts or uses the helpers.
 */
package com.fenrovex.eos;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 *
 * @class EOSBLECamera
 * @brief カメラのBLE処理
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class EOSBLECamera {

	private final static String TAG = EOSBLECamera.class.getSimpleName();

// ＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜
	// 定数の定義
	// ＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜

	public static final boolean PARING_CONNECT_MODE    = true;	/**< ペアリング接続モードデフォルト */
	/**
	 * These four constants equal the BluetoothProfile values, so they can be compared directly
	 * with what getBleConnectState returns; that method returns -1 instead while the manager or
	 * device is not set.
	 */
	public static final int STATE_BLE_CAM_CONNECTED    = BluetoothProfile.STATE_CONNECTED;		/**< GATTサーバに接続済 */
	public static final int STATE_BLE_CAM_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;	/**< GATTサーバ切断済 */
	public static final int STATE_BLE_CAM_CONNECTING   = BluetoothProfile.STATE_CONNECTING;		/**< GATTサーバ接続中 */
	public static final int STATE_BLE_CAM_DISCONNECTING= BluetoothProfile.STATE_DISCONNECTING;	/**< GATTサーバ切断中 */

	/**
	 * Each support flag is a separate bit, so loadCharacteristic can OR them into
	 * mBleSupportService and isSupportBleService can test one with a bitwise AND; zero means no
	 * known service was found.
	 */
	public static final int BLE_SUPPORT_SERVICE_NONE     = 0;		/**< カメラのBLEサービスなし */
	public static final int BLE_SUPPORT_SERVICE_SESSION  = 1;		/**< カメラのSessionServiceサービスサポート */
	public static final int BLE_SUPPORT_SERVICE_HANDOVER = 2;		/**< カメラのHandOverServiceサービスサポート */
	public static final int BLE_SUPPORT_SERVICE_REMOCON  = 4;		/**< カメラのRemoteControlServiceサービスサポート */
	public static final int BLE_SUPPORT_SERVICE_GPS      = 8;		/**< カメラのGpsServiceサービスサポート */

	/**
	 * Standard Bluetooth descriptor UUIDs in base-UUID form; the client configuration one is what
	 * setCharacteristicNotification and setCharacteristicIndication write to switch change reports
	 * on at the camera.
	 */
	public static final String GATT_UUID_CHAR_CLIENT_CONFIG  = "00002902-0000-1000-8000-00805f9b34fb";
	public static final String GATT_UUID_CHAR_SRVR_CONFIG    = "00002903-0000-1000-8000-00805f9b34fb";
	public static final String GATT_UUID_CHAR_PRESENT_FORMAT = "00002904-0000-1000-8000-00805f9b34fb";
	public static final String GATT_UUID_CHAR_AGG_FORMAT     = "00002905-0000-1000-8000-00805f9b34fb";
	public static final String GATT_UUID_CHAR_EXT_PROP       = "00002900-0000-1000-8000-00805f9b34fb";
	public static final String GATT_UUID_CHAR_DESCRIPTION    = "00002901-0000-1000-8000-00805f9b34fb";

	public static final String ACTION_GATT_CONNECTED = "com.fenrovex.eos.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.fenrovex.eos.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_DATA_AVAILABLE = "com.fenrovex.eos.bluetooth.le.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.fenrovex.eos.bluetooth.le.EXTRA_DATA";

	/**
	 * These UUID strings are public static but not final, so other code can reassign them;
	 * getCharacterName still finds them because its filter accepts any static field. String
	 * comparisons on UUIDs are case-sensitive, while UUID.toString produces lowercase hex.
	 */
	public static String BLE_UUID_SIG_GENERIC_ACCESS = "00001800-0000-1000-8000-00805f9b34fb";    /**< サービス GenericAccess */
	public static String BLE_UUID_SIG_GENERIC_ATTRIBUTE = "00001801-0000-1000-8000-00805f9b34fb";/**< サービス GenericAttribute */
	public static String BLE_UUID_SIG_BATTERY_SERVICE = "0000180F-0000-1000-8000-00805f9b34fb";  /**< サービス 電池 */
	public static String BLE_UUID_SIG_BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";    /**< キャラクタリスティック 電池レベル（0-100%) */
	public static String BLE_UUID_SIG_DEVICE_INFO = "0000180a-0000-1000-8000-00805f9b34fb";      /**< キャラクタリスティック デバイス情報 */
	/**
	 * loadCharacteristic matches this service UUID to hand the service to the GPS helper, and
	 * handleCharacteristicChanged routes GPS notifications by the same UUID written as a literal.
	 */
	public static String BLE_UUID_IC_GPS_SERVICE      = "00040000-0000-1000-0000-d8492fffa821";  /**< サービス GPSサービス */
	public static String BLE_UUID_IC_GPS_SD_AVAILABLE = "00040001-0000-1000-0000-d8492fffa821";	/**< キャラクタリスティック ＥＯＳ　ＧＰＳ SDカード状態 */
	public static String BLE_UUID_IC_GPS_SD_COMMAND   = "00040002-0000-1000-0000-d8492fffa821"; /**< キャラクタリスティック ＥＯＳ　ＧＰＳ SDカード 制御 */


	/** キャラクタリスティック 電池残量(%) */
	public BluetoothGattCharacteristic sigBattLevel;
	/** キャラクタリスティック ＥＯＳ　ＧＰＳ SDカード状態 */
	private BluetoothGattCharacteristic gpsSdAvalable;
	/** キャラクタリスティック ＥＯＳ　ＧＰＳ SDカード 制御 */
	private BluetoothGattCharacteristic gpsSdCommand;
	/** サービスセッションサービス */
	private EOSBLESessionService mSessionService;
	/** サービスハンドオーバサービス */
	private EOSBLEHandOverService mHandOverService;
	/** サービスリモートコントロールサービス */
	private EOSBLERemoteControlService mRemoteControlService;
	/** サービスＧＰＳサービス */
	private EOSBLEGpsService mGpsService;

	/**
	 * isCameraParingRequest compares the advertised app UUID string with this value to decide that
	 * the camera is waiting for a new pairing.
	 */
	private static final String UNPAIR_APP_UUID = "00000000-0000-0000-0000-000000000000";	/**< 未ペアリング時のアプリUUID */

	/** BLE接続済みカメラ毎に発行されるＧＡＴＴオブジェクト */
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Set by initialize; registerBondReceiver and unregisterBondReceiver do nothing with the
	 * receiver while it is null.
	 */
	private Context mContext;
	/**
	 * Kept across initialize calls once obtained; getBleConnectState and getIsBlePairing treat a
	 * null manager as not connected and not bonded.
	 */
	private android.bluetooth.BluetoothManager mBluetoothManager;
	private android.bluetooth.BluetoothAdapter mBluetoothAdapter;
	private android.bluetooth.BluetoothDevice  mBluetoothDevice;
	/**
	 * Address and name stay empty until initialize copies them from the device.
	 */
	private String mBluetoothDeviceAddress = "";
	private String mBluetoothDeviceName = "";

	/** スキャン時の広告データから取得したUSB ID */
	private short mAdDataUsbID = 0;
	/** スキャン時の広告データから取得したアプリUUID（ペアリング判別に使用） */
	private UUID  mAdDataAppUUID = null;
	/** スキャン時の広告データから取得したカメラスタンバイ状態 */
	private boolean mAdvDataTypeIsStandby = false;
	/** スキャン時の広告データから取得したカメラ電源状態 */
	private CameraPowerState mAdvDataTypePowerState = CameraPowerState.BLE_CAMERA_POWER_ON;
	/** スキャン時の広告データのジェネレーション */
	private AdvDataGeneration mAdvDataGeneration;

	/** ペアリング要求CPの有無 */
	boolean mIsExistPairedRequestCp = false;
	/** セッション開始完了 */
	private boolean mIsSessionComplete = false;
	/** リモコンサービスData取得済 */
	private boolean mIsCashedRemoteControlService = false;

	/**
	 * Android　Call Back
	 */
	EOSBLECompleteOperation mConnectionComplete;

	/** ＧＡＴＴサービス　シーケンスステートマシン */
	enum  SequenceState
	{
	    /**
	     * Steps are recorded through updateSequenceState: connecting from the GATT callback, ready
	     * once the SUCCESS session write completes or a hand-over or remote session ends, and
	     * hand-over, remote-control or GPS while those commands run.
	     */
	    BLE_SEQUENCE_INIT(0),			/**< 初期化 */
	    BLE_SEQUENCE_READY(1),			/**< 待機 */
	    BLE_SEQUENCE_CONNECTING(2),		/**< 接続準備 */
	    BLE_SEQUENCE_HANDOVER(3),		/**< ハンドオーバー */
	    BLE_SEQUENCE_REMOCON(4),		/**< リモコン */
	    BLE_SEQUENCE_GPS(5);			/**< GPS */

	    /**
	     * Holds the number listed with each constant; the code here stores and logs the enum
	     * itself.
	     */
	    int mVal = 0;
	    SequenceState(int val)
	    {
	        mVal = val;
	    }
	}
	/** シーケンス状態  */
	SequenceState mSequeceState = SequenceState.BLE_SEQUENCE_INIT;

    /**
     * 接続完了通知の設定
     * @param complete 接続完了通知
     */
    public void setConnectionComplete(EOSBLECompleteOperation complete)
    {
    	// The listener is called at the end of the initialize sequence, or on a connect, pairing
    	// or timeout error; the timeout path clears it after use, the other paths leave it set.
    	mConnectionComplete = complete;
    }
    /**
     * シーケンス状態の更新
     */
    void updateSequenceState(SequenceState stat)
    {
    	EOSBLEAdapter.LogBle(String.format("Update Camera SequenceState:%s", stat.toString()));
    	mSequeceState = stat;
    }
    /**
     * カメラがBLEサービスをサポートしているかチェック
     * @return 指定BLEサービスをサポートしているかどうか
     */
    public boolean isSupportBleService(int checkVal)
    {
    	// Tests one flag against the mask, e.g. with session and GPS found the mask is 1|8 = 9, so
    	// GPS gives 9&8 = 8 and true, while remote control gives 9&4 = 0 and false.
    	return (checkVal & mBleSupportService) != 0;
    }
    /**
     * Application名を取得します
     *
     * @return アプリ名
     */
    public String getAppName()
    {
    	return mAppName;
    }
    /**
     * Application名の設定
     * @param appName
     */
    public void setAppName(String appName)
    {
    	mAppName = appName;
    }
    /**
     * カメラのAccessPOINT接続シーケンス用の、Bluetoothを経由して取得したBSSIDを取得
     * @return BSSID
     */
    public String getAutoConnectBssid()
    {
        // The five auto-connect getters read values the hand-over helper obtained from the camera,
        // so they need initialize to have created that helper first.
        return mHandOverService.getAutoConnectBssid();
    }
    /**
     * カメラのAccessPOINT接続シーケンス用の、Bluetoothを経由して取得したSSIDを取得
     * @return SSID
     */
    public String getAutoConnectSsid()
    {
        return mHandOverService.getAutoConnectSsid();
    }
    /**
     * カメラのAccessPOINT接続シーケンス用の、Bluetoothを経由して取得したPASSを取得
     * @return PASS
     */
    public String getAutoConnectPass()
    {
        return mHandOverService.getAutoConnectPass();
    }
    /**
     * カメラのAccessPOINT接続シーケンス用の、Bluetoothを経由して取得したIP ADDRESSを取得
     * @return IP ADDRESS
     */
    public String getAutoConnectIpadd()
    {
        return mHandOverService.getAutoConnectIpadd();
    }
    /**
     * カメラのAccessPOINT接続シーケンス用の、Bluetoothを経由して取得したWait TIMEを取得
     * @return Wait TIME
     */
    public String getAutoConnectWtime()
    {
        return mHandOverService.getAutoConnectWtime();
    }
    /**
     * スキャン時のBLE広告IDから取り出されたUsbID情報の取得
     *
     * @return UsbID
     */
    public String getAdDataUsbid()
    {
    	// Formats the advertised USB ID as four lowercase hex digits; Formatter treats a negative
    	// short as unsigned 16-bit, so -1 becomes "ffff" and 0x1234 becomes "1234".
    	return String.format("%04x",mAdDataUsbID);
    }
    /**
     * UsbIDに対応するモデルIDの取得
     *
     * @return モデルID（取得できない場合は0）
     */
    public int getModelId()
    {
    	// Round-trips the USB ID through its hex string, so the SDK lookup gets the unsigned
    	// value: "ffff" parses to 65535 and "1234" to 4660. A lookup that leaves the container
    	// empty yields 0.
    	int ret = 0;
		SDK.ObjectContainer container = new SDK.ObjectContainer();
    	/* 機種別モデルIDの取得 */
		SDK.EdsGetDeviceModelID( Integer.parseInt(getAdDataUsbid(), 16), container );
    	if( container.getObject() != null ) {
    		ret = container.getInteger();
    	}
    	return ret;
    }
    /**
     * スキャン時のBLE広告IDから取り出されたUUID情報の取得
     *
     * @return UUID
     */
    public String getAdDataAppUUID()
    {
    	// Returns an empty string rather than null when no advertisement has supplied an app UUID,
    	// so callers can use string methods without a null check.
    	return (mAdDataAppUUID != null) ? mAdDataAppUUID.toString() : "";
    }
    /**
     * ペアリング接続要求状態を取得
     *
     * @return ペアリング接続要求状態　{true:ペアリング接続要求状態,false:ペアリング済み／初期化済みで接続中}
     */
    public boolean isCameraParingRequest()
    {
    	// The unpaired match only counts until the session completes: once connected with
    	// mIsSessionComplete set, the result is false even though the scan data may still carry
    	// the unpairing UUID.
    	boolean ret = false;

    	if(getAdDataAppUUID().equals(UNPAIR_APP_UUID)) {
    		ret = true;
    	}
    	if(isConnected() && mIsSessionComplete) {
    		ret = false;
    	}
    	return ret;
    }
    /**
     * 接続済み状態でのペアリング済み状態を取得
     *
     * @return ペアリング済み {true:自分とペアリング済み,false:他アプリとペアリング済み}
     */
    public boolean isCameraPaired()
    {
    	boolean ret = true;

    	// The initiator GUID comes from the core singleton and the participant UUID from the last
    	// scan data, so the answer reflects the advertisement even while connected.
    	String pairInitiatorUUID = EOSCore.getInstance().getInitiatorGUID().toString();
    	String pairParticipatorUUID = getAdDataAppUUID();

    	// Compares only the last four hex digits of each canonical 36-character UUID string
    	// (indices 32 to 35). Without a scanned app UUID the camera counts as not paired.
    	String ini = pairInitiatorUUID.substring(32,36);
    	String part = pairParticipatorUUID.isEmpty() ? "" : pairParticipatorUUID.substring(32,36);
    	ret = ini.equals(part);
    	return ret;
    }
    /**
     *カメラセッション完了ステートを取得
     *
     * @return カメラ有効セッション保持 {true:カメラ初期化済み,false:未完了}
     */
    public boolean isCameraInitialized()
    {
    	// Set only at the end of the SUCCESS write in initializeSequence and reset on every
    	// service discovery.
    	return mIsSessionComplete;
    }
    /**
     * スキャンされたカメラが接続時作成するための、ＢｌｕｅｔｏｏｔｈアドレスＩＤを取得
     *
     * @return Bluetoothアドレス
     */
    public String getBluetoothDeviceAddress()
    {
    	return mBluetoothDeviceAddress;
    }
    /**
     * スキャンされたカメラが接続時作成するための、ＢｌｕｅｔｏｏｔｈデバイスＩＤを取得
     *
     * @return Bluetoothデバイス名
     */
    public String getBluetoothDeviceName()
    {
    	return mBluetoothDeviceName;
    }
    /**
     * Android 内部パラメータ BluetoothGattインスタンスの設定
     *
     * @param gatt Android 内部パラメータ
     */
    public void setBluetoothGatt(BluetoothGatt gatt)
    {
        // A non-null GATT also registers the bond receiver again if close or a later initialize
        // had unregistered it; passing null only drops the reference and leaves the receiver as it
        // is.
        mBluetoothGatt = gatt;
        if (gatt != null) {
            registerBondReceiver();
        }
    }
    /**
     * Android 内部パラメータ BluetoothGattインスタンスの取得
     *
     * @return  Android 内部パラメータ
     */
    public BluetoothGatt getBluetoothGatt()
    {
        return mBluetoothGatt;
    }
    /**
     * GATT接続状態の確認
     *
     * @return GATTサーバに接続済みかどうか
     */
    private boolean isConnected()
    {
    	// Connected means both a GATT handle and a device are held and the manager reports
    	// STATE_CONNECTED for that device; the manager's answer, not a local flag, decides.
    	if((mBluetoothGatt != null) && (mBluetoothDevice != null))
    	{
    		if(getBleConnectState() == BluetoothProfile.STATE_CONNECTED) {
    			return true;
    		}
    	}
    	return false;
    }
    /**
     * BLE接続状態　取得
     *
     * @return 現在のカメラのＢＬＥ接続状態 定数で返す（BluetoothProfile::STATE_xxxxxのどれかを返す)
     */
    public int getBleConnectState()
    {
    	// Asks BluetoothManager for the GATT profile state of the device; returns -1 before
    	// initialize has set manager and device.
    	if((mBluetoothManager != null) && (mBluetoothDevice != null))
    	{
    		return mBluetoothManager.getConnectionState(mBluetoothDevice, BluetoothProfile.GATT);
    	}
    	return -1;
    }
    /**
     * BLE接続状態　テキスト取得
     *
     * @return 現在のカメラのＢＬＥ接続状態 文字列で返す
     */
    public String getBleConnectStateStr()
    {
    	// Maps the manager state to a label for logs; -1 and any value not listed keep the unknown
    	// label.
    	String retval = "UNKNOWN BLE CONNECT STATE";

    	switch(getBleConnectState()) {
    		case BluetoothProfile.STATE_DISCONNECTED:
    			retval = "STATE_DISCONNECTED";
    			break;
    		case BluetoothProfile.STATE_DISCONNECTING:
    			retval = "STATE_DISCONNECTEDING";
    			break;
    		case BluetoothProfile.STATE_CONNECTED:
    			retval = "STATE_CONNECTED";
    			break;
    		case BluetoothProfile.STATE_CONNECTING:
    			retval = "STATE_CONNECTING";
    			break;
    	}
    	return retval;
    }
    /**
     * Androidのボンド状態を取得
     *
     * @return 現在のカメラのＢＬＥペアリング状態
     */
    public boolean getIsBlePairing()
    {
    	// Reports the system bond state, which is separate from the app-level pairing that
    	// isCameraPaired and isCameraParingRequest check.
    	boolean ret = false;
    	if((mBluetoothManager != null) && (mBluetoothDevice != null)) {
    		if(mBluetoothDevice.getBondState() == android.bluetooth.BluetoothDevice.BOND_BONDED) {
    			ret = true;
    		}
    	}
    	return ret;
    }
    /**
     * Android仕込み　指定したキャラクタリスティックのUUIDを定数名含めて取得
     *
     * @return 引数に渡したUUIDにマッチする定数を取得
     */
    public String getCharacterName(String uuid)
    {
    	// Finds a declared String field whose value equals uuid and returns its name plus the
    	// first eight characters, e.g. "00002902-0000-1000-8000-00805f9b34fb" gives
    	// "GATT_UUID_CHAR_CLIENT_CONFIG(00002902)". The first match in declaration order wins;
    	// with no match the uuid comes back unchanged. In this class the result feeds log lines.
    	String retVal = uuid;

        for (Field f : EOSBLECamera.class.getDeclaredFields()) {
            int mod = f.getModifiers();
            // A nonzero AND means at least one of the two modifiers is present, so fields that are
            // only static, like the service UUID strings, are included.
            if ((mod & (Modifier.STATIC | Modifier.FINAL)) != 0) {
            	Class<?> type = f.getType();
                if (String.class == type) {
                    String value = "";
                    try {
                        // f.get(this) also reads static fields; an access failure is printed and
                        // the comparison then uses the empty default.
                        value = (String) f.get(this);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (uuid.equals(value)) {
                        retVal = f.getName() + "(" + uuid.substring(0,8) + ")";
                        break;
                    }
                }
            }
        }
        return retVal;
    }
    /**
     * Android BLE Profile read operation
     *
     * @return ＧＡＴＴオペレーション結果
     * @note パラメータ確認のログ出力付き
     */
    private boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // Without an adapter or GATT handle nothing is sent and no watchdog is armed.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        boolean ret = mBluetoothGatt.readCharacteristic(characteristic);
        EOSBLEAdapter.LogBle("< Read Char:" + getCharacterName(characteristic.getUuid().toString()) + " Result:" + ret);

		// ＧＡＴＴオペレーションのタイムアウトチェックの有効化
    	mReadTimeOutCallback = new Runnable() {
			public void run() {
				notifyCommandTimeOutError();
				// Disconnecting ends the stalled link instead of retrying the read.
				mBluetoothGatt.disconnect();
				mReadTimeOutCallback = null;
			}
    	};
    	// Arms a 5000 ms watchdog on the Handler; handleCharacteristicRead or close removes it. If
    	// it fires it reports a timeout and disconnects, which then arrives as the DISCONNECTED
    	// callback. It is armed even when readCharacteristic returned false.
    	mHandler.postDelayed(mReadTimeOutCallback, 5000);
        return ret;
    }
    /**
     * Android BLE Profile write operation
     *
     * @return ＧＡＴＴオペレーション結果
     * @note パラメータ確認のログ出力付き
     */
    private boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        // The value and write type must already be on the characteristic, which
        // executeCommandRequest sets before calling here; acknowledged writes complete in
        // handleCharacteristicWrite.
        boolean ret = mBluetoothGatt.writeCharacteristic(characteristic);
        String param = EOSBLEAdapter.ByteArrayToString(characteristic.getValue());
        EOSBLEAdapter.LogBle("< Write Char:" + getCharacterName(characteristic.getUuid().toString()) + " Result:" + ret + " Val:" + param);
        return ret;
    }
    /**
     * Android BLE Profile setNotify operation
     *
     * @return ＧＡＴＴオペレーション結果
     * @note パラメータ確認のログ出力付き
     */
    private boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic)
    {
    	EOSBLEAdapter.LogBle("< Set Notifiy:" + getCharacterName(characteristic.getUuid().toString()));

    	boolean setNotfyOK = false, descWriteOK = false;
    	// Enables local delivery of changes and then writes the client configuration descriptor,
    	// since a GATT server sends notifications only after that descriptor enables them; the
    	// descriptor write completes in handleDescriptorWrite, which advances the queue.
    	setNotfyOK = mBluetoothGatt.setCharacteristicNotification(characteristic, PARING_CONNECT_MODE);
        BluetoothGattDescriptor desc = characteristic.getDescriptor(UUID.fromString(GATT_UUID_CHAR_CLIENT_CONFIG));

        if (desc != null) {
        	desc.setValue(android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        	descWriteOK = mBluetoothGatt.writeDescriptor(desc);
        }

    	EOSBLEAdapter.LogBle("setCharacteristicNotification registered:" + setNotfyOK + " descWrite:" + descWriteOK);
        // Success needs both steps; a characteristic without the client configuration descriptor
        // returns false because no descriptor write was started.
        return setNotfyOK & descWriteOK;
    }
    /**
     * Android BLE Profile setIndication operation
     *
     * @return ＧＡＴＴオペレーション結果
     * @note パラメータ確認のログ出力付き
     */
    private boolean setCharacteristicIndication(BluetoothGattCharacteristic characteristic)
    {
    	EOSBLEAdapter.LogBle("< Set Indication:" + getCharacterName(characteristic.getUuid().toString()));

    	boolean setNotfyOK = false, descWriteOK = false;
    	// Same as the notification path but writes ENABLE_INDICATION_VALUE, so the camera sends
    	// indications, which the stack acknowledges.
    	setNotfyOK = mBluetoothGatt.setCharacteristicNotification(characteristic, PARING_CONNECT_MODE);

    	BluetoothGattDescriptor desc = characteristic.getDescriptor(UUID.fromString(GATT_UUID_CHAR_CLIENT_CONFIG));
        if (desc != null) {
        	desc.setValue(android.bluetooth.BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        	descWriteOK = mBluetoothGatt.writeDescriptor(desc);
        }

    	EOSBLEAdapter.LogBle("setCharacteristicNotification registered:" + setNotfyOK + " descWrite:" + descWriteOK);
        // The result is the local registration result only; the descriptor write outcome is logged
        // but not returned.
        return setNotfyOK;
    }
	/**
	 * リモコン操作完了通知
	 */
	public interface EOSBLERemoteControlComplete
    {
        int completeRemoconCommand(EOSError err, Object inContext);
    }
	/**
	 * Hand-over, GPS and remote-control listeners each take an EOSError and a context object from
	 * the helper service; the camera wraps them so each stored listener is called once and then
	 * cleared.
	 */
	public interface EOSBLEHandOverComplete
    {
        int completeHoCommand(EOSError err, Object inContext);
    }
    /** GPS専用 リスナー 　BLEGpsCommand */
    public interface EOSBLEGpsCpComplete
    {
    	int completeGpsCpCommand(EOSError err, Object inContext);
    }

	/**
	 * Reports the end of the whole connect sequence, or an error from it, together with the camera
	 * instance.
	 */
	public interface EOSBLECompleteOperation {
		void handleComplete(EOSError err, EOSBLECamera bleCamera);
	}

	/**
	 * Holds the scanned power state while not connected; getCameraPowerStatus returns UNKNOWN when
	 * connected without a session helper.
	 */
	public enum CameraPowerState {
		BLE_CAMERA_UNKNOWN,					/**!< 不明な状態（初期値） */
		BLE_CAMERA_AUTO_POWER_OFF,			/**!< カメラ自動オフ中 */
		BLE_CAMERA_POWER_ON,				/**!< カメラ電源が入っている */
		BLE_CAMERA_POWER_SW_OFF,			/**!< カメラ電源スイッチがOFFになっている */
	}
	/**
	 * setAdvDataGeneration maps 1 and 2 to these values; the field stays null until one of them is
	 * set.
	 */
	public enum AdvDataGeneration {
		BLE_ADV_GEN_SINCE_16S2_MUSA,			/**< MUSA */
		BLE_ADV_GEN_SINCE_18S1_WARP,			/**< WARP */
	}

    /** GPS 状態 */
    public static enum BLEGpsState
    {
        /**
         * getGpsStatus returns UNKNOWN whenever the camera is not connected or has no GPS helper;
         * the other values come from the helper.
         */
        BLE_GPS_STATE_UNWANTED,
        BLE_GPS_STATE_WANTED,
        BLE_GPS_STATE_SETUP,
        BLE_GPS_STATE_UNKNOWN,
    };

    /**
     * GPS専用 GPS制御コマンド
     */
    public enum  BLEGpsCommand
    {
        /**
         * Passed unchanged to the GPS helper by setGpsCommand.
         */
        BLE_COMMAND_OK,
        BLE_COMMAND_NG,
        BLE_COMMAND_STOP
    }

    /** カメラ機能 Bitマスク */
    private int mBleSupportService = BLE_SUPPORT_SERVICE_NONE;
    /** アプリケーションName */
    private String mAppName = "NoName";
    /** Readコマンド応答タイムアウト */
    private Runnable mReadTimeOutCallback = null;
	/** ==============================================================================================
	 * スレッドセーフ排他制御でのリクエスト実行定数
	 ============================================================================================== */
	/** リード要求 */
    private static final int COMMAND_REQ_CHR_READ   = 1;
	/** ライト要求 */
    private static final int COMMAND_REQ_CHR_WRITE  = 2;
	/** ライトノーレスポンス要求 */
    private static final int COMMAND_REQ_CHR_WRITENR= 3;
	/** 更新通知受信要求 */
    private static final int COMMAND_REQ_CHR_NOTIFY = 4;
	/** 確定通知受信要求 */
    private static final int COMMAND_REQ_CHR_INDICATE = 5;

    /**
     * FIFO of pending GATT operations; index 0 is the entry running or next to run. It and
     * mIsExecuting are checked and changed together under synchronized(this).
     */
    private List<EOSBLECommandCharParam> mRequestCommandList = new ArrayList<EOSBLECommandCharParam>();

    /**
     * True from the moment the head is started until onExecuteCommand finishes it, so no second
     * start can overlap; Android GATT accepts one outstanding operation at a time.
     */
    private boolean mIsExecuting = false;
	/** ==============================================================================================
	 * リクエストキューの先頭を実行
	 ============================================================================================== */

	private boolean executeCommandRequest()
	{
		// Starts the head entry without removing it; removal happens in onExecuteCommand when the
		// result arrives, so a status-137 retry can rerun the same entry.
		EOSBLECommandCharParam req;
		synchronized (this) {
			// Returns false when the list is empty or another entry is still in flight; the
			// in-flight completion will call back into this method.
			if(mRequestCommandList.isEmpty() || mIsExecuting) {
				return false;
			}
			req = mRequestCommandList.get(0);
			if(req == null){
				return false;
			}

			// The flag is set inside the lock while the GATT call itself runs outside it, so
			// completions that need the lock are not held up by it.
			mIsExecuting = true;
		}

		boolean ret = false;

		switch (req.requestType) {
		    case COMMAND_REQ_CHR_READ:
		    	ret = readCharacteristic(req.characteristic);
		    	break;
		    case COMMAND_REQ_CHR_WRITE:
				if(req.val != null)
				{
					// A null val keeps whatever value the characteristic already holds.
					req.characteristic.setValue(req.val);
				}
				// WRITE_TYPE_DEFAULT asks for an acknowledged write, so completion comes from
				// handleCharacteristicWrite.
				req.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				ret = writeCharacteristic(req.characteristic);
				break;
		    case COMMAND_REQ_CHR_WRITENR:
				if(req.val != null)
				{
					req.characteristic.setValue(req.val);
				}
				req.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				ret = writeCharacteristic(req.characteristic);
				// レスポンスがないため、その場で完了処理を行う
				onExecuteCommand(null, req.characteristic, ret ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE);
		    	break;
		    case COMMAND_REQ_CHR_NOTIFY:
		    	ret = setCharacteristicNotification(req.characteristic);
		    	break;
		    case COMMAND_REQ_CHR_INDICATE:
		    	ret = setCharacteristicIndication(req.characteristic);
		    	break;
		    default:
		    	ret = false;
		    	break;
		}
		// 即時完了系の対応
		if((req.errorSkip) && (ret == false))
		{
			// For errorSkip entries a failed start is treated as a success completion with no
			// characteristic, so the list moves past this entry instead of waiting for a callback
			// that a failed start does not produce.
			onExecuteCommand(null, null, BluetoothGatt.GATT_SUCCESS);
		}
		return ret;
	}
	/** ==============================================================================================
	 * キャラクタリスティックパラメータをリクエストキューに追加（初回時のみ実行）
	 ============================================================================================== */
    private boolean postCommandRequest(EOSBLECommandCharParam request)
    {
    	synchronized (this) {
        	// Entries run strictly in the order they are added.
        	mRequestCommandList.add(request);
		}
    	// Only the entry that made the list non-empty kicks off execution; later ones wait for
    	// onExecuteCommand to chain to them.
    	if(mRequestCommandList.size() == 1) {
            executeCommandRequest();
    	}
        return true;
    }
	/** ==============================================================================================
	 * キャラクタリスティックパラメータをリクエストキューに追加（実行後のレスポンス待ち）
	 ============================================================================================== */
    @SuppressWarnings("unused")
	private boolean sendCommandRequest(EOSBLECommandCharParam request)
    {
        executeCommandRequest();

        if (!request.waiting) {
            EOSBLECommandCharParam ret = request;
        }
        return false;
    }
    /**
     * CharacterisiticのRead依頼
     *
     * @return 常にfalse
     * @note キューにまず積んでから処理するバージョン
     */
    public boolean requestReadCharValue(final EOSBLECommandCharParam request)
    {
		// Characteristics that are missing or lack the read property are dropped without a log;
		// the return is false in every branch, so it does not tell the caller whether the request
		// was queued.
		if (request.characteristic == null) {
        } else if ((request.characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
        } else {
        	request.requestType = COMMAND_REQ_CHR_READ;
            postCommandRequest(request);
        }
        return false;
    }
    /**
     * CharacterisiticのWrite依頼
     *
     * @return 常にfalse
     * @note キューにまず積んでから処理するバージョン
     */
    public boolean requestWriteCharValue(final EOSBLECommandCharParam request, final byte[] val)
    {
		if (request.characteristic == null) {
        } else if ((request.characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
        } else {
			// Either write property is accepted, but this entry always goes out as an acknowledged
			// write; requestWriteNoResponseCharValue is the path that uses the no-response type.
			request.requestType = COMMAND_REQ_CHR_WRITE;
			request.val = val;
			postCommandRequest(request);
        }
        return false;
    }
    /**
     * CharacterisiticのWriteNR依頼（レスポンスがない場合）
     *
     * @return 常にfalse
     * @note キューにまず積んでから処理するバージョン
     */
    public boolean requestWriteNoResponseCharValue(final EOSBLECommandCharParam request, final byte[] val)
    {
		if (request.characteristic == null) {
        } else if ((request.characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
        } else {
            // Same property check as the acknowledged write; the no-response type is chosen later
            // in executeCommandRequest.
            request.requestType = COMMAND_REQ_CHR_WRITENR;
            request.val = val;
            postCommandRequest(request);
        }
        return false;
    }
    /**
     * CharacterisiticのNotification登録依頼
     *
     * @return 常にfalse
     * @note キューにまず積んでから処理するバージョン
     */
    private boolean requestSetNotifyCharValue(final EOSBLECommandCharParam request)
    {
		// No property check here: any non-null characteristic is queued for notification setup.
		if (request.characteristic != null) {
            request.requestType = COMMAND_REQ_CHR_NOTIFY;
            postCommandRequest(request);
    	}
        return false;
    }
    /**
     * CharacterisiticのIndication登録依頼
     *
     * @return 常にfalse
     * @note キューにまず積んでから処理するバージョン
     */
    private boolean requestSetIndicationCharValue(final EOSBLECommandCharParam request)
    {
		if (request.characteristic != null) {
            request.requestType = COMMAND_REQ_CHR_INDICATE;
            postCommandRequest(request);
    	}
        return false;
    }
	/**
	 * GATTオペレーション完了イベント　コールバック
	 *
	 * @param gatt 完了イベントのGATTサービス
	 * @param characteristic 完了処理の対象になったキャラクタリスティック
	 * @param status オペレーションの結果
	 */
    private boolean onExecuteCommand(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
    	// Finishes the head entry for every completion source: read, write and descriptor
    	// callbacks, an immediate no-response write, or an errorSkip failure. The gatt argument is
    	// not used; status decides between retrying and completing.
    	EOSBLECommandCharParam request = null;

    	synchronized (this) {
	    	if (!mRequestCommandList.isEmpty()) {
	    		request = mRequestCommandList.get(0);
	    	}
    	}
        if (request != null) {

	        // Status 137 leaves the head in place and sleeps 500 ms on the calling thread; the
	        // same entry is then started again below, with no limit on retries.
	        if(status == 137) {
	            // ステータス137の場合は待機後、同じリクエストを再実行する
	        	try {
	        		Thread.sleep(500);
	    		} catch (InterruptedException e) {
	    		}

	        } else {
	            if (request.completeIF != null) {
	            	// The listener gets the status and the characteristic's current value: for a
	            	// read the bytes just read, for a write the bytes that were set on it.
	            	byte[] val = characteristic.getValue();
	                request.completeIF.completeCommand(status, val);
	            }
	            synchronized (this) {
					// Removal happens after the listener runs, so requests the listener adds land
					// behind the current head; postCommandRequest then sees a size above one and
					// leaves starting them to the call below.
					mRequestCommandList.remove(request);
				}
	        }
			request.waiting = false;
        }
        synchronized (this) {
            mIsExecuting = false;
        }
        // Starts the next entry, or reruns the same one after status 137.
        executeCommandRequest();
        return false;
    }

	/** ==============================================================================================
	 *
	 * Call BackＧＡＴＴオペレーション
	 *
	 ============================================================================================== */
	/**
	 * GATTサービスとの接続イベント
	 *
	 * @param gatt 接続イベントのGATTサービス
	 * @param status イベント処理の結果
	 * @param newState 新しく遷移した接続状態
	 */
	public void handleConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        // Only three states are handled; STATE_DISCONNECTING changes nothing here.
        if (newState == BluetoothProfile.STATE_CONNECTING) {
        	updateSequenceState(SequenceState.BLE_SEQUENCE_CONNECTING);
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
			EOSBLEAdapter.LogBle("接続：Connected to GATT server. = " + gatt.getDevice().getName());
            // Attempts to discover services after successful connection.
            boolean resultDiscover = gatt.discoverServices();
            Log.i(TAG, "Attempting to start service discovery:" + resultDiscover);
			final EOSBLECamera bleCamera = this;
			// The connected event is posted while discovery runs; handleServicesDiscovered
			// continues the sequence once discovery completes.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_CONNECTED,bleCamera);
					EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, bleCamera, event);
				}
			});
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// Clears the support mask so isSupportBleService reports nothing until the next
			// discovery; the request list is cleared at that discovery, not here.
			mBleSupportService = BLE_SUPPORT_SERVICE_NONE;

			EOSBLEAdapter.LogBle("切断：Disconnected from GATT server. = " + gatt.getDevice().getName() );

			final EOSBLECamera bleCamera = this;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// ステータス133の場合は接続エラーとして通知
	            	if(status == 133) {
                    	EOSError err = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436485);
	            		notifyConnectCameraError(err, status);
	            	} else {
						// Any status other than 133, including a normal disconnect, is reported as
						// the disconnected event, so observers see either this event or the error,
						// never both.
						EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_DISCONNECTED,bleCamera);
						EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, bleCamera, event);
	            	}
				}
			});
        }
    }
	/** ==============================================================================================
	 * GATTサービス登録
	 ============================================================================================== */
    private void loadCharacteristic(BluetoothGattService service) {
    	// Called once per discovered service; unrelated services are ignored, and each match hands
    	// the service to its helper and sets one bit, e.g. session plus GPS gives 1|8 = 9.
    	if (service == null) {
    		return;
    	}
		if (service.getUuid().compareTo(UUID.fromString(EOSBLESessionService.BLE_UUID_IC_SS_SERVICE)) == 0)
		{
			// セッションサービスの各キャラクタリスティックを取得
			mSessionService.setSessionCharacteristics(service);
			mBleSupportService |= BLE_SUPPORT_SERVICE_SESSION;
		}
		if (service.getUuid().compareTo(UUID.fromString("00020000-0000-1000-0000-d8492fffa821")) == 0)
        {
            // #HandOver_を含むキャラクタリスティックを取得
            mHandOverService.setHandoverCharacteristics(service);
			mBleSupportService |= BLE_SUPPORT_SERVICE_HANDOVER;
        }
		if (service.getUuid().compareTo(UUID.fromString("00030000-0000-1000-0000-d8492fffa821")) == 0)
        {
            // #RemoCon_を含むキャラクタリスティックを取得
            mRemoteControlService.setRemoteControlCharacteristics(service);
			mBleSupportService |= BLE_SUPPORT_SERVICE_REMOCON;
        }
		if (service.getUuid().compareTo(UUID.fromString(BLE_UUID_IC_GPS_SERVICE)) == 0)
        {
            // #GPS_を含むキャラクタリスティックを取得
            mGpsService.setGpsCharacteristics(service);
			mBleSupportService |= BLE_SUPPORT_SERVICE_GPS;
        }
    }
	/** ==============================================================================================
	 * GATTサービス　シーケンス
	 ============================================================================================== */
    private void initializeCharacteristic() {
        // キャラクタリスティック読み込みリスト構築

        BluetoothGattCharacteristic camPwState = mSessionService.getSessionCamPwState();
        // Queues the per-service setup in a fixed order behind whatever entry is running; a helper
        // that returns null for a characteristic skips that step. Reads are queued before
        // notification setup on the same characteristic, so the first value is fetched before
        // change reports are enabled.
        if (camPwState != null) {
            requestReadCharValue(new EOSBLECommandCharParam(camPwState, false, null));
            requestSetNotifyCharValue(new EOSBLECommandCharParam(camPwState, false, null, true));
        }
        // #HandOver_WAP_Status SetIndication
        BluetoothGattCharacteristic wapStatus = mHandOverService.getWapStatus();
        if (wapStatus != null) {
            requestSetIndicationCharValue(new EOSBLECommandCharParam(wapStatus, false, null));
        }
        // #HandOver_WAP_CP SetNotify
        BluetoothGattCharacteristic wapCp = mHandOverService.getWapCp();
        if (wapCp != null) {
            requestSetNotifyCharValue(new EOSBLECommandCharParam(wapCp, false, null));
        }

        // #RemoCon_Feature Read+Notify
        BluetoothGattCharacteristic remoFeature = mRemoteControlService.getRemoteFeature();
        if (remoFeature != null) {
            requestReadCharValue(new EOSBLECommandCharParam(remoFeature, false, null));
            requestSetNotifyCharValue(new EOSBLECommandCharParam(remoFeature, false, null, true));
        }
        // #RemoCon_Error SetNotify
        BluetoothGattCharacteristic remoError = mRemoteControlService.getRemoteError();
        if (remoError != null) {
            requestSetNotifyCharValue(new EOSBLECommandCharParam(remoError, false, null));
        }
        // #RemoCon_Session_Control SetNotify
        BluetoothGattCharacteristic remoSession = mRemoteControlService.getRemoteSessionState();
        if (remoSession != null) {
            requestSetNotifyCharValue(new EOSBLECommandCharParam(remoSession, false, null));
        }
        // #RemoCon_Btn_Evt_Control SetNotify
        BluetoothGattCharacteristic remoBtn = mRemoteControlService.getBtnEvtState();
        if (remoBtn != null) {
            requestSetNotifyCharValue(new EOSBLECommandCharParam(remoBtn, false, null));
        }
        // #RemoCon_Shoot_Control SetNotify
        BluetoothGattCharacteristic remoShoot = mRemoteControlService.getRemoteShootState();
        if (remoShoot != null) {
            requestSetNotifyCharValue(new EOSBLECommandCharParam(remoShoot, false, null));
        }
        // #Gps_Feature  Read
        BluetoothGattCharacteristic gpsFeture = mGpsService.getGpsFeature();
        if (gpsFeture != null) {
            requestReadCharValue(new EOSBLECommandCharParam(gpsFeture, false, null));
        }
        // #Gps_Available Read + Indication
        BluetoothGattCharacteristic gpsState = mGpsService.getGpsState();
        if (gpsState != null) {
            requestReadCharValue(new EOSBLECommandCharParam(gpsState, false, null));
            requestSetIndicationCharValue(new EOSBLECommandCharParam(gpsState, false, null));
        }
    }

    /** ==============================================================================================
     * GATTサービス　初期シーケンス
     ============================================================================================== */
    private void initializeSequence() {

    	// Runs inside the session-feature read completion; the pairing writes and the Wi-Fi info
    	// request go through the helpers, and the session counts as complete only once the SUCCESS
    	// write's completion runs.
    	if(isCameraParingRequest()) {
    		// ペアリング要求時はUUID・ニックネーム・タイプを書き込む
    		mSessionService.writeSesstionCpCommand(EOSBLESessionService.SS_CP_OP_CODE.UUID, null);
    		mSessionService.writeSesstionCpCommand(EOSBLESessionService.SS_CP_OP_CODE.NICK_NAME, null);
    		mSessionService.writeSesstionCpCommand(EOSBLESessionService.SS_CP_OP_CODE.TYPE, null);
    	}

    	// ＃HandOver_WifiInfo
    	mHandOverService.requestWifiInfo(new EOSBLEHandOverCompleteIF() {
	        @Override
	        public int completeHoCommand(EOSError err, EOSBLECamera bleObject, Object inContext)
	        {
	        	// The guard keeps a repeated Wi-Fi info completion from sending SUCCESS again once
	        	// the session is complete.
	        	if(!mIsSessionComplete) {
	                // セッション完了を通知し、BLE_SESSION_STATE_INITIALIZED + BLE_SEQUENCE_READY へ
	                mSessionService.writeSesstionCpCommand(EOSBLESessionService.SS_CP_OP_CODE.SUCCESS , new CompleteCommandIF() {
	                	@Override
	                	public int  completeCommand(int status, byte[] val)
	                	{
	                        // These steps run whatever status the SUCCESS write reports; the event
	                        // is posted to the Handler while the connection listener is called
	                        // directly on the completing thread.
	                        mSessionService.setSessionState(EOSBLESessionService.BleSessionState.BLE_SESSION_STATE_INITIALIZED);
	                        updateSequenceState(SequenceState.BLE_SEQUENCE_READY);

	                        mIsSessionComplete = true;
	                        final EOSBLECamera bleCamera = EOSBLECamera.this;
	                		mHandler.post(new Runnable() {
	                		@Override
	                			public void run() {
	                    			EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_INITIALIZED,bleCamera);
	                    			EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, bleCamera, event);
	                			}
	                		});
	                        if(mConnectionComplete != null)	{
		                    	// 全ての連携完了
	                            mConnectionComplete.handleComplete(EOSError.NOERR, bleCamera);
	                        }
	                        return 0;
	                    }
	                });
	            }
	            return 0;
	        }
	    });
	}

	/**
	 * GATTサービス登録完了
	 *
	 * @param gatt GATTクラス
	 * @param status ステータス
	 */
	public void handleServicesDiscovered(BluetoothGatt gatt, int status)
	{
        // Rebuilds the support mask from scratch for each discovery by passing every service to
        // loadCharacteristic.
        List<BluetoothGattService> supportedGattServices = gatt.getServices();
		mBleSupportService = BLE_SUPPORT_SERVICE_NONE;

		for (BluetoothGattService service : supportedGattServices) {
			loadCharacteristic(service);
		}

		synchronized (this) {
			// Pending entries from an earlier connection are dropped with the in-flight flag, so
			// their listeners are never called and the new setup starts on an empty list.
			mRequestCommandList.clear();
			mIsExecuting = false;
		}
		// Cleared so isCameraParingRequest looks at the scan data again and initializeSequence
		// sends SUCCESS again for this connection.
		mIsSessionComplete = false;
		// ここに到達した段階でGATTサービスは登録済
    	if (mBluetoothDevice.getBondState() == android.bluetooth.BluetoothDevice.BOND_NONE && mIsAesdkBleBondRequest)
        {
            // 未ボンドの場合はボンドを要求
    		startBondSequence();
        }
        else
        {
        	// Bonded or bonding devices, or a disabled mIsAesdkBleBondRequest, continue here at
        	// once; otherwise the bond receiver resumes with prepareInitializeSequence after
        	// BOND_BONDED.
        	prepareInitializeSequence();
        }
	}
	/**
	 * GATTサービス接続完了
	 */
	private void prepareInitializeSequence()
	{
		// Pairing runs only when the camera exposes the paired-request characteristic and its scan
		// data shows a pairing request; without that characteristic the sequence goes straight to
		// initialization even when unpaired.
		mIsExistPairedRequestCp = (mSessionService.getSessionPairedCp() != null);
		if ( mIsExistPairedRequestCp && isCameraParingRequest() )
        {
    		startPairingSequence();
        }
        else
        {
    		startInitializeSequence();
        }
	}
	/**
	 * GATTサービス接続完了　応答エラー
	 */
    private void notifyConnectCameraError(EOSError err, int status)
    {
		// Posts the error event to the Handler but calls the connection listener immediately on
		// the current thread, without clearing it.
		final EOSBLECamera bleCamera = this;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR ,err);
				EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, bleCamera, event);
			}
		});

        if (mConnectionComplete != null) {
            Integer errStatus = new Integer(status);
            mConnectionComplete.handleComplete(err, bleCamera);
        }
    }
	/**
	 * GATTサービスReadコマンド返信タイムアウトエラー
	 */
    private void notifyCommandTimeOutError()
    {
		// Runs when a read watchdog fires. Both the event and the listener call happen on the
		// Handler, and the listener is cleared so the timeout reaches it once.
		final EOSBLECamera bleCamera = this;
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				EOSBLEAdapter.LogBle(" <<<< ------ Error!! Command Timeout ------ >>>" );

		    	EOSError err = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436484);
				EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR ,err);
				EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, bleCamera, event);

				if (mConnectionComplete != null) {
			        mConnectionComplete.handleComplete(err, bleCamera);
			        mConnectionComplete = null;
				}
			}

		});
    }
	/**
	 * GATTサービス接続完了後に向けたペアリング開始シーケンス（未ペアリング状態の場合のみ動作
	 */
	private void startPairingSequence()
	{
		// Posts a pairing-start event, then writes REQUEST to the paired control point; only after
		// that write succeeds does it queue indication on the same characteristic and register the
		// callback that carries the camera's pairing answer.
		EOSBLEAdapter.LogBle(String.format("startPairingSequence:Camera ----------------- >> "));


		final EOSBLECamera bleCamera = this;

		// ペアリング中を通知
		// イベントオブジェクトはcameraオブジェクト ＆ イベントコードはEOS_EVENT_BLE_CAMERA_PAIRING_START
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_PAIRING_START,bleCamera);
				EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, bleCamera, event);
			}
		});
		mSessionService.writeSessionPairedCpCommand(EOSBLESessionService.SS_PAIRED_CP_OP_CODE.REQUEST, new CompleteCommandIF() {
    		@Override
    		public int  completeCommand(int status, byte[] val)
    		{
    			if(status == BluetoothGatt.GATT_SUCCESS) {
	    			// set to reception  INDICATION Mode
	    			BluetoothGattCharacteristic sessionPrircedCp = mSessionService.getSessionPairedCp();
	    			if(sessionPrircedCp != null) {
		    			requestSetIndicationCharValue(new EOSBLECommandCharParam(sessionPrircedCp, false, null));
		    			mSessionService.setSessionPairedCallback(new EOSBLESessionCompleteIF() {
		    				public int completePairedCommand(EOSError err, EOSBLECamera bleObject, boolean fine)
		    				{
		    					// A positive answer continues with the normal initialize sequence;
		    					// a negative one reports a connect error with status 0.
		    					if(fine) {
		    						startInitializeSequence();
		    					}else{
			    			    	final EOSError error = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436483);
			    					notifyConnectCameraError(error, 0);
		    					}
								return 0;
		    				}
		    			});
	    			}
			    }
    			else
    			{
			    	// A failed REQUEST write ends the sequence with a connect error carrying the
			    	// GATT status.
			    	EOSError err = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436482);
					notifyConnectCameraError(err, status);
    			}
    			return 0;
    		}
    	});
	}
	/**
	 * GATTサービス接続完了後に向けて初期化シーケンス
	 */
	private void startInitializeSequence()
	{
		// Reads the session feature first; its completion queues the rest of the setup and starts
		// initializeSequence, so those requests run after this read. Without that characteristic
		// nothing is queued and the sequence stops here.
		EOSBLEAdapter.LogBle(String.format("startInitializeSequence:Camera ----------------- >> "));

		BluetoothGattCharacteristic sessionFeature = mSessionService.getSessionFeature();
		if(sessionFeature != null)
		{
			requestReadCharValue(new EOSBLECommandCharParam(sessionFeature, false, new CompleteCommandIF() {
				@Override
				public int  completeCommand(int status, byte[] val)
				{
					if(status == BluetoothGatt.GATT_SUCCESS)
					{
						initializeCharacteristic();
						initializeSequence();
					}
					else
					{
				    	// A failed feature read reports a connect error with the GATT status, and
				    	// no per-service setup is queued.
				    	EOSError err = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268436482);
						notifyConnectCameraError(err, status);
					}
					return 0;
				}
			}));
		}
	}

	/**
	 * GATTサービスReadコマンド完了
	 *
	 * @param gatt GATTクラス
	 * @param characteristic 対象のキャラクタリスティック
	 * @param status ステータス
	 */
	public void handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{
        // 読み込んだ値を各サービスに渡す
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// Successful reads are routed by characteristic UUID to one helper; only the three
			// UUIDs tested here are forwarded, other reads just log and reach their request
			// listener.
			String param = EOSBLEAdapter.ByteArrayToString(characteristic.getValue());

			EOSBLEAdapter.LogBle("> Res Read:" + getCharacterName(characteristic.getUuid().toString()) + " Status:" + status + " Val:" + param);

			// for Sessionサービス
            if (EOSBLESessionService.BLE_UUID_IC_SS_CAM_PW_STATE.equals(characteristic.getUuid().toString())) {
            	mSessionService.handleRead(characteristic);
            }
            // for RemoCtrlサービス
            else if ("00030001-0000-1000-0000-d8492fffa821".equals(characteristic.getUuid().toString())) {
            	mRemoteControlService.handleRead(characteristic);
            }
            //  for GPSサービス
            else if ("00040003-0000-1000-0000-d8492fffa821".equals(characteristic.getUuid().toString())) {
            	mGpsService.handleRead(characteristic);
            }

		} else {
			// Failed reads log the status label and are not routed to any helper.
			EOSBLEAdapter.LogBle(String.format("> Res Read:%s Status(%d:%s)", getCharacterName(characteristic.getUuid().toString()), status, getStatusStr(status)));
		}

		if (status == BluetoothGatt.GATT_SUCCESS) {
        	// The read event carries the GATT object as argument and the core instance as sender.
        	broadcastEosEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_CHAR_READ, gatt, EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance());
        }

		// The watchdog is cancelled for any status before the queue moves on, so a failed read
		// reaches its listener instead of being reported as a timeout.
		if ((mHandler != null) && (mReadTimeOutCallback != null)) {
			mHandler.removeCallbacks(mReadTimeOutCallback);
		}
        onExecuteCommand(gatt, characteristic, status);
	}
	/**
	 * GATTサービス通知受信
	 *
	 * @param gatt GATTクラス
	 * @param characteristic 対象のキャラクタリスティック
	 */
	public void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
	{
		// Unsolicited values are routed by the UUID of the owning service, not the characteristic,
		// and never touch the request list, since no queued operation waits for them.
		String param = EOSBLEAdapter.ByteArrayToString(characteristic.getValue());

		EOSBLEAdapter.LogBle("onNoify: " + getCharacterName(characteristic.getUuid().toString()) + " Val:" + param);

        // for Sessionサービス
		if (EOSBLESessionService.BLE_UUID_IC_SS_SERVICE.equals(characteristic.getService().getUuid().toString())) {
            mSessionService.handleNotification(characteristic);
        }
        // for HandOverサービス
		if ("00020000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
            mHandOverService.handleNotification(characteristic);
        }
        // for RemoCtrlサービス
		if ("00030000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
            mRemoteControlService.handleNotification(characteristic);
        }
        //  for GPSサービス
		if ("00040000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
            mGpsService.handleNotification(characteristic);
        }
    }
	/**
	 * GATTサービスWriteコマンド完了
	 *
	 * @param gatt GATTクラス
	 * @param characteristic 対象のキャラクタリスティック
	 * @param status ステータス
	 */
	public void handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{
		// These two fields are static, so every camera instance shares the last write result.
		mWriteStatus = status;
		if (status == BluetoothGatt.GATT_SUCCESS) {
			mIsSuccess = true;
        } else {
        	mIsSuccess = false;
        }

        // Every write completion is broadcast before the queue advances, whether it succeeded or
        // not.
        broadcastEosEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_CHAR_WRITTEN, characteristic, EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance());
		EOSBLEAdapter.LogBle(String.format("> Res Write:%s Status(%d:%s)", getCharacterName(characteristic.getUuid().toString()), status, getStatusStr(status)));
        onExecuteCommand(gatt, characteristic, status);

    }
	/**
	 * GATTサービスwriteDescriptorコマンド完了
	 *
	 * @param gatt GATTクラス
	 * @param descriptor 対象のディスクリプタ
	 * @param status ステータス
	 */
	public void handleDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
        // Only an authentication failure on a bonded device is logged; every status, success or
        // not, ends the head entry with a null characteristic.
        if (status == android.bluetooth.BluetoothGatt.GATT_SUCCESS) {
        } else if (status == android.bluetooth.BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
        } else if (status == android.bluetooth.BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
	        // ボンド済みなのに認証不足で失敗した場合のみログ出力
	        if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
	            Log.e(TAG, "The phone is trying to read from paired device without encryption. Android Bug?");
	        }
        }
        onExecuteCommand(gatt, null, status);
    }

	/** ==============================================================================================
	 * EXTERNAL CALL METHOD
	 ============================================================================================== */

	/**
	 * 内部パラメータ BluetoothAdapterインスタンスの初期化
	 *
	 * @return 初期化結果　成功でtrue
	 */
	public boolean initialize(Context	context,
							  BluetoothDevice bluetoothDevice,
							  Handler	handler)
	{
		// Unregisters any receiver from an earlier call first, so calling initialize twice does
		// not register the receiver twice.
		unregisterBondReceiver();
		mContext = context;
        if (mBluetoothManager == null) {
            // The manager is fetched once and kept; the adapter is fetched again on every call.
            mBluetoothManager = (android.bluetooth.BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
            	Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
        	Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        mBluetoothDevice = bluetoothDevice;
        // A null device fails here with a NullPointerException, so callers must pass the scanned
        // device.
        mBluetoothDeviceAddress = mBluetoothDevice.getAddress();
        mBluetoothDeviceName = mBluetoothDevice.getName();

        // The Handler must be in place before any event, watchdog or listener post in this class.
        mHandler = handler;
        EOSBLEAdapter.LogBle("Create EOSBLECamera Name:" + mBluetoothDeviceName + " Address:" + mBluetoothDeviceAddress);


        // Sessionサービスの初期化
        mSessionService = new EOSBLESessionService(mHandler , this);
        // HandOverサービスの初期化
        mHandOverService = new EOSBLEHandOverService(mHandler, this);
        // RemoteControlサービスの初期化
        mRemoteControlService = new EOSBLERemoteControlService(mHandler, this);

        // ＧＰＳサービスの初期化
        mGpsService = new EOSBLEGpsService(mHandler, this);

        // ペアリング関連のレシーバー登録
        IntentFilter filter = makeGattUpdateIntentFilter();
        // Register the broadcast receiver.
        mContext.registerReceiver(mGattUpdateReceiver, filter);
        // The flag lets close and later initialize calls unregister exactly once;
        // unregisterReceiver on a receiver that is not registered throws IllegalArgumentException.
        mIsReceiverRegistered = true;

        return true;
    }
	/**
	 * Application名の設定
	 *
	 * @param appName Application名
	 */
	public void setApplicationName(String appName) {
		// Writes the same field as setAppName.
		mAppName = appName;
	}
	/**
	 * スキャン時の広告データ 設定
	 *
	 * @param usbid USB ID
	 * @param appid UUID
	 * @retval true 成功
	 * @retval false 失敗
	 */
	public boolean setAdvertiseData(short usbid, UUID appid)
	{
		// Both values are stored even when appid is null; the return only reports whether an app
		// UUID was supplied.
		mAdDataUsbID = usbid;
		mAdDataAppUUID = appid;

		return (mAdDataAppUUID != null);
	}
	/**
	 * スキャン時のスタンバイ情報 設定
	 *
	 * @param isStandby　スタンバイ状態なら true
	 */
	public void setIsStandby(boolean isStandby)
	{
		mAdvDataTypeIsStandby = isStandby;
	}
	/**
	 * スタンバイ状態の取得
	 *
	 * @retval true スタンバイ状態（未接続時のみ）
	 * @retval false スタンバイ状態でない、または接続中
	 */
	public boolean getIsStandby()
	{
		// While connected the scan flag is hidden and false is returned.
		return !isConnected() ? mAdvDataTypeIsStandby : false;
	}
	/**
	 * スキャン時のカメラ電源状態情報 設定
	 *
	 * @param pw CameraPowerState
	 * @note 未接続時のみ設定される
	 */
	public void setCameraPowerStatus(CameraPowerState pw)
	{
		// Scan results cannot overwrite the power state while connected, when the session helper
		// supplies it.
		if (!isConnected()) {
			mAdvDataTypePowerState = pw;
		}
	}
	/**
	 * カメラの電源状態を取得
	 */
	public CameraPowerState getCameraPowerStatus()
	{
		CameraPowerState powerStat = CameraPowerState.BLE_CAMERA_UNKNOWN;
		// Connected but without a session helper returns UNKNOWN.
		if (isConnected()) {
			if (mSessionService != null) {
				 // 接続時はSessionServiceの情報を利用する
				powerStat = mSessionService.getCameraPowerState();
			}
		} else {
			// 未接続時 = 広告データの解析結果
			powerStat = mAdvDataTypePowerState;
		}
		return powerStat;
	}
	/**
	 * カメラの通信指定時点で利用する広告データのジェネレーション情報を設定
	 *
	 * @param gen　1:BLE_ADV_GEN_SINCE_16S2_MUSA／2:BLE_ADV_GEN_SINCE_18S1_WARP
	 */
	public void setAdvDataGeneration(int gen)
	{
		// Values other than 1 and 2 leave the previous generation in place.
		switch (gen)
		{
			case 1:
				// 1:BLE_ADV_GEN_SINCE_16S2_MUSA
				mAdvDataGeneration = AdvDataGeneration.BLE_ADV_GEN_SINCE_16S2_MUSA;
				break;
			case 2:
				// 2:BLE_ADV_GEN_SINCE_18S1_WARP
				mAdvDataGeneration = AdvDataGeneration.BLE_ADV_GEN_SINCE_18S1_WARP;
				break;
			default:
				break;
		}
	}
	/**
	 * カメラの通信指定時点で利用する広告データのジェネレーション情報を取得
	 *
	 * @retval AdvDataGeneration
	 */
	public AdvDataGeneration getAdvDataGeneration()
	{
		return mAdvDataGeneration;
	}
	/**
	 * GATT接続の切断
	 */
	public void disconnect()
	{
		// Only requests a disconnect; the GATT handle stays until close, and the result arrives
		// through handleConnectionStateChange.
		if ((mBluetoothAdapter == null) ||(mBluetoothGatt == null)) {
			EOSBLEAdapter.LogBle("BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	/** ==============================================================================================
	 * PAIRING ACTION
	 ============================================================================================== */
	private IntentFilter makeGattUpdateIntentFilter() {
		// Four actions are registered, but the receiver acts only on bond-state changes.
		IntentFilter ret = new IntentFilter();
		ret.addAction(BluetoothDevice.ACTION_FOUND);
		ret.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		ret.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		ret.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return ret;
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	public void onReceive(Context context, Intent intent)
        {
            // Runs on the main thread, since registerReceiver is called here without a scheduler
            // Handler.
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Bluetoothデバイスを取得
                BluetoothDevice device =(BluetoothDevice)intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
                // Bond changes of other devices are ignored by comparing addresses.
                if (mBluetoothDevice.getAddress().equals(device.getAddress())) {
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            // Only a bond this object requested resumes the sequence;
                            // mIsRequestBond is cleared first so a repeated BONDED broadcast does
                            // not start it twice.
                            if (mIsRequestBond ) {
	                            mIsRequestBond = false;
	                			prepareInitializeSequence();
                            }
                            break;
                    }
                    EOSBLEAdapter.LogBle(EOSBLEAdapter.getBleBondState(device.getBondState()) + "：" + device.getName() + "(" + device.getAddress() + ")");
                }
            }
        }
    };

	/** Bondリクエストした */
	boolean mIsRequestBond = false;
	/** Bondリクエストする　true|Bondリクエストなし false */
	boolean mIsAesdkBleBondRequest = true;
	/** レシーバー登録済み */
	private boolean mIsReceiverRegistered = false;

	private void registerBondReceiver()
	{
		if (!mIsReceiverRegistered && mContext != null) {
			mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			mIsReceiverRegistered = true;
		}
	}

	private void unregisterBondReceiver()
	{
		if (mIsReceiverRegistered && mContext != null) {
			mContext.unregisterReceiver(mGattUpdateReceiver);
		}
		// The flag is cleared even without a context, so registration can be tried again after the
		// next initialize.
		mIsReceiverRegistered = false;
	}
	//----------------------------------------------------------------------------
	/**
	 * Bondリクエスト
	 */
	private boolean startBondSequence()
	{
		boolean ret = false;
		// Returns true only when the device is already bonded; while bonding it does nothing and
		// returns false.
		int bondState = mBluetoothDevice.getBondState();
		switch(bondState) {
			case BluetoothDevice.BOND_NONE:
				try {
					// Sleeps 500 ms on the calling thread before asking the system to bond.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				mBluetoothDevice.createBond();
				// Lets the receiver resume the sequence once BOND_BONDED arrives for this device.
				mIsRequestBond = true;
				EOSBLEAdapter.LogBle("<<<<<  CreateBond Start Paring:" + mBluetoothDevice.getName() + " >>>>>");
				break;
			case BluetoothDevice.BOND_BONDING:
				break;
			case BluetoothDevice.BOND_BONDED:
				ret = true;
				break;
		}
		return ret;
	}

	/**
	 * Android BluetoothGattのクローズ
	 */
	public void close() {
		// Cancels a pending read watchdog first so it does not fire after close, then unregisters
		// the receiver even when no GATT handle is held.
		if ((mHandler != null) && (mReadTimeOutCallback != null)) {
			mHandler.removeCallbacks(mReadTimeOutCallback);
		}
		unregisterBondReceiver();
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		// With the handle cleared, isConnected, getSupportedGattServices and the request helpers
		// treat the camera as not connected.
		mBluetoothGatt = null;
	}
	/**
	 * 全Gattサービス取得
	 * @return Gattサービスのリスト（未接続時はnull）
	 */
	public List<BluetoothGattService> getSupportedGattServices()
	{
		if (mBluetoothGatt == null) {
			 return null;
		}
		List<BluetoothGattService> ret = mBluetoothGatt.getServices();
		return ret;
	}
	/**
	 * BLEアドレス取得
	 * @return BLEアドレス
	 */
	public String getBleAddress( ){
		return mBluetoothDeviceAddress;
	}
	/**
	 * BLEデバイス名取得
	 * @return BLEデバイス名
	 */
	public String getBleDeviceName( ){
		return mBluetoothDeviceName;
	}




    /**
     * リモートセッション開始
     *
     * @param startCommandType リモートコントロールで開始するコマンド種別 REMOCON_SESSION_START_CONTROL
	 * @param complete BLEリモコンComplete
	 *
	 * @return 送信結果
     */
	public boolean startRemoteSeeeion(EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL startCommandType,
										EOSBLERemoteControlComplete complete)
	{
		// Returns false without storing the listener when not connected; otherwise the result is
		// the helper's send result.
		boolean ret = false;

		EOSBLEAdapter.LogBle("APP->SDK： BLE リモコン開始 ( " + startCommandType.toString() + " )");

		if ( isConnected() )
		{
			// 完了待ち用の定義
			mStartBleRemoconComplete = complete;

			if (mRemoteControlService != null) {

				// The sequence state moves to remote control before the write and stays there
				// after completion; endRemoteSeeeion sets it back to ready.
				updateSequenceState(SequenceState.BLE_SEQUENCE_REMOCON);

				// サービスデータ未取得なら初期化
				if(!mRemoteControlService.getIsCashedServiceData()) {
					// Service data is initialized only when the helper holds no cached copy, so
					// repeated session starts reuse it.
					mRemoteControlService.initializeServiceData();
				}
				ret = mRemoteControlService.writeRemoteSessionCpCommand(	startCommandType,
						new EOSBLERemoteControlCompleteIF() {
								public int completeHoCommand(EOSError err, EOSBLECamera bleObject, Object inContext) {

									// The stored listener is called once and cleared; a new start
									// before this completion replaces the stored listener.
									if(mStartBleRemoconComplete != null) {
										mStartBleRemoconComplete.completeRemoconCommand(err, inContext);
										mStartBleRemoconComplete = null;
									}
								return 0;
							}
						});
			}
		}
		return ret;
	}
	/** リモートセッション停止
	 *
	 * @param endCommandType リモートコントロールで停止するコマンド種別 REMOCON_SESSION_END_CONTROL
	 * @param complete BLEリモコンComplete
	 *
	 * @return 送信結果
	 */
	public boolean endRemoteSeeeion(EOSBLERemoteControlService.REMOCON_SESSION_END_CONTROL endCommandType,
									EOSBLERemoteControlComplete complete)
	{
		boolean ret = false;
		EOSBLEAdapter.LogBle("APP->SDK： BLE リモコン停止 ( " + endCommandType.toString() + " )");

		if ( isConnected() )
		{
			// 完了待ち用の定義
			mStopBleRemoconComplete = complete;

			if (mRemoteControlService != null) {

		    	// The state returns to ready before the end write is sent, not after its
		    	// completion.
		    	updateSequenceState(SequenceState.BLE_SEQUENCE_READY);

		    	ret = mRemoteControlService.writeRemoteSessionCpCommand(endCommandType, new EOSBLERemoteControlCompleteIF() {

			            public int completeHoCommand(EOSError err, EOSBLECamera bleObject, Object inContext) {

							if(mStopBleRemoconComplete != null) {
								mStopBleRemoconComplete.completeRemoconCommand(err, inContext);
								mStopBleRemoconComplete = null;
							}

			            	// Cached service data is dropped only when the completion reports
			            	// session state OFF, so the next start initializes it again.
			            	if( 	inContext == EOSBLERemoteControlService.REMOCON_SESSION_STATE.OFF &&
									mRemoteControlService.getIsCashedServiceData()){

									// セッションOFFでキャッシュ済みのサービスデータをクリア
									mRemoteControlService.clearServiceData();
			            	}
			                return 0;
			            }
			        });
			}
		}
		return ret;
	}
	/** ボタンイベントの要求
	 *
	 * @param control ボタン種別 REMOCON_BTN_CONTROL
	 * @param press 押下種別 REMOCON_BTN_PRESS_TYPE
	 * @param complete BLEリモコンComplete
	 *
	 * @return 送信結果
	 */
	public boolean requestToButtonEventCp(EOSBLERemoteControlService.REMOCON_BTN_CONTROL control,
											EOSBLERemoteControlService.REMOCON_BTN_PRESS_TYPE press,
											EOSBLERemoteControlComplete complete) {
		boolean ret = false;
		EOSBLEAdapter.LogBle("APP->SDK： BLE ボタンリクエスト"	);
		if(isConnected()) {
			// 完了待ち用の定義
			mReqBtnBleRemoconComplete = complete;

			// Button and shot requests leave the sequence state alone and use their own one-shot
			// listener fields.
			if (mRemoteControlService != null) {
				ret = mRemoteControlService.writeBtnEvtCpCommand( control, press, new EOSBLERemoteControlCompleteIF()
						{
				            public int completeHoCommand(EOSError err, EOSBLECamera bleObject, Object inContext) {
				            	if(mReqBtnBleRemoconComplete != null)
								{
									mReqBtnBleRemoconComplete.completeRemoconCommand(err, inContext);
									mReqBtnBleRemoconComplete = null;
								}
				                return 0;
				            }
				        });
			}
		}
		return ret;
	}
	/** 撮影リクエスト
	 *
	 * @param control 撮影制御 REMOCON_SHOOT_CONTROL
	 * @param focusFlag フォーカスを伴う撮影か否か（未使用）
	 * @param complete BLEリモコンComplete
	 *
	 * @return 送信結果
	 */
	public boolean requestToRemoteShootCp(EOSBLERemoteControlService.REMOCON_SHOOT_CONTROL control, boolean focusFlag, EOSBLERemoteControlComplete complete)
	{
		boolean ret = false;
		EOSBLEAdapter.LogBle("APP->SDK： BLE 撮影リクエスト"	);

		if(isConnected())
		{
			// 完了待ち用の定義
			mReqShootBleRemoconComplete = complete;

			if (mRemoteControlService != null) {
				ret = mRemoteControlService.writeRemoteShootCpCommand(control, new EOSBLERemoteControlCompleteIF() {
		            public int completeHoCommand(EOSError err, EOSBLECamera bleObject, Object inContext) {
		            	if(mReqShootBleRemoconComplete != null)
						{
							mReqShootBleRemoconComplete.completeRemoconCommand(err, inContext);
							mReqShootBleRemoconComplete = null;
						}
		                return 0;
		            }
		        });
			}
		}
		return ret;
	}	/**
	 * BLE リモートモード
	 *
	 * @retval RemoconMode
	 */
	public EOSBLERemoteControlService.RemoconMode getRemoconMode()
	{
		// These remote-control getters return null until initialize has created the helper, and
		// otherwise pass on whatever the helper holds.
		EOSBLERemoteControlService.RemoconMode mode=null;
		if(mRemoteControlService != null) {
			mode = mRemoteControlService.getRemoconMode();
		}
		return mode;
	}
	/** BLE ボタンイベントストック
	 *
     * @retval RemoconPlayBtnList
	 */
	public EOSBLERemoteControlService.RemoconPlayBtnList getBtnEvtData()
	{
		EOSBLERemoteControlService.RemoconPlayBtnList btnEvt = null;
		if(mRemoteControlService != null) {
			btnEvt = mRemoteControlService.getBtnList();
		}
		return btnEvt;
	}
	/**
	 * BLE 撮影状態ストック
	 *
     * @retval RemoconShootStateList
	 */
	public EOSBLERemoteControlService.RemoconShootStateList getRemoteShootState()
	{
		EOSBLERemoteControlService.RemoconShootStateList  damyStateList = null;
		if(mRemoteControlService != null) {
			damyStateList = mRemoteControlService.getShootList();
		}
		return damyStateList;
	}
	/**
	 * BLEリモートコントロール機能
	 *
	 * @retval RemoconFeatureList
	 */
	public EOSBLERemoteControlService.RemoconFeatureList getFeatrueList()
	{
		EOSBLERemoteControlService.RemoconFeatureList dammy = null;
		if(mRemoteControlService != null) {
			dammy = mRemoteControlService.getFeatrueList();
		}
		return dammy;
	}
	/**
	 * リモコンエラー取得
	 *
     * @retval RemoconError
	 */
	public EOSBLERemoteControlService.RemoconError getRemoconError()
	{
		EOSBLERemoteControlService.RemoconError remError = null;
		if(mRemoteControlService != null) {
			remError = mRemoteControlService.getRemoconError();
		}
		return remError;
	}
	/**
	 * Wifiハンドオーバー開始（CameraAp Start）
	 *
	 * @param complete EOSBLEHandOverCompleteインスタンス
	 *
	 * @return 常にfalse
	 */
	public boolean startWifiHandOver(EOSBLEHandOverComplete complete)
	{
		boolean ret = false;

		EOSBLEAdapter.LogBle("APP->SDK： Wifiハンドオーバー開始（CameraAp Start）");

		// The adapter and GATT handle are checked before the connection state; the return value is
		// false in every case, so the outcome is known only through the listener.
		if(mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}

		if ( isConnected() )
		{
			// The hand-over state is set before the request and reset to ready in the completion,
			// whatever error it carries.
			updateSequenceState(SequenceState.BLE_SEQUENCE_HANDOVER);

			// 完了待ち用の定義
			mStartHandOverComplete = complete;

			mHandOverService.startWifiHandOver(new EOSBLEHandOverCompleteIF() {
	            public int completeHoCommand(EOSError err, EOSBLECamera bleObject, Object inContext) {

	            	updateSequenceState(SequenceState.BLE_SEQUENCE_READY);

					if(mStartHandOverComplete != null)
					{
						mStartHandOverComplete.completeHoCommand(err, inContext);
						mStartHandOverComplete = null;
					}
	                return 0;
	            }
	        });
		}
		return ret;
	}
	/**
	 * ハンドオーバー停止（CameraAp Stop）
	 *
	 * @param complete EOSBLEHandOverCompleteインスタンス
	 *
	 * @return 常にfalse
	 */
	public boolean cancelWifiHandOver(EOSBLEHandOverComplete complete)
	{
		boolean ret = false;

		if(mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			EOSBLEAdapter.LogBle("BluetoothAdapter not initialized");
			return false;
		}
		// Unlike startWifiHandOver this also requires the hand-over helper, and leaves the
		// sequence state alone until the completion sets ready.
		if ( isConnected() && mHandOverService != null )
		{
			// 完了待ち用の定義
			mStopHandOverComplete = complete;

			mHandOverService.cancelWifiHandOver(new EOSBLEHandOverCompleteIF() {
	            public int completeHoCommand(EOSError err, EOSBLECamera bleObject, Object inContext) {

	    	    	updateSequenceState(SequenceState.BLE_SEQUENCE_READY);

					if(mStopHandOverComplete != null)
					{
						mStopHandOverComplete.completeHoCommand(err, inContext);
						mStopHandOverComplete = null;
					}
	                return 0;
	            }
	        });
		}
		return ret;
	}
    /** GPSサービス完了通知 null (非同期を待つ） */
    private EOSBLEGpsCpComplete mGpsCpCommandComplete = null;
    /**
     * GPSサービスへのコマンド送信
     *
     * @param commandType GPS制御コマンド BLEGpsCommand
     * @param complete EOSBLEGpsCpCompleteインスタンス
     *
     * @return 送信結果
     */
    public boolean setGpsCommand(BLEGpsCommand commandType, EOSBLEGpsCpComplete complete)
    {
        boolean ret = false;

        EOSBLEAdapter.LogBle("APP->SDK： GPSサービスへの要求開始");
        if (isConnected() && mGpsService != null) {
        	// The GPS state is set here and neither GPS completion resets it.
        	updateSequenceState(SequenceState.BLE_SEQUENCE_GPS);

            // setGpsCommand and sendGpsLocation share mGpsCpCommandComplete, so one GPS listener
            // waits at a time and a new GPS request replaces it.
            mGpsCpCommandComplete = complete;
            ret = mGpsService.setGpsCommand(commandType, new EOSBLEGpsCpCompleteIF() {
		            public int completeHoCommand(EOSError err, EOSBLECamera bleObject, Object inContext) {
						if(mGpsCpCommandComplete != null)
						{
							mGpsCpCommandComplete.completeGpsCpCommand(err, inContext);
							mGpsCpCommandComplete = null;
						}
		                return 0;
		            }
		        });
        }
        return ret;
    }
    /**
     * SendGpsInformation（GPS受信した情報を一括転送）
     *
     * @param location 位置情報
     * @param complete EOSBLEGpsCpCompleteインスタンス
     *
     * @return 送信結果
     */
    public boolean sendGpsLocation(Location location, EOSBLEGpsCpComplete complete)
    {
        boolean ret = false;

        EOSBLEAdapter.LogBle("APP->SDK： GPSサービスへの要求開始(Set GPS Infromation)");
        if (isConnected() && mGpsService != null) {

        	updateSequenceState(SequenceState.BLE_SEQUENCE_GPS);

        	mGpsCpCommandComplete = complete;
            ret = mGpsService.sendGpsLocation(location, new EOSBLEGpsCpCompleteIF() {

					public int completeHoCommand(EOSError err, EOSBLECamera bleObject, Object inContext) {

						if(mGpsCpCommandComplete != null)
						{
							mGpsCpCommandComplete.completeGpsCpCommand(err, inContext);
							mGpsCpCommandComplete = null;
						}
						return 0;
					}
				});
        }
        return ret;
    }
    /**
     * BLE GPS転送状態・転送待機状態　取得
     *
     * @retval GPS転送状態・転送待機状態　BLEGpsState
     */
    public BLEGpsState getGpsStatus()
    {
        BLEGpsState mode = BLEGpsState.BLE_GPS_STATE_UNKNOWN;

        if (isConnected() && mGpsService != null)
        {
        	mode = mGpsService.getGpsStatus();
        }
        return mode;
    }


	/**
	 * Posts the event so listeners run on the Handler's thread rather than the caller's.
	 */
	private void broadcastEosEvent(final EOSEvent.EventID evtId, final Object evtArg, final EOSEvent.EventType evtType, final Object object) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				EOSEvent event = new EOSEvent(evtId, evtArg);
				EOSEventBroadcaster.getInstance().fireEvent(evtType, object, event);
			}
		});
	}

	/** ==============================================================================================
	 * WIFIオートコネクト をサポートしているカメラか否か
	 *
	 * @retval false 常にサポートなし
	 ============================================================================================== */
	public boolean isAutoConnecteCameraAP() {
		// Returns false without any model check.
		return false;
	}
	/** ==============================================================================================
	 * BLEハンドオーバーをサポートしているカメラか否か
	 *
	 * @retval true 接続対象である
	 * @retval false 接続出来ない
	 ============================================================================================== */
	public boolean getIsSupportBleWifiHandoverFromCamera()
	{
	    // USB_PRODUCTID into EdsModelID
		SDK.ObjectContainer container = new SDK.ObjectContainer();
		// The short is widened with its sign before the SDK lookup; an empty container means no
		// model was found and yields false.
		SDK.EdsGetDeviceModelID((int) mAdDataUsbID, container);
		if( container.getObject() != null ) {
			// Every model accepted by getIsSupportCyreRelMobile is also accepted here.
			long model = container.getInteger();
			switch ((int)model) {
			case -2147482619:
			case -2147482618:
			case -2147482616:
			case -2147482601:
			case -2147482588:
			case -2147482573:
			case -2147482570:
			case 1042:
			case 2049:
			case 2053:
				return true;
			default:
				return false;
			}
		}
		return false;
	}
	/** ==============================================================================================
	 * モバイルAP接続 をサポートしているカメラか否か
	 *
	 * @retval true 接続対象である
	 * @retval false 接続出来ない
	 ============================================================================================== */
	public boolean getIsSupportCyreRelMobile()
	{
		SDK.ObjectContainer container = new SDK.ObjectContainer();
		// Same lookup as the hand-over check with a shorter accepted list; an empty container
		// yields false.
		SDK.EdsGetDeviceModelID((int) mAdDataUsbID, container);

		if (container.getObject() != null) {
			long model = container.getInteger();
			switch ((int)model) {
			case -2147482588:
			case -2147482573:
			case -2147482570:
			case 1042:
			case 2049:
			case 2053:
				return true;
			default:
				return false;
			}

		}
		return false;
	}

	/** ==============================================================================================
	 * カメラ機種がリモートコントロールをサポートしているか否か
	 *
	 * @retval true 接続対象である
	 * @retval false 接続出来ない
	 ============================================================================================== */
	public boolean getIsSupportBleRemocon()
	{
		boolean ret = false;

		SDK.ObjectContainer container = new SDK.ObjectContainer();
		SDK.EdsGetDeviceModelID((int) mAdDataUsbID, container);

		if( container.getObject() != null ) {
			// Unmatched model IDs and an empty container leave ret false.
			switch (container.getInteger()) {
				case -2147482573:
				case -2147482570:
				case 1042:
				case 2049:
				case 2053:
				case 60030976:
				case 60293120:
				case 67567616:
				case 68157440:
				case 68616192:
				case 68681728:
					ret = true;
					break;
			}
		}
		return ret;
	}

	/** ==============================================================================================
	 * GATTステータスのテキスト取得
	 ============================================================================================== */
	private String getStatusStr(int status)
	{
		// Labels only the listed GATT codes; any other, such as 133 or 137, gets an empty label so
		// the log shows the number alone.
		switch (status) {
			case BluetoothGatt.GATT_SUCCESS:
				return "GATT_SUCCESS";
			case BluetoothGatt.GATT_READ_NOT_PERMITTED:
				return "GATT_READ_NOT_PERMITTED";
			case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
				return "GATT_WRITE_NOT_PERMITTED";
			case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
				return "GATT_INSUFFICIENT_AUTHENTICATION";
			case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
				return "GATT_REQUEST_NOT_SUPPORTED";
			case BluetoothGatt.GATT_INVALID_OFFSET:
				return "GATT_INVALID_OFFSET";
			case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
				return "GATT_INSUFFICIENT_ENCRYPTION";
			case BluetoothGatt.GATT_FAILURE:
				return "GATT_FAILURE";
			default:
				return "";
		}
	}

	/** ==============================================================================================
	 * 並行制御プリミティブ
	 ============================================================================================== */
	/** リモコンサービスConnect完了通知 null (非同期を待つ） */
	private EOSBLERemoteControlComplete        mStartBleRemoconComplete = null;
	/** リモコンサービスDisConnect完了通知 null (非同期を待つ） */
	private EOSBLERemoteControlComplete        mStopBleRemoconComplete = null;
	/** リモコンサービスButton　Request完了通知 null (非同期を待つ） */
	private EOSBLERemoteControlComplete        mReqBtnBleRemoconComplete = null;
	/** リモコンサービス　ShootRequest完了通知 null (非同期を待つ） */
	private EOSBLERemoteControlComplete        mReqShootBleRemoconComplete = null;
	/** handoverConnect完了通知 null (非同期を待つ） */
	private EOSBLEHandOverComplete             mStartHandOverComplete = null;
	/** handoverDisConnect完了通知 null (非同期を待つ） */
	private EOSBLEHandOverComplete             mStopHandOverComplete = null;
	/** 書き込み動作結果保持 */
	public  static int 		   	                     mWriteStatus = -1;
	/** 書き込み動作結果成功、失敗 */
	public  static boolean                         mIsSuccess = false;

	/**
	 * Set by initialize; every event, watchdog and listener post in this class goes through it.
	 */
	private Handler mHandler;

}
