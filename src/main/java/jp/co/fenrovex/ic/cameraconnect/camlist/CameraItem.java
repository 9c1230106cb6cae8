/*
 * Holds the state shared by every camera list entry. Identity strings are set in one step through
 * initWk. The name and nickname setters raise the modification flag only when the value really
 * changes. Three booleans (pairing, connection, appear) together decide the lifecycle state:
 * setAppearState(false) forces a disconnect and then DISAPPEAR, while setAppearState(true) and
 * setPairingState choose a waiting state from the pairing flag. setConnectionState also pushes
 * each change into CmnUtil, CmnInfo and the CameraInfo singleton. After _myDispose, most accessors
 * throw IllegalStateException, but getSeqNo and getTransportKind do not check.
 */
package jp.co.fenrovex.ic.cameraconnect.camlist;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

import norverix.interfaces.c_sharp.ICSDisposable;

/**
 *  カメラリスト項目の基底クラス
 */
abstract class CameraItem implements ICameraItem,ICSDisposable
{
	/**
	 * 【デストラクタ用】
	 *  １）finalize メソッドで自身のインスタンスを破棄する仕組みです。
	 *  ２）処理内容は
	 *    _myDisposeメソッドを呼び出すだけです。
	 *   ２－１）当クラスのdispose実装は_myDisposeメソッドとしてあります。
	 *     すでに破棄済みのインスタンスを破棄しようとしても
	 *       当クラスの破棄メソッドは何もしません。
	 *
	 */
	private final Object m_objFinalizerGuardian = new Object(){
		// The guardian is private and never handed out, so the garbage collector finalizes it
		// together with its item. The unqualified _myDispose call dispatches to the outer item's
		// override, so subclass disposal runs as well.
		@Override
		protected void finalize()throws Throwable
		{
			/*　自身のインスタンスを破棄　*/
			_myDispose();

			return;
		}
		/*---------------------------------------------------------------*/

	};
	/*---------------------------------------------------------------*/


	/**
	 * DISPOSE済みフラグ
	 * 初期値：未DISPOSE
	 */
	protected boolean m_bDisposed = false;


	/*==============*
	 * 【変数】         ＊インスタンス変数
	 *==============*/
	/** シーケンス番号 */
	private int m_nSeqNo;

	/** カメラ種別 */
	private e_CameraKind m_camKind;

	/** 通信方法 */
	private e_TransportKind m_transportKind;

	/** カメラ識別ID（WiFi：MACアドレス） */
	protected String m_strUUID;

	/** カメラモデル名（表示名） */
	private String m_strCamName;

	/** カメラNickName（WiFi：ホスト名） */
	private String m_strNickName;

	/** ペアリング状態 */
	private boolean m_bPairingState;

	/** 修正済フラグ */
	private boolean m_bModification;

	/** 作業用フラグ */
	private boolean m_bTemporary;

	/** 作業用ライフサイクル状態 */
	private e_LifeCycleState m_lifeCycleState;

	/** 接続状態 */
	private boolean m_bConnectionState;

	/** アピア状態 */
	private boolean m_bAppearState;

	/** IPアドレス */
	protected String m_strIPAddr;


	/*==========*
	 * コンストラクタ
	 *==========*/
	/**
	 * [アクセス] protected
	 * @param in_nSeqNo シーケンス番号
	 * @param in_camKind カメラ種別
	 * @param in_transportKind 通信種別
	 */
	protected CameraItem(int in_nSeqNo, e_CameraKind in_camKind, e_TransportKind in_transportKind)
	{
		/* 引数保存 */
		m_nSeqNo = in_nSeqNo;
		m_camKind = in_camKind;
		m_transportKind = in_transportKind;

		/* 変数初期化 */
		m_strUUID = "";
		m_strCamName = "";
		m_strNickName = "";
		m_bPairingState = false;
		// A new item reports isModification and isTemporary as true until clearModification or
		// clearTemporary is called.
		m_bModification = true;
		m_bTemporary = true;
		// The lifecycle starts at DISAPPEAR with appear, pairing and connection all false. A
		// pairing change made before the first setAppearState(true) therefore leaves it at
		// DISAPPEAR.
		m_lifeCycleState = e_LifeCycleState.DISAPPEAR;
		m_bConnectionState = false;
		m_bAppearState = false;
		// The strings start empty rather than null, so the getters return a non-null value until
		// initWk stores something else.
		m_strIPAddr = "";

	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * 破棄(dispose)処理
	 *==========*/
	/**
	 * 当インスタンス配下インスタンスの破棄＆当インスタンスの破棄処理
	 * 補足：自身の[dispose済み]フラグを「済み」にします。
	 */
	@Override
	public void _myDispose()
	{
		// Only the first call flips the flag. Later calls do nothing, including the finalizer's
		// call after an explicit dispose.
		if ( m_bDisposed == false ) {
			//[配下インスタンス無し]

			/*　自身インスタンスの破棄　*/
			m_bDisposed = true;
		}

		return;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * シーケンス番号を取得
	 *==========*/
	/**
	 * シーケンス番号を取得
	 * @return シーケンス番号
	 */
	@Override
	public int getSeqNo()
	{
		// There is no dispose assertion here, so the sequence number stays readable after
		// disposal.
		return m_nSeqNo;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * 修正済フラグの取得
	 *==========*/
	/**
	 * 現在の修正済フラグの取得
	 * @return 修正済フラグ
	 */
	@Override
	public boolean isModification()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		return m_bModification;
	};
	/*---------------------------------------------------------------*/

	/**
	 * 修正済フラグのセット
	 */
	//MEMO：当メソッドはｲﾝﾀｰﾌｪｰｽを用いずフレンドリーな「パッケージ内」メソッドとする。
	void setModification()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		// The only callers shown are setCameraName and setNickName, and each calls it only after a
		// real value change.
		m_bModification = true;
		return;
	};
	/*---------------------------------------------------------------*/

	/**
	 * 修正済フラグのクリア
	 */
	//MEMO：当メソッドはｲﾝﾀｰﾌｪｰｽを用いずフレンドリーな「パッケージ内」メソッドとする。
	void clearModification()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		// This is the only way to turn the flag off. Nothing in these classes calls it, so
		// clearing is left to package callers.
		m_bModification = false;
		return;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * 作業用フラグの取得
	 *==========*/
	/**
	 * 現在の作業用フラグの取得
	 * @return 作業用フラグ
	 */
	@Override
	public boolean isTemporary()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		return m_bTemporary;
	};
	/*---------------------------------------------------------------*/

	/**
	 * 作業用フラグのクリア
	 */
	public void clearTemporary()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		// It is public but not declared in ICameraItem, so code that holds only the interface
		// cannot reach it.
		m_bTemporary = false;
		return;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * 作業用ライフサイクル状態の取得
	 *==========*/
	/**
	 * 現在の作業用ライフサイクル状態の取得
	 * @return 作業用ライフサイクル状態
	 */
	@Override
	public e_LifeCycleState getLifeCycleState()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();


		// The value here was last written by setConnectionState, setAppearState or
		// setPairingState_updateLifeCycle.
		return m_lifeCycleState;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * カメラ種類を取得
	 *==========*/
	/**
	 * 現在のカメラ種類を取得
	 * @return カメラ種類
	 */
	@Override
	public e_CameraKind getCameraKind()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		return m_camKind;
	};


	/*==========*
	 * 通信種類を取得
	 *==========*/
	/**
	 * 現在通信種類を取得
	 * @return 通信種類
	 */
	@Override
	public e_TransportKind getTransportKind()
	{
		// Like getSeqNo, this skips the dispose assertion.
		return m_transportKind;
	};


	/*==========*
	 * カメラ識別ID（WiFi：MACアドレス）を取得
	 *==========*/
	/**
	 * 現在のカメラ識別ID（WiFi：MACアドレス）を取得
	 * @return カメラ識別ID（WiFi：MACアドレス）
	 */
	@Override
	public String getUUID()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		return m_strUUID;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * IPアドレスを取得
	 *==========*/
	/**
	 * 現在のIPアドレスを取得
	 * @return IPアドレス
	 */
	@Override
	public String getIPAddress()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		return m_strIPAddr;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * カメラモデル名（表示名）を取得
	 *==========*/
	/**
	 * 現在のカメラモデル名（表示名）を取得
	 * @return カメラモデル名（表示名）
	 */
	@Override
	public String getCameraName()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		return m_strCamName;
	};

	/**
	 * カメラモデル名（表示名）を設定。
	 * 設定時、更新したかどうか（＝修正済みか）を判定して、その時のフラグをセット。
	 * @param in_strValue 設定値
	 */
	void setCameraName(String in_strValue)
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		// A null argument is treated as an empty string, so equals below cannot fail on null and
		// this path never stores null.
		if( in_strValue == null)
			in_strValue = "";

		// For example, if "A" is stored, passing "A" leaves the flag untouched, while passing "B"
		// stores "B" and sets the flag. This method never clears the flag.
		if( ! in_strValue.equals(m_strCamName)){
			/* 値が更新された時は、新しい値に更新して、修正済みフラグをセット */
			m_strCamName = in_strValue;
			this.setModification();
		}
		return;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * カメラNickNameを取得
	 *==========*/
	/**
	 * 現在のカメラNickNameを取得
	 * @return カメラNickName
	 */
	@Override
	public String getNickName()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		return m_strNickName;
	};

	/**
	 * カメラNickNameの値設定。
	 * 設定時、更新したかどうか（＝修正済みか）を判定して、その時のフラグをセット。
	 * @param in_strValue 設定値
	 */
	void setNickName(String in_strValue)
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		if( in_strValue == null)
			in_strValue = "";

		// Same rule as setCameraName: the flag is set only when the new value, with null taken as
		// "", differs from the stored one.
		if( ! in_strValue.equals(m_strNickName)){
			/* 値が更新された時は、新しい値に更新して、修正済みフラグをセット */
			m_strNickName = in_strValue;
			this.setModification();
		}
		return;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * ペアリング状態の取得
	 *==========*/
	/**
	 * 現在のペアリング状態の取得
	 * @return ペアリング状態
	 */
	@Override
	public boolean isPairing()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		return m_bPairingState;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * ペアリング状態の設定
	 *==========*/
	/**
	 * 指定されたペアリング状態を設定
	 * @param in_bPairing 指定ペアリング状態
	 */
	@Override
	public void setPairingState(boolean in_bPairing)
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();


		// The pairing flag is always stored. Only the lifecycle update is skipped while connected,
		// so a connected item keeps CONNECTING.
		m_bPairingState = in_bPairing;
		if(! m_bConnectionState)
			// 接続中の場合、ライフサイクルの書き換えは行わない
			this.setPairingState_updateLifeCycle();		//protected
		return;
	};

	/**
	 * ペアリング変更に伴うライフサイクル書き換え
	 */
	protected void setPairingState_updateLifeCycle()
	{
		// The lifecycle changes only while appeared, and this method does not assert disposal.
		// Example: with appear true, pairing false gives APPEAR_PAIRING_WAITING and pairing true
		// gives APPEAR_CONNECTION_WAITING.
		if(m_bAppearState){
			// アピア状態のときのみデータ更新
			if(! m_bPairingState){
				/* ペアリング解除の場合 */
				m_lifeCycleState = e_LifeCycleState.APPEAR_PAIRING_WAITING;
			} else {
				/* ペアリング成立の場合 */
				m_lifeCycleState = e_LifeCycleState.APPEAR_CONNECTION_WAITING;
			}
		}
		return;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * 接続状態の取得
	 *==========*/
	/**
	 * 現在の接続状態の取得
	 * @return 接続状態
	 */
	@Override
	public boolean isConnection()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		return m_bConnectionState;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * 接続状態の設定
	 *==========*/
	/**
	 * 接続状態の設定
	 * ライフサイクル状態、EOSフラグ、カメラステータスを接続状態の変化に合わせて更新する。
	 * @param in_bConnection 接続状態
	 */
	@Override
	public void setConnectionState(boolean in_bConnection)
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		/* これ以前の接続状態を取得（ステータス反映時に利用） */
		boolean bConnectionOld = m_bConnectionState;

		// The old value was captured first because the EOS flag and camera status below react to
		// the transition, not only to the new value.
		m_bConnectionState = in_bConnection;

		// The lifecycle follows the new value even when it did not change. For example, calling
		// false on an appeared idle item moves it from a waiting state to DISCONNECTION.
		if(! m_bConnectionState){
			/* 切断の場合 */
			m_lifeCycleState = e_LifeCycleState.DISCONNECTION;
		}
		else{
			/* 接続の場合 */
			m_lifeCycleState = e_LifeCycleState.CONNECTING;
		}

		// For DC, any call with true clears the EOS flag and false leaves it alone. For other
		// kinds, false→true sets it, true→false clears it, and repeating the same value does
		// nothing.
		if(m_camKind == e_CameraKind.DC){
			if( m_bConnectionState	)
				CmnUtil.setEOSFlag(false);
		}
		else{
			if( bConnectionOld	){
				//接続中から変更
				if( !m_bConnectionState	)
					CmnUtil.setEOSFlag(false);
			}
			else{
				//未接続から変更
				if( m_bConnectionState	)
					CmnUtil.setEOSFlag(true);
			}
		}

		CameraInfo cameraInfo = CameraInfo.getInstance();
		// Starting from the singleton's current status means a repeated value writes it back
		// unchanged. Only false→true writes 1 and only true→false writes 0.
		int nCamStatType = cameraInfo.getStatus();
		if( bConnectionOld	){
			//接続中から変更
			if( ! m_bConnectionState )
				nCamStatType = 0;
		}
		else{
			//未接続から変更
			if( m_bConnectionState	)
				nCamStatType = 1;
		}
		// After this write, any call with false also resets the CmnInfo lens-message flag, even
		// when the item was already disconnected.
		cameraInfo.setStatus(nCamStatType);


		/* レンズ収納確認メッセージ表示済み判定フラグをOFFに設定 */
		if(! m_bConnectionState)
			CmnInfo.setHasShownLensExtendsMessage(false);

		return;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * アピア状態の取得
	 *==========*/
	/**
	 * 現在のアピア状態の取得
	 * @return アピア状態
	 */
	@Override
	public boolean isAppear()
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		return m_bAppearState;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * アピア状態の設定
	 *==========*/
	/**
	 * アピア状態の設定
	 * @param in_bAppear アピア状態
	 */
	@Override
	public void setAppearState(boolean in_bAppear)
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		// The disconnect is called before DISAPPEAR is assigned, because that call would otherwise
		// leave the state at DISCONNECTION. Its EOS and status updates take effect only if the
		// item was connected, while the lens-message flag is reset in every case.
		m_bAppearState = in_bAppear;
		if(! m_bAppearState){
			/* 非アピア状態なので「非接続状態」へｾｯﾄ */
			this.setConnectionState(false);

			/* アピアがfalseの場合は、状態を強制的に"見えなくする"にする。*/
			m_lifeCycleState = e_LifeCycleState.DISAPPEAR;
		}
		else{
			/* ペアリング状態に応じたライフサイクル更新 */
			this.setPairingState_updateLifeCycle();
		}
		return;
	};
	/*---------------------------------------------------------------*/



	/*==================================================
	 * protectedメソッド群
	 ==================================================*/
	/*==========*
	 * 自身の未DISPOSE状態アサート
	 *==========*/
	/**
	 * 自身の未DISPOSE状態アサート
	 * @throws IllegalStateException 当インスタンスが既にDISPOSE済み状態の場合
	 */
	protected void _assert4DisposedException() throws IllegalStateException
	{
		if( m_bDisposed == true ){
			// The message carries only toString, and no state is changed before the throw.
			throw new IllegalStateException( this.toString() );
		}//end of if( m_bDisposed == true )
		return;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * 【作業用】CameraItem初期設定サブルーチン
	 *==========*/
	/**
	 * 【作業用】CameraItem初期設定サブルーチン
	 * @param in_strUUID カメラ識別ID（WiFi：MACアドレス）
	 * @param in_strIPAddr IPアドレス
	 * @param in_strCamName カメラモデル名（表示名）
	 * @param in_strNickName カメラNickName（WiFi：ホスト名）
	 */
	protected void initWk(
			String in_strUUID,		//カメラ識別ID（WiFi：MACアドレス）
			String in_strIPAddr,	//IPアドレス
			String in_strCamName,	//カメラモデル名（表示名）
			String in_strNickName		//カメラNickName（WiFi：ホスト名）
	)
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();

		/* サブルーチンレベルでメンバへの代入をまとめて実行 */
		m_strUUID = in_strUUID;
		// Values are assigned with no null normalization and no change detection. Null arguments
		// are stored as null, and the modification flag keeps its current value.
		m_strIPAddr = in_strIPAddr;
		m_strCamName = in_strCamName;
		m_strNickName = in_strNickName;

		return;
	};
	/*---------------------------------------------------------------*/

};
