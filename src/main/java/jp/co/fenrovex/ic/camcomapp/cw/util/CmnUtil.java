/*
 * Holds app-wide state and helper routines as static members of a class that cannot be
 * instantiated. Persistent flags and settings go through the default SharedPreferences, and every
 * setter commits synchronously. Session state such as push progress, GPS logger status, dialogs
 * and save counters lives in static fields that all callers share without locking. Save reporting
 * is a sequence: updateErrorSaveCount and deleteGeoTag count failures, setTotalSaveCount supplies
 * the total, and showSaveEnd picks one message from those counters and then clears them. The
 * camera generation parsed from the vendor extension version drives the MP4, support and version
 * checks.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fenrovex.ALIPL.ALIPL;
import com.fenrovex.ALIPL.ALIPLError;
import com.fenrovex.ALIPL.IALIPLParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashBaseActivity;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DeleteGeoTagDialogInterface;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;

public class CmnUtil {
	// ログタグ
	private static String TAG = "CmnUtil";
	// ネットワークの状態変化時用のアクション
	public static final String ACTION_NETWORK_STATE = "android.net.wifi.STATE_CHANGE";	// WifiManager.NETWORK_STATE_CHANGED_ACTION
	// WiFiの状態変化時用のアクション
	public static final String ACTION_WIFI_STATE = "android.net.wifi.WIFI_STATE_CHANGED";	// WifiManager.WIFI_STATE_CHANGED_ACTION
	// SSID変化時用のアクション
	public static final String ACTION_SCAN_RESULTS = "android.net.wifi.SCAN_RESULTS";
	// WiFiAp状態変化用のアクション
	public static final String ACTION_WIFI_AP_STATE = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	// CW内部のWiFi状態変化用アクション
	public static final String ACTION_LOCAL_WIFI_STATE = "jp.co.fenrovex.ic.camcomapp.cw.WIFI_STATE_CHANGED_ACTION";

	// 通知用定数
	public static final int ACTIVITY_FOR_RESULT_KEY_DL_VIEW = 0;
	public static final int ACTIVITY_FOR_RESULT_KEY_BLE_VIEW = 4096;

	// アクティビティ識別用キー
	public static final String PUSH_WAIT_ACTIVITY = "PUSH_WAIT_ACTIVITY";
	public static final String FROM_SEARCH_ACTIVITY = "FROM_SEARCH_ACTIVITY";

	// VersionKey
	public static final String VERSION_KEY = "Version";
	// ニックネームキー
	public static final String NICKNAME_KEY = "NickName";
	public static final String NICKNAME = "Canon CW";
	// EULAキー
	private static final String AGREE_EULA_KEY = "AgreeEula";
	// 前回のバージョンコードキー
	private static final String LAST_VERSIONCODE_KEY = "LastVersionCode";
	// ログファイルキー(最終で出力したLogNo)
	private static final String LAST_LOG_NO_KEY = "LastLogNo";
	// Resizeキー
	public static final String RESIZE_KEY = "Resize";
	// DeleteGeoTagキー
	public static final String DELETE_KEY = "DeleteGioTag";
	// 接続状態保存フラグキー
	private static final String SAVE_CAMERAFLAG_KEY = "SaveCameraFlag";
	// 接続状態保存のビットチェック
	public static final int SAVE_CAMERAFLAG_CONNECT = 1; // 接続
	/**
	 * Bit masks combined into the single int stored under SAVE_CAMERAFLAG_KEY; connect plus
	 * location is 1 | 2 = 3, and one flag is tested with (flags & SAVE_CAMERAFLAG_LOCATION) != 0.
	 */
	public static final int SAVE_CAMERAFLAG_LOCATION = 1<<1; // 位置情報
	public static final int SAVE_CAMERAFLAG_REMOTE_CAPTURE = 1<<2; // リモート撮影
	public static final int SAVE_CAMERAFLAG_CAMERA_SETTING = 1<<3; // カメラ設定
	public static final int SAVE_CAMERAFLAG_BLE_REMOTE = 1<<4; // BLEリモート撮影

	// 接続したカメラの世代
	private static final String HASCONNECTEDTO1301_PREF_KEY = "HasConnectedTo1301Model";

	// ログ出力開始時のダイアログ非表示フラグ
	private static final String LOG_START_NODISPLAY_KEY = "LogStartNodisplay";
	// ログ出力停止時のダイアログ非表示フラグ
	private static final String LOG_STOP_NODISPLAY_KEY = "LogStopNodisplay";
	// レンズ非対応のダイアログ非表示フラグ
	private static final String LENS_EXTENDS_NODISPLAY_KEY = "LensExtendsNodisplay";
	// 動画トランスコードのダイアログ非表示フラグ
	private static final String TRANSCORD_NODISPLAY_KEY = "TranscordNodisplay";
	// ログ送信前に確認メッセージを表示するかのフラグ
	private static final String CONFIRM_SEND_LOG_KEY = "ConfirmSendLogNodisplay";
	// 再接続の確認フラグ
	private static final String ALERT_AGAIN_CAMERA_REGISTER = "AlertAgainCameraRegister";
	// 動画記録のダイアログ非表示フラグ
	private static final String MOV_RECORDING_NODISPLAY_KEY = "MovRecordingNodisplay";
	// BLE非対応機種のダイアログ非表示フラグ
	private static final String ALERT_BLE_NOT_SUPPORT_KEY = "AlertBleNotSupport";

	// Wifiのパスワードなしツール
	private static final String WIFI_NO_PASS_TOOL_KEY = "checkbox_preference";

	// カメラ世代
	private static final String CAMERA_GENERATION_SEP = "-";
	// カメラ世代の値が含まれるオフセットSTART
	private static final int CAMERA_GENERATION_OFFSET_S = 1;
	// カメラ世代の値が含まれるオフセットEND
	private static final int CAMERA_GENERATION_OFFSET_E = 5;
	// OS判定用のバージョンコード
	public static final int VERSION_CODE_MARSHMALLOW = 23;
	/**
	 * API levels compared with Build.VERSION.SDK_INT: 21 and 22 fall in the range isNeedWifiOffOn
	 * accepts, and 23 and above satisfy the three Marshmallow checks.
	 */
	public static final int VERSION_CODE_LOLLIPOP = 21;

	/**
	 * Set only through setContext and null until then; the object passed in stays referenced for
	 * as long as the class is loaded.
	 */
	private static Context mContext = null;
	private static String cameraName = "";
	/**
	 * Written only by setHostData; it is empty when no SSID was available or the reported SSID was
	 * exactly "0x".
	 */
	private static String mySsid = "";

	/**
	 * Both singletons are fetched once at class load. The cameraInfo field is the shared instance,
	 * separate from the CameraInfo parameters that several methods take.
	 */
	private static CmnInfo cmnInfo = CmnInfo.getInstance();
	private static CameraInfo cameraInfo = CameraInfo.getInstance();

	/**
	 * Defaults to true; setAppStatus also forwards each change to ImageLinkUtil.
	 */
	private static boolean	appStatus		= true;
	/**
	 * volatile, so a write on one thread is visible to reads on other threads without locking.
	 */
	private static volatile boolean blockCameraStatus	= false;
	private static boolean	settingStatus	= false;
	private static boolean	thmFlg;
	private static boolean	pullSingleFlg	= true;
	private static boolean	pullSave		= true;
	/**
	 * Save counters read by showSaveEnd and zeroed by resetSaveCount. deleteGeoTag raises
	 * errorDeleteGeoTagCount, updateErrorSaveCount raises errorSaveCount, and totalSaveCount
	 * changes only through setTotalSaveCount.
	 */
	private static int errorDeleteGeoTagCount = 0;
	private static int errorSaveCount = 0;
	private static int totalSaveCount = 0;
	private static int pullResize			= 0;

	private static int pushIndex = 0;
	private static int pushProgress = 0;

	/**
	 * Changed only through setDuringPush, which also tells ImageLinkUtil whether the camera is
	 * busy; pushPath stays null until a path is set.
	 */
	private static boolean duringPush = false;
	private static String pushPath = null;

	private static boolean noSave = false;
	private static boolean noStorage = false;
	private static boolean noSaveChange = false;
	/**
	 * The one alert dialog that showMessage reuses; a new one is built only when this is null or
	 * not showing.
	 */
	private static DialogManager mMessageDlg = null;
	private static DialogManager mDialogOnSearchSurface = null;

	private static Messenger mGpsLogerServiceMessenger = null;
	private static boolean	gpsOperatingFlg	= false;
	private static boolean	gpsServiceStatus	= false;
	private static boolean	batteryStatus	= false;
	private static long		gpsLastfileName = 0;
	private static int		gpsfileCount = 0;
	private static int		gpsfileIndex = 0;
	private static int clearGpsCount = 0;
	private static long		clearGpsImaObjId = 0;

	// set gpsTime diff status.
	private static boolean diffTimeFlg = false;
	private static boolean	gpsListSendFlg	= false;

	private static boolean disconnectedCameraAP = false;

	/**
	 * Height in pixels computed by setStatusBarHeight; it stays 0 until that has run.
	 */
	private static int statusBarHeight = 0;
	private static int heightPortraitGridView = 0;
	private static int heightLandscapeGridView = 0;
	private static boolean isAlreadyBleSwAlert = false;
	private static boolean isAlreadyNoNetworkAlert = false;

	/**
	 * Public mutable flags read and written directly by other classes, with no accessor in
	 * between.
	 */
	public static boolean isNfcTouchedAtNfcTrans = false;
	public static boolean isEditNfc = false;
	public static boolean isNfcFinished = false;
	public static boolean DEVELOPERS_TOOL_FLAG = false;

	// set Wifi Priority Setting Status
	public static enum WifiPrioritySettingStatus {
		UNREQUEST,	// Unrequest state
		REQUESTING,	// Requesting state
		REQUESTED;	// Request complete state
	}
	/**
	 * Starts as UNREQUEST. On API 23 and above, only REQUESTED lets isSendableFastConnectTo return
	 * true.
	 */
	private static WifiPrioritySettingStatus mWifiPrioritySettingStatus = WifiPrioritySettingStatus.UNREQUEST;

	/**
	 * Private so that the class is used only through its static members.
	 */
	private CmnUtil() {
	}

	public static void setDebug(Context context){
		// The context argument is not read; the method always writes false to DEBUG.
		DEBUG = false;
	};

	public static boolean getLogStatus(){
		return DEBUG;
	};

	// 利用規約設定
	public static boolean getAgreeEula(Context context){
		// Like every preference accessor here, this reads the default SharedPreferences of the
		// given context. false is returned when nothing has been stored.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(AGREE_EULA_KEY, false);
	};
	public static void setAgreeEula(Context context, boolean ok){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putBoolean(AGREE_EULA_KEY, ok);
		// commit() blocks until the value is written and returns a success flag, which is not read
		// here.
		ed.commit();
	};

	// 前回のアプリバージョンコード取得
	public static int getLastVersionCode(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// 0 is returned when the key was never written, so any real version code compares greater
		// than it.
		return sp.getInt(LAST_VERSIONCODE_KEY, 0);
	};
	// 前回のアプリバージョンコード設定
	public static void setLastVersionCode(Context context, int id){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putInt(LAST_VERSIONCODE_KEY, id);
		ed.commit();
	};

	// ニックネーム設定
	public static String getNickName(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string when unset; isValidNicknameRegistered treats that as invalid
		// because the leading-character check rejects empty text.
		return sp.getString(NICKNAME_KEY, "");
	};
	public static void setNickName(Context context, String nickname){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putString(NICKNAME_KEY, nickname);
		ed.commit();
	};

	// Preferenceからアプリのリサイズ設定取得
	public static String getAppSetResize(Context context){
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(context);
		// The value is kept as a string, and an empty string means nothing has been stored.
		return settings.getString(RESIZE_KEY, "");
	};

	// Preferenceからジオタグ削除設定取得
	public static String getAppSetDeleteGeoTag(Context context){
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getString(DELETE_KEY, "");
	};

	// カメラ接続状態保存フラグ取得
	public static int getSaveCameraFlag(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the bit set of SAVE_CAMERAFLAG_* masks, or 0 when nothing has been saved.
		return sp.getInt(SAVE_CAMERAFLAG_KEY, 0);
	};
	// カメラ接続状態保存フラグ設定
	public static void setSaveCameraFlag(Context context, int flag){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		// Replaces the whole bit set. To change one bit, read it first, e.g.
		// setSaveCameraFlag(ctx, getSaveCameraFlag(ctx) | SAVE_CAMERAFLAG_REMOTE_CAPTURE).
		ed.putInt(SAVE_CAMERAFLAG_KEY, flag);
		ed.commit();
	};

	/**
	 * 1301以降のカメラに接続したかを取得する。<br>
	 *
	 * @return 1301以降のカメラに接続したかどうか<br>
	 * <ul>
	 *   <li>接続したカメラが1301以降の場合：true</li>
	 *   <li>上記以外：false</li>
	 * </ul>
	 */
	public static boolean getHasConnectedTo1301LaterModel(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// false until setHasConnectedTo1301LaterModel has stored true.
		return sp.getBoolean(HASCONNECTEDTO1301_PREF_KEY, false);
	}
	/**
	 * 接続したカメラが1301以降か格納する。
	 *
	 * @param has
	 * 				<ul>
	 * 				  <li>true: 1301以降のカメラに接続した。</li>
	 * 				  <li>false: 1301以前のカメラに接続した。</li>
	 * 				</ul>
	 */
	public static void setHasConnectedTo1301LaterModel(Context context, boolean has) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putBoolean(HASCONNECTEDTO1301_PREF_KEY, has);
		ed.commit();
	}

	/**
	 * 設定情報のログ出力開始時のダイアログ非表示チェックのフラグを取得します。
	 * @param context
	 * @return
	 */
	public static boolean getStartLogNodisplay(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(LOG_START_NODISPLAY_KEY, false);
	}

	/**
	 * 設定情報のログ出力開始時のダイアログ非表示チェックのフラグを設定します。
	 * @param context
	 * @param checkFlag
	 */
	public static void setStartLogNodisplay(Context context, boolean checkFlag){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putBoolean(LOG_START_NODISPLAY_KEY, checkFlag);
		ed.commit();
	}

	/**
	 * 設定情報のログ出力停止時のダイアログ非表示チェックのフラグを取得します。
	 * @param context
	 * @return
	 */
	public static boolean getStopLogNodisplay(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(LOG_STOP_NODISPLAY_KEY, false);
	}

	/**
	 * 設定情報のログ出力停止時のダイアログ非表示を設定します。
	 * @param context
	 * @param checkFlag
	 */
	public static void setStopLogNodisplay(Context context, boolean checkFlag){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putBoolean(LOG_STOP_NODISPLAY_KEY, checkFlag);
		ed.commit();
	}

	/**
	 * 設定情報のレンズ非対応のダイアログ非表示のフラグを取得します。
	 * @param context
	 * @return
	 */
	public static boolean getLensExtendsNodisplay(Context context) {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getBoolean(LENS_EXTENDS_NODISPLAY_KEY, false);
	}

	/**
	 * 設定情報のレンズ非対応のダイアログ非表示を設定します。
	 * @param context
	 * @param checkFlag
	 */
	public static void setLensExtendsNodisplay(Context context, boolean checkFlag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putBoolean(LENS_EXTENDS_NODISPLAY_KEY, checkFlag);
		ed.commit();
	}

	/**
	 * 設定情報の動画のトランスコードのダイアログ非表示のフラグを取得します。
	 * @param context
	 * @return
	 */
	public static boolean getTranscordNodisplay(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(TRANSCORD_NODISPLAY_KEY, false);
	}

	/**
	 * 設定情報の動画のトランスコードのダイアログ非表示を設定します。
	 * @param context
	 * @param checkFlag
	 */
	public static void setTranscordNodisplay(Context context, boolean checkFlag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putBoolean(TRANSCORD_NODISPLAY_KEY, checkFlag);
		ed.commit();
	}

	/**
	 * 設定情報のログ送信前のダイアログ非表示フラグを取得します。
	 * @param context
	 * @return
	 */
	public static boolean getConfirmSendLogNodisplay(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(CONFIRM_SEND_LOG_KEY, false);
	}

	/**
	 * 設定情報のログ送信前のダイアログ非表示を設定します。
	 * @param context
	 * @param checkFlag
	 */
	public static void setConfirmSendLogNodisplay(Context context, boolean checkFlag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putBoolean(CONFIRM_SEND_LOG_KEY, checkFlag);
		ed.commit();
	}

	/**
	 * ALERT_AGAIN_CAMERA_REGISTER(フラグ)アクセスするメソッド群。
	 */
	/**
	 * 再接続の確認フラグが設定されているか取得する。<br>
	 *
	 * @return
	 */
	public static boolean getAgainCameraRegisterCompleted(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The setter below writes only true, so once set this flag cannot be cleared through this
		// class.
		boolean hasValue = sp.getBoolean(ALERT_AGAIN_CAMERA_REGISTER, false);
		return hasValue;
	}
	/**
	 * 再接続の確認フラグを設定する。<br>
	 * 
	 */
	public static void setAgainCameraRegisterCompleted(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putBoolean(ALERT_AGAIN_CAMERA_REGISTER, true);
		ed.commit();
	}

	/**
	 * 動画記録設定ダイアログ非表示を設定します。
	 * @param context
	 * @param checkFlag 非表示チェックボックスのON, OFF情報
	 */
	public static void setMovRecordingNodisplay(Context context, boolean checkFlag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putBoolean(MOV_RECORDING_NODISPLAY_KEY, checkFlag);
		ed.commit();
	}

	/**
	 * ALERT_BLE_NOT_SUPPORT_KEY(フラグ)アクセスするメソッド群。
	 */
	/**
	 * BLE非対応フラグが設定されているか取得する。<br>
	 * BLE非対応機種接続時のアラート表示を抑止にするフラグ。
	 *
	 * @param context
	 * @return true or false
	 */
	public static boolean getBleNotSupportRegisterCompleted(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean hasValue = sp.getBoolean(ALERT_BLE_NOT_SUPPORT_KEY, false);
		return hasValue;
	}
	/**
	 * BLE非対応フラグを設定する。<br>
	 * @param context
	 * @param checkFlag true or false
	 */
	public static void setBleNotSupportRegisterCompleted(Context context, boolean checkFlag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putBoolean(ALERT_BLE_NOT_SUPPORT_KEY, checkFlag);
		ed.commit();
	}

	/**
	 * wifi パスワード無しツール設定を取得する。<br>
	 *
	 * @return true:wifi パスワード無しツール有効、false:wifi パスワード無しツール無効
	 */
	public static boolean getWifNoPassToolSetting(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false when the key has never been written.
		boolean isWifNoPassTool = settings.getBoolean(CmnUtil.WIFI_NO_PASS_TOOL_KEY, false);
		return isWifNoPassTool;
	}

	public static Context getContext(){
		return(mContext);
	}

	public static void setContext(Context context){
		mContext = context;
	}

	public static String getCameraName(){
		return(cameraName);
	}

	public static void setCameraName(String cameraNm){
		cameraName = cameraNm;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// アプリ管理情報
	public static boolean getAppStatus(){
		return(appStatus);
	};
	public static void setAppStatus(boolean status){
		// The value is stored first, then ImageLinkUtil gets onActivate for true or onDeactivate
		// for false. The notification fires on every call, even when the value is unchanged.
		appStatus = status;
		if ( appStatus ) {
			ImageLinkUtil.onActivate();
		} else {
			ImageLinkUtil.onDeactivate();
		}
	};
	public static boolean getBlockCameraStatus(){
		return(blockCameraStatus);
	};
	/**
	 * Set true while the dialogs opened here are showing, and false when they close or when
	 * showSaveEnd finishes without showing a message.
	 */
	public static void setBlockCameraStatus(boolean status){
		if( DEBUG )
		Log.v(TAG, "setBlockCameraStatus(" + status + ")");
		blockCameraStatus = status;
	};
	public static boolean getSettingStatus(){
		return(settingStatus);
	};
	public static void setSettingStatus(boolean status){
		settingStatus = status;
	};

	public static boolean getPullSave(){
		return(pullSave);
	};

	public static void setPullSave(boolean status){
		pullSave = status;
	};

	public static boolean getDuringPush(){
		return(duringPush);
	};

	public static void setDuringPush(boolean during){
		// false triggers onCameraReady and true triggers onCameraBusy, on every call including
		// repeats of the same value.
		duringPush = during;
		if(!duringPush){
			ImageLinkUtil.onCameraReady();
		}else{
			ImageLinkUtil.onCameraBusy();
		}
	};

	public static int getPushIndex(){
		return(pushIndex);
	};

	public static void setPushIndex(int index){
		pushIndex = index;
	};

	public static int getPushProgress(){
		return(pushProgress);
	};

	public static void setPushProgress(int pprogress){
		pushProgress = pprogress;
	};

	public static String getPushPath(){
		return(pushPath);
	};

	public static void setPushPath(String path){
		pushPath = path;
	};

	public static boolean getNoSave(){
		return noSave;
	}

	public static void setNoSave(boolean noSaveFlg){
		noSave = noSaveFlg;
	}

	public static boolean getNoStorage(){
		return noStorage;
	}

	public static void setNoStorage(boolean NoStorage){
		noStorage = NoStorage;
	}

	public static boolean getNoSaveChange(){
		return noSaveChange;
	}

	public static void setNoSaveChange(boolean NoSaveChange){
		noSaveChange = NoSaveChange;
	}

	public static boolean getThmFlag(){
		return(thmFlg);
	};
	public static void setThmFlag(boolean status){
		thmFlg = status;
	};
	public static boolean getPullSingleFlag(){
		return(pullSingleFlg);
	};
	public static void setPullSingleFlag(boolean status){
		pullSingleFlg = status;
	};

	// ログファイルキー(最終で出力したLogNo)
	public static long getLastLogNo(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A long value that defaults to 0 when no log number has been stored.
		return sp.getLong(LAST_LOG_NO_KEY, 0);
	};
	// ログファイルキー(最終で出力したLogNo)設定
	public static void setLastLogNo(Context context, long no){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = sp.edit();
		ed.putLong(LAST_LOG_NO_KEY, no);
		ed.commit();
	};

	public static Messenger getServiceMessenger(){
		return(mGpsLogerServiceMessenger);
	};
	public static void setServiceMessenger(Messenger serviceMessenger){
		mGpsLogerServiceMessenger = serviceMessenger;
	};
	public static boolean getGpsOperatingStatus(){
		return(gpsOperatingFlg);
	};
	public static void setGpsOperatingStatus(boolean status){
		gpsOperatingFlg = status;
	};
	public static boolean getGpsServiceStatus(){
		return(gpsServiceStatus);
	};
	public static void setGpsServiceStatus(boolean status){
		gpsServiceStatus = status;
	};
	public static boolean getBatteryStatus(){
		return(batteryStatus);
	};
	public static void setBatteryStatus(boolean status){
		batteryStatus = status;
	};
	public static long getGpsLastFileName(){
		return gpsLastfileName;
	};
	public static void setGpsLastFileName(long pFileName){
		gpsLastfileName = pFileName;
	};
	public static int getGpsfileCount(){
		return gpsfileCount;
	};
	public static void setGpsfileCount(int pcount){
		gpsfileCount = pcount;
	};
	public static int getGpsfileIndex(){
		return gpsfileIndex;
	};
	public static void setGpsfileIndex(int count){
		gpsfileIndex = count;
	};
	public static int getClearGpsCount(){
		return clearGpsCount;
	};
	public static void setClearGpsCount(int count){
		clearGpsCount = count;
	};
	public static long getClearGpsImaObjId(){
		return clearGpsImaObjId;
	};
	public static void setClearGpsImaObjId(long count){
		clearGpsImaObjId = count;
	};
	// get Time update status.
	public static boolean getDiffTimeStatus(){
		return diffTimeFlg;
	};
	// set Time update status.
	public static void setDiffTimeStatus(boolean status){
		diffTimeFlg = status;
	};

	// gps list send
	public static boolean getGpsListSendStatus(){
		return gpsListSendFlg;
	};

	// gps list send
	public static void setGpsListSendStatus(boolean status){
		gpsListSendFlg = status;
	};

	// 非ASCII文字と改行を"?"に置き換える
	public static String changeAsciiCode(String str) {
		// Walks the string one char at a time and rebuilds it whenever a char is non-ASCII or a
		// newline. Each replacement is a single "?", so the length and the index i stay aligned:
		// "aé\nb" becomes "a??b". A character outside the BMP takes two chars and becomes "??".
		// Carriage returns are ASCII and are kept, and null input throws.
		String wk = str;
		for (int i = 0; i < wk.length(); ++i) {
			String s = wk.substring(i, i + 1);
			if (!s.matches("\\p{ASCII}*") || s.equals("\n"))
				wk = (new StringBuilder()).append(wk.substring(0, i)).append("?").append(wk.substring(i + 1, wk.length())).toString();
		}

		return wk;
	}


	/**
	 * MacアドレスからUUIDを作る。
	 *
	 * @param macaddr Macアドレス
	 * @return UUID
	 */
	public static String getUuid(String macaddr){
		// Builds a UUID-shaped string from a MAC address by dropping the colons and left-padding
		// with zeros to 32 hex digits.
		String setzero = "";
		String outputid = macaddr.replaceAll(":", "");
		// The number of zeros needed to reach 32 digits; it is negative when the input is longer,
		// and then the loop adds no padding.
		int uuid_cnt = 32 - outputid.length();
		for( int i = 0; i < uuid_cnt; i++){
			setzero = setzero.concat("0");
			}
		setzero = setzero.concat(outputid);
		// Cuts the digits into 8-4-4-4-12 groups. "AA:BB:CC:DD:EE:FF" pads to 20 zeros plus
		// AABBCCDDEEFF and gives 00000000-0000-0000-0000-AABBCCDDEEFF.
		String uuid = setzero.substring(0, 8).concat("-");
		uuid = uuid.concat(setzero.substring(8, 12));
		uuid = uuid.concat("-");
		uuid = uuid.concat(setzero.substring(12, 16));
		uuid = uuid.concat("-");
		uuid = uuid.concat(setzero.substring(16, 20));
		uuid = uuid.concat("-");
		uuid = uuid.concat(setzero.substring(20));
		return( uuid );
	}

	// IPアドレス取得
	private static String[] deviceInfo;
	/**
	 * Fills deviceInfo as {IPv4 text, device UUID} and updates mySsid. getHostData returns this
	 * array and is null before the first call. A new array is assigned on each call, so references
	 * taken earlier keep the old values.
	 */
	public static void setHostData(Context context) {
		// デバイスのIPアドレスを取得
		deviceInfo = new String[2];
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		int ip = wi.getIpAddress();
		// WifiInfo.getIpAddress packs the first octet into the low byte, so shifts of 0, 8, 16 and
		// 24 give the octets in order: 0x0101A8C0 yields 192.168.1.1.
		deviceInfo[0] = (((ip >>  0) & 0x000000FF) + "."
				+ ((ip >>  8) & 0x000000FF) + "."
				+ ((ip >> 16) & 0x000000FF) + "."
				+ ((ip >> 24) & 0x000000FF));
			// UUIDの取得
		deviceInfo[1] = getSelfDeviceUuid(context);

		// ssid取得
		if( wi.getSSID() == null || ip == 0){
			// When there is no SSID or the packed address is 0, the address comes from the
			// interface scan in getIPAddress instead.
			mySsid = "";
			deviceInfo[0] = getIPAddress();
		}else{
			mySsid = wi.getSSID();
			// An SSID that is exactly "0x" is stored as an empty string.
			if ("0x".equals(mySsid)){
				if( DEBUG )
				Log.i(TAG, "setHostData  ---  (mySsid == \"0x\")getSSID( " + mySsid + " )");
				mySsid = "";
			}
		}
	};

	// Wi-Fiインターフェースを優先してIPアドレスを取得する
	public static String getIPAddress() {
		if( DEBUG )
		Log.v(TAG, "getIPAddress");
		String ipaddress = "";
		Enumeration<NetworkInterface> interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}

		if(interfaces != null){
			while (interfaces.hasMoreElements()) {
				NetworkInterface network = interfaces.nextElement();

				Enumeration<InetAddress> addresses = network
						.getInetAddresses();
				while (addresses.hasMoreElements()) {

					String hostName = addresses.nextElement()
							.getHostAddress();

					if ("127.0.0.1".equals(hostName) || "0.0.0.0".equals(hostName))
						continue;
					// Only text matching four groups of one to three digits, joined by single
					// characters, passes this test.
					if( hostName.matches("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}")) {

						String ifname = network.getName();
						// indexOf(...) == 0 is a prefix test, so a name such as wlan0 qualifies.
						if ( ifname.indexOf("wl") == 0 ){
							if( DEBUG )
							Log.i(TAG, "find IP Address=" + hostName + ", Interface Name=" + ifname);
							return hostName;
						}
					}
				}
			}

			// The first pass used up the enumeration, so a fresh one is fetched for the fallback
			// pass.
			try {
				interfaces = NetworkInterface.getNetworkInterfaces();
			} catch (SocketException e) {
				e.printStackTrace();
			}

			if(interfaces != null){
				while (interfaces.hasMoreElements()) {
					NetworkInterface network = interfaces.nextElement();
					Enumeration<InetAddress> addresses = network.getInetAddresses();
					while (addresses.hasMoreElements()) {
						String hostName = addresses.nextElement()
								.getHostAddress();
						if ("127.0.0.1".equals(hostName) || "0.0.0.0".equals(hostName))
							continue;
						if( hostName.matches("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}")) {
							if( DEBUG )
							Log.i(TAG, "find IP Address=" + hostName);
							return hostName;
						}
					}
				}
			}
			else{
				return "127.0.0.1";
			}
		}
		else{
			return "127.0.0.1";
		}

		return ipaddress;
	}


	public static String[] getHostData(){
		return deviceInfo;
	};
	// //////////////////////////////////////////////////////////////////////////////////////


	public static String getSsid(){
		return mySsid;
	};

	public static WifiPrioritySettingStatus getWifiPrioritySettingStatus() {
		return mWifiPrioritySettingStatus;
	}

	public static void setWifiPrioritySettingStatus(WifiPrioritySettingStatus in_Status) {
		mWifiPrioritySettingStatus = in_Status;
	}

	/**
	 * Recursively removes a file or a directory tree; nothing happens when the path does not
	 * exist. Each item is renamed to its own path with the current year, month, day, hour, minute
	 * and second appended as digits, then deleted under that new name, so the original path is
	 * freed first. Children are processed before their directory, because a directory can only be
	 * deleted once it is empty.
	 */
	public static void deleteDirectory(File file){
		if (file.exists()) {

			Time time = new Time();
			time.setToNow();

			// Time.month counts from 0, and the fields are joined without separators.
			File rmdir = new File(file.getAbsolutePath() + time.year + time.month + time.monthDay
					+ time.hour + time.minute + time.second);

			if (file.isFile()) {
				file.renameTo(rmdir);
				rmdir.delete();
			}

			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					// 再帰的に消去
					deleteDirectory(files[i]);
				}

				file.renameTo(rmdir);
				rmdir.delete();
			}
		}
	}

	/**
	 * Returns true when the directory already exists. Otherwise it creates only the last path
	 * segment with mkdir, sets noSaveChange, and returns whether mkdir succeeded; a missing parent
	 * makes the result false.
	 */
	public static boolean existsDirectory(String dirPath)
	{
		boolean result = true;

		File saveDir = new File(dirPath);

		if ( !saveDir.exists() ) {
			setNoSaveChange( true );
			result = saveDir.mkdir();
		}

		return	(result);
	}

	public static boolean existsFile(String filePath){
		boolean result = false;

		// null and empty paths count as absent.
		if (filePath != null && !filePath.equals("")) {

			File saveFile = new File(filePath);

			if (saveFile.exists()){
				result = true;
			}
		}
		return (result);
	}

	/**
	 * Free bytes available to the app on the given path. The cast to long before multiplying
	 * prevents int overflow: 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is beyond
	 * Integer.MAX_VALUE.
	 */
	public static long checkMemory(String sdcardPath){
		if( DEBUG )
		Log.v(TAG, "checkMemory(sdcardPath:" + sdcardPath + ")");
		long memorySpace;

		StatFs statFs = new StatFs(sdcardPath);
		memorySpace = (long)statFs.getAvailableBlocks() * statFs.getBlockSize();

		return(memorySpace);
	}

	// フォルダの存在確認
	public static void existsAllDirectory(){
		// Each of the four paths is checked and, if missing, created by a single-level mkdir; the
		// individual results are not returned.
		existsDirectory(DataDefine.getPathCache());
		existsDirectory(DataDefine.getPathThumbnail());
		existsDirectory(DataDefine.getPathPreview());
		existsDirectory(DataDefine.getPathOriginal());
	}

	/**
	 * Empties the thumbnail, preview and original folders by deleting and recreating each one.
	 * Success requires all three mkdirs calls to return true. mkdirs returns false when the folder
	 * still exists, so a folder that failed to delete makes the result false.
	 */
	public static boolean initializeCacheFolder(){
		boolean success = false;
		File dirThumbnail = new File(DataDefine.getPathThumbnail());
		File dirPreview = new File(DataDefine.getPathPreview());
		File dirOriginal = new File(DataDefine.getPathOriginal());
		boolean mkThumb = false;
		boolean mkPrev = false;
		boolean mkOrign = false;

		if(dirThumbnail.exists()){
			deleteDirectory(dirThumbnail);
		}
		mkThumb = dirThumbnail.mkdirs();

		if(dirPreview.exists()){
			deleteDirectory(dirPreview);
		}
		mkPrev = dirPreview.mkdirs();

		if(dirOriginal.exists()){
			deleteDirectory(dirOriginal);
		}
		mkOrign = dirOriginal.mkdirs();

		if( mkThumb && mkPrev && mkOrign){
			success = true;
		}
		if( DEBUG ) Log.i(TAG, "initializeCacheFolder() return=" + success +
				", mkThumb=" + mkThumb +
				", mkPrev=" + mkPrev +
				", mkOrign=" + mkOrign);

		return ( success );
	}

	/**
	 * true only for a file with positive length. File.length() is 0 for a missing file, so missing
	 * and empty files both give false. A null path makes new File throw inside the try, which is
	 * caught and gives false.
	 */
	public static boolean checkFileSize(String filePath){
		boolean result = false;

		try {
			File file = new File(filePath);
			if (file != null && file.length() > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (result);
	}

	/**
	 * Copies the whole content with one transferTo call and returns true when that call completes
	 * without throwing. FileOutputStream truncates an existing outFile before writing. Both
	 * channels are closed afterwards, whichever branch ran.
	 */
	public static boolean copyFile(File inFile,File outFile){
		boolean ret = false;
		FileChannel in = null;
		FileChannel out = null;

		try {
			in = new FileInputStream(inFile).getChannel();
			out = new FileOutputStream(outFile).getChannel();

			in.transferTo(0, in.size(), out);
			ret = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Sets noStorage only for an IOException whose message contains this text; other
			// IOExceptions just return false.
			if( e.getMessage().contains("No space left on device") ){
				// 容量不足の場合はnoStorageをtrueにする
				setNoStorage( true );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(in != null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(out != null){
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ( ret );
	}

	/**
	* すでにファイルパスが存在する場合サフィックス番号を付与
	* 例：test_1.jpg → test_2.jpg
	* @param filePath
	* @return
	*/
	public static String addSuffix(String filePath){
		// Computes the next name in a _N sequence. For non-movie extensions, the search for the
		// suffix starts after the first underscore: IMG_0001.JPG becomes IMG_0001_1.JPG, then
		// IMG_0001_2.JPG. For .mp4 and .mov, the first underscore itself is used: CLIP0001.MP4
		// becomes CLIP0001_1.MP4, then CLIP0001_2.MP4. The search covers the whole string passed
		// in, directories included.
		String wFName = "";
		String wExt = "";
		int ubIdx = 0;
		int dotIdx = filePath.lastIndexOf(".");

		if( dotIdx == -1){
		wFName = filePath;
		}else{
		wFName = filePath.substring(0, dotIdx);
		wExt = filePath.substring(dotIdx, filePath.length());
		}

		//"_" + 枝番号を見つけるため、最初の"_"より
		//後方の文字列をチェックする           mov or mp4は前方から検索
		int dateIdx = wFName.indexOf("_");
		// Becomes 0 when the name has no underscore, so the later search then covers the whole
		// name.
		dateIdx = dateIdx + 1;
		if(wExt.equalsIgnoreCase(".mp4") || wExt.equalsIgnoreCase(".mov") ){
			ubIdx = wFName.indexOf("_", 0);
		}else{
			ubIdx = wFName.indexOf("_", dateIdx);
		}

	if(ubIdx == -1){//枝番号なし
	filePath = wFName + "_1" + wExt;
	}else{//枝番号が見つかった
	// Everything after the chosen underscore must parse as an int; otherwise _1 is appended, so
	// IMG_0001_A.JPG becomes IMG_0001_A_1.JPG.
	String s = wFName.substring(ubIdx + 1, wFName.length());

	//枝番号をインクリメント
	int nextSuf;
	try{
		nextSuf = Integer.parseInt(s);
	} catch(Exception ex){
		//数字変換に失敗した場合も枝番号なしと判断
		filePath = wFName + "_1" + wExt;
		return(filePath);
	}

	nextSuf++;
	wFName = wFName.substring(0, ubIdx);

	filePath = wFName + "_" + nextSuf + wExt;
	}

	return(filePath);
	}

	/**
	 * true only for WIFI_STATE_ENABLED, which reports that the radio is on, not that a network is
	 * joined. Enabling, disabling, disabled and unknown states all give false.
	 */
	public static boolean isWifiConnect(Context context){
		boolean result = false;
	    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    int wifiState = wifiManager.getWifiState();
	    switch(wifiState) {
	        case WifiManager.WIFI_STATE_DISABLED:
	        	result = false;

	            break;
	        case WifiManager.WIFI_STATE_DISABLING:
	        	result = false;

	            break;
	        case WifiManager.WIFI_STATE_ENABLING:
	        	result = false;

	            break;
	        case WifiManager.WIFI_STATE_ENABLED:
	        	result = true;

	            break;
	        case WifiManager.WIFI_STATE_UNKNOWN:
	        	result = false;

	            break;
	    }

	    return ( result );
	}

	/**
	 * Copies the file into the model-named folder under the sdcard path and leaves the source in
	 * place. On success the copy gets the source's modification time and its path is returned; on
	 * failure an empty string is returned.
	 */
	public static String moveFile( String filePath, Context cntx){
		String workFileName = "";

		File inFile = new File(filePath);

		// 機種名フォルダ配下へコピーする
		File workPath = new File(DataDefine.getPathSdcard()+ cameraInfo.getModel());
		// The first underscore in the assembled path is removed before incrementFilePath picks a
		// free name. IMG_0001.JPG is looked up as IMG0001.JPG when the folder path itself has no
		// underscore.
		File workFile = incrementFilePath((workPath.getAbsolutePath() + "/" + inFile.getName()).replaceFirst("_", ""));
		workFileName = workFile.getPath();

		if(CmnUtil.copyFile(inFile, workFile)){
			long lastMod = inFile.lastModified();		// 更新日時を元ファイルに合わせる
			if( DEBUG ) Log.i(TAG, "saveFile inFile lastModified=" + lastMod);
			workFile.setLastModified( lastMod );
		}else{
			workFileName = "";
		}

		return ( workFileName );
	}

	/**
	 * Strips GPS data from the file in place through the ALIPL parser, initializing and shutting
	 * down the library around this single call. Returns true on failure, the opposite of most
	 * boolean results in this class. Each failure raises errorDeleteGeoTagCount, which showSaveEnd
	 * later reports.
	 */
	public static boolean deleteGeoTag( String filePath, Context cntx){
		boolean isError = false;

		// One-element array used as an out parameter that GetIParse fills.
		IALIPLParser[] parser = {null};

		ALIPL.Initialize();
		ALIPLError res = ALIPL.GetIParse(parser);
		if (res.IsError()){
			isError = true;
		}

		if( parser[0].DeleteGPSInfoByALCIOS( filePath ).IsError() ){
			isError = true;
		}

		ALIPL.DestroyIParse(parser);
		ALIPL.Uninitialize();

		if(isError){
			errorDeleteGeoTagCount++;
		}

		return (isError);

	}

	/**
	 * Applies addSuffix until nothing exists at the candidate path. When the first path is free it
	 * is returned unchanged; there is no upper bound on attempts.
	 */
	public static File incrementFilePath(String filePath){
		File workFile = new File(filePath);

		while(workFile.exists()){
			filePath = addSuffix(filePath);
			workFile = new File(filePath);
		};

		return(workFile);
	}

	/**
	 * With isAlert false, shows a long toast through the application context. With isAlert true,
	 * shows an OK dialog that sets blockCameraStatus true while it is open and false when it
	 * closes. With isConnection set, the current camera is reported as disappeared to
	 * ImageLinkUtil: at once for the toast, on close for the dialog.
	 */
	public static void showMessage(Context context, int  ResId, boolean isAlert, final boolean isConnection){
		if( !isAlert ){
			Context contextApp = context.getApplicationContext();
			String title = context.getString(ResId);
			ToastUtil.showToast(contextApp, title, Toast.LENGTH_LONG, true);
			if (isConnection) {
				ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
			}
		} else {
			// While a message dialog is already showing, a new alert is dropped, not queued.
			if(mMessageDlg == null || mMessageDlg.isShowing() != true){
				mMessageDlg = (new DialogManager(
						new DialogManager.DialogListener(){
							@Override
							public void onOpenDialog(){
								CmnUtil.setBlockCameraStatus(true);
							}
							@Override
							public boolean onCloseDialog(final DialogManager.DialogResult result){
								if (isConnection) {
									ImageLinkUtil.setDeviceDisappeared( CmnUtil.cameraInfo.getName() );
								}
								CmnUtil.setBlockCameraStatus(false);
								return(true);
							}
						}	// DialogManager.DialogListener(){
				));	// (new DialogManager()
				String title = context.getString(ResId);
				mMessageDlg.create( context, null, null, title,
						R.string.Common_AnyCtrl_OK, 0, true );
			}
		}
	}

	public static void resetSaveCount(){
		errorSaveCount = 0;
		totalSaveCount = 0;
		errorDeleteGeoTagCount = 0;
	}

	/**
	 * Counts one failure when isSavePossible is false; isMoveImage does not affect the count.
	 */
	public static void updateErrorSaveCount(boolean isSavePossible, boolean isMoveImage){
		if(!isSavePossible ){
			errorSaveCount++;
		}
	}

	public static int getTotalSaveCount(){
		return totalSaveCount;
	}


	public static void setTotalSaveCount(int count){
		totalSaveCount = count;
	}

	/**
	 * Chooses the end-of-save message from the counters and returns false when anything failed;
	 * nothing is shown when both the error and total counts are 0. Example: total 5 with 2 errors
	 * gives FailedParts and false. Total 5 with 0 errors and 5 geotag errors gives
	 * DeleteLocationFailedAll, shown as a dialog.
	 */
	public static boolean showSaveEnd(Context context, boolean isAlert ,final boolean isConnection, boolean alwaysOn, SaveResultStatus saveResultStatus){
		boolean bSuccess = true;

		if(errorSaveCount == 0 && totalSaveCount == 0){
			setBlockCameraStatus(false);
			bSuccess = true;
		} else {
			int resId = R.string.Message_UIAlert_SaveImageSucceeded;
			// The branch order matters: all saves failing is tested before some failing, and
			// geotag failures are reported only when no save failed, in which case an alert dialog
			// is forced.
			if (errorSaveCount > 0 && errorSaveCount == totalSaveCount) {
				resId = R.string.Message_UIAlert_SaveImageFailedAll;
				bSuccess = false;
			}
			else if(errorSaveCount > 0){
				resId = R.string.Message_UIAlert_SaveImageFailedParts;
				bSuccess = false;
			}
			else if (errorDeleteGeoTagCount > 0 ) {
				// ジオタグ操作エラーが発生している場合
				if (errorDeleteGeoTagCount == totalSaveCount) {
					// 全て操作エラーの場合
					resId = R.string.Message_UIAlert_DeleteLocationFailedAll;
				}
				else {
					resId = R.string.Message_UIAlert_DeleteLocationFailedParts;
				}
				bSuccess = false;
				isAlert = true;
			}

			// A specific saveResultStatus replaces the message chosen above but leaves bSuccess
			// unchanged. NOT_SUPPORTED_OBJECT_FORMAT applies only when exactly one save failed.
			if( saveResultStatus == SaveResultStatus.CARD_LOCK ) {
				resId = R.string.Message_UIAlert_LockedCard;
			} else if( saveResultStatus == SaveResultStatus.NOT_ENOUGH_CAMERA_STORAGE ) {
				resId = R.string.Message_UIAlert_NotEnoughCard;
			} else if( saveResultStatus == SaveResultStatus.NOT_SUPPORTED_OBJECT_FORMAT
					&& errorSaveCount == 1) {
				resId = R.string.Message_UIAlert_SelectedImageNotSupported;
			}

			// Counters are cleared before the message is shown, so the next batch starts from zero
			// whichever branch runs below.
			resetSaveCount();
			// A full success is shown only when alwaysOn is set; otherwise the camera block is
			// lifted here. When a dialog is shown, its close callback lifts the block instead.
			if ( alwaysOn || !bSuccess ) {
				showMessage(context, resId, isAlert, isConnection);
			} else {
				setBlockCameraStatus(false);
			}
		}
		return(bSuccess);
	}

	/**
	 * Looks up a public method named isWifiApEnabled on the runtime class by reflection and
	 * returns its result. Returns false when no such method exists or the call throws one of the
	 * caught exceptions.
	 */
	public static boolean isValidWifiTethering(WifiManager wifi){
		boolean result = false;
		Method[] wmMethods = wifi.getClass().getMethods();

		for (Method method: wmMethods) {
		   if(method.getName().equals("isWifiApEnabled")) {
		       try {
			    Object obj = method.invoke(wifi);
			    result = (Boolean)obj;
		       } catch (IllegalArgumentException e) {
			    e.printStackTrace();
		       } catch (IllegalAccessException e) {
			    e.printStackTrace();
		       } catch (InvocationTargetException e) {
			    e.printStackTrace();
		       }
		    }
		}

		return ( result );
	}

	/**
	 * true for empty text or text made only of whitespace matched by \s: "" and " \t" give true, "
	 * a" gives false. null input throws.
	 */
	public static boolean isBrank(String str){
		boolean brank = false;

		int length = str.length();
		if( length == 0){
			brank = true;
		}else{
			int i;
			for( i = 0; i < length; i++){
				if( !str.substring(i, (i + 1)).matches("[\\s\t]") ){
					break;
				}
			}
			if( i == length ){
				brank = true;
			}
		}
		return( brank );
	}

	/**
	 * Flushes and closes the stream before deleting, so no handle stays open on the file. Close
	 * errors are printed and the delete still runs.
	 */
	public static void deleteFile(File file, FileOutputStream fos){
		if( fos != null ){
			try {
				fos.flush();
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if( file != null ){
			if( file.exists() ){
				file.delete();
			}
		}
	}

	/**
	 * Same steps as the FileOutputStream overload; Java picks that overload at compile time when
	 * the argument's static type is FileOutputStream.
	 */
	public static void deleteFile(File file, OutputStream fos){
		if( fos != null ){
			try {
				fos.flush();
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if( file != null ){
			if( file.exists() ){
				file.delete();
			}
		}
	}

	/**
	 * Deletes without checking existence; File.delete returns false for a missing file, and that
	 * result is ignored.
	 */
	public static void deleteFile(File file){
		if( DEBUG )
		Log.v(TAG, "deleteFile(file)");

		if( file != null ){
			try {
				if( DEBUG )
				Log.v(TAG, "file.delete()");
				file.delete();
			}catch ( Exception e ) {
				e.printStackTrace();
				if( DEBUG ) Log.e(TAG, "deleteFile delete error " + e.getMessage());
			}
		}
	}

	/**
	 * Decodes a drawable and, when compJpegFlg is set, round-trips it through JPEG at quality 100.
	 * If the round trip succeeds, the first bitmap is recycled and the copy is returned; if it
	 * fails, the first bitmap is returned. An OutOfMemoryError while decoding gives null.
	 */
	public static Bitmap getResourcesBitmap(Resources res, int id, boolean compJpegFlg){
		Bitmap bmp = null;
		Bitmap bmpBase = null;
		try {
			bmpBase = BitmapFactory.decodeResource(res, id);
			if (compJpegFlg){
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bmpBase.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bmp = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					if( DEBUG ) Log.e(TAG, "getResourcesBitmap IOException message=" + e.getLocalizedMessage());
				} catch (Exception e) {
					e.printStackTrace();
					if( DEBUG ) Log.e(TAG, "getResourcesBitmap Exception message=" + e.getLocalizedMessage());
				}
			}
		} catch(OutOfMemoryError e){
			e.printStackTrace();
			if( DEBUG ) Log.e(TAG, "getResourcesBitmap OutOfMemoryError message=" + e.getLocalizedMessage());
		}

		if (bmp == null) {
			bmp = bmpBase;
		} else {
			if( DEBUG ) Log.e(TAG, "getResourcesBitmap Bitmap.recycle()");
			bmpBase.recycle();
		}

		return bmp;
	}

	public static String getLoacationProviderAllowed(Context context){
		// Returns the raw secure-settings string, which is null when no value is stored.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	}

	// 切断リクエスト要求
	public static void requestDisconnect(boolean powerOff, Activity activity, RequestCommand.RequestSrcType requestSrcType) {
		try {
			// 切断
			Message msgDisconnect = Message.obtain();
			// arg1 carries the power-off choice as 1 or 0. Exceptions while building or sending
			// are printed and swallowed, so callers get no failure signal.
			msgDisconnect.what = ImageLinkUtil.SET_DISCONNECT_USECASE;
			if (powerOff) {
				msgDisconnect.arg1 = 1;
			} else {
				msgDisconnect.arg1 = 0;
			}

			Messenger cliantMessenger = ImageLinkUtil.getServiceMessenger();
			RequestManager.sendRequestForImageLink(cliantMessenger, activity, requestSrcType, msgDisconnect);
		} catch (Exception e) {
			e.printStackTrace();
			if( DEBUG ) Log.e(TAG, "CmnUtil.requestDisconnect");
		}
	}


	/**
	 * カメラバージョンを取得
	 *
	 * @param camera CameraInfo
	 * @return int カメラバージョン
	 */
	public static int parseCameraVersion(CameraInfo camera) {
		// With the isEOS flag set, returns VALID_LATEST_CAMERA_GENERATION without reading the
		// camera.
		int version = 0;

		if (isEOS()) {
			version = CameraStatusType.VALID_LATEST_CAMERA_GENERATION;
		} else {
			//カメラバージョンを切り出す
			String generation = camera.getVenderExtentionVersion();
			// The four characters right after the first "-" are parsed: "ABC-1301" gives start 3,
			// text "1301" and version 1301. Without a "-", start is -1 and the first four
			// characters are used. Text that is too short leaves 0, and non-digit text makes
			// parseInt throw NumberFormatException to the caller.
			int start = generation.indexOf(CAMERA_GENERATION_SEP);
			if (start + CAMERA_GENERATION_OFFSET_E <= generation.length()) {
				String numVer = generation.subSequence(
						start + CAMERA_GENERATION_OFFSET_S, start + CAMERA_GENERATION_OFFSET_E).toString();
				version = Integer.parseInt(numVer);
			}

			if (DEBUG) Log.i(TAG, "Camera Generation Version=" + version);
		}
		return version;
	}

	public static int getPullResize() {
		return(pullResize);
	}
	public static void setPullResize(int inResize) {
		pullResize = inResize;
	}

	public static String getResizeString(Context inContext) {
		String resize;

		// Any value other than SET_RESIZE and DO_RESIZE, unexpected ones included, falls through
		// to the no-resize label.
		switch (cmnInfo.getResizeSetInfo()) {
		case ResizeDialogInterface.SET_RESIZE:	// -1.選択可能
			resize = inContext.getString(R.string.ResizeSetting_Selectable);
			break;
		case ResizeDialogInterface.DO_RESIZE:			// 1. する
			resize = inContext.getString(R.string.Common_AnyCtrl_DoResize);
			break;
		case ResizeDialogInterface.NO_RESIZE:		// 0.しない
		default:
			resize = inContext.getString(R.string.Common_AnyCtrl_NoResize);
			break;
		}

		if( DEBUG ) Log.v(TAG, "getResizeString resize = " + resize);
		return (resize);
	}

	public static String getDeleteGeoTagString(Context inContext) {
		String deleteGeo = "";

		// Values other than NO_DELETE and DO_DELETE leave the empty string.
		switch(cmnInfo.getDeleteGeoTagSetInfo()){
		case DeleteGeoTagDialogInterface.NO_DELETE:
			deleteGeo = inContext.getString(R.string.Common_AnyCtrl_NoDeleteLocation);
			break;
		case DeleteGeoTagDialogInterface.DO_DELETE:
			deleteGeo = inContext.getString(R.string.Common_AnyCtrl_DoDeleteLocation);
			break;
		}

		if( DEBUG )Log.v(TAG, "getDeleteGeoTagString resize = " + deleteGeo);

		return (deleteGeo);
	}


	public static boolean isMovie(int dataType, Context context, CameraInfo cameraInfo) {
		boolean isMovie = false;

		// データタイプ128は、MP4が利用可能なカメラ(1301以降)の場合のみ動画と判断する
		if (dataType == DataType.MOVIE_DATA ||
				(dataType == DataType.MP4_DATA && CmnUtil.isMP4Available(cameraInfo))) {
			isMovie = true;
		}

		return isMovie;
	}

	// カメラバージョンが1301以降の場合、MP4が利用可能と判断する
	public static boolean isMP4Available( CameraInfo cameraInfo ) {
		boolean isAvailable = false;
		
		if(cameraInfo != null) {
			// Exceptions from parseCameraVersion on malformed version text propagate from here.
			int version = CmnUtil.parseCameraVersion(cameraInfo);
			if (CameraStatusType.SUPPORTED_MP4_CAMERA_VERSION <= version) {
				isAvailable = true;
			} else {
				isAvailable = false;
			}
		}

		return isAvailable;
	}

	public static String getMIMETypeFromDataType(int dataType) {
		String MIMEType = "";

		// Only the JPEG, JPEG_CR2, MOVIE and MP4 types map; any other type gives an empty string.
		// JPEG_CR2 also maps to image/jpeg.
		if ((dataType == DataType.JPEG_DATA) ||
			(dataType == DataType.JPEG_CR2_DATA) ) {
			MIMEType = "image/jpeg";
		} else if (dataType == DataType.MOVIE_DATA) {
			MIMEType = "video/quicktime";
		} else if (dataType == DataType.MP4_DATA) {
			MIMEType = "video/mp4";
		}

		if(DEBUG) Log.v(TAG, "dataTypeToMIMEType:" + MIMEType);
		return MIMEType;
	}

	public static String getFileExtensionFromDataType(int dataType) {
		String Ext = "";

		// Same mapping as getMIMETypeFromDataType, but to upper-case extensions with a leading
		// dot; unmapped types give an empty string.
		if ((dataType == DataType.JPEG_DATA) ||
			(dataType == DataType.JPEG_CR2_DATA) ) {
			Ext = ".JPG";
		} else if (dataType == DataType.MOVIE_DATA) {
			Ext = ".MOV";
		} else if (dataType == DataType.MP4_DATA) {
			Ext = ".MP4";
		}

		if(DEBUG) Log.v(TAG, "dataTypeToMIMEType:" + Ext);
		return Ext;
	}

	public static String getMIMETypeFromFilePath(String file) {
		String MIMEType = "";

		// 拡張子を取り出す
		int periodPos = file.lastIndexOf('.');

		String extension = null;
        if (periodPos >= 0) {
            extension = file.substring(periodPos + 1);
        }

		if (extension != null) {
			MIMEType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// Retries the lookup with the extension lower-cased under Locale.US, so an upper-case
			// "JPG" can still resolve. If both lookups fail, null is returned, not an empty
			// string.
			if (MIMEType == null) {
				String lowerStr = extension.toLowerCase(Locale.US);
				MIMEType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerStr);
			}
		}

		return MIMEType;
	}

	public static Bitmap getMovieResolutionBitmap (Context inContext, int inResoWidth) {
		Resources resource = inContext.getResources();
		Bitmap reso_icon = null;

		// Returns null for any width other than 1920, 1280, 640 or 320. Each call decodes a new
		// bitmap.
		if (1920 == inResoWidth) {		// 1920:FHD
			reso_icon = BitmapFactory.decodeResource(resource, R.drawable.detail_image_fullhd);
		} else if (1280 == inResoWidth) {	// 1280:HD
			reso_icon = BitmapFactory.decodeResource(resource, R.drawable.detail_image_hd);
		} else if (640 == inResoWidth) {	// 640:VGA
			reso_icon = BitmapFactory.decodeResource(resource, R.drawable.detail_image_vga);
		} else if (320 == inResoWidth) {	// 320:QVGA
			reso_icon = BitmapFactory.decodeResource(resource, R.drawable.detail_image_qvga);
		} else {
			if( DEBUG ) Log.v(TAG, "not irregularfixed resolution size.");
		}

		return reso_icon;
	}

	// 動画時間を00'10''表記にフォーマットする
	public static String getFormattedCaptureTime(double captureTime) {
		String txtResult;

		// Formats seconds as MM'SS". 75.6 gives 01'15", 0.4 is rounded up to 00'01", and 0 or a
		// negative value gives an empty string.
		if (0 >= captureTime) {		// 録画時間が無い時
			txtResult = "";
		} else {
			int prtSec;

			if (1 > captureTime) {	// 録画時間が1秒未満の場合は、1秒表記で報告
				prtSec = 1;
			} else {
				prtSec = (int)Math.floor(captureTime);	// 小数点以下を切捨てする
			}
			// % 3600 drops whole hours, so 3725 seconds gives 02'05".
			int min = prtSec % 3600 / 60;
			String strMin;
			if (10 > min) {
				strMin = "0" + String.valueOf(min);
			} else {
				strMin = String.valueOf(min);
			}
			int sec = prtSec % 60;

			String strSec;
			if (10 > sec) {
				strSec = "0" + String.valueOf(sec);
			} else {
				strSec = String.valueOf(sec);
			}

			txtResult = strMin + "\'" + strSec + "\"";
		}

		return txtResult;
	}

	// 対応世代カメラ確認処理
	public static void checkCameraGeneration(final Context context, CameraInfo info) {
		// A version above VALID_LATEST_CAMERA_GENERATION is treated as unsupported. The ImageLink
		// service context is stopped, the device is removed by name, and an OK dialog is shown.
		// Closing that dialog opens SplashBaseActivity with argument 2 and lifts the camera block.
		int version = CmnUtil.parseCameraVersion(info);

		// EOSカメラは例外とさせる
		boolean isExceptCamera = false;
		if ( version == CameraStatusType.VALID_LATEST_CAMERA_GENERATION ) {
			if (cameraInfo.isExceptCamera(cameraInfo.getProductId())) {
				isExceptCamera = false;
			}
		}

		if ((version > CameraStatusType.VALID_LATEST_CAMERA_GENERATION) || isExceptCamera) {
			ImageLinkUtil.stopServiceContext();
			ImageLinkUtil.removeDeviceInfo( info.getName() );

			DialogManager mGenerationDlg = new DialogManager(
					new DialogManager.DialogListener(){
						@Override
						public void onOpenDialog(){
							if( DEBUG ) Log.v(TAG, "DialogManager.onOpenDialog" );
							CmnUtil.setBlockCameraStatus(true);
						}
						@Override
						public boolean onCloseDialog(final DialogManager.DialogResult result){
							if( DEBUG ) Log.v(TAG, "DialogManager.onCloseDialog(result:" + result + ")");
							SplashBaseActivity.showSplashBaseActivity( context, 2);
							CmnUtil.setBlockCameraStatus(false);
							return(true);
						}
					}	// DialogManager.DialogListener(){
			);	// (new DialogManager(
			String message =
					context.getString(R.string.Message_UIAlert_NotSuppertedBySoftware);
			mGenerationDlg.create( context, null, null, message,
					R.string.Common_AnyCtrl_OK, 0, true );
		}
	}

	/**
	 * バージョンコードを取得する。
	 * @param context
	 * @return バージョンコード
	 */
	public static int getCurrentVersionCode(Context context) {

		// Returns 0 when the package lookup fails.
		int versionCode = 0;
		PackageInfo packageInfo = null;

		try {
			String currentPackageName = context.getPackageName();
			packageInfo = context.getPackageManager()
					.getPackageInfo(currentPackageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			if( DEBUG ) Log.e(TAG, "getCurrentVersionCode exception message=" + e.getLocalizedMessage());
		}

		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
		}

		return versionCode;
	}

	public static void setStatusBarHeight(Activity activity) {

        // The status bar height is taken as the full display height minus the height of the
        // window's visible frame. Any part of the display outside that frame counts toward the
        // result.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display dp = wm.getDefaultDisplay();
        int displayHeight = dp.getHeight();

        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        Rect visibleRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleRect);
        int visibleHeight = visibleRect.bottom - visibleRect.top;

        statusBarHeight = displayHeight - visibleHeight;
	}

	public static int getStatusBarHeight() {
		return statusBarHeight;
	}

	public static boolean isDisconnectedCameraAP() {
		return disconnectedCameraAP;
	}

	public static void setDisconnectedCameraAP(boolean disconnectedCameraAP) {
		CmnUtil.disconnectedCameraAP = disconnectedCameraAP;
	}

	/**
	 * Kept separately from mContext and set only through setApplicationContext.
	 */
	private static Context mApplicationContext = null;
	public static void setApplicationContext(Context applicationContext){
		mApplicationContext = applicationContext;
	}

	public static Context getApplicationContext(){
		return(	mApplicationContext	);
	}

	/**
	 * イメージパスが正しいかチェックする。
	 *
	 * @param path チェックするパス
	 * @return true：ファイルが存在し、かつキャッシュフォルダ配下の場合、false：上記以外
	 */
	public static boolean checkImagePath(String path) {

		// true only when the file exists and its path starts with the cache path; the cache check
		// is a plain string prefix test on the path as given.
		boolean bExists = false;

		if (null != path) {
			try {
				File file = new File(path);
				bExists = file.exists();
			} catch (Exception e) {}
		}

		if (bExists) {
			bExists = path.startsWith(DataDefine.getPathCache());
		}

		return bExists;
	}

	//スマホかタブレットか判定用にインチを計算する
	public static boolean isTabletInch(final DisplayMetrics metrics) {

		boolean result = false;
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;

		float xDpi = metrics.xdpi;
		float yDpi = metrics.ydpi;

		// Physical width and height in inches come from pixels divided by dpi, and their diagonal
		// must exceed 7. A 1080x1920 screen at 480 dpi gives 2.25 by 4 inches, about 4.59, which
		// is false. A 1600x2560 screen at 320 dpi gives 5 by 8 inches, about 9.43, which is true.
		double xPhysical = widthPixels / xDpi;
		double yPhysical = heightPixels / yDpi;

		double sumSquare =
			Math.pow(xPhysical, 2) + Math.pow(yPhysical, 2);

		if(Math.sqrt(sumSquare) > MIN_TABLET_INCH){
			result = true;
		}

		return result;
	}

	// タブレットと判定する最小インチ数
	private static final int MIN_TABLET_INCH = 7;

	public static int getHeightPortraitGridView() {
		return heightPortraitGridView;
	}

	public static void setHeightPortraitGridView(int height) {
		CmnUtil.heightPortraitGridView = height;
	}

	public static int getHeightLandscapeGridView() {
		return heightLandscapeGridView;
	}

	public static void setHeightLandscapeGridView(int height) {
		CmnUtil.heightLandscapeGridView = height;
	}

	public static boolean isAlreadyBleSwAlert() {
		return isAlreadyBleSwAlert;
	}

	public static void setAlreadyBleSwAlert(boolean isAlready) {
		CmnUtil.isAlreadyBleSwAlert = isAlready;
	}

	public static boolean isAlreadyNoNetworkAlert() {
		return isAlreadyNoNetworkAlert;
	}

	public static void setAlreadyNoNetworkAlert(boolean isAlready) {
		CmnUtil.isAlreadyNoNetworkAlert = isAlready;
	}

	/**
	 * ニックネームの入力チェック
	 * @return
	 * true  : Format of properly nickname
	 * false : Wrong format of nickname
	 */
	public static boolean isValidLeadingCharNickname(String str){

		boolean ret = false;

		// Only the first character is checked, and it must be an ASCII letter or digit.
		// TextUtils.isEmpty treats null as empty, so null and "" give false.
		if(!TextUtils.isEmpty(str)){
			if(str.substring(0,1).matches("^[a-zA-Z0-9]+$")){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * ログ出力時のダイアログ非表示の抑止情報を削除する。<br>
	 * @param context
	 */
	public static void cancelSkipMessageDisplay(Context context) {
		// Clears both log dialog suppression flags, so the start and stop dialogs can appear
		// again.
		setStartLogNodisplay(context, false);
		setStopLogNodisplay(context, false);
	}

	public static String getSelfDeviceUuid(final Context context) {
		return getUUID4SelfDev(context);
	}

	/**
	 * ニックネームをデフォルト設定する。
	 * すでに設定済みの場合は何もしない。
	 */
	public static void setDefaultNickName(Context context) {

		// Does nothing while the stored nickname is valid. Otherwise it derives one from
		// Build.MODEL: empty or non-ASCII becomes "?", and a bad first character is replaced by
		// "?". The result is then cut to 16 characters, so "-SuperLongModelNameXYZ" becomes
		// "?SuperLongModelN".
		if (!isValidNicknameRegistered(context)) {
			String modelString = Build.MODEL;
			if (TextUtils.isEmpty(modelString) || !modelString.matches("\\p{ASCII}*")) {
				modelString = "?";
			} else {
				if (!CmnUtil.isValidLeadingCharNickname(modelString)) {
					modelString = "?" + modelString.substring(1);
				}

				if (modelString.length() > 16) {
					modelString = modelString.substring(0, 16);
				}
			}
			CmnUtil.setNickName(context, modelString);
		}
	}

	/**
	 * ニックネームが正しく登録されているかチェックする。
	 * @param context
	 * @return
	 * true  : Valid nickname is registered
	 * false : Invalid nickname is registered
	 */
	public static boolean isValidNicknameRegistered(Context context) {

		boolean ret = false;
		String nicknamestr = CmnUtil.getNickName(context);

		// The * lets an empty string pass the ASCII test, but it then fails the leading-character
		// check.
		if (nicknamestr.matches("\\p{ASCII}*")) {
			if (isValidLeadingCharNickname(nicknamestr)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Input filter for the nickname field. It accepts only printable ASCII (0x20 to 0x7E), and
	 * text inserted at position 0 must start with a letter or digit.
	 */
	public static class NicknameFilter implements InputFilter {
		private NotifyInvalidNicknameListener mListener = null;

		public NicknameFilter(NotifyInvalidNicknameListener listener) {
			mListener = listener;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {

			CharSequence ret = source;

			// Pasting "ab" at the start is kept; typing "-" at the start is dropped and the
			// listener is notified.
			if (source.toString().matches("^[\\u0020-\\u007E]+$")) {
				if (dstart == 0) {
					if(!CmnUtil.isValidLeadingCharNickname(source.toString())) {
						if (mListener != null) {
							mListener.notifyInvalidNicknameInput();
						}
						ret = "";
					}
				}
			} else {
				// Also taken for empty source, as when characters are deleted; returning empty
				// there leaves the deletion in effect. Rejected non-printable input does not
				// notify the listener.
				ret = "";
			}

			return ret;
		}
	}

	/**
	 * Called by NicknameFilter only when printable text inserted at the start does not begin with
	 * a letter or digit.
	 */
	public interface NotifyInvalidNicknameListener {
		void notifyInvalidNicknameInput();
	}

	public static DialogManager getMessageDlg(){
		return mMessageDlg;
	}

	/**
	 * get DialogManager object.
	 *
	 * @return DialogManager object.
	 */
	public static DialogManager getDialogOnSearchSurface()
	{
		return mDialogOnSearchSurface;
	}

	/**
	 * set DialogManager object.
	 * UIAlertDialog
	 */
	public static void setDialogOnSearchSurface(DialogManager messageDlg)
	{
		mDialogOnSearchSurface = messageDlg;
	}

	/**
	 * check Dialog open status.
	 * エラーメッセージのダイアログ表示確認
	 * @return true :Dialog open false closed.
	 */
	public static boolean isShowingDialogOnSearchSurface()
	{
		// true:open Dialog  false:closed Dialog
		boolean bRet = false;

		// false when no dialog has been registered through setDialogOnSearchSurface.
		if (getDialogOnSearchSurface() != null) {
			bRet = getDialogOnSearchSurface().isShowing();
		}

		return bRet;
	}

	/**
	 * カメラバージョンが1501以上か判断する.
	 * @param cameraInfo カメラ情報
	 * @return 1501以上：true、それ以外:false
	 */
	public static boolean isCameraUpper15S1(final CameraInfo cameraInfo) {
		// Any exception from parseCameraVersion propagates to the caller.
		return (parseCameraVersion(cameraInfo) >= 1501);
	}

	/**
	 * ファイル保存フォルダが他機で保存されたものと識別するため、
	 * モデル名フォルダを生成する.
	 */
	public static boolean makeModelNameDirectory(final String workPath) {
		boolean isSuccess = true;
		// フォルダが用意されていなければ生成する
		final File workPathFile = new File(workPath);
		// mkdirs is also tried when the path exists as a plain file; it then fails and false is
		// returned.
		if (!workPathFile.exists() || !workPathFile.isDirectory()) {
			isSuccess = workPathFile.mkdirs();
		}

		return isSuccess;
	}

	/**
	 * OSのバージョンがAndroid 5.0、5.1の場合、WIFIオン・オフが必要と判断する。
	 * @return
	 */
	public static boolean isNeedWifiOffOn() {
		boolean bRet = false;

		// true only on API 21 and 22.
		if (Build.VERSION.SDK_INT >= CmnUtil.VERSION_CODE_LOLLIPOP
				&& Build.VERSION.SDK_INT < VERSION_CODE_MARSHMALLOW)
		{
			bRet = true;
		}
		return bRet;
	}

	/**
	 * 設定済みWifiConfigurationの削除alert表示が必要か否かの判断を行う。
	 * @return
	 */
	public static boolean isNeedAlertRemoveWifiConf() {
		boolean bRet = false;

		if (Build.VERSION.SDK_INT >= VERSION_CODE_MARSHMALLOW)
		{
			bRet = true;
		}
		return bRet;
	}

	/**
	 * WifiConfigurationのAPI使用時、
	 * 再関連付けが必要か否かの判断を行う。
	 * @return
	 */
	public static boolean isNeedReassociateWifi() {
		boolean bRet = false;

		if (Build.VERSION.SDK_INT >= VERSION_CODE_MARSHMALLOW)
		{
			bRet = true;
		}
		return bRet;
	}

	/**
	 * WifiConfigurationのAPI使用時、
	 * Wifi優先設定が必要か否かの判断を行う。
	 * @return
	 */
	public static boolean isNeedSetWifiPrioritySetting() {
		boolean bRet = false;

		if (Build.VERSION.SDK_INT >= VERSION_CODE_MARSHMALLOW)
		{
			bRet = true;
		}
		return bRet;
	}

	/**
	 * 端末がカメラへFast接続を送信可能状態かを返す
	 *
	 * @return
	 */
	public static boolean isSendableFastConnectTo() {
		boolean bRet = false;
		// On API 23 and above, requires the Wi-Fi priority state to be REQUESTED; below API 23 it
		// is always true.
		if (isNeedSetWifiPrioritySetting()) {
			if (getWifiPrioritySettingStatus()
					.equals(CmnUtil.WifiPrioritySettingStatus.REQUESTED) ) {
				bRet = true;
			}
		} else {
			bRet = true;
		}
		return bRet;
	}

	////////////////////////////////////////////////////////////////////////
	// Local Function
	////////////////////////////////////////////////////////////////////////

	/*
	 * 自身のデバイスのUUIDを取得する
	 *
	 * @param context
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	private static String getUUID4SelfDev(final Context context) {
		// The UUID is generated once and persisted, so later calls return the stored value until
		// the app's preferences are cleared.
		String _str;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		_str = sp.getString(KEY, DEF_String);

		// nullであれば、新規取得＆Pref登録
		if(_str == null) {
			// toUpperCase without a locale gives the same result in every locale here, because the
			// text holds only hex digits and dashes.
			_str = UUID.randomUUID().toString().toUpperCase();
			setUUID4SelfDev(_str, context);
		}

		return _str;
	}

	/*
	 * 自身のデバイスのUUIDをPreferenceに設定する
	 *
	 * @param str
	 * @param context
	 */
	private static void setUUID4SelfDev(final String str, final Context context) {
		// エントリー
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes synchronously, so a following read sees the new value.
		sp.edit().putString(KEY, str).commit();
	}

	//////////////////////////////////////////////////////////////////////
	// Local Const
	//////////////////////////////////////////////////////////////////////
	private static String KEY = "UUIDkey";
	/**
	 * A null default lets getUUID4SelfDev tell a missing key apart from a stored value.
	 */
	private static String DEF_String = null;

	/**
	 *
	 * 保存の結果ステータスを表す列挙型。
	 */
	public enum SaveResultStatus {
		/**
		 * Only CARD_LOCK, NOT_ENOUGH_CAMERA_STORAGE and NOT_SUPPORTED_OBJECT_FORMAT change the
		 * message in showSaveEnd; SUCCESS and ERROR leave the choice based on the counters.
		 */
		SUCCESS,			// 保存成功時
		ERROR,				// 保存エラー発生時
		CARD_LOCK,  		// カードロック
		NOT_ENOUGH_CAMERA_STORAGE,  	// カード容量不足
		NOT_SUPPORTED_OBJECT_FORMAT, 	// 未対応のOBJECT FORMAT
	}

	/**
	 * While true, parseCameraVersion returns the latest valid generation without parsing the
	 * camera's version text.
	 */
	private static boolean m_bEOSFlg  = false;

	//  EOS
	public static boolean isEOS() {
		return m_bEOSFlg;
	}
	public static void setEOSFlag( boolean in_bEOSFlg ) {
		if( DEBUG ){
			Log.v(TAG, String.format("CmnUtil#setEOSFlag  flg=%b -> %b", m_bEOSFlg, in_bEOSFlg ));
		}
		m_bEOSFlg = in_bEOSFlg;
	}
	/**
	 * Runs at class load, after the static initializers that precede it in the text, so KEY and
	 * DEF_String already hold their values. DEBUG, declared below, still has its default false
	 * here, and is then set false again by its own initializer.
	 */
	static
	{
		setEOSFlag(false);
		// ペアリングしているカメラのUUID管理
		clearPairingUUID();
	}
	public static void clearPairingUUID(){
		if( DEBUG ){
			Log.v(TAG, String.format("CmnUtil#clearPairingUUID  uuid=%s -> %s", m_strPairingUUID, ""));
		}
		m_strPairingUUID = "";
	}
	public static String getPairingUUID(){
		return(m_strPairingUUID);
	}
	public static void setPairingUUID( String in_strPairingUUID ){
		// null is stored as an empty string, so getPairingUUID never returns null once this class
		// has loaded.
		if(in_strPairingUUID == null){
			in_strPairingUUID = "";
		}
		if( DEBUG ){
			Log.v(TAG, String.format("CmnUtil#setPairingUUID  uuid=%s -> %s", m_strPairingUUID, in_strPairingUUID));
		}
		m_strPairingUUID = in_strPairingUUID;
	}
	/**
	 * Has no initializer, so the empty string set by the static block above is kept. Adding "=
	 * null" here would overwrite it, because static initializers run in text order.
	 */
	private static String m_strPairingUUID;

	/**
	 * Guards the verbose Log calls in this class; setDebug writes false, and no method here sets
	 * it to true.
	 */
	private static boolean DEBUG =	false;
}
