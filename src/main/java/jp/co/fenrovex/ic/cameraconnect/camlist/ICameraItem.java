package jp.co.fenrovex.ic.cameraconnect.camlist;

/**
 *  カメラリスト項目のインターフェース
 */
public interface ICameraItem
{
	/*============================================================
	 * ライフサイクル状態オブジェクト
	 ============================================================*/
	public enum e_LifeCycleState{
		/**
		 * The numbers are fixed values, not ordinals, and this enum has no accessor for them. In
		 * CameraItem an item starts at DISAPPEAR. setAppearState(true) picks
		 * APPEAR_PAIRING_WAITING or APPEAR_CONNECTION_WAITING from the pairing flag, and
		 * setPairingState does the same only while not connected. setConnectionState gives
		 * CONNECTING or DISCONNECTION, and setAppearState(false) forces DISAPPEAR.
		 */
		APPEAR_PAIRING_WAITING(0),		//アピア＞ペアリング待ち
		APPEAR_CONNECTION_WAITING(1),	//アピア＞接続待ち
		CONNECTING(2),					//接続中
		DISCONNECTION(3),				//切断
		DISAPPEAR(99),					//非アピア（＝消える）
		/**
		 * CameraItem never assigns unknown.
		 */
		unknown(-1);					//不明



		/*==========*
		 * 【変数】         ＊フィールド
		 *==========*/
		private int m_no;		//enum定義値


		/*==========*
		 * コンストラクタ(private)
		 *==========*/
		private e_LifeCycleState(
				int _no	//enum定義値
		)
		{
			/* 引数保持 */
			m_no = _no;

			return;
		};
		/*---------------------------------------------------------------*/

	};//end of enum e_LifeCycleState
	/*------------------------------------------------------------*/


	/*============================================================
	 * 接続方法種別
	 ============================================================*/
	public enum e_TransportKind{
		/**
		 * getDefValue returns these numbers, not ordinal(). They differ for unknown, which gives
		 * -1 against ordinal 3.
		 */
		WIFI(0),
		USB(1),
		/**
		 * Neither item class fills BLE items. They fall to the default branch and only log.
		 */
		BLE(2),
		unknown(-1);	//不明

		private int m_no;	//Enumの順数值

		private e_TransportKind(int n){
			m_no = n;
		}//end of e_TransportKind(int n)

		/**
		 * Enumの順数值の取得
		 * @return Enumの順数值
		 */
		public int getDefValue(){
			return m_no;
		}//end of public getDefValue()

	};//end of public enum e_TransportKind
	/*---------------------------------------------------------------*/


	/*============================================================
	 * カメラ種別
	 ============================================================*/
	public enum e_CameraKind{
		/**
		 * DC makes setConnectionState clear the EOS flag on connect only, while DS follows the
		 * transition rule. getDefValue gives -1 for unknown, while ordinal() is 2.
		 */
		DC(0),			//DC
		DS(1),			//DS
		unknown(-1);	//不明

		private int m_no;	//Enumの順数值

		/* コンストラクタ(private) */
		private e_CameraKind(int n){
			m_no = n;
		}//end of e_CameraKind(int)

		/**
		 * Enumの順数值の取得
		 * @return Enumの順数值
		 */
		public int getDefValue(){
			return m_no;
		}//end of public getDefValue()

	};//end of public enum e_CameraKind
	/*---------------------------------------------------------------*/


	/*==========================================================
	 * カメラリストオブジェクトのシーケンス番号取得
	 *
	 * パラメータ：なし
	 *
	 * 戻り値
	 * 		カメラリストオブジェクトのシーケンス番号
	 ==========================================================*/
	int getSeqNo();


	/*==========================================================
	 * 修正済みフラグの取得
	 *
	 * パラメータ：なし
	 *
	 * 戻り値
	 * 		true = 修正済み、false = 未修正
	 ==========================================================*/
	boolean isModification();


	/*==========================================================
	 * カメラ種類の取得
	 ==========================================================*/
	e_CameraKind getCameraKind();


	/*==========================================================
	 * 通信種別の取得
	 ==========================================================*/
	e_TransportKind getTransportKind();


	/*==========================================================
	 * カメラリストオブジェクトのUUID取得
	 *
	 * WiFi接続用のカメラを区別するためのID
	 *
	 * パラメータ：なし
	 *
	 * 戻り値
	 * 		カメラリストオブジェクトのUUID
	 ==========================================================*/
	public String getUUID();


	/*==========================================================
	 * カメラリストオブジェクトのＩＰアドレス取得
	 *
	 * WiFi接続用の接続先機器のＩＰアドレスを取得する
	 *
	 * パラメータ：なし
	 *
	 * 戻り値
	 * 		カメラリストオブジェクトのＩＰアドレス
	 ==========================================================*/
	public String getIPAddress();


	/*==========================================================
	 * 機器モデル名の取得
	 *
	 * WiFi接続時のモデル名を取得する
	 *
	 * パラメータ：なし
	 *
	 * 戻り値
	 * 		機器のカメラリストオブジェクトのモデル名
	 ==========================================================*/
	String getCameraName();


	/*==========================================================
	 * ニックネームの取得
	 *
	 * WiFi接続時のホスト名を取得する
	 *
	 * パラメータ：なし
	 *
	 * 戻り値
	 * 		機器のニックネーム（ホスト名）
	 ==========================================================*/
	String getNickName();


	/*==========================================================
	 * ペアリング状態を取得する
	 *
	 * WiFi接続時のペアリング状態を取得する
	 *
	 * パラメータ：なし
	 *
	 * 戻り値
	 *		ペアリング状態 true = 済み、false = 未ペアリング
	 ==========================================================*/
	boolean isPairing();


	/*==========================================================
	 * ペアリング状態の更新
	 *
	 * パラメータ
	 *		in_bPairing
	 *
	 * 戻り値
	 *		なし
	 ==========================================================*/
	void setPairingState(
			boolean in_bPairing		//true = 済み、false = 未ペアリング
	);


	/*==========================================================
	 * 接続状態の取得
	 *
	 * パラメータ
	 * 		なし
	 *
	 * 戻り値
	 * 		接続状態 true = 接続中、false = 非接続
	 ==========================================================*/
	boolean isConnection();


	/*==========================================================
	 * 接続状態の更新
	 *
	 * パラメータ
	 * 		in_bConnection   接続状態 true = 接続中、false = 非接続
	 *
	 * 戻り値
	 * 		なし
	 ==========================================================*/
	void setConnectionState(
			boolean in_bConnection	//true = 接続中、false = 非接続
	);


	/*==========================================================
	 * アピア状態の取得
	 *
	 * パラメータ：なし
	 *
	 * 戻り値
	 * 		アピア状態 true = アピア状態、false = 非アピア状態
	 ==========================================================*/
	boolean isAppear();


	/*==========================================================
	 * アピア状態の設定
	 *
	 * パラメータ
	 *		in_bAppear	アピア状態 true = アピア状態、false = 非アピア状態
	 *
	 * 戻り値
	 *		なし
	 ==========================================================*/
	void setAppearState(
			boolean in_bAppear	//アピア状態 true = アピア状態、false = 非アピア状態
	);


	/*==========================================================
	 * 作業用フラグの取得
	 *
	 * 現在の作業用フラグの取得
	 *
	 * パラメータ：なし
	 *
	 * 戻り値
	 * 		作業用フラグ
	 ==========================================================*/
	boolean isTemporary();


	/*==========================================================
	 * 作業用ライフサイクル状態の取得
	 *
	 * 現在の作業用ライフサイクル状態の取得
	 *
	 * パラメータ：なし
	 *
	 * 戻り値
	 *		作業用ライフサイクル状態
	 ==========================================================*/
	e_LifeCycleState getLifeCycleState();

};
