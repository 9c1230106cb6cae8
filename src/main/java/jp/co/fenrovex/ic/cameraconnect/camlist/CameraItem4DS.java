/*
 * Builds a DS list entry from a detection map keyed by EOS_DETECT_CAMERA_* strings. For WIFI, the
 * constructor and updateInfo read the IP, name and nickname (the constructor also reads the MAC
 * address) and derive pairing from the inverted EOS_DETECT_CAMERA_PAREING value. For USB, both
 * paths mark the item paired without reading the map, and any other kind only logs in debug.
 * getMACAddress returns the UUID, which holds the map's MAC address.
 */
package jp.co.fenrovex.ic.cameraconnect.camlist;

import android.util.Log;

import java.util.Map;

/**
 *  カメラリスト項目のクラス(DSクラス種別)
 */
class CameraItem4DS extends CameraItem implements ICameraItem4DS
{
	/*==========*
	 * コンストラクタ
	 *==========*/
	/**
	 * [アクセス] protected
	 * @param in_nSeqNo シーケンス番号
	 * @param in_transportKind 通信種別
	 * @param in_devDat 通信デバイス情報を元にした取得デバイス情報
	 */
	protected CameraItem4DS(
			int in_nSeqNo,		//シーケンス番号
			e_TransportKind in_transportKind,			//通信種別
			Map<String, Object> in_devDat	//通信デバイス情報を元にした取得デバイス情報
	)
	{
		/* スーパークラスのコンストラクタ呼び出し */
		super(in_nSeqNo, ICameraItem.e_CameraKind.DS, in_transportKind);

		String strUUID;			//カメラ識別ID（WiFi：MACアドレス）
		String strIPAddr;		//IPアドレス
		String strCamName;		//カメラモデル名（表示名）
		String strNickName;		//カメラNickName（WiFi：ホスト名）

		/* 取得デバイス情報からの各項目値取得 */
		switch(in_transportKind){

			case WIFI:
				// Each value is cast to String. A missing key gives null, and initWk stores that
				// null as is.
				strUUID = (String)in_devDat.get("EOS_DETECT_CAMERA_MAC_ADDRESS");
				strIPAddr = (String)in_devDat.get("EOS_DETECT_CAMERA_IP_ADDRESS");
				strCamName = (String)in_devDat.get("EOS_DETECT_CAMERA_NAME");
				strNickName = (String) in_devDat.get("EOS_DETECT_CAMERA_NICK_NAME");

				/* メンバ値設定 */
				super.initWk(strUUID, strIPAddr, strCamName, strNickName);	//スーパークラスの初期設定メソッド呼出
				// Appear is still false at this point, so setPairingState changes only the pairing
				// flag and the lifecycle stays DISAPPEAR.
				this.updateInfo_pairingState(in_devDat);					//ペアリング状態更新

				break;

			case USB:
				//MEMO：USB接続は未対応。ペアリング済みとして扱う。
				if(CameraListManager.isDEBUG())Log.e("CameraListManager",
						"[ERROR]" +"CameraItem4DS()" +"  USB接続には未対応"
				);
				// The map is not read for USB. With appear and connection still false, only the
				// pairing flag becomes true.
				super.setPairingState(true);
				break;

			default:
				if(CameraListManager.isDEBUG())Log.e("CameraListManager",
						"[ERROR]"+"CameraItem4DS()  想定外のデバイスデータが渡された（要、仕様確認）"
				);
				/** 要、仕様確認 */

		}//end of switch(in_transportKind)

		return;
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
		if ( m_bDisposed == false ) {
			//[配下インスタンス無し]
		}

		super._myDispose();	//スーパークラスの破棄(dispose)処理

		return;
	};
	/*---------------------------------------------------------------*/


	/*======================================================================
	 * インターフェース ICameraItem4DS の継承メソッド
	 ======================================================================*/
	/*==========================================================
	 * MACアドレスを取得する
	 ==========================================================*/
	/**
	 * MACアドレスの取得
	 * @return MACアドレス
	 */
	@Override
	public String getMACAddress()
	{
		//自身の未DISPOSE状態アサート
		super._assert4DisposedException();


		// This returns the same value as getUUID, whose assertion repeats the one above.
		return super.getUUID();
	};


	/*==========*
	 * デバイスデータからの情報を更新
	 *==========*/
	/**
	 * デバイスデータからの情報を更新
	 * @param in_devDat 通信デバイス情報を元にした取得デバイス情報
	 */
	public void updateInfo(Map<String, Object> in_devDat)	//通信デバイス情報を元にした取得デバイス情報
	{
		//自身の未DISPOSE状態アサート
		this._assert4DisposedException();


		String strIPAddr;		//IPアドレス
		String strCamName;		//カメラモデル名（表示名）
		String strNickName;		//カメラNickName（WiFi：ホスト名）

		/* 取得デバイス情報からの各項目値取得 */
		switch(super.getTransportKind()){

			case WIFI:
				strIPAddr = (String)in_devDat.get("EOS_DETECT_CAMERA_IP_ADDRESS");
				strCamName = (String)in_devDat.get("EOS_DETECT_CAMERA_NAME");
				strNickName = (String) in_devDat.get("EOS_DETECT_CAMERA_NICK_NAME");

				/* メンバ値設定 */
				m_strIPAddr = strIPAddr;								//IPアドレス
				// As in the DC class, the IP assignment above bypasses the modification flag, and
				// these setters raise it only on a real change.
				super.setCameraName(strCamName);																//カメラモデル名（表示名）
				super.setNickName(strNickName);															//カメラNickName

				// Pairing is updated last. If the item is appeared and not connected, the
				// lifecycle moves to the waiting state that matches the new pairing value.
				this.updateInfo_pairingState(in_devDat);												//ペアリング状態更新
				break;

			case USB:
				if(CameraListManager.isDEBUG())Log.e("CameraListManager",
						"[ERROR]" +"CameraItem4DS#updateInfo()" +"  USB接続には未対応"
				);
				// If the item is appeared and not connected, this sets the lifecycle to
				// APPEAR_CONNECTION_WAITING.
				super.setPairingState(true);
				break;

			default:
				if(CameraListManager.isDEBUG())Log.e("CameraListManager",
						"[ERROR]"+"CameraItem4DS#updateInfo()  想定外のデバイスデータが渡された（要、仕様確認）"
				);
				/** 要、仕様確認 */

		}//end of switch(in_transportKind)

		return;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * ペアリング状態更新
	 *==========*/
	/**
	 * ペアリング状態更新
	 * @param in_devDat 通信デバイス情報を元にした取得デバイス情報
	 */
	private void updateInfo_pairingState(Map<String, Object> in_devDat)	//通信デバイス情報を元にした取得デバイス情報
	{
		/* EOS_DETECT_CAMERA_PAREINGの値を反転してペアリング状態とする */
		boolean bPairing;
		// The value is unboxed, so the key must be present and hold a Boolean. true maps to not
		// paired and false to paired; for example, PAREING=true leads to setPairingState(false).
		if( (Boolean)in_devDat.get("EOS_DETECT_CAMERA_PAREING") )
			bPairing = false;
		else
			bPairing = true;

		super.setPairingState(bPairing);

		return;
	};
	/*---------------------------------------------------------------*/

};
