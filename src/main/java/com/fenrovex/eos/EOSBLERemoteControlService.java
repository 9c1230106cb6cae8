/*
 * Bridges a camera's Bluetooth LE remote-control GATT service to the rest of the library.
 * setRemoteControlCharacteristics caches the characteristics by UUID, and the write methods turn
 * enum commands into small byte payloads that go out through the camera object. handleNotification
 * parses the camera's state notifications into the nested Remocon* holder objects and posts events
 * on the handler's thread. Each write method stores its callback in a field, and
 * handleNotification invokes that callback when the matching state characteristic notifies. The
 * write methods return false until the characteristics have been looked up.
 */
package com.fenrovex.eos;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class EOSBLERemoteControlService {

	private static final byte BYTE_TIMER_MODE = 0x01;
	/**
	 * Press-type flags go into the top two bits of byte 0 of a button command; PRESS_UNPRESS
	 * (0xc0) is the OR of UNPRESS (0x40) and PRESS (0x80).
	 */
	private static final byte BYTE_TYPE_UNPRESS = 0x40;	//0100_0000b
	private static byte BYTE_TYPE_PRESS = (byte)0x80;	//1000_0000b
	private static byte BYTE_TYPE_PRESS_UNPRESS = (byte)0xc0;	//1100_0000b

	public enum REMOCON_FEATURE{SESSION, PLAY, REC, ZOOM, AF}
	/**
	 * The trans* methods return this one-byte value when no case matches. Because it is non-null,
	 * it gets past the null checks in the write methods.
	 */
	public static byte[] RC_COMMAND_UNKNOWN = { (byte)0xff };

	// CP: Control Paramter
	// 00.Session
	private static final byte[] RC_COMMAND_SS_CP_PLAY_START = {0x01};
	private static final byte[] RC_COMMAND_SS_CP_REC_START = {0x02};
	private static final byte[] RC_COMMAND_SS_CP_ANY_START = {0x03};
	private static final byte[] RC_COMMAND_SS_CP_END = {0x04};
	private static final byte[] RC_COMMAND_SS_CP_PW_OFF = {0x05};
	private static final byte[] RC_COMMAND_SS_CP_FORCE_START = {0x06};

	// 01.Session State
	private static final byte[] RC_COMMAND_SS_ST_OFF_CHANGED = {0x01};
	private static final byte[] RC_COMMAND_SS_ST_PLAY_CHANGED = {0x03};
	private static final byte[] RC_COMMAND_SS_ST_REC_CHANGED = {0x04};

	// 02.Button Event
	private static final byte[] RC_COMMAND_BTN_EVT_CP_UP = {0x00, 0x00, 0x00, 0x01};
	/**
	 * Button templates are four bytes, with the button's bit in the low bytes. UP through WIDE are
	 * bits 0 to 7 of the last byte and SLIDE is bit 0 of the byte before it. These are the same
	 * positions at which RemoconPlayBtnList decodes REMOCON_BTN_CONTROL ordinals 0 to 8. Byte 0 is
	 * left zero so setCommandBtnEventPressType can write the press type there.
	 */
	private static final byte[] RC_COMMAND_BTN_EVT_CP_DOWN = {0x00, 0x00, 0x00, 0x02};
	private static final byte[] RC_COMMAND_BTN_EVT_CP_LEFT = {0x00, 0x00, 0x00, 0x04};
	private static final byte[] RC_COMMAND_BTN_EVT_CP_RIGHT = {0x00, 0x00, 0x00, 0x08};
	private static final byte[] RC_COMMAND_BTN_EVT_CP_OK = {0x00, 0x00, 0x00, 0x10};
	private static final byte[] RC_COMMAND_BTN_EVT_CP_BACK = {0x00, 0x00, 0x00, 0x20};
	private static final byte[] RC_COMMAND_BTN_EVT_CP_TELE = {0x00, 0x00, 0x00, 0x40};
	private static final byte[] RC_COMMAND_BTN_EVT_CP_WIDE = {0x00, 0x00, 0x00, (byte)0x80};
	private static final byte[] RC_COMMAND_BTN_EVT_CP_SLIDE = {0x00, 0x00, 0x01, 0x00};

	// 03.Shoot
	private static final byte[] RC_COMMAND_SHOOT_CP_AF_REL_ON = {0x00, 0x01};
	/**
	 * Shoot commands are two bytes with a zero first byte. The second byte selects the action, for
	 * example AF_REL_ON above is {0x00, 0x01}.
	 */
	private static final byte[] RC_COMMAND_SHOOT_CP_AF_REL_OFF = {0x00, 0x02};
	private static final byte[] RC_COMMAND_SHOOT_CP_AF_ON = {0x00, 0x03};
	private static final byte[] RC_COMMAND_SHOOT_CP_AF_OFF = {0x00, 0x04};
	private static final byte[] RC_COMMAND_SHOOT_CP_REL_ON = {0x00, 0x05};
	private static final byte[] RC_COMMAND_SHOOT_CP_REL_OFF = {0x00, 0x06};

	private static final byte[] RC_COMMAND_SHOOT_CP_MOV_START = {0x00, 0x10};
	private static final byte[] RC_COMMAND_SHOOT_CP_MOV_STOP = {0x00, 0x11};

	private static final byte[] RC_COMMAND_SHOOT_CP_ZOOM_START_TELE = {0x00, 0x20};
	private static final byte[] RC_COMMAND_SHOOT_CP_ZOOM_STOP_TELE = {0x00, 0x21};
	private static final byte[] RC_COMMAND_SHOOT_CP_ZOOM_START_WIDE = {0x00, 0x22};
	private static final byte[] RC_COMMAND_SHOOT_CP_ZOOM_STOP_WIDE = {0x00, 0x23};

	/**
	 * handleRead and handleNotification compare these strings with UUID.toString(), which yields
	 * lowercase hex. The constants must therefore stay lowercase, or the comparisons never match.
	 */
	public static final String BLE_UUID_IC_RC_SERVICE = "00030000-0000-1000-0000-d8492fffa821";
	public static final String BLE_UUID_IC_RC_FEATURE = "00030001-0000-1000-0000-d8492fffa821";
	public static final String BLE_UUID_IC_RC_ERR = "00030002-0000-1000-0000-d8492fffa821";

	public static final String BLE_UUID_IC_RC_SS_CP = "00030010-0000-1000-0000-d8492fffa821";
	public static final String BLE_UUID_IC_RC_SS_STATE = "00030011-0000-1000-0000-d8492fffa821";

	public static final String BLE_UUID_IC_RC_BTN_EVT_CP = "00030020-0000-1000-0000-d8492fffa821";
	public static final String BLE_UUID_IC_RC_BTN_EVT_STATE = "00030021-0000-1000-0000-d8492fffa821";

	public static final String BLE_UUID_IC_RC_SHOOT_CP = "00030030-0000-1000-0000-d8492fffa821";
	public static final String BLE_UUID_IC_RC_SHOOT_STATE = "00030031-0000-1000-0000-d8492fffa821";

	/**
	 * Every write request goes through this camera object, and it is also handed back to the
	 * completion callbacks in handleNotification.
	 */
	EOSBLECamera mCamera = null;
	/**
	 * broadcastEosEvent posts every event through this handler, so it must be non-null before any
	 * notification is handled.
	 */
	private Handler mHandler = null;

	/**
	 * Each write method stores its callback here before validating anything. handleNotification
	 * calls it on the next matching state notification, and it stays set, so later notifications
	 * call it again.
	 */
	EOSBLERemoteControlCompleteIF mWriteSessionCpCallback;
	EOSBLERemoteControlCompleteIF mWriteBtnEvtCpCallback;
	EOSBLERemoteControlCompleteIF mWriteShootCpCallback;

	public enum REMOCON_SESSION_START_CONTROL {
		PLAY_START,
		REC_START,
		ANY_START,
		REC_FORCE_START
	};

	public enum REMOCON_SESSION_END_CONTROL {
		END,
		PW_OFF_END
	};

	public enum REMOCON_SESSION_STATE {
		OFF,
		ON,
		PLAY,
		REC
	};

	/**
	 * Declaration order matters: RemoconPlayBtnList.setParameter maps bit positions to values() by
	 * ordinal, so reordering or inserting constants shifts which bit each button reads.
	 */
	public enum REMOCON_BTN_CONTROL {
		UP,
		DOWN,
		LEFT,
		RIGHT,
		OK,
		BACK,
		TELE,
		WIDE,
		SLIDESHOW
	};

	/**
	 * setCommandBtnEventPressType maps these constants to BYTE_TYPE_UNPRESS, BYTE_TYPE_PRESS and
	 * BYTE_TYPE_PRESS_UNPRESS respectively.
	 */
	public enum REMOCON_BTN_PRESS_TYPE {
		UNPRESS,
		PRESS,
		PRESS_UNPRESS
	};

	public enum REMOCON_SHOOT_CONTROL {
		AF_ON,
		AF_OFF,
		REL_ON,
		REL_OFF,
		AF_REL_ON,
		AF_REL_OFF,
		MOVIE_START,
		MOVIE_STOP,
		ZOOM_START_TELE,
		ZOOM_STOP_TELE,
		ZOOM_START_WIDE,
		ZOOM_STOP_WIDE
    };

	public enum REMOCON_SHOOT_STATE {
		MOV_OFF,
		MOV_ON,
		MOV_COUNTDOWN,
		MOV_BUSY,
		REL_OFF,
		REL_ON,
		REL_BULB_ON,
		REL_COUNTDOWN,
		REL_ON_HOLD,
		REL_BUSY,
		AF_OFF,
		AF_OK,
		AF_SERVO,
		AF_NG,
		AF_BUSY
	};

	public enum RemoconMode {UNKNOWN, PLAY, REC};

	public enum REMOCON_ERROR_DETAIL {
		UNSUPPORT_CODE,
		NEED_CHECK_CAMERA,
		BUSY,
		CARD_LOCK,
		CARD_FULL,
		SHOOT_FAILED,
		AF_UNFOCUS,
		NO_CARD,
		BATTERY_LOW,
		LENS_CAUTION,
		USB_REC_MODE_NG,
		LENS_CAUTION_TO_REC_OR_PLAY_VAL
	};

	public enum REMOCON_ERROR_MODE {
		SESSION,
		PLAY,
		SHOOT
	};

	/**
	 * These fields are filled by setRemoteControlCharacteristics. getCharacteristic returns null
	 * for a UUID the service lacks, so each field may be null. The state and feature fields are
	 * replaced by the notified object in handleNotification.
	 */
	private BluetoothGattCharacteristic mRemoteFeature;
	private BluetoothGattCharacteristic mRemoteError;
	private BluetoothGattCharacteristic mRemoteSessionCp;
	private BluetoothGattCharacteristic mRemoteSessionState;
	private BluetoothGattCharacteristic mBtnEvtCp;
	private BluetoothGattCharacteristic mBtnEvtState;
	private BluetoothGattCharacteristic mRemoteShootCp;
	private BluetoothGattCharacteristic mRemoteShootState;

	/**
	 * UNKNOWN after initializeServiceData and null after clearServiceData. A PLAY or REC
	 * session-state notification sets it; an OFF notification does not change it.
	 */
	private RemoconMode mRemoconMode;
	private RemoconPlayBtnList mBtnList;
	private RemoconError mRemoconError;
	private RemoconFeatureList mFeatureList;
	private RemoconShootStateList mShootList;

	/**
	 * True after initializeServiceData and false after clearServiceData.
	 */
	private boolean mIsCashedServiceData = false;

	/**
	 * Holds one capability byte each for session, play and shoot, as read from the feature
	 * characteristic.
	 */
	public class RemoconFeatureList {
		private static final int FEATURE_BYTE_LENGTH = 3;
		private static final int ZOOM_VAL = 0x02;
		private static final int AF_BTN_VAL = 0x04;
		private byte mSession = 0x00;
		private byte mPlay = 0x00;
		private byte mShoot = 0x00;

		RemoconFeatureList(){}

		/**
		 * The payload must be exactly three bytes. Any other length, or null, leaves the previous
		 * values, which start at zero (nothing supported).
		 */
		public void setParameter(byte[] buffer){
			if ((buffer == null) || (buffer.length != FEATURE_BYTE_LENGTH)){
				return;
			}
			mSession = buffer[0];
			mPlay = buffer[1];
			mShoot = buffer[2];
		}

		public boolean isSupportSession(){
			return (mSession > 0);
		}

		public boolean isSupportPlay(){
			return (mPlay > 0);
		}

		public boolean isSupportShoot(){
			return (mShoot > 0);
		}

		/**
		 * The zoom and AF-button flags are single bits of the shoot byte. For example, a shoot
		 * byte of 0x06 reports both zoom (0x02) and AF button (0x04).
		 */
		public boolean isSupportShootZoom(){
			return ((mShoot & ZOOM_VAL) == ZOOM_VAL);
		}

		public boolean isSupportShootAfBtn(){
			return ((mShoot & AF_BTN_VAL) == AF_BTN_VAL);
		}
	}

	/**
	 * Decodes a two-byte error notification: byte 0 is the mode, byte 1 is the detail.
	 */
	public class RemoconError {
		private static final int ERROR_BYTE_LENGTH = 2;
		private static final int ERR_MODE_SESSION_VAL = 0x01;
		private static final int ERR_MODE_PLAY_VAL = 0x02;
		private static final int ERR_MODE_SHOOT_VAL = 0x03;
		private static final int ERR_DETAIL_UNSUPPORT_CODE_VAL = 0x00;
		private static final int ERR_DETAIL_NEED_CHECK_CAM_VAL = 0x01;
		private static final int ERR_DETAIL_BUSY_VAL = 0x02;
		private static final int ERR_DETAIL_CARD_LOCK_VAL = 0x10;
		private static final int ERR_DETAIL_BATTELY_LOW_VAL = 0x10;
		private static final int ERR_DETAIL_CARD_FULL_VAL = 0x11;
		private static final int ERR_DETAIL_LENS_CAUTION_VAL = 0x11;
		private static final int ERR_DETAIL_SHOOT_FAILED_VAL = 0x12;
		private static final int ERR_DETAIL_USB_REC_MODE_NG_VAL = 0x12;
		private static final int ERR_DETAIL_AF_UNFOCUS_VAL = 0x13;
		private static final int ERR_DETAIL_LENS_CAUTION_TO_REC_OR_PLAY_VAL = 0x13;
		private static final int ERR_DETAIL_NO_CARD_VAL = 0x14;
		private byte mErrorMode = 0x00;
		private byte mErrorDetail = 0x00;

		RemoconError(){}

		/**
		 * Null or any length other than two is ignored, keeping the last error.
		 */
		public void setParameter(byte[] bytes){
			if ((bytes == null) || (bytes.length != ERROR_BYTE_LENGTH)){
				return;
			}
			mErrorMode = bytes[0];
			mErrorDetail = bytes[1];
		}

		/**
		 * Mode bytes other than 0x01 to 0x03 yield null.
		 */
		public REMOCON_ERROR_MODE getMode(){
			REMOCON_ERROR_MODE mode = null;
			if (mErrorMode == ERR_MODE_SESSION_VAL){
				mode = REMOCON_ERROR_MODE.SESSION;
			}else if (mErrorMode == ERR_MODE_PLAY_VAL){
				mode = REMOCON_ERROR_MODE.PLAY;
			}else if (mErrorMode == ERR_MODE_SHOOT_VAL){
				mode = REMOCON_ERROR_MODE.SHOOT;
			}
			return mode;
		}

		/**
		 * Details 0x00 to 0x02 mean the same in every mode and are checked first. Higher details
		 * share values across modes, so the mode byte decides. For example, {0x01, 0x10} gives
		 * BATTERY_LOW while {0x03, 0x10} gives CARD_LOCK. PLAY mode and unmatched values give
		 * null.
		 */
		public REMOCON_ERROR_DETAIL getDetail(){
			REMOCON_ERROR_DETAIL detail = null;
			if (mErrorDetail == ERR_DETAIL_UNSUPPORT_CODE_VAL){
				detail = REMOCON_ERROR_DETAIL.UNSUPPORT_CODE;
			}else if (mErrorDetail == ERR_DETAIL_NEED_CHECK_CAM_VAL) {
				detail = REMOCON_ERROR_DETAIL.NEED_CHECK_CAMERA;
			}else if (mErrorDetail == ERR_DETAIL_BUSY_VAL) {
				detail = REMOCON_ERROR_DETAIL.BUSY;
			}else {
				// The byte switch compiles against the int case constants because they fit in a
				// byte.
				switch (mErrorMode) {
					case ERR_MODE_SESSION_VAL:
						if (mErrorDetail == ERR_DETAIL_BATTELY_LOW_VAL) {
							detail = REMOCON_ERROR_DETAIL.BATTERY_LOW;
						} else if (mErrorDetail == ERR_DETAIL_LENS_CAUTION_VAL) {
							detail = REMOCON_ERROR_DETAIL.LENS_CAUTION;
						} else if (mErrorDetail == ERR_DETAIL_USB_REC_MODE_NG_VAL) {
							detail = REMOCON_ERROR_DETAIL.USB_REC_MODE_NG;
						} else if (mErrorDetail == ERR_DETAIL_LENS_CAUTION_TO_REC_OR_PLAY_VAL) {
							detail = REMOCON_ERROR_DETAIL.LENS_CAUTION_TO_REC_OR_PLAY_VAL;
						}
						break;
					case ERR_MODE_SHOOT_VAL:
						if (mErrorDetail == ERR_DETAIL_CARD_LOCK_VAL) {
							detail = REMOCON_ERROR_DETAIL.CARD_LOCK;
						} else if (mErrorDetail == ERR_DETAIL_CARD_FULL_VAL) {
							detail = REMOCON_ERROR_DETAIL.CARD_FULL;
						} else if (mErrorDetail == ERR_DETAIL_SHOOT_FAILED_VAL) {
							detail = REMOCON_ERROR_DETAIL.SHOOT_FAILED;
						} else if (mErrorDetail == ERR_DETAIL_AF_UNFOCUS_VAL) {
							detail = REMOCON_ERROR_DETAIL.AF_UNFOCUS;
						} else if (mErrorDetail == ERR_DETAIL_NO_CARD_VAL) {
							detail = REMOCON_ERROR_DETAIL.NO_CARD;
						}
						break;
				}
			}
			return detail;
		}
	}

	/**
	 * Tracks, per button, whether the camera reports it as enabled, built from the bitmask in the
	 * button-state notification.
	 */
	public class RemoconPlayBtnList {
		private HashMap<REMOCON_BTN_CONTROL, Boolean> mBtnEvtStateMap = null;

		RemoconPlayBtnList(){
			mBtnEvtStateMap = new HashMap<REMOCON_BTN_CONTROL, Boolean>();
		}

		/**
		 * Bits are read from the last byte toward the first. Bit j of the last byte sets ordinal
		 * j, and bit j of the next-to-last byte sets ordinal 8 + j. With nine buttons, only bit 0
		 * of that second byte is used. Example: {0x01, 0x05} enables UP (bit 0) and LEFT (bit 2)
		 * from the last byte, and SLIDESHOW from bit 0 of the first byte. A single-byte payload
		 * leaves SLIDESHOW's entry unchanged.
		 */
		public void setParameter(byte[] bytes){
			if (bytes == null){
				return;
			}
			int index;
			REMOCON_BTN_CONTROL[] processCodes = REMOCON_BTN_CONTROL.values();
			for (int i = bytes.length - 1; i >= 0; i--){
				for (int j = 0; j < 8; j++){
					index = (bytes.length - 1 - i) * 8 + j;
					// The break leaves only the inner loop. Earlier bytes then break at once,
					// because their indexes are already past the last ordinal.
					if (index > processCodes.length - 1){
						break;
					}
					// exp is 1, 2, 4 up to 128. For bit 7, a byte of 0x80 sign-extends to -128,
					// and -128 & 128 is still 128, so the test holds.
					int exp = (int)Math.pow(2, j);
					int isAvailable = bytes[i] & exp;
					mBtnEvtStateMap.put(processCodes[index], (exp == isAvailable));
				}
			}
		}

		/**
		 * Requires setParameter to have stored an entry for btnCode; a button with no entry yields
		 * null, and unboxing it throws.
		 */
		public boolean isEnableBtn(REMOCON_BTN_CONTROL btnCode){
			return mBtnEvtStateMap.get(btnCode).booleanValue();
		}
	}

	/**
	 * Holds the three shoot-state bytes: AF, release and movie. All start at OFF_VAL, so the
	 * getters report the *_OFF states before any notification.
	 */
	public class RemoconShootStateList {
		private static final int SHOOT_BYTE_LENGTH = 3;
		private static final byte OFF_VAL = 0x01;
		private static final byte ON_VAL = 0x02;
		private static final byte MOV_COUNTDOWN_VAL = 0x03;
		private static final byte REL_COUNTDOWN_VAL = 0x04;
		/**
		 * The 0x8x transition values are reported the same as their plain countdown codes (0x04
		 * and 0x03).
		 */
		private static final byte REL_COUNTDOWN_TRANSITION_VAL = (byte)0x84;
		private static final byte REL_ON_HOLD_VAL = 0x05;
		/**
		 * The same byte means different things per field. 0x03 is servo for AF, bulb for release
		 * and countdown for movie; 0x02 is OK for AF and ON for the other two.
		 */
		private static final byte SERVO_VAL = (byte)0x03;
		private static final byte OK_VAL = (byte)0x02;
		private static final byte NG_VAL = (byte)0x04;
		private static final byte BUSY_VAL = (byte)0x10;
		private static final byte BULB_ON_VAL = (byte)0x03;
		private static final byte MOV_COUNTDOWN_TRANSITION_VAL = (byte)0x83;
		private byte mAfStete = OFF_VAL;
		private byte mRelStete = OFF_VAL;
		private byte mMovStete = OFF_VAL;

		RemoconShootStateList(){}

		/**
		 * Only exactly three bytes are accepted; otherwise the previous states remain.
		 */
		public void setParameter(byte[] buffer){
			if ((buffer == null) || (buffer.length != SHOOT_BYTE_LENGTH)){
				return;
			}
			mAfStete = buffer[0];
			mRelStete = buffer[1];
			mMovStete = buffer[2];
		}

		/**
		 * BUSY (0x10) is checked first. Any byte without a case, such as 0x05, yields null.
		 */
		public REMOCON_SHOOT_STATE getMovState(){
			REMOCON_SHOOT_STATE state = null;
			if (mMovStete == BUSY_VAL){
				state = REMOCON_SHOOT_STATE.MOV_BUSY;
			}else if (mMovStete == OFF_VAL) {
				state = REMOCON_SHOOT_STATE.MOV_OFF;
			}else if (mMovStete == ON_VAL) {
				state = REMOCON_SHOOT_STATE.MOV_ON;
			}else if ((mMovStete == MOV_COUNTDOWN_VAL) || (mMovStete == MOV_COUNTDOWN_TRANSITION_VAL)) {
				state = REMOCON_SHOOT_STATE.MOV_COUNTDOWN;
			}
			return state;
		}

		/**
		 * 0x05 is on-hold only here. For example, a release byte of 0x84 gives REL_COUNTDOWN.
		 */
		public REMOCON_SHOOT_STATE getRelState(){
			REMOCON_SHOOT_STATE state = null;
			if (mRelStete == BUSY_VAL){
				state = REMOCON_SHOOT_STATE.REL_BUSY;
			}else if (mRelStete == OFF_VAL) {
				state = REMOCON_SHOOT_STATE.REL_OFF;
			}else if (mRelStete == ON_VAL) {
				state = REMOCON_SHOOT_STATE.REL_ON;
			}else if (mRelStete == BULB_ON_VAL) {
				state = REMOCON_SHOOT_STATE.REL_BULB_ON;
			}else if ((mRelStete == REL_COUNTDOWN_VAL) || (mRelStete == REL_COUNTDOWN_TRANSITION_VAL)) {
				state = REMOCON_SHOOT_STATE.REL_COUNTDOWN;
			}else if (mRelStete == REL_ON_HOLD_VAL) {
				state = REMOCON_SHOOT_STATE.REL_ON_HOLD;
			}
			return state;
		}

		/**
		 * AF has no countdown or hold codes; for example, 0x03 gives AF_SERVO.
		 */
		public REMOCON_SHOOT_STATE getAfState(){
			REMOCON_SHOOT_STATE state = null;
			if (mAfStete == BUSY_VAL){
				state = REMOCON_SHOOT_STATE.AF_BUSY;
			}else if (mAfStete == OFF_VAL) {
				state = REMOCON_SHOOT_STATE.AF_OFF;
			}else if (mAfStete == OK_VAL) {
				state = REMOCON_SHOOT_STATE.AF_OK;
			}else if (mAfStete == SERVO_VAL) {
				state = REMOCON_SHOOT_STATE.AF_SERVO;
			}else if (mAfStete == NG_VAL) {
				state = REMOCON_SHOOT_STATE.AF_NG;
			}
			return state;
		}
	}

	public RemoconMode getRemoconMode(){
		return mRemoconMode;
	}

	public RemoconPlayBtnList getBtnList(){
		return mBtnList;
	}

	public RemoconError getRemoconError(){
		return mRemoconError;
	}

	public RemoconFeatureList getFeatrueList(){
		return mFeatureList;
	}

	public RemoconShootStateList getShootList(){
		return mShootList;
	}

	/**
	 * The holder objects exist as soon as the constructor finishes, but writes fail until
	 * setRemoteControlCharacteristics has run.
	 */
	public EOSBLERemoteControlService(Handler handler, EOSBLECamera camera){
		this.mHandler = handler;
		this.mCamera = camera;
		initializeServiceData();
	}

	/**
	 * Recreates the mode, button, shoot and error holders, discarding previous state. The feature
	 * list is not created here; handleRead or handleNotification create it on first use.
	 */
	public void initializeServiceData(){
		mRemoconMode = RemoconMode.UNKNOWN;
		mBtnList = new RemoconPlayBtnList();
		mShootList = new RemoconShootStateList();
		mRemoconError = new RemoconError();
		mIsCashedServiceData = true;
	}

	/**
	 * After this call the getters for mode, buttons, error and shoot state return null until
	 * initializeServiceData runs or a notification recreates the holder.
	 */
	public void clearServiceData(){
		mRemoconMode = null;
		mBtnList = null;
		mRemoconError = null;
		mShootList = null;
		mIsCashedServiceData = false;
	}

	public boolean getIsCashedServiceData(){
		return mIsCashedServiceData;
	}

	/**
	 * Must run, with the remote-control service discovered on the connection, before any write;
	 * each UUID absent from the service leaves its field null.
	 */
	public void setRemoteControlCharacteristics(BluetoothGattService service){
		mRemoteFeature = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_RC_FEATURE));
		mRemoteError = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_RC_ERR));
		mRemoteSessionCp = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_RC_SS_CP));
		mRemoteSessionState = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_RC_SS_STATE));
		mBtnEvtCp = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_RC_BTN_EVT_CP));
		mBtnEvtState = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_RC_BTN_EVT_STATE));
		mRemoteShootCp = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_RC_SHOOT_CP));
		mRemoteShootState = service.getCharacteristic(UUID.fromString(BLE_UUID_IC_RC_SHOOT_STATE));
	}

	/**
	 * Builds the four-byte command with the press type in byte 0 and queues a write to the button
	 * control characteristic. It returns false if that characteristic is missing, and otherwise
	 * returns whatever requestWriteCharValue returns.
	 */
	public boolean writeBtnEvtCpCommand(REMOCON_BTN_CONTROL controlCode, REMOCON_BTN_PRESS_TYPE parameter, EOSBLERemoteControlCompleteIF callback){
		mWriteBtnEvtCpCallback = callback;
		byte[] cmd = transBtnEvtCpToCommand(controlCode, parameter);

		if (cmd == null){
			return false;
		}
		if (mBtnEvtCp == null){
			return false;
		}
		// Passed through byteSwap before sending. The button-state notification goes through the
		// same call before it is parsed, so both directions use one byte order.
		cmd = EOSBLEAdapter.byteSwap(cmd);
		// The write's own completion hook does nothing. The stored callback is instead run from
		// handleNotification when the button-state characteristic notifies.
		return mCamera.requestWriteCharValue(new EOSBLECommandCharParam(mBtnEvtCp, false, new CompleteCommandIF() {
			@Override
			public int completeCommand(int error, byte[] value) {
				//here is commnad complete
				return 0;
			}
		}), cmd);
	}

	/**
	 * Sends the two-byte shoot command without any byte swap. Completion is reported when the
	 * shoot-state characteristic notifies.
	 */
	public boolean writeRemoteShootCpCommand(EOSBLERemoteControlService.REMOCON_SHOOT_CONTROL controlCode, EOSBLERemoteControlCompleteIF callback){
		mWriteShootCpCallback = callback;
		byte[] cmd = transRemoteShootCpToCommand(controlCode);
		if (cmd == null){
			return false;
		}
		if (mRemoteShootCp == null){
			return false;
		}
		return mCamera.requestWriteCharValue(new EOSBLECommandCharParam(mRemoteShootCp, false, new CompleteCommandIF() {
			@Override
			public int completeCommand(int error, byte[] value) {
				//here is commnad complete
				return 0;
			}
		}), cmd);
	}

	/**
	 * control may be a REMOCON_SESSION_START_CONTROL or a REMOCON_SESSION_END_CONTROL. Any other
	 * object maps to RC_COMMAND_UNKNOWN, which is non-null and so is still written.
	 */
	public boolean writeRemoteSessionCpCommand(Object control, EOSBLERemoteControlCompleteIF callback){
		mWriteSessionCpCallback = callback;
		byte[] cmd = transRemoteSsCpToCommand(control);
		if (cmd == null){
			return false;
		}
		if (mRemoteSessionCp == null){
			return false;
		}
		return mCamera.requestWriteCharValue(new EOSBLECommandCharParam(mRemoteSessionCp, false, new CompleteCommandIF() {
			@Override
			public int completeCommand(int error, byte[] value) {
				//here is commnad complete
				return 0;
			}
		}), cmd);
	}

	/**
	 * Only the feature characteristic is handled here; reads of other UUIDs are ignored.
	 */
	public void handleRead(BluetoothGattCharacteristic characteristic){
		String uuid = characteristic.getUuid().toString();
		if (BLE_UUID_IC_RC_FEATURE.equals(uuid)) {
			if (mFeatureList == null){
				mFeatureList = new RemoconFeatureList();
			}
			// The bytes come from the cached mRemoteFeature field, so that field must be set for
			// this call.
			mFeatureList.setParameter(mRemoteFeature.getValue());
		}
	}

	/**
	 * Dispatches on UUID. Each branch updates its holder, creating it if clearServiceData nulled
	 * it, then posts an event. Where a write callback is stored, the branch also reports
	 * completion with NOERR.
	 */
	public void handleNotification(BluetoothGattCharacteristic char_notification) {
		String uuid = char_notification.getUuid().toString();
		if (BLE_UUID_IC_RC_ERR.equals(uuid)) {
			Log.e("DEBUG", "---------------EOSBLERemoteControlService # handleNotification -BLE_UUID_IC_RC_ERR");
			if (mRemoconError == null){
				mRemoconError = new RemoconError();
			}
			mRemoconError.setParameter(char_notification.getValue());
			// The event carries the shared mRemoconError instance, so a later notification can
			// overwrite what a listener reads.
			broadcastEosEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_REMOCON_ERROR, mRemoconError, EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance());
		} else if (BLE_UUID_IC_RC_SS_STATE.equals(uuid)) {
			// Only the exact one-byte values 0x01, 0x03 and 0x04 produce an event. Other values
			// produce none but still reach the callback below.
			byte[] command = char_notification.getValue();
			if (Arrays.equals(command, RC_COMMAND_SS_ST_OFF_CHANGED)) {
				Log.e("DEBUG", "---------------EOSBLERemoteControlService # handleNotification -RC_COMMAND_SS_ST_OFF_CHANGED");
				broadcastEosEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED, convertCharToRemoteSessionState(char_notification), EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance());
			} else if (Arrays.equals(command, RC_COMMAND_SS_ST_PLAY_CHANGED)) {
				Log.e("DEBUG", "---------------EOSBLERemoteControlService # handleNotification -RC_COMMAND_SS_ST_PLAY_CHANGED");
				mRemoconMode = RemoconMode.PLAY;
				broadcastEosEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED, convertCharToRemoteSessionState(char_notification), EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance());
			} else if (Arrays.equals(command, RC_COMMAND_SS_ST_REC_CHANGED)) {
				Log.e("DEBUG", "---------------EOSBLERemoteControlService # handleNotification - RC_COMMAND_SS_ST_REC_CHANGED");
				mRemoconMode = RemoconMode.REC;
				broadcastEosEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED, convertCharToRemoteSessionState(char_notification), EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance());
			}
			// The callback runs for every session-state notification. For values with no matching
			// state, convertCharToRemoteSessionState gives it null.
			if (mWriteSessionCpCallback != null){
				EOSError err= EOSError.NOERR;
				mWriteSessionCpCallback.completeHoCommand(err, mCamera, convertCharToRemoteSessionState(char_notification));
			}
		} else if (BLE_UUID_IC_RC_BTN_EVT_STATE.equals(uuid)) {
			Log.e("DEBUG", "---------------EOSBLERemoteControlService # handleNotification -BLE_UUID_IC_RC_BTN_EVT_STATE");
			mBtnEvtState = char_notification;
			// The notified bytes are swapped before decoding, so the bit positions line up with
			// the button command templates.
			byte[] val = EOSBLEAdapter.byteSwap(mBtnEvtState.getValue());
			if (mBtnList == null){
				mBtnList = new RemoconPlayBtnList();
			}
			mBtnList.setParameter(val);
			broadcastEosEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_REMOCON_PLAY_BUTTON_CHANGED, mBtnList, EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance());
			if (mWriteBtnEvtCpCallback != null){
				EOSError err= EOSError.NOERR;
				mWriteBtnEvtCpCallback.completeHoCommand(err, mCamera, null);
			}
		} else if (BLE_UUID_IC_RC_SHOOT_STATE.equals(uuid)) {
			Log.e("DEBUG", "---------------EOSBLERemoteControlService # handleNotification -BLE_UUID_IC_RC_SHOOT_STATE");
			// The shoot bytes are decoded as received, without a swap.
			mRemoteShootState = char_notification;
			byte[] val = mRemoteShootState.getValue();
			if (mShootList == null){
				mShootList = new RemoconShootStateList();
			}
			mShootList.setParameter(val);
			broadcastEosEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_REMOCON_SHOOT_STATUS_CHANGED, mShootList, EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance());
			if (mWriteShootCpCallback != null){
				EOSError err= EOSError.NOERR;
				mWriteShootCpCallback.completeHoCommand(err, mCamera, null);
			}
		} else if (BLE_UUID_IC_RC_FEATURE.equals(uuid)) {
			Log.e("DEBUG", "---------------EOSBLERemoteControlService # handleNotification -BLE_UUID_IC_RC_FEATURE");
			// Feature changes replace the cached characteristic, which handleRead reads from.
			mRemoteFeature = char_notification;
			if (mFeatureList == null){
				mFeatureList = new RemoconFeatureList();
			}
			mFeatureList.setParameter(mRemoteFeature.getValue());
			broadcastEosEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_REMOCON_FEATURE_CHANGED, mFeatureList, EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance());
		}
	}

	/**
	 * Returns null for a null characteristic or an unrecognised value. ON is never produced here.
	 */
	private EOSBLERemoteControlService.REMOCON_SESSION_STATE convertCharToRemoteSessionState(BluetoothGattCharacteristic characteristic) {
		EOSBLERemoteControlService.REMOCON_SESSION_STATE state = null;
		if (characteristic == null) {
			return null;
		}
		byte[] command = characteristic.getValue();
		if (Arrays.equals(command, RC_COMMAND_SS_ST_OFF_CHANGED)) {
			state = EOSBLERemoteControlService.REMOCON_SESSION_STATE.OFF;
		} else if (Arrays.equals(command, RC_COMMAND_SS_ST_PLAY_CHANGED)) {
			state = EOSBLERemoteControlService.REMOCON_SESSION_STATE.PLAY;
		} else if (Arrays.equals(command, RC_COMMAND_SS_ST_REC_CHANGED)) {
			state = EOSBLERemoteControlService.REMOCON_SESSION_STATE.REC;
		}
		return state;
	}

	public BluetoothGattCharacteristic getRemoteFeature() {
		return mRemoteFeature;
	}

	public BluetoothGattCharacteristic getRemoteError() {
		return mRemoteError;
	}

	public BluetoothGattCharacteristic getRemoteSessionCp() {
		return mRemoteSessionCp;
	}

	public BluetoothGattCharacteristic getRemoteSessionState() {
		return mRemoteSessionState;
	}

	public BluetoothGattCharacteristic getBtnEvtCp(){
		return mBtnEvtCp;
	}

	public BluetoothGattCharacteristic getBtnEvtState(){
		return mBtnEvtState;
	}

	public BluetoothGattCharacteristic getRemoteShootCp() {
		return mRemoteShootCp;
	}

	public BluetoothGattCharacteristic getRemoteShootState() {
		return mRemoteShootState;
	}

	/**
	 * Posting means the event is built and fired on the handler's thread, not the Bluetooth
	 * callback thread; arguments are captured as final for the Runnable.
	 */
	private void broadcastEosEvent(final EOSEvent.EventID evtId, final Object evtArg, final EOSEvent.EventType evtType, final Object sendObj){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				EOSEvent event = new EOSEvent(evtId, evtArg);
				EOSEventBroadcaster.getInstance().fireEvent(evtType, sendObj, event);
			}
		});
	}

	private byte[] transRemoteShootCpToCommand(REMOCON_SHOOT_CONTROL type){
		Log.e("DEBUG", "---------------EOSBLERemoteControlService # transRemoteShootCpToCommand : type - " + type);
		// Every REMOCON_SHOOT_CONTROL constant has a case, so RC_COMMAND_UNKNOWN is returned only
		// if a constant is added without one.
		byte[] command = RC_COMMAND_UNKNOWN;
		switch (type){
		case AF_OFF:
			command = RC_COMMAND_SHOOT_CP_AF_OFF;
			break;
		case AF_ON:
			command = RC_COMMAND_SHOOT_CP_AF_ON;
			break;
		case REL_OFF:
			command = RC_COMMAND_SHOOT_CP_REL_OFF;
			break;
		case REL_ON:
			command = RC_COMMAND_SHOOT_CP_REL_ON;
			break;
		case MOVIE_STOP:
			command = RC_COMMAND_SHOOT_CP_MOV_STOP;
			break;
		case MOVIE_START:
			command = RC_COMMAND_SHOOT_CP_MOV_START;
			break;
		case AF_REL_OFF:
			command = RC_COMMAND_SHOOT_CP_AF_REL_OFF;
			break;
		case AF_REL_ON:
			command = RC_COMMAND_SHOOT_CP_AF_REL_ON;
			break;
		case ZOOM_START_TELE:
			command = RC_COMMAND_SHOOT_CP_ZOOM_START_TELE;
			break;
		case ZOOM_STOP_TELE:
			command = RC_COMMAND_SHOOT_CP_ZOOM_STOP_TELE;
			break;
		case ZOOM_START_WIDE:
			command = RC_COMMAND_SHOOT_CP_ZOOM_START_WIDE;
			break;
		case ZOOM_STOP_WIDE:
			command = RC_COMMAND_SHOOT_CP_ZOOM_STOP_WIDE;
			break;
    default:
      break;
		}
		return command;
	}

	/**
	 * Each branch copies the static template, because setCommandBtnEventPressType writes byte 0 in
	 * place. Without the copy, one press type would stay in the shared constant for later calls.
	 * Example: UP with PRESS gives {0x80, 0x00, 0x00, 0x01}.
	 */
	private byte[] transBtnEvtCpToCommand(REMOCON_BTN_CONTROL controlCode, REMOCON_BTN_PRESS_TYPE type) {
		byte[] command = RC_COMMAND_UNKNOWN;
		switch (controlCode) {
			case UP:
				command = setCommandBtnEventPressType(Arrays.copyOf(RC_COMMAND_BTN_EVT_CP_UP, RC_COMMAND_BTN_EVT_CP_UP.length), type);
				break;
			case DOWN:
				command = setCommandBtnEventPressType(Arrays.copyOf(RC_COMMAND_BTN_EVT_CP_DOWN, RC_COMMAND_BTN_EVT_CP_DOWN.length), type);
				break;
			case LEFT:
				command = setCommandBtnEventPressType(Arrays.copyOf(RC_COMMAND_BTN_EVT_CP_LEFT, RC_COMMAND_BTN_EVT_CP_LEFT.length), type);
				break;
			case RIGHT:
				command = setCommandBtnEventPressType(Arrays.copyOf(RC_COMMAND_BTN_EVT_CP_RIGHT, RC_COMMAND_BTN_EVT_CP_RIGHT.length), type);
				break;
			case OK:
				command = setCommandBtnEventPressType(Arrays.copyOf(RC_COMMAND_BTN_EVT_CP_OK, RC_COMMAND_BTN_EVT_CP_OK.length), type);
				break;
			case BACK:
				command = setCommandBtnEventPressType(Arrays.copyOf(RC_COMMAND_BTN_EVT_CP_BACK, RC_COMMAND_BTN_EVT_CP_BACK.length), type);
				break;
			case TELE:
				command = setCommandBtnEventPressType(Arrays.copyOf(RC_COMMAND_BTN_EVT_CP_TELE, RC_COMMAND_BTN_EVT_CP_TELE.length), type);
				break;
			case WIDE:
				command = setCommandBtnEventPressType(Arrays.copyOf(RC_COMMAND_BTN_EVT_CP_WIDE, RC_COMMAND_BTN_EVT_CP_WIDE.length), type);
				break;
			case SLIDESHOW:
				command = setCommandBtnEventPressType(Arrays.copyOf(RC_COMMAND_BTN_EVT_CP_SLIDE, RC_COMMAND_BTN_EVT_CP_SLIDE.length), type);
				break;
      default:
        break;
		}
		return command;
	}

	/**
	 * Modifies and returns the same array; bytes 1 to 3 carrying the button bit are left
	 * untouched.
	 */
	private byte[] setCommandBtnEventPressType(byte[] command, REMOCON_BTN_PRESS_TYPE type) {
		Log.e("DEBUG", "---------------EOSBLERemoteControlService # setCommandBtnEventPressType : type - " + type);
		switch (type) {
			case UNPRESS:
				command[0] = BYTE_TYPE_UNPRESS;
				break;
			case PRESS:
				command[0] = BYTE_TYPE_PRESS;
				break;
			case PRESS_UNPRESS:
				command[0] = BYTE_TYPE_PRESS_UNPRESS;
				break;
      default:
        break;
		}
		return command;
	}

	/**
	 * The session commands are the shared one-byte constants, returned without copying.
	 */
	private byte[] transRemoteSsCpToCommand(Object control)
	{
			byte[] command = RC_COMMAND_UNKNOWN;
			// The instanceof test picks the switch, since the two session enums share one
			// parameter type.
			if (control instanceof REMOCON_SESSION_START_CONTROL){
					REMOCON_SESSION_START_CONTROL controlCode = (REMOCON_SESSION_START_CONTROL)control;
					switch (controlCode){
					case PLAY_START:
							command = RC_COMMAND_SS_CP_PLAY_START;
							break;
					case REC_START:
							command = RC_COMMAND_SS_CP_REC_START;
							break;
					case ANY_START:
							command = RC_COMMAND_SS_CP_ANY_START;
							break;
					case REC_FORCE_START:
							command = RC_COMMAND_SS_CP_FORCE_START;
							break;
          default:
            break;
					}
			} else if (control instanceof REMOCON_SESSION_END_CONTROL){
					REMOCON_SESSION_END_CONTROL controlCode = (REMOCON_SESSION_END_CONTROL)control;
					switch(controlCode){
					case END:
							command = RC_COMMAND_SS_CP_END;
							break;
					case PW_OFF_END:
							command = RC_COMMAND_SS_CP_PW_OFF;
							break;
          default:
            break;
					}
			}
			return command;
	}

}
