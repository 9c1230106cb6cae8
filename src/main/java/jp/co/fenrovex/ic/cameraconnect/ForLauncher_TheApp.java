/*
 * An application object that ties the launcher to a ForDC_TheApp helper and a shared
 * CameraListManager. The constructor reads the log flag, creates the helper and installs itself as
 * the default uncaught-exception handler, chaining to the handler it replaced. The lifecycle
 * callbacks run super and then forward to the helper, with the camera list manager set up in
 * onCreate and torn down in onTerminate. refreshCameraList merges the DC and DS camera lists into
 * that manager, and checkCameraConnection uses it to request a connection for a waiting camera
 * when none is connected.
 */
package jp.co.fenrovex.ic.cameraconnect;

import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.fenrovex.eos.EOSEventListener;

import java.util.List;
import java.util.Map;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.rc.ForDC_TheApp;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.theapp.ICWTheApp;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.cameraconnect.camlist.CameraListManager;
import jp.co.fenrovex.ic.cameraconnect.camlist.ICameraItem;
import jp.co.fenrovex.ic.eos.eosremote.ER4CC;
import jp.co.fenrovex.ic.eos.eosremote.TheApp;

/**
 * [概要]<br>
 *  ランチャー用のTheApp派生クラス
 */
public class ForLauncher_TheApp extends TheApp
		implements Thread.UncaughtExceptionHandler, ICWTheApp {
	/*
	 ***********************************************************************
	 * 定数定義
	 ***********************************************************************
	 */
	protected static final String LOGTAG = "ForLauncher_TheApp";
	/*
	 ***********************************************************************
	 * 変数宣言
	 ***********************************************************************
	 */
	private static boolean DEBUG = false;
	/**
	 * The handler that was the default before the constructor replaced it; uncaughtException
	 * passes every exception on to it.
	 */
	private Thread.UncaughtExceptionHandler m_savedUncaughtExceptionHandler = null;
	// ↓DC用メンバ
	/**
	 * @see jp.co.fenrovex.ic.camcomapp.cw.theapp.ICWTheApp#getTheApp4CW()
	 */
	private ForDC_TheApp m_theApp4CW_RC = null;

	public static boolean isDEBUG() {
		return ForLauncher_TheApp.DEBUG;
	}

	/**
	 * [概要]<br>
	 * コンストラクタ
	 * 
	 */
	public ForLauncher_TheApp() {
		super();
		CmnUtil.setDebug(this);
		// Copied once here, so isDEBUG does not follow later changes to the log status.
		ForLauncher_TheApp.DEBUG = CmnUtil.getLogStatus();

		// Created in the constructor so every forwarded callback and getTheApp4CW find it set.
		m_theApp4CW_RC = new ForDC_TheApp(this);

		// 独自UncaughtExceptionHandler設定
		if (null
				== m_savedUncaughtExceptionHandler) {
			m_savedUncaughtExceptionHandler = Thread
					.getDefaultUncaughtExceptionHandler();
		}
		// From here on, any thread without its own handler reports to this object's
		// uncaughtException.
		Thread.setDefaultUncaughtExceptionHandler(this);
	} // #ForLauncher_TheApp()

	/**
	 * [概要]<br>
	 * アプリケーション生成時
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// ShareLibをこの位置＆引数で初期化！
		boolean bRet = CameraListManager.initialize(this);
		// A failed initialize is only logged when debug logging is on; the instance is still
		// fetched and used.
		if ((false == bRet) && (ForLauncher_TheApp.isDEBUG())) {
			Log.e(ForLauncher_TheApp.LOGTAG,
					"[FAILED]CameraListManager.initialize() に失敗");
		}
		// refreshCameraList and checkCameraConnection use this field, so they rely on onCreate
		// having run.
		m_camListMngr = CameraListManager.getInstance();
		m_theApp4CW_RC.onCreate(); // onCreate関連ブランチ・メソッドの実行は最後に
	} // #onCreate()
	/*
	 ***********************************************************************
	 * メソッド：アプリケーション終了時
	 ***********************************************************************
	 */
	@Override
	public void onTerminate() {
		// Teardown runs in the reverse order of onCreate: helper, then camera list manager, then
		// super.
		m_theApp4CW_RC.onTerminate();
		if (null
				!= m_camListMngr) {
			CameraListManager.terminate();
			// Clearing the field makes a repeated onTerminate skip a second terminate.
			m_camListMngr = null;
		}
		super.onTerminate();
	} // #onTerminate()

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		m_theApp4CW_RC.onLowMemory();
	} // #onLowMemory()

	// ↓IF:ComponentCallbacks
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		m_theApp4CW_RC.onConfigurationChanged(newConfig);
	} // #onConfigurationChanged()

	// ↓IF:UncaughtExceptionHandler
	/**
	 * [概要]<br>
	 * 独自未キャッチ例外ハンドラ
	 * 
	 * @param th
	 * @param ex
	 */
	@Override
	public void uncaughtException(Thread th, Throwable ex) {
		Log.e("sample-test",
				"★ キャッチされなかった例外を捕捉 ★", ex);
		ex.printStackTrace();
		// After logging, the exception is handed to the previous default handler, so the usual
		// crash handling still follows.
		m_savedUncaughtExceptionHandler.uncaughtException(th, ex);
	} // #uncaughtException()

	// EDSDKテスト用
	/**
	 * [概要]<br>
	 * SDKライブラリ初期化
	 * 
	 * @param eosEventListener
	 */
	@Override
	synchronized public void InitEDSDK(Object eosEventListener) {
		// The override only adds synchronization on this application object around the TheApp
		// call; ExitEDSDK is handled the same way.
		super.InitEDSDK(eosEventListener);
	} // #InitEDSDK()

	/**
	 * [概要]<br>
	 * SDKライブラリ解放処理
	 *
	 * @param eosEventListener
	 */
	@Override
	synchronized public void ExitEDSDK(EOSEventListener eosEventListener) {
		super.ExitEDSDK(eosEventListener);
	} // #ExitEDSDK()

	@Override
	synchronized public void Connect_SelectedCaomera() {
		//STUB
	} // #Connect_SelectedCaomera()

	/**
	 * @see jp.co.fenrovex.ic.camcomapp.cw.theapp.ICWTheApp#getTheApp4CW()
	 */
	@Override
	public ForDC_TheApp getTheApp4CW() {
		return m_theApp4CW_RC;
	} // #getTheApp4CW()

	// ↓ShareLib系
	private CameraListManager m_camListMngr = null; // DS+DC間で共通のカメラリスト管理

	// ↓カメラ状態変化の呼び水
	/**
	 * [概要]カメラ状態更新</br>
	 * <pre>
	 *     DC側： 利用ネットワークIFごとの Camera(CameraInfo) のリスト、
	 *         をライブラリから取得して、自分のキャッシュ(m_camListMngr)に反映させる
	 *     DS側： CameraListManagerクラスで管理。呼び出すER4CC.getInstance().getDetectCameraList()でリスト取得
	 * </pre>
	 * @param io_lstAppear 新規に追加したカメラのリスト(格納to)
	 * @param io_lstDisappear 消失したカメラのリスト(格納to)
	 *        この２引数は、呼び出し元で毎回「new」する前提。
	 */
	public void refreshCameraList(List<ICameraItem> io_lstAppear, // 新規追加カメラで埋める(0個なら長さ0)
			List<ICameraItem> io_lstDisappear) // 消失カメラで埋める(0個なら長さ0)
	{
		List<ImageLinkService.PeerDeviceInformation> devList = ImageLinkUtil
				.getDeviceInfo();
		// A failure in the DC update is caught and printed, so the DS update below still runs, and
		// the two lists may already hold DC entries.
		try {// Shareライブラリに丸投げ。(中身はいじるな！)
			m_camListMngr.updateCameraList4DC(devList, io_lstAppear,
					io_lstDisappear);

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// DS results are added to the same appear and disappear lists, after the DC ones.
		List<Map<String, Object>> cameraList = ER4CC.getInstance()
				.getDetectCameraList();

		// ShareLibにDS側のカメラ・リストを添加する。(引数２個はDC側共用)
		m_camListMngr.updateCameraList4DS(cameraList, io_lstAppear,
				io_lstDisappear);

		if (ForLauncher_TheApp.isDEBUG()) {
			CameraListManager.dbgDumpInfo();
		}
	}

	/**
	 * [概要]
	 * カメラ接続要求
	 *
	 * @return 接続要求を出したカメラ。該当なし・接続要求失敗時は null
	 */
	public ICameraItem checkCameraConnection() {
		ICameraItem itfCamItem = null; // リターン値
		// A non-null result here means no request is made and the method returns null.
		ICameraItem itfTmp = m_camListMngr
				.connectionState2ICameraItem(true);

		if (null
				== itfTmp) // DC・DS一覧から検索
		{ // NOT接続中
			// Only a camera in APPEAR_CONNECTION_WAITING is picked; with none, null is returned.
			itfTmp = m_camListMngr
					.lifeCycleState2ICameraItem(ICameraItem.e_LifeCycleState.APPEAR_CONNECTION_WAITING);
			if (null
					!= itfTmp) { // 接続待ち
				if (ForLauncher_TheApp.isDEBUG()) {
					String strLog = "接続処理実行(同期)";
					Log.v(ForLauncher_TheApp.LOGTAG, strLog);
					ToastUtil.showToast(getApplicationContext(),
							strLog, Toast.LENGTH_LONG, true);
				}
				String strUUID = itfTmp.getUUID();
				switch (itfTmp.getCameraKind()) {
					case DC: // DC側への接続要求
						//iamgeLinkに接続
						CmnUtil.setPairingUUID(strUUID); // 接続処理実行
						break;

					case DS: // DS側への接続要求
						boolean bRet = ER4CC.getInstance()
								.connectCamera(strUUID, // SDKコネクト
										null); // UICallback
						if (false == bRet) {
							if (ForLauncher_TheApp.isDEBUG()) {
								Log.e(ForLauncher_TheApp.LOGTAG,
										"[FAILED]ForLauncher_TheApp#checkCameraConnection()  EOS機接続失敗（要調査）");
							}
							// itfCamItem is still null here, so a refused DS connection returns
							// null.
							return itfCamItem;
						}
						break;
					// An unknown kind is only logged; the item is still returned below, as if a
					// request had been made.
					default: // 想定外
						if (ForLauncher_TheApp.isDEBUG()) {
							Log.e(ForLauncher_TheApp.LOGTAG,
									"[ERROR]ForLauncher_TheApp#checkCameraConnection()  想定外のカメラ種別（要調査）");
						}
						break;
				} // switch
				itfCamItem = itfTmp;
			} // if 接続待ちカメラがある場合
		} // if NOT接続中
		return itfCamItem;
	} // #checkCameraConnection()
}	// class ForLauncher_TheApp extends TheApp
