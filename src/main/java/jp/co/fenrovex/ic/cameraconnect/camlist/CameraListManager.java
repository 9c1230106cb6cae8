/*
 * Keeps one app-wide registry of camera records in three lists (registered, temporary, deleted)
 * plus a SparseArray of every still-alive record keyed by sequence number. It also takes EOS SDK
 * events and ImageLink connect notices, updates the connect mode and each record's pairing and
 * connection flags, and passes events on to registered CameraEventListeners and the
 * DownloadWorker. Detection lists go through updateCameraList4DC or updateCameraList4DS. There,
 * createICameraItem4DC/4DS either reuse an alive record or put a new one in the temporary list,
 * checkAppear moves new ones into the registered list, and checkDisappear moves registered ones
 * that were not reported into the deleted list. When CmnUtil reports a camera block, events are
 * held on a background task until the block ends. Call initialize() once before getInstance() or
 * any static debug dump, and terminate() disposes every record and unregisters the listeners.
 */
package jp.co.fenrovex.ic.cameraconnect.camlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.fenrovex.eos.EOSBLERemoteControlService;
import com.fenrovex.eos.EOSBLERemoteControlService.REMOCON_SESSION_STATE;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEvent.EventID;
import com.fenrovex.eos.EOSEvent.EventType;
import com.fenrovex.eos.EOSEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import jp.co.fenrovex.android.imagelink.ImageLinkService.PeerDeviceInformation;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.cameraconnect.ForLauncher_TheApp;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.SplashActivity;
import jp.co.fenrovex.ic.cameraconnect.camlist.ICameraItem.e_CameraKind;
import jp.co.fenrovex.ic.cameraconnect.camlist.ICameraItem.e_LifeCycleState;
import jp.co.fenrovex.ic.cameraconnect.camlist.ICameraItem.e_TransportKind;
import jp.co.fenrovex.ic.cameraconnect.event.CameraEventListener;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus;
import jp.co.fenrovex.ic.cameraconnect.ui.surface.ConnectedERSurface;
import jp.co.fenrovex.ic.eos.eosremote.DownloadWorker;
import jp.co.fenrovex.ic.eos.eosremote.ER4CC;

import norverix.interfaces.c_sharp.ICSDisposable;

/**
 <JA>
 ＜概要＞
 カメラ一覧を管理します。

 ＜補足＞
 alive=生存している. あくまでアプリ内でデバイス情報レコードを生存させているというだけで、
 デバイスの実アクションを生かしているわけではない.
 getxxxxList()で取得できる内容も自分から更新しないと最新状態になっていない可能性がある.
 </JA>
 <EN>
 </EN>
 */
public class CameraListManager
		implements EOSEventListener,
		ImageLinkConnectListener,
		ICSDisposable {

	/**
	 * Waits off the main thread until the camera block flag clears, then calls the listener from
	 * onPostExecute, which AsyncTask runs on the main thread. Being a static nested class, it
	 * reaches the manager only through the listener it is given.
	 */
	private static class BlockEOSCoreTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Also read directly by handleEvent, which builds a second task with this same listener
		 * when the shared pool rejects the first one.
		 */
		private BlockEOSCoreListener	mListener = null;
		
		public BlockEOSCoreTask(BlockEOSCoreListener blockListener) {
			mListener = blockListener;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if (isDEBUG()) {
				Log.v(LOGTAG, ">>> BlockEOSCoreTask.doInBackground");
			}
			
			// Spins with no sleep or yield, keeping one worker thread busy until
			// CmnUtil.getBlockCameraStatus() returns false; if the flag never clears, the task
			// never finishes and onEndBlock never runs.
			while(CmnUtil.getBlockCameraStatus()) {}
			
			if (isDEBUG()) {
				Log.v(LOGTAG, "<<< BlockEOSCoreTask.doInBackground");
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isDEBUG()) {
				Log.v(LOGTAG, "BlockEOSCoreTask.onPostExecute");
			}
			
			// A null listener means the task only waits; nothing is handled afterwards.
			if (mListener != null) {
				mListener.onEndBlock();
			}
		}
		
	}
	

	//----------------------------------------------------------------------------
	// 定数定義
	//----------------------------------------------------------------------------

	public static final int DEF_MAX_COUNT = 99;	// リストの最大件数（初期値）

	//----------------------------------------------------------------------------
	// メンバ変数定義
	//----------------------------------------------------------------------------
	private static boolean DEBUG = false;

	/**
	 * Static so the static nested task and the static debug helpers can log under the same tag.
	 */
	protected static final String LOGTAG = "CameraListManager";
	/**
	 * The single instance, set by the constructor and cleared by terminate(). The static debug
	 * dumps dereference it directly, so calling them before initialize() or after terminate()
	 * throws NullPointerException.
	 */
	private static CameraListManager g_This = null;
	private Context m_appContext;
	/**
	 * The application object cast to the app class; it receives this manager in InitEDSDK and
	 * ExitEDSDK.
	 */
	private ForLauncher_TheApp m_theApp;

	/**
	 * メンバ変数のfinalizeガードオブジェクト
	 */
	private final Object m_objFinalizerGuardian = new Object()
	{
		// When the manager becomes unreachable, this guardian's finalizer calls the outer
		// _myDispose; the m_bDisposed check makes the call a no-op if terminate() already disposed
		// it.
		@Override
		protected void finalize() throws Throwable {
			_myDispose();
		}
	};

	/**
	 * 作成済み（破棄済み）フラグ C# の IDispose のように
	 */
	protected boolean m_bDisposed;

	/** <JA>カメラリスト(登録済みも、未登録も)の件数最大</JA>
	 <EN>Camera list (registered too, unregistered too) sum max number of cases</EN>
	 */
	private int							m_nMaxCount4CamList;

	/** <JA>次の割り当てSEQ No</JA>
	 <EN>Next distribution SEQ No</EN>
	 */
	private int							m_nNextSeqNo;

	/** <JA>生存中カメラアイテム一覧</JA>
	 <EN>Alive camera item list</EN>
	 */
	private SparseArray<ICameraItem>	m_sparrAliveCamItem;

	/** <JA>カメラリスト（登録済み）</JA>
	<EN>Camera list (registered)</EN>
	 */
	private List<ICameraItem> m_lstCamItem;

	/** <JA>まだ登録保留の一時リスト</JA>
	<EN>But still temporary register list hold off</EN>
	 */
	private List<ICameraItem> m_lstTmpItem;

	/** <JA>削除リスト</JA>
	<EN>Delete list</EN>
	 */
	private List<ICameraItem> m_lstDelItem;

	/**
	 * Holds each listener at most once, since addEventListener skips duplicates; notifyEvent calls
	 * them in the order they were added.
	 */
	private List<CameraEventListener> m_EventListenerList;
	private ImageLinkConnectionNotifier m_imlNotifier;
	/**
	 * When true, handleEvent_Main shows no connect or disconnect toast; it is set only through
	 * setShowDialog.
	 */
	private boolean isShowDialog;
	/**
	 * Last BLE remote-control session state seen by handleEvent, shared across instances because
	 * it is static; it stays OFF on devices where SplashActivity reports no BLE support.
	 */
	private static EOSBLERemoteControlService.REMOCON_SESSION_STATE mSessionState = EOSBLERemoteControlService.REMOCON_SESSION_STATE.OFF;
	static {
		// The log flag is read once, at class load, so later changes to CmnUtil's log status do
		// not affect isDEBUG(); initEnumMap must also run here before toCameraKind or
		// toTransportKind can be used.
		DEBUG = CmnUtil.getLogStatus();
		initEnumMap();
	}

	//============================================================================
	//============================================================================
	public static boolean isDEBUG() {
		return DEBUG;
	}
	
	//<JA>
	//	デバッグ情報をLOGとして書き出し
	//</JA>
	//<EN></EN>
	//----------------------------------------------------------------------------
	// dbgDumpInfo
	//----------------------------------------------------------------------------
	public static void dbgDumpInfo() {
		// The disposed check runs before the debug check, so this throws IllegalStateException on
		// a disposed instance even when logging is off.
		g_This._assert4DisposedException();
		if (CameraListManager.isDEBUG() ) {
			// Fixed opening and closing banner lines wrap the dump so its start and end can be
			// found in the log output.
			final String WH1L = "\uff0f\uffe3CamListInfo{\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uff3c";
			final String WH1R = "\uff3c\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f\uff3f}CamListInfo\uff3f\uff0f";
			final String WH2L = "■";
			String strLog;

			dbgDumpInfo_line( WH1L );

			//==== ヘッダ的情報 ====
			dbgDumpInfo_line( WH2L+"ヘッダ的情報" );

			// getMaxCount also runs the disposed check, so the dump reports the live limit, 99
			// unless setMaxCount changed it.
			strLog = String.format( "MaxCount ---> %d", g_This.getMaxCount() );
			dbgDumpInfo_line( strLog );

			dbgDumpInfo_line( "" );

			//==== 一時リスト一覧情報 ====
			dbgDumpInfo_camList( "■一時リスト", g_This.m_lstTmpItem );
			
			//==== カメラリスト一覧情報 ====
			dbgDumpInfo_camList( "■カメラリスト", g_This.m_lstCamItem );

			//==== 削除リスト一覧情報 ====
			dbgDumpInfo_camList( "■削除リスト", g_This.m_lstDelItem );
			
			dbgDumpInfo_line( WH1R );
		}
	}

	//----------------------------------------------------------------------------
	// dbgDumpInfo_line
	//----------------------------------------------------------------------------
	private static void dbgDumpInfo_line( String in_strLog ) {
		Log.d( LOGTAG, in_strLog );
	}
	
	/**
	 * A null list logs nothing at all, and a null title is replaced so the header line is never
	 * the text "null".
	 */
	public static void dbgDumpInfo_camList( String in_strTitle, List<ICameraItem> in_lstCamItem ) {
		g_This._assert4DisposedException();
		if (CameraListManager.isDEBUG() ) {
			if( in_lstCamItem == null )
				return;
			if( in_strTitle == null)
				in_strTitle = "(notitle)";
			dbgDumpInfo_line( in_strTitle );
			int nCount = in_lstCamItem.size();
			String strLog = String.format( "nCount=%d", nCount );
			Log.d( LOGTAG, strLog );
			for( int i = 0; i < nCount; i++ ) {
				ICameraItem itfCamItem = in_lstCamItem.get(i);
				// Each entry is labelled with a two-digit index, so the fourth item prints as
				// "[03]".
				dbgDumpInfo_ICamItem1( String.format("[%02d]", i), itfCamItem );
			}
			dbgDumpInfo_line( "" );
		}
	}

	/**
	 * <JA>
	 * ICameraItem 1個分のデバッグ情報をLOGとして書き出し
	 * </JA>
	 * <EN></EN>
	 */
	//----------------------------------------------------------------------------
	// dbgDumpInfo_ICamItem1
	//----------------------------------------------------------------------------
	public static void dbgDumpInfo_ICamItem1( String in_strTitle, ICameraItem in_itfCamItem ) {
		// A null item is skipped silently, and unlike the other dump helpers this one never runs
		// the disposed check.
		if (CameraListManager.isDEBUG() && (in_itfCamItem != null)) {
			ICameraItem itfCamItem = in_itfCamItem;
			e_CameraKind camKind = itfCamItem.getCameraKind();

			String strLog;

			strLog = String.format( "%s", in_strTitle );		Log.d( LOGTAG, strLog );
			strLog = String.format( "  SeqNo ---> %d", itfCamItem.getSeqNo() );		Log.d( LOGTAG, strLog );
			strLog = String.format( "  LifeCycleState --> %s", itfCamItem.getLifeCycleState().toString() );
															Log.d( LOGTAG, strLog );
			strLog = String.format( "  CameraKind ------> %s", camKind.toString() );		Log.d( LOGTAG, strLog );
			strLog = String.format( "  TransportKind ---> %s", itfCamItem.getTransportKind().toString() );
																		Log.d( LOGTAG, strLog );
			strLog = String.format( "  isModification --> %b", itfCamItem.isModification() );
																										Log.d( LOGTAG, strLog );
			strLog = String.format( "  isTemporary -----> %b", itfCamItem.isTemporary() );	Log.d( LOGTAG, strLog );
			strLog = String.format( "  UUID ------------> \"%s\"", itfCamItem.getUUID() );
																										Log.d( LOGTAG, strLog );
			strLog = String.format( "  IPAddr ----------> \"%s\"", itfCamItem.getIPAddress() );
																										Log.d( LOGTAG, strLog );
			strLog = String.format( "  CameName --------> \"%s\"", itfCamItem.getCameraName() );
																										Log.d( LOGTAG, strLog );
			strLog = String.format( "  NickName --------> \"%s\"", itfCamItem.getNickName() );
																										Log.d( LOGTAG, strLog );
			strLog = String.format( "  isPairing -------> %b", itfCamItem.isPairing() );
																										Log.d( LOGTAG, strLog );
			strLog = String.format( "  isConnection ----> %b", itfCamItem.isConnection() );
																										Log.d( LOGTAG, strLog );
			strLog = String.format( "  isAppear --------> %b", itfCamItem.isAppear() );
																										Log.d( LOGTAG, strLog );
			// Only DS records print an extra MAC line, through a cast to ICameraItem4DS; DC adds
			// nothing and any other kind prints a fixed marker line.
			switch( camKind ) {
				case DC: {
					break;
				}
				case DS: {
					ICameraItem4DS itfTmp = (ICameraItem4DS)itfCamItem;
					strLog = String.format( "  MACAddr ---------> \"%s\"", itfTmp.getMACAddress() );
					Log.d( LOGTAG, strLog );
					break;
				}
				default:
					strLog = String.format( "  （正体不明のカメラ）" );		Log.d( LOGTAG, strLog );
					break;
			}
		}
	}

	//============================================================================
	/**
	 * <JA>CC_APP用アプリ内で唯一無二のインスタンスを生成（初期化）する</JA>
	 * <EN></EN>
	 * @param in_appContext : Activity useful application context
	 * @return 成否
	 */
	public static boolean initialize(Context in_appContext) {
		// Creates the instance only on the first call, so a later call with another context is
		// ignored; the result is always true.
		if( g_This == null )
			g_This = new CameraListManager( in_appContext );

		return true;
	}

	/**
	 <JA> 終了処理(本クラスの解放処理)</JA>
	 <EN></EN>
	 */
	public static void terminate() {
		// After this, getInstance() returns null until initialize() is called again, which builds
		// a fresh instance with empty lists.
		if( g_This != null ) {
			g_This._myDispose();
			g_This = null;
		}
	}

	/**
	 * <JA>唯一無二のインスタンスを取得する</JA>
	 * <EN></EN>
	 * @return 成功時は非null（自身のインスタンス）<br>失敗時はnullを返す
	 */
	public static CameraListManager getInstance() {
		// Returns null before initialize() or after terminate(); the error is logged only when
		// debug logging is on.
		CameraListManager myInst = g_This;

		if( (myInst == null) && CameraListManager.isDEBUG() )
			Log.e( LOGTAG, "[ERROR]未初期化" );

		return myInst;
	}

	//----------------------------------------------------------------------------
	// enum<=>int変換用マップ
	//----------------------------------------------------------------------------
	private static Map<Integer/*key*/,e_CameraKind/*value*/> g_MapCamKind;
	private static Map<Integer/*key*/,e_TransportKind/*value*/> g_MapTransportKind;
	/**
	 * Any integer not registered in initEnumMap maps to unknown instead of null; only DC and DS
	 * are registered, so any other value gives unknown.
	 */
	static e_CameraKind toCameraKind( final int in_nValue ) {
		final e_CameraKind enumValue;

		enumValue = g_MapCamKind.get( in_nValue );
		if( enumValue == null )
			return e_CameraKind.unknown;
		return enumValue;
	}

	static e_TransportKind toTransportKind( final int in_nValue ) {
		final e_TransportKind enumValue;

		enumValue = g_MapTransportKind.get( in_nValue );
		if( enumValue == null )
			return e_TransportKind.unknown;
		return enumValue;
	}

	/**
	 * Uses HashMap with Integer keys, so the lint hint to use SparseArray is suppressed; registers
	 * two camera kinds and three transport kinds by their default int values.
	 */
	@SuppressLint("UseSparseArrays")
	private static void initEnumMap() {
		g_MapCamKind = new HashMap<Integer, e_CameraKind>();
		g_MapCamKind.put(e_CameraKind.DC.getDefValue(), e_CameraKind.DC);
		g_MapCamKind.put(e_CameraKind.DS.getDefValue(), e_CameraKind.DS);

		g_MapTransportKind = new HashMap<Integer, e_TransportKind>();
		g_MapTransportKind.put(e_TransportKind.WIFI.getDefValue(), e_TransportKind.WIFI);
		g_MapTransportKind.put(e_TransportKind.USB.getDefValue(), e_TransportKind.USB);
		g_MapTransportKind.put(e_TransportKind.BLE.getDefValue(), e_TransportKind.BLE);
	}

	//----------------------------------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------------------------------
	private CameraListManager(Context in_appContext) {
		// Because g_This is set before anything else, getInstance() already returns this object
		// while the rest of the constructor runs, including the InitEDSDK call at its end.
		g_This = this;	// 一応最初に

		m_bDisposed = false;
		m_appContext = in_appContext;

		// リスト作成
		m_nMaxCount4CamList = CameraListManager.DEF_MAX_COUNT;
		m_nNextSeqNo = 0;
		// The alive array starts with room for twice the limit, 198 entries with the default 99;
		// the other lists start at the limit itself.
		m_sparrAliveCamItem = new SparseArray<ICameraItem>( (m_nMaxCount4CamList*2) );
		m_lstCamItem = new ArrayList<ICameraItem>( m_nMaxCount4CamList );
		m_lstTmpItem = new ArrayList<ICameraItem>( m_nMaxCount4CamList );
		m_lstDelItem = new ArrayList<ICameraItem>( m_nMaxCount4CamList );

		m_EventListenerList = new ArrayList<CameraEventListener>();

		// イベントリスナー登録
		m_imlNotifier = ImageLinkConnectionNotifier.getInstance();
		m_imlNotifier.addSystemListener(this);

		// The application context must be the app's ForLauncher_TheApp class, or this cast throws
		// ClassCastException and construction fails.
		m_theApp = (ForLauncher_TheApp)m_appContext.getApplicationContext();
		// Hands this manager to the app's SDK setup; _myDispose undoes it with ExitEDSDK.
		m_theApp.InitEDSDK(this);
	}

	/** control CameraEventListener */
	public boolean containsEventListener(CameraEventListener listener) {
		return m_EventListenerList.contains(listener);
	}

	/**
	 * contains() compares with equals, so a listener already in the list is not added twice and
	 * gets each event once.
	 */
	public void addEventListener(CameraEventListener listener) {
		if (!m_EventListenerList.contains(listener)) {
			m_EventListenerList.add(listener);
		}
	}
	
	/**
	 * When the last listener goes away, DownloadWorker.prepare gets the app context and an
	 * activity taken from that listener: the listener itself if it is an Activity, else a
	 * ConnectedERSurface's parent activity, else null.
	 */
	public void removeEventListener(CameraEventListener listener) {
		if (m_EventListenerList.contains(listener)) {
			m_EventListenerList.remove(listener);
			if (m_EventListenerList.size() == 0) {
				// 全てのCameraEventListenerが存在しない状態となる
				// activity が null の場合、取得を試みる
				Activity activity = null;
				try {
					// A listener that is not an Activity makes this cast throw ClassCastException,
					// which the empty catch absorbs, leaving activity null for the
					// ConnectedERSurface check below.
					activity = (Activity) listener;
				} catch (Exception e) {
				}
				if ((activity == null) && (listener instanceof ConnectedERSurface)) {
					activity = ((ConnectedERSurface) listener).getParentActivity();
				}
				DownloadWorker.getInstance().prepare(m_appContext, activity);
			}
		}
	}
	
	/**
	 * Listeners run synchronously on the calling thread, which is the main thread when the event
	 * was held through BlockEOSCoreTask. DownloadWorker gets the same event here only when it is
	 * not set to receive EOS events itself.
	 */
	private void notifyEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
		for (CameraEventListener listener : m_EventListenerList) {
			listener.handleEvent(inEventType, inObject, inEvent);
		}
		if (!DownloadWorker.getInstance().isDirectEosEventReceive()) {
			// 直接受信しない設定のときは、DownloadWorkerを介してEvent通知
			DownloadWorker.getInstance().handleEvent(inEventType, inObject, inEvent);
		}
	}
	
	//----------------------------------------------------------------------------
	// 破棄
	//----------------------------------------------------------------------------
	@Override
	public void _myDispose() {
		// Only the first call does any work. The three lists are cleared before their fields are
		// nulled, because clearCameraList_sub needs both the lists and the alive array. The delete
		// list is cleared last, and its items skip alive-array removal since removeItem already
		// dropped them.
		if( m_bDisposed == false ) {
			m_bDisposed = true;

			if( m_sparrAliveCamItem != null ) {

				//＜＜削除＞＞
				clearCameraList();				// カメラリスト全削除
				clearTemporaryList();			// 一時リスト全削除
				clearDeleteList();			// 削除リスト全削除
				m_lstCamItem = null;
				m_lstTmpItem = null;
				m_lstDelItem = null;
				m_sparrAliveCamItem = null;

				// イベントリスナー解除
				m_theApp.ExitEDSDK(this);

				m_imlNotifier.removeSystemListener(this);
			}
		}
	}
	
	/**
	 * Static, so it can be read with no instance, even before initialize() or after terminate().
	 */
	public static REMOCON_SESSION_STATE getSessionState() {
		return mSessionState;
	}
	
	/**
	 * Records the BLE session state first, on BLE-capable devices. While a camera block is active,
	 * a PTP-mode disconnect resets CameraInfo status to 0 and is then still held. Push mode with
	 * argument 1 and the listed BLE, import and debug-log events are dropped. Every other event
	 * waits for the block to end and then runs handleEvent_Main. For example, REQUEST_PUSH_MODE
	 * with argument 1 is dropped, but with argument 0 it is held.
	 */
	@Override
	public void handleEvent(final EventType inEventType, final Object inObject, final EOSEvent inEvent) {

		if (SplashActivity.isBleSupportDevice()) {
			if (inEvent.getEventID() == EventID.EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED) {
				REMOCON_SESSION_STATE state = (REMOCON_SESSION_STATE) inEvent.getEventArg();
				if (DEBUG) Log.i(LOGTAG, "handleEvent : EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED : state ( " + state + " )");
				mSessionState = state;
			}
		}
		
		if (CmnUtil.getBlockCameraStatus()) {
			if (inEvent.getEventID() == EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
				// Block中に切断された場合はカメラ状態を0に戻す
				if (CameraConnectModeStatus.getStatus() == CameraConnectModeStatus.ConnectMode.CONNECTED_PTP) {
					CameraInfo.getInstance().setStatus(0);
				}
			} else if (inEvent.getEventID() == EventID.EOS_EVENT_REQUEST_PUSH_MODE ?
					((Integer)inEvent.getEventArg() == 1) :
						(inEvent.getEventID() == EventID.EOS_EVENT_ITEM_REQUEST_IMPORT) ||
						(inEvent.getEventID() == EventID.EOS_EVENT_BLE_CAMERA_DETECTED) ||
						(inEvent.getEventID() == EventID.EOS_EVENT_BLE_CAMERA_CONNECTED) ||
						(inEvent.getEventID() == EventID.EOS_EVENT_BLE_CAMERA_DISCONNECTED) ||
						(inEvent.getEventID() == EventID.EOS_EVENT_BLE_CAMERA_SCAN) ||
						(inEvent.getEventID() == EventID.EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_READY) ||
						(inEvent.getEventID() == EventID.EOS_EVENT_BLE_DEBUG_LOG)) {
				// PushDownloadMode(引数1) と上記の各イベントは Block中はスルーする
				return;
			}

			// Block終了まで待ってから処理する
			BlockEOSCoreTask task = new BlockEOSCoreTask(new BlockEOSCoreListener() {
				
				// Runs on the main thread once BlockEOSCoreTask sees the block flag clear, so held
				// events are handled there, not on the SDK's calling thread.
				@Override
				public void onEndBlock() {
					// block終了
					handleEvent_Main(inEventType, inObject, inEvent);
				}
			});

			try {
				// Each held event gets its own task on the shared pool, and each of them spins
				// until the block ends.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			} catch(RejectedExecutionException e) {
				if (DEBUG) {
					Log.e(LOGTAG, "Exception Cause : " + e.getCause() + " / EventID : " + inEvent.getEventID());
				}
				// 共有スレッドプールが満杯の場合は専用スレッドでBlock終了を待つ
				new BlockEOSCoreTask(task.mListener).executeOnExecutor(new Executor() {
					@Override
					public void execute(Runnable command) {
						new Thread(command).start();
					}
				}, (Void[])null);
			} catch(Exception e) {
				// Any other failure to start the task is only printed, and the held event is never
				// handled.
				e.printStackTrace();
			}
			// Returning here keeps the event from being handled twice, now and again when the
			// block ends.
			return;
		}
		handleEvent_Main(inEventType, inObject, inEvent);
	}

	/**
	 * Reads the connect mode once before the switch. For connect and disconnect it updates the
	 * mode, toasts and the registry before notifyEvent, so listeners already see the new state;
	 * every other event is only forwarded.
	 */
	private void handleEvent_Main(EventType inEventType, Object inObject, EOSEvent inEvent) {

		CameraConnectModeStatus.ConnectMode status = CameraConnectModeStatus.getStatus();
		
		final EventID eventID = inEvent.getEventID();
		switch (eventID) {
			case EOS_EVENT_CAMERA_CONNECTED:
				// Only CONNECTING_PTP or ALL_WATCHING becomes CONNECTED_PTP; in any other mode the
				// event still updates the registry and reaches listeners, but no toast shows.
				if (status == CameraConnectModeStatus.ConnectMode.CONNECTING_PTP || status == CameraConnectModeStatus.ConnectMode.ALL_WATCHING) {
					CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTED_PTP);
					// Show confirmation message
					if(!isShowDialog) {
						String strConnect = m_appContext.getString(R.string.Message_UIAlert_Connect);
						ToastUtil.showToast(m_appContext, strConnect, Toast.LENGTH_SHORT, true);
					}
				}
				handleEvent_CAMERA_CONNECTED(inEventType, inObject, inEvent);
				notifyEvent(inEventType, inObject, inEvent);
				break;

			case EOS_EVENT_CAMERA_DISCONNECTED:
				// The disconnect toast shows only if the mode read before the switch was
				// CONNECTED_PTP; the mode itself is not changed on this path.
				if (status == CameraConnectModeStatus.ConnectMode.CONNECTED_PTP) {
					if(!isShowDialog) {
						String strDisConnect = m_appContext.getString(R.string.Message_UIAlert_Disconnect);
						ToastUtil.showToast(m_appContext, strDisConnect, Toast.LENGTH_SHORT, true);
					}
				}
				handleEvent_CAMERA_DISCONNECTED(inEventType, inObject, inEvent);
				notifyEvent(inEventType, inObject, inEvent);
				break;

			case EOS_EVENT_CAMERA_DETECTED:
				handleEvent_CAMERA_DETECTED(inEventType, inObject, inEvent);
				notifyEvent(inEventType, inObject, inEvent);
				break;

			case EOS_EVENT_REQUEST_PUSH_MODE:
				notifyEvent(inEventType, inObject, inEvent);
				break;

			default:
				notifyEvent(inEventType, inObject, inEvent);
				break;
		}
	}

	/**
	 * Marks the record whose UUID equals the MAC address from ER4CC as paired and connected. It
	 * does so only when isConnectionByCameraKind finds no DC record flagged as connected; that
	 * includes the case where the first flagged record is DS.
	 */
	private void handleEvent_CAMERA_CONNECTED(EventType inEventType,
											  Object inObject,
											  EOSEvent inEvent) {
		if ( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#handleEvent_CAMERA_CONNECTED" );
		}

		final e_CameraKind camKind2 = e_CameraKind.DC;

		// <JA>(既に存在するなら、そのまま使う)カメラ情報を取得する</JA>
		// <EN></EN>
		ICameraItem itfCamItem = isConnectionByCameraKind(camKind2);

		if( itfCamItem == null ) {
			ER4CC er4cc = ER4CC.getInstance();
			String strMACAddr = er4cc.getCameraMacAddress();
			connect_sub(strMACAddr);
		}
	}

	/**
	 * Clears the first connection-flagged record only when isConnectionByCameraKind returns null,
	 * that is when nothing is flagged or the first flagged record is not DC.
	 */
	private void handleEvent_CAMERA_DISCONNECTED(EventType inEventType,
												 Object inObject,
												 EOSEvent inEvent) {
		if ( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#handleEvent_CAMERA_DISCONNECTED" );
		}

		final e_CameraKind camKind2 = e_CameraKind.DC;

		// <JA>(既に存在するなら、そのまま使う)カメラ情報を取得する></JA>
		// <EN></EN>
		ICameraItem itfCamItem = isConnectionByCameraKind(camKind2);

		if( itfCamItem == null ) {
			disconnect_sub();
		}
	}

	private void handleEvent_CAMERA_DETECTED(EventType inEventType,
											 Object inObject,
											 EOSEvent inEvent) {
		if ( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#handleEvent_CAMERA_DETECTED" );
		}

		final e_CameraKind camKind2 = e_CameraKind.DC;

		// <JA>(既に存在するなら、そのまま使う)カメラ情報を取得する></JA>
		// <EN></EN>
		isConnectionByCameraKind(camKind2);
	}

	@Override
	//----------------------------------------------------------------------------
	//		ImageLinkConnectListener の通知を受け取る
	//----------------------------------------------------------------------------
	public void noticeConnectTo() {
	}

	/**
	 * Takes the UUID of the pending ImageLink connect request and marks the matching record as
	 * paired and connected.
	 */
	@Override
	public void connect() {
		if ( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#connect" );
		}
		String strUUID = ImageLinkUtil.getConnectReqUUID();
		connect_sub(strUUID);
	}
	/**
	 * Searches the registered list, then the temporary list, comparing UUIDs without regard to
	 * case. A null or unknown UUID changes nothing; a match also makes its nickname the app-wide
	 * camera name through CmnUtil.
	 */
	private void connect_sub(String in_strUUID) {
		ICameraItem itfCamItem = uuid2ICameraItem(in_strUUID);
		if ( itfCamItem != null ) {
			itfCamItem.setPairingState(true);		// ペアリング済み状態に
			itfCamItem.setConnectionState(true);	// 接続要求状態に
			CmnUtil.setCameraName(itfCamItem.getNickName());	// ニックネームをカメラ名として設定する
			if ( CameraListManager.isDEBUG() ) {
				dbgDumpInfo();
			}
		}
	}

	@Override
	public void disconnect() {
		if ( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#disconnect" );
		}
		disconnect_sub();
	}
	/**
	 * Only the first flagged record is cleared, registered list before temporary, so a second
	 * record flagged as connected keeps its flag.
	 */
	private void disconnect_sub() {
		// 接続中カメラを検索
		ICameraItem itfCamItem = connectionState2ICameraItem(true);
		if ( itfCamItem != null ) {
			itfCamItem.setConnectionState(false);	// 接続要求解除
			if ( CameraListManager.isDEBUG() ) {
				dbgDumpInfo();
			}
		}
	}

	/**
	 * These ImageLinkConnectListener callbacks only log when debug logging is on; record state
	 * changes only through connect() and disconnect().
	 */
	@Override
	public void versionStatus() {
		if ( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#versionStatus" );
		}
	}

	@Override
	public void capabilityInfo() {
		if ( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#capabilityInfo" );
		}
	}

	@Override
	public void	noticeDisconnect() {
		if ( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#noticeDisconnect" );
		}
	}

	@Override
	public void appear() {
		if ( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#appear" );
		}
	}

	@Override
	public void disappear() {
		if ( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#disappear" );
		}
	}

	//----------------------------------------------------------------------------
	// CameraListManagerを初期化
	//----------------------------------------------------------------------------
	public boolean clearDB() {
		// Disposes every record in all three lists, which also empties the alive array, then
		// restarts sequence numbers at 0; restarting is sound because no alive record keeps an old
		// number. Returns true unless the disposed check throws.
		boolean bRet = false;

		_assert4DisposedException();

		if( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#clearDB() start" );
		}

		//＜＜削除＞＞
		clearCameraList();				// カメラリスト全削除
		clearTemporaryList();			// 一時リスト全削除
		clearDeleteList();				// 削除リスト全削除

		//＜＜初期化＞＞
		m_nNextSeqNo = 0;				// 次回取得時用（ｶｳﾝﾄｱｯﾌﾟ）

		if( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#clearDB() ok" );
		}

		bRet = true;

		if( CameraListManager.isDEBUG() ) {
			Log.v( LOGTAG, "NewApp::CameraListManager#clearDB() end" );
		}

		return  bRet;
	}

	//----------------------------------------------------------------------------
	// リスト・アイテムの最大件数を取得する
	//----------------------------------------------------------------------------
	public int getMaxCount() {
		_assert4DisposedException();
		return m_nMaxCount4CamList;
	}
	//----------------------------------------------------------------------------
	// リスト・アイテムの最大件数を設定する
	//----------------------------------------------------------------------------
	public void setMaxCount(int in_nMaxCount4CamList) {
		// Accepts any value, zero or negative included, and records are never trimmed. Setting 2
		// with 3 registered records only logs an excess of 1.
		_assert4DisposedException();
		m_nMaxCount4CamList = in_nMaxCount4CamList;

		restructureCameraList_byMaxCount();
	}

	//----------------------------------------------------------------------------
	// DCカメラリストを最新状態に更新
	//----------------------------------------------------------------------------
	public void updateCameraList4DC( List<PeerDeviceInformation> in_lstDcCamera,
										  List<ICameraItem> io_lstAppear,
										  List<ICameraItem> io_lstDisappear ) {
		// A null detection list returns with no change, so no record is marked as gone. Null
		// output lists are replaced by local ones, so the registry is still updated but the caller
		// sees no results.
		_assert4DisposedException();

		if( in_lstDcCamera == null )
			return;
		if( io_lstAppear == null )
			io_lstAppear = new ArrayList<ICameraItem>(10);
		if( io_lstDisappear == null )
			io_lstDisappear = new ArrayList<ICameraItem>(10);

		// Works on a copy of the registered list so that checkAppear4DC can strike off each camera
		// it finds while removeItem later edits the real list.
		List<ICameraItem> lstCamItemClone = getCameraList();
		if( lstCamItemClone == null ) {
			if( CameraListManager.isDEBUG() ) {
				Log.e( LOGTAG, "[FAILED]updateCameraList4DC()  getCameraList()に失敗" );
			}
			return;
		}
		lstCamItemClone = filteringListByCameraKind( lstCamItemClone, e_CameraKind.DC );
		if( lstCamItemClone == null ) {
			if( CameraListManager.isDEBUG() ) {
				Log.e( LOGTAG, "[FAILED]updateCameraList4DC()  filteringListByCameraKind(DC)に失敗" );
			}
			return;
		}

		//＜＜カメラリストをチェック＞＞
		checkAppear4DC( in_lstDcCamera, lstCamItemClone, io_lstAppear );
		checkDisappear4DC( lstCamItemClone, io_lstDisappear );

		return;
	}

	//----------------------------------------------------------------------------
	// 検出出現カメラを精査する
	//----------------------------------------------------------------------------
	private void checkAppear4DC( List<PeerDeviceInformation> in_lstDcCamera,
									   List<ICameraItem> io_lstCamItemClone,
									   List<ICameraItem> io_lstAppear ) {

		for( PeerDeviceInformation listEntry : in_lstDcCamera ) {
			checkAppear4DC_wifi( listEntry, io_lstCamItemClone, io_lstAppear );
		}

		return;
	}

	//----------------------------------------------------------------------------
	// 検出出現カメラを精査する（WIFI用）
	//----------------------------------------------------------------------------
	private void checkAppear4DC_wifi( PeerDeviceInformation in_listEntry,
											List<ICameraItem> io_lstCamItemClone,
											List<ICameraItem> io_lstAppear ) {
		// createICameraItem4DC returns either the alive record with the same target ID, updated,
		// or a new temporary one. Membership in the copy is tested by reference, so a reused
		// registered record is found and a new one is not.
		ICameraItem itfCamItem;
		itfCamItem = createICameraItem4DC( in_listEntry );
		if( itfCamItem == null ) {
			if( CameraListManager.isDEBUG() ) {
				Log.e( LOGTAG, String.format( "[FAILED]checkAppear4DS_wifi()  createICameraItem4DS()に失敗  CamName(ModelName)=%s", in_listEntry.getModelName() ) );
			}
			return;
		}

		// 新規出現かどうかのフラグ
		boolean bNewApper = false;
		{
			// カメラリスト（複製）に載っているか調べる
			int nIndex = indexOf_inList( io_lstCamItemClone, itfCamItem );
			if( nIndex == Integer.MIN_VALUE ) {
				bNewApper = true;		// カメラリストに載っていない
			} else {
				// カメラリストに既に登録されているカメラなので消失判定用の複製リストから外す
				io_lstCamItemClone.remove( nIndex );
				if( itfCamItem.getLifeCycleState() != e_LifeCycleState.DISAPPEAR )
					return;		// 正常なカメラデバイスとして登録済みなので何もしない
			}
		}

		// <JA>存在する状態にして、リストに登録</JA>
		// <EN>Exist state to, registered list</EN>
		itfCamItem.setAppearState( true );
		if( bNewApper ) {
			// Moves the new record from the temporary list to the registered list; if that fails,
			// it is not added to the appear output.
			boolean bRet = addItem( itfCamItem );
			if( bRet == false ) {
				if( CameraListManager.isDEBUG() ) {
					Log.e( LOGTAG, String.format( "[FAILED]checkAppear4DS_wifi()  addItem(itfCamItemDS)に失敗  CamName(ModelName)=%s", in_listEntry.getModelName() ) );
				}
				return;
			}
		}

		// <JA>アプリ上重要なため、[io_lstAppear]に記憶しておく</JA>
		// <EN>App above important, will keep in mind at [io_lstAppear]</EN>
		io_lstAppear.add( itfCamItem );

		if( CameraListManager.isDEBUG() ) {
			checkAppear_subPutLog( itfCamItem, bNewApper );
		}
	}

	/**
	 * Shows a long toast and a dump per camera, only when debug logging is on; every kind other
	 * than DC is labelled "EOS".
	 */
	private void checkAppear_subPutLog( ICameraItem in_itfCamItem, boolean in_bNewApper ) {
		if( CameraListManager.isDEBUG() ) {
			if( in_itfCamItem == null )
				return;

			String strLog;
			String strCamKind;
			if( in_itfCamItem.getCameraKind() == e_CameraKind.DC )
				strCamKind = "DC";
			else
				strCamKind = "EOS";
			String strAppearState;
			if( in_bNewApper )
				strAppearState = "新規";
			else
				strAppearState = "再出現";
			String strPairingState;
			if( in_itfCamItem.isPairing() )
				strPairingState = "PAIRING済み - 接続要求";
			else
				strPairingState = "PAIRING要求";

			strLog = String.format( "[test]%s機発見(%s) - %s  seqNo=%d", strCamKind, strAppearState, strPairingState, in_itfCamItem.getSeqNo() );
			ToastUtil.showToast( m_appContext, strLog, Toast.LENGTH_LONG, true );
			dbgDumpInfo_ICamItem1( strLog, in_itfCamItem );
		}
	}

	//----------------------------------------------------------------------------
	// 消失カメラを精査する（DC用）
	//----------------------------------------------------------------------------
	private void checkDisappear4DC( List<ICameraItem> io_lstCamItemClone,
										  List<ICameraItem> io_lstDisappear ) {

		// DC and DS share the same removal, since both pass a copy that now holds only unreported
		// registered records.
		checkDisappear_sub( io_lstCamItemClone, io_lstDisappear );	// 共通部分

		return;
	}

	//----------------------------------------------------------------------------
	// 残ったカメラを消失として扱う（共通部分）
	//----------------------------------------------------------------------------
	private void checkDisappear_sub( List<ICameraItem> io_lstCamItemClone,
										  List<ICameraItem> io_lstDisappear ) {
		// Every record left in the copy is marked not appearing, added to the disappear output and
		// moved by removeItem to the delete list. A failed removal is logged and the loop goes on.
		// Iterating the copy by index stays valid because removeItem edits only the real lists.
		int nCount = io_lstCamItemClone.size();
		for( int i = 0; i < nCount; i++ ) {
			//＜＜アイテム取得＞＞
			ICameraItem itfCamItem = io_lstCamItemClone.get( i );
			e_CameraKind camKind = itfCamItem.getCameraKind();

			// <JA>存在しない状態にして、（とりあえず）リストから削除</JA>
			// <EN>Also does Rst list not exist state to, from (anyway) delete</EN>
			itfCamItem.setAppearState( false );

			// <JA>アプリ上重要なため、[io_lstDisappear]に記憶しておく</JA>
			// <EN>App above important, will keep in mind at [io_lstDisappear]</EN>
			io_lstDisappear.add( itfCamItem );

			// <JA>カメラリストから削除する</JA>
			// <EN></EN>
			boolean bRet = removeItem( itfCamItem );
			if( bRet == false ) {
				if( CameraListManager.isDEBUG() ) {
					Log.e( LOGTAG, String.format( "[FAILED]checkDisappear_sub()  removeItem(itfCamItem)に失敗  seqNo=%d, camKind=%s", itfCamItem.getSeqNo(), camKind ) );
				}
				// 続行する
			}

			if( CameraListManager.isDEBUG() ) {
				checkDisappear_subPutLog( itfCamItem, camKind );
			}
		}
	}

	//----------------------------------------------------------------------------
	// 消失カメラのデバッグ出力
	//----------------------------------------------------------------------------
	private void checkDisappear_subPutLog( ICameraItem in_itfCamItem, e_CameraKind in_camKind ) {
		// Same debug-only toast and dump as checkAppear_subPutLog, using the kind captured before
		// removal.
		if( CameraListManager.isDEBUG() ) {
			if( in_itfCamItem == null )
				return;

			String strLog;
			String strCamKind;
			if( in_camKind == e_CameraKind.DC )
				strCamKind = "DC";
			else
				strCamKind = "EOS";
			String strPairingState;
			if( in_itfCamItem.isPairing() )
				strPairingState = "PAIRING済み";
			else
				strPairingState = "未PAIRING";

			strLog = String.format( "[test]%s機消失 - %s  seqNo=%d", strCamKind, strPairingState, in_itfCamItem.getSeqNo() );
			ToastUtil.showToast( m_appContext, strLog, Toast.LENGTH_LONG, true );
			dbgDumpInfo_ICamItem1( strLog, in_itfCamItem );
		}
	}

	//----------------------------------------------------------------------------
	// EOSカメラリストを最新状態に更新
	//----------------------------------------------------------------------------
	public void updateCameraList4DS(List<Map<String, Object>> in_lstEosCamera,
										  List<ICameraItem> io_lstAppear,
										  List<ICameraItem> io_lstDisappear)
	{
		// Works like updateCameraList4DC with DS records. A null detection list returns before
		// anything is marked as gone.
		_assert4DisposedException();

		if (in_lstEosCamera == null) {
			return;
		}
		if (io_lstAppear == null) {
			io_lstAppear = new ArrayList<ICameraItem>(10);
		}
		if (io_lstDisappear == null) {
			io_lstDisappear = new ArrayList<ICameraItem>(10);
		}

		List<ICameraItem> lstCamItemClone = getCameraList();
		if (lstCamItemClone == null) {
			if( CameraListManager.isDEBUG() ) {
				Log.e( LOGTAG, "[FAILED]updateCameraList4DS()  getCameraList()に失敗" );
			}
			return;
		}
		lstCamItemClone = filteringListByCameraKind( lstCamItemClone, e_CameraKind.DS );
		if( lstCamItemClone == null ) {
			if( CameraListManager.isDEBUG() ) {
				Log.e( LOGTAG, "[FAILED]updateCameraList4DC()  filteringListByCameraKind(DS)に失敗" );
			}
			return;
		}

		//＜＜カメラリストをチェック＞＞
		checkAppear4DS(in_lstEosCamera, lstCamItemClone, io_lstAppear);
		checkDisappear4DS(lstCamItemClone, io_lstDisappear);
		return;
	}

	//----------------------------------------------------------------------------
	// 検出出現カメラを精査する
	//----------------------------------------------------------------------------
	private void checkAppear4DS(List<Map<String, Object>> in_lstEosCamera,
									   List<ICameraItem> io_lstCamItemClone,
									   List<ICameraItem> io_lstAppear) {
	
		// Entries without the pairing key are skipped. A registered DS camera reported only by
		// such an entry stays in the copy and is treated as gone.
		for (Map<String,Object> listEntry : in_lstEosCamera) {
			if (listEntry.containsKey("EOS_DETECT_CAMERA_PAREING")) {
				// <JA> WIFI DS接続</JA>
				// <EN></EN>
				checkAppear4DS_wifi( listEntry, io_lstCamItemClone, io_lstAppear );
			}
		}
	}

	//----------------------------------------------------------------------------
	// 検出出現カメラを精査する（WIFI用）
	//----------------------------------------------------------------------------
	private void checkAppear4DS_wifi(Map<String, Object> in_listEntry,
											List<ICameraItem> io_lstCamItemClone,
											List<ICameraItem> io_lstAppear) {
		// Same appear logic as checkAppear4DC_wifi. Here createICameraItem4DS matches an alive
		// record by the entry's MAC address against each record's UUID, again reusing or creating
		// a temporary one.
		ICameraItem itfCamItem;
		itfCamItem = createICameraItem4DS(in_listEntry);
		if( itfCamItem == null ) {
			if( CameraListManager.isDEBUG() ) {
				Log.e( LOGTAG, String.format( "[FAILED]checkAppear4DS_wifi()  createICameraItem4DS()に失敗  CamName=%s", (String)in_listEntry.get("EOS_DETECT_CAMERA_NAME") ) );
			}
			return;
		}

		// 新規出現かどうかのフラグ
		boolean bNewApper = false;
		{
			// カメラリスト（複製）に載っているか調べる
			int nIndex = indexOf_inList( io_lstCamItemClone, itfCamItem );
			if( nIndex == Integer.MIN_VALUE ) {
				bNewApper = true;		// カメラリストに載っていない
			} else {
				// カメラリストに既に登録されているカメラなので消失判定用の複製リストから外す
				io_lstCamItemClone.remove( nIndex );
				if( itfCamItem.getLifeCycleState() != e_LifeCycleState.DISAPPEAR )
					return;		// 正常なカメラデバイスとして登録済みなので何もしない
			}
		}

		// <JA>存在する状態にして、リストに登録</JA>
		// <EN>Exist state to, registered list</EN>
		itfCamItem.setAppearState( true );
		if( bNewApper ) {
			boolean bRet = addItem( itfCamItem );
			if( bRet == false ) {
				if( CameraListManager.isDEBUG() ) {
					Log.e( LOGTAG, String.format( "[FAILED]checkAppear4DS_wifi()  addItem(itfCamItemDS)に失敗  CamName=%s", (String)in_listEntry.get("EOS_DETECT_CAMERA_NAME") ) );
				}
				return;
			}
		}

		// <JA>アプリ上重要なため、[io_lstAppear]に記憶しておく</JA>
		// <EN>App above important, will keep in mind at [io_lstAppear]</EN>
		io_lstAppear.add( itfCamItem );

		if( CameraListManager.isDEBUG() ) {
			checkAppear_subPutLog( itfCamItem, bNewApper );
		}
	}

	//----------------------------------------------------------------------------
	// 消失カメラを精査する（DS用）
	//----------------------------------------------------------------------------
	private void checkDisappear4DS( List<ICameraItem> io_lstCamItemClone,
										  List<ICameraItem> io_lstDisappear ) {

		checkDisappear_sub( io_lstCamItemClone, io_lstDisappear );	// 共通部分

		return;
	}

	
	//----------------------------------------------------------------------------
	// 指定UUID条件に適合した情報を取得
	//----------------------------------------------------------------------------
	public ICameraItem uuid2ICameraItem( String in_strUUID ) {
		_assert4DisposedException();
		ICameraItem itfCamItem = null;

		if( in_strUUID != null ) {
			itfCamItem = uuid2ICameraItem_inList( in_strUUID, m_lstCamItem );
			if( itfCamItem == null ) {
				itfCamItem = uuid2ICameraItem_inList( in_strUUID, m_lstTmpItem );
			}
		}
		return itfCamItem;
	}

	/**
	 * Null entries are skipped and the first case-insensitive UUID match wins; a null list gives
	 * null.
	 */
	public ICameraItem uuid2ICameraItem_inList( String in_strUUID,
													   List<ICameraItem> in_lstCamItem ) {
		_assert4DisposedException();
		ICameraItem		itfCamItem = null;

		if(( in_strUUID!=null ) && ( in_lstCamItem!=null ))
		{
			int nCount = in_lstCamItem.size();
			for( int i = 0; i < nCount; i++ )
			{
				ICameraItem itfTmp = in_lstCamItem.get( i );
				if( itfTmp == null )
					;
				else if( in_strUUID.equalsIgnoreCase(itfTmp.getUUID()) )
				{
					itfCamItem = itfTmp;
					break;
				}
			}
		}

		return itfCamItem;
	}

	//----------------------------------------------------------------------------
	// 指定ライフサイクル状態に適合した情報を取得
	//----------------------------------------------------------------------------
	public ICameraItem lifeCycleState2ICameraItem( e_LifeCycleState in_lifeCycleState ) {
		_assert4DisposedException();
		ICameraItem		itfCamItem = null;

		itfCamItem = lifeCycleState2ICameraItem_inList( in_lifeCycleState, m_lstCamItem );
		if( itfCamItem == null ) {
			itfCamItem = lifeCycleState2ICameraItem_inList( in_lifeCycleState, m_lstTmpItem );
		}
		return itfCamItem;
	}
	/**
	 * With several non-DC records in the same state, the one earliest in the list is returned.
	 */
	public ICameraItem lifeCycleState2ICameraItem_inList( e_LifeCycleState in_lifeCycleState, List<ICameraItem> in_lstCamItem ) {
		_assert4DisposedException();
		ICameraItem		itfCamItem = null;

		if( in_lstCamItem != null )
		{
			int nCount = in_lstCamItem.size();
			for( int i = 0; i < nCount; i++ )
			{
				ICameraItem itfTmp = in_lstCamItem.get( i );
				if( itfTmp == null )
					;
				// DCカメラは対象外
				else if(( itfTmp.getLifeCycleState() == in_lifeCycleState ) && ( itfTmp.getCameraKind() != e_CameraKind.DC) )
				{
					itfCamItem = itfTmp;
					break;
				}
			}
		}

		return itfCamItem;
	}

	//----------------------------------------------------------------------------
	// 接続状態の最新カメラ情報を取得
	//----------------------------------------------------------------------------

	public ICameraItem connectionState2ICameraItem( boolean in_bConnection ) {
		ICameraItem itfCamItem = null;
		_assert4DisposedException();

		itfCamItem = connectionState2ICameraItem_inList( in_bConnection, m_lstCamItem );
		if( itfCamItem == null ) {
			itfCamItem = connectionState2ICameraItem_inList( in_bConnection, m_lstTmpItem );
		}
		return itfCamItem;
	}

	public ICameraItem connectionState2ICameraItem_inList( boolean in_bConnection,
																  List<ICameraItem> in_lstCamItem ) {
		_assert4DisposedException();
		ICameraItem itfCamItem = null;

		if( in_lstCamItem != null )
		{
			int nCount = in_lstCamItem.size();
			for( int i = 0; i < nCount; i++ )
			{
				ICameraItem itfTmp = in_lstCamItem.get( i );
				if( itfTmp == null )
					;
				else if( itfTmp.isConnection() == in_bConnection )
				{
					itfCamItem = itfTmp;
					break;
				}
			}
		}
	
		return itfCamItem;
	}

	//----------------------------------------------------------------------------
	// 指定カメラ種別で接続状態のカメラを検出
	//----------------------------------------------------------------------------
	public ICameraItem isConnectionByCameraKind( e_CameraKind in_camKind ) {
		ICameraItem itfCamItem = null;

		_assert4DisposedException();

		ICameraItem itfTmp = connectionState2ICameraItem( true );
		if( (itfTmp != null) && (itfTmp.getCameraKind() == in_camKind) )
			itfCamItem = itfTmp;
		return itfCamItem;
	}

	//----------------------------------------------------------------------------
	// DCカメラ情報レコードを生成
	//----------------------------------------------------------------------------
	public ICameraItem createICameraItem4DC( PeerDeviceInformation in_devInfo )
	{
		CameraItem4DC camItem = null;
		ICameraItem itfCamItem = null;

		_assert4DisposedException();
		if( (m_lstCamItem == null) || (in_devInfo == null) )
			return( camItem );
		
		{

			// <JA>デバイス種別をカメラ種別から求める</JA>
			// <EN></EN>
			// WIFI 固定
			e_TransportKind transportKind = e_TransportKind.WIFI;

			switch( transportKind ) {
				case WIFI:
				{
					String strUUID = in_devInfo.getTargetID();

					int nCount = m_sparrAliveCamItem.size();
					for( int i = 0; i < nCount; i++ ) {
						itfCamItem = m_sparrAliveCamItem.valueAt(i);

						if( strUUID.equalsIgnoreCase(itfCamItem.getUUID()) )
						{
							camItem = (CameraItem4DC) itfCamItem;
							camItem.updateInfo( in_devInfo );
							break;
						}

					}
					
					if( camItem == null )
					{
						camItem = new CameraItem4DC( m_nNextSeqNo, transportKind, in_devInfo );
						m_nNextSeqNo++;
						m_lstTmpItem.add( camItem );
						// append suits SparseArray best when keys rise, which sequence numbers do
						// because the counter only grows until clearDB.
						m_sparrAliveCamItem.append( camItem.getSeqNo(), camItem );
					}
					
					break;
				}
				default:
					if( CameraListManager.isDEBUG() ) {
						Log.e( LOGTAG, "[ERROR]createICameraItem4DC()  想定外のデバイスデータが渡された（要、仕様確認）" );
					}
					break;
				}
	
		}
		return( camItem );
	}

	//----------------------------------------------------------------------------
	// EOSカメラ情報レコードを生成
	//----------------------------------------------------------------------------
	public ICameraItem createICameraItem4DS(Map<String, Object> in_devDat) {
		CameraItem4DS camItem = null;
		ICameraItem itfCamItem = null;

		_assert4DisposedException();
		if ((m_lstCamItem == null) || (in_devDat == null))
			return camItem;

		// <JA>デバイス種別をカメラ種別から求める</JA>
		// <EN></EN>
		e_TransportKind transportKind;
		if (in_devDat.containsKey("EOS_DETECT_CAMERA_PAREING")){
			transportKind = e_TransportKind.WIFI;
		} else if (in_devDat.containsKey(("EOS_DETECT_CAMERA_USB_ID"))) {
			// USB有線接続
			transportKind = e_TransportKind.USB;
		} else {
			// 他の接続方法の場合
			transportKind = e_TransportKind.unknown;
		}

		switch( transportKind ) {
			case WIFI: {
				String strMacAddr = (String) in_devDat.get("EOS_DETECT_CAMERA_MAC_ADDRESS");

				int nCount = m_sparrAliveCamItem.size();
				for( int i = 0; i < nCount; i++ ) {
					itfCamItem = m_sparrAliveCamItem.valueAt(i);

					// The entry's MAC address is compared with each alive record's UUID, ignoring
					// case, to find a record from an earlier detection.
					if( strMacAddr.equalsIgnoreCase(itfCamItem.getUUID()) ) {
						camItem = (CameraItem4DS) itfCamItem;
						camItem.updateInfo( in_devDat );
						break;
					}
				}

				if( camItem == null ){

					// アプリ内部の一時リストに仮登録
					camItem = new CameraItem4DS( m_nNextSeqNo, transportKind, in_devDat);
					m_nNextSeqNo++;
					m_lstTmpItem.add( camItem );
					m_sparrAliveCamItem.append( camItem.getSeqNo(), camItem );
				}
				break;
			}
			case USB: {
				// USB有線接続
				if( CameraListManager.isDEBUG() ) {
					Log.e( LOGTAG, "[ERROR]createICameraItem4DS()  USB接続には未対応" );
				}
				break;
			}
			default:
				// 上記定義以外
				if( CameraListManager.isDEBUG() ) {
					Log.e( LOGTAG, "[ERROR]createICameraItem4DS()  想定外のデバイスデータが渡された（要、仕様確認）" );
				}
				break;
		}

		return camItem;
	}

	//----------------------------------------------------------------------------
	// 一時生成カメラ情報レコードをリリース
	//----------------------------------------------------------------------------
	public boolean releaseICameraItem( ICameraItem in_itfCamItem ) {
		_assert4DisposedException();
		boolean bRet = false;

		if( (m_lstCamItem == null) || (in_itfCamItem == null) || (in_itfCamItem.isTemporary() == false) )
			;
		else {
			// <JA>本当に一時リストに含まれるカメラアイテムか</JA>
			// <EN></EN>
			int nIndex = indexOf_inTemporaryList( in_itfCamItem );
			if( nIndex == Integer.MIN_VALUE ) {
				if( CameraListManager.isDEBUG() ) {
					Log.e( LOGTAG, String.format( "[FAILED]releaseICameraItem()  一時生成フラグが立ってるのに m_lstTmpItem に登録されていない  seqNo=%d", in_itfCamItem.getSeqNo() ) );
				}
			} else {
				// <JA>一時リストから削除</JA>
				// <EN></EN>
				boolean bRetTmp = removeICamItem_fromTemporaryList( in_itfCamItem );
				if( bRetTmp == false ) {
					if( CameraListManager.isDEBUG() ) {
						Log.e( LOGTAG, String.format( "[FAILED]releaseICameraItem()  一時生成フラグが立ってるのに一時リストに存在しない  seqNo=%d", in_itfCamItem.getSeqNo() ) );
					}
				} else {
					// <JA>全生存リストから削除</JA>
					// <EN></EN>
					m_sparrAliveCamItem.remove( in_itfCamItem.getSeqNo() );

					// <JA>そして自分を解放（終了処理）する</JA>
					// <EN></EN>
					ICSDisposable itfTmp = (ICSDisposable)in_itfCamItem;
					itfTmp._myDispose();
					bRet = true;
				}
			}
		}
		
		return  bRet;
	}

	//----------------------------------------------------------------------------
	// カメラリストの複製を取得
	//----------------------------------------------------------------------------
	public List<ICameraItem> getCameraList() {
		List<ICameraItem> lstCamItem = null;

		_assert4DisposedException();
		if (m_lstCamItem != null)
			lstCamItem = new ArrayList<ICameraItem>(m_lstCamItem);

		return lstCamItem;
	}

	//----------------------------------------------------------------------------
	// リスト内のindexを取得する（参照）
	//----------------------------------------------------------------------------
	public int indexOf_inList( List<ICameraItem> in_lstCamItem, ICameraItem in_itfCamItem ) {
		int nIndex = Integer.MIN_VALUE;

		if( (in_lstCamItem != null) && (in_itfCamItem != null) ) {
			nIndex = indexOf_inCameraList_sub( in_lstCamItem, in_itfCamItem );
		}

		return nIndex;
	}

	//----------------------------------------------------------------------------
	// 破棄済みなら例外を投げる
	//----------------------------------------------------------------------------
	protected void _assert4DisposedException() throws IllegalStateException {
		// The exception message is only this object's toString(), so a stack trace is what shows
		// which call reached a disposed manager.
		if( m_bDisposed == true )
			// c++の assert(0) 相応
			throw new IllegalStateException( toString() );
	}


	//----------------------------------------------------------------------------
	// カメラリストに指定のカメラ情報を追加する
	//----------------------------------------------------------------------------
	private boolean addItem( ICameraItem in_itfCamItem ) {
		_assert4DisposedException();
		boolean bRet = false;

		if( (m_lstCamItem == null) || (in_itfCamItem == null) )
			;
		else {
			// <JA>既に登録が無いか調べる</JA>
			// <EN></EN>
			int nChkIndex = indexOf_inCameraList( in_itfCamItem );
			if( nChkIndex != Integer.MIN_VALUE ) {
				if( CameraListManager.isDEBUG() ) {
					Log.v( LOGTAG, "[WARNING]登録済みカメラ情報が addItem()された" );
				}
			} else {
				// <JA>一時リストから削除する</JA>
				// <EN></EN>
				boolean bRetTmp = removeICamItem_fromTemporaryList( in_itfCamItem );
				if( bRetTmp == false ) {
					if( CameraListManager.isDEBUG() ) {
						Log.e( LOGTAG, String.format( "[FAILED]addItem()  itfCamItem が一時リストに存在しない  seqNo=%d", in_itfCamItem.getSeqNo() ) );
					}
				} else {
					// <JA>カメラリストの最後に登録する</JA>
					// <EN></EN>
					m_lstCamItem.add( in_itfCamItem );
					CameraItem camItem = (CameraItem)in_itfCamItem;
					camItem.clearTemporary();	// 一時生成フラグを解除する
					// <JA>数調整(Fix... - c++)</JA>
					// <EN>number adjustment</EN>
					this.restructureCameraList_byMaxCount();
					bRet = true;
				}
			}
		}
		return  bRet;
	}

	//----------------------------------------------------------------------------
	// カメラリストから指定のカメラ情報を削除する
	//----------------------------------------------------------------------------
	private boolean removeItem( ICameraItem in_itfCamItem ) {
		_assert4DisposedException();
		boolean bRet = false;
	
		if( (m_lstCamItem == null) || (in_itfCamItem == null) )
			;
		else {
			// <JA>存在数調整(カメラリストにある事が前提)</JA>
			// <EN></EN>
			int nChkIndex = indexOf_inCameraList( in_itfCamItem );
			if( nChkIndex == Integer.MIN_VALUE ) {
				if( CameraListManager.isDEBUG() ) {
					Log.e( LOGTAG, "[FAILED]removeItem()  カメラリストに存在しないカメラ情報が指定された" );
				}
			} else {
				// <JA>カメラリストから削除する</JA>
				// <EN></EN>
				boolean bRetTmp = removeICamItem_fromCameraList( in_itfCamItem );
				if( ! bRetTmp ) {
					if( CameraListManager.isDEBUG() ) {
						Log.e( LOGTAG, String.format( "[FAILED]removeItem()  itfCamItem がカメラリストに存在しない  seqNo=%d", in_itfCamItem.getSeqNo() ) );
					}
				} else {
					// <JA>削除リストに移動する</JA>
					// <EN></EN>
					m_lstDelItem.add( in_itfCamItem );
					// <JA>生存中カメラアイテム一覧から削除する</JA>
					// <EN></EN>
					m_sparrAliveCamItem.remove( in_itfCamItem.getSeqNo() );
					bRet = true;
				}
			}
		}

		return  bRet;
	}

	/**
	 	<JA>カメラリストの最大件数超過を確認する（未実装のため、超過時はログ出力のみ）</JA>
    	<EN></EN>
	*/
	//----------------------------------------------------------------------------
	// 最大件数超過の確認
	//----------------------------------------------------------------------------
	private void restructureCameraList_byMaxCount() {
		if( CameraListManager.isDEBUG() ) {
			Log.e( LOGTAG, "[ERROR]NewApp::CameraListManager#restructureCameraList_byMaxCount()未実装" );
		}

		if( m_lstCamItem != null ) {
			int nCamCount = m_lstCamItem.size();
			String strLog;

			int nOverCount = (nCamCount - m_nMaxCount4CamList);
				if( nOverCount > 0 ) {
					if( CameraListManager.isDEBUG() ) {
						strLog = String.format( "[WARNING]カメラリスト最大件数オーバー  nMaxCount=%d, nCamCount=%d, nOverCount=%d", m_nMaxCount4CamList, nCamCount, nOverCount );
						Log.i( LOGTAG, strLog );
					}
				}
		}

		return;
	}

	//----------------------------------------------------------------------------
	// カメラリスト全削除
	//----------------------------------------------------------------------------
	private void clearCameraList() {
		clearCameraList_sub( m_lstCamItem );
	}

	//----------------------------------------------------------------------------
	// 指定リスト全削除
	//----------------------------------------------------------------------------
	private void clearCameraList_sub( List<ICameraItem> in_lstCamItem ) {
	
		if( in_lstCamItem != null ) {
			for( int i = 0, nCount = in_lstCamItem.size(); i < nCount; i++) {
				ICameraItem itfCamItem = in_lstCamItem.get( i );

				if( in_lstCamItem != m_lstDelItem )
					m_sparrAliveCamItem.remove( itfCamItem.getSeqNo() );

				ICSDisposable itfTmp = (ICSDisposable)itfCamItem;
				itfTmp._myDispose();
			}

			in_lstCamItem.clear();
		}
	}

	//----------------------------------------------------------------------------
	// 一時リスト全削除
	//----------------------------------------------------------------------------
	private void clearTemporaryList() {
		clearCameraList_sub( m_lstTmpItem );	// 一時リストを全解放
	}

	//----------------------------------------------------------------------------
	// 削除リスト全削除
	//----------------------------------------------------------------------------
	private void clearDeleteList() {
		clearCameraList_sub( m_lstDelItem );	// 削除リストを全解放
	}

	//----------------------------------------------------------------------------
	// 指定リスト内のindexを取得する（参照）
	//----------------------------------------------------------------------------
	private int indexOf_inCameraList( ICameraItem in_itfCamItem ) {
		return indexOf_inCameraList_sub( m_lstCamItem, in_itfCamItem );	// カメラリスト
	}

	private int indexOf_inCameraList_sub( List<ICameraItem> in_lstCamItem, ICameraItem in_itfCamItem ) {
		int nIndex = Integer.MIN_VALUE;

		if( in_lstCamItem != null ) {
			int nCount = in_lstCamItem.size();
			for( int i = 0; i < nCount; i++ ) {
				ICameraItem itfTmp = in_lstCamItem.get(i);
				if( itfTmp == in_itfCamItem ) {
					nIndex = i;
					break;
				}				
			}
		}

		return nIndex;
	}

	//----------------------------------------------------------------------------
	// 指定リスト内のindexを取得する（参照）
	//----------------------------------------------------------------------------
	private int indexOf_inTemporaryList( ICameraItem in_itfCamItem) {
		return indexOf_inCameraList_sub( m_lstTmpItem, in_itfCamItem );	// 一時リスト
	}

	//----------------------------------------------------------------------------
	// 指定リスト内のindexを取得する（参照）
	//----------------------------------------------------------------------------
	private int indexOf_inDeleteList( ICameraItem in_itfCamItem) {
		return indexOf_inCameraList_sub( m_lstDelItem, in_itfCamItem );	// 削除リスト
	}

	//----------------------------------------------------------------------------
	// 指定リストの一致カメラ情報をリストから削除する
	//----------------------------------------------------------------------------
	private boolean removeICamItem_fromCameraList( ICameraItem in_itfCamItem ) {
		return removeICamItem_fromCameraList_sub( m_lstCamItem, in_itfCamItem );
	}
	
	/**
	 * Removes the first entry that is the same object, using remove(int) so equals is never used;
	 * it gives false when the list is null or has no such entry.
	 */
	private boolean removeICamItem_fromCameraList_sub( List<ICameraItem> in_lstCamItem, ICameraItem in_itfCamItem ) {
		boolean bRet = false;

		if( in_lstCamItem != null ) {
			int nCount = in_lstCamItem.size();
			for( int i = 0; i < nCount; i++) {
				ICameraItem itfTmp = in_lstCamItem.get(i);
				if( itfTmp == in_itfCamItem ) {
					in_lstCamItem.remove(i);
					bRet = true;
					break;
				}
			}
		}

		return bRet;
	}

	//----------------------------------------------------------------------------
	// 指定リストの一致カメラ情報をリストから削除する
	//----------------------------------------------------------------------------
	private boolean removeICamItem_fromTemporaryList( ICameraItem in_itfCamItem ) {
		return removeICamItem_fromCameraList_sub( m_lstTmpItem, in_itfCamItem );
	}

	//----------------------------------------------------------------------------
	// 指定リストの一致カメラ情報をリストから削除する
	//----------------------------------------------------------------------------
	private boolean removeICamItem_fromDeleteList( ICameraItem in_itfCamItem ) {
		return removeICamItem_fromCameraList_sub( m_lstDelItem, in_itfCamItem );
	}

	//----------------------------------------------------------------------------
	// カメラリストから指定カメラ種別のカメラ情報を抜き出す
	//----------------------------------------------------------------------------
	private List<ICameraItem> filteringListByCameraKind( List<ICameraItem> in_lstCamItem, e_CameraKind in_camKind ) {
		List<ICameraItem> lstCamItem = null;

		if( in_lstCamItem != null ) {
			int nCount = in_lstCamItem.size();
			lstCamItem = new ArrayList<ICameraItem>( nCount );
			for( int i = 0; i < nCount; i++ ) {
				ICameraItem itfCamItem = in_lstCamItem.get( i );
				if( itfCamItem.getCameraKind() == in_camKind )
					lstCamItem.add( itfCamItem );
			}
		}

		return lstCamItem;
	}

	@Override
	public void updateCameraName() {
	}

	/**
	 * Takes effect for the next connect or disconnect event handled by handleEvent_Main.
	 */
	public void setShowDialog(boolean isShowDialog) {
		this.isShowDialog = isShowDialog;
	}
	
	/**
	 * Returns registered DS records not yet paired, in registration order, as a new list.
	 */
	public List<ICameraItem> getDSCameraList() {
		List<ICameraItem> list = new ArrayList<ICameraItem>();
		List<ICameraItem> lstCamItem = getCameraList();
		for (ICameraItem item : lstCamItem) {
			if (e_CameraKind.DS == item.getCameraKind() && !item.isPairing()) {
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * Callback handed to BlockEOSCoreTask; it runs on the main thread once the camera block flag
	 * clears.
	 */
	private interface BlockEOSCoreListener {
		void onEndBlock();
	}
}
