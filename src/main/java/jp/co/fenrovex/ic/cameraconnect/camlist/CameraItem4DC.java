/*
 * Builds a DC list entry from an ImageLinkService peer record. For WIFI, the constructor copies
 * the target ID, IP address, model name and host name into the base fields through initWk, and
 * updateInfo later refreshes all of these except the ID. Any other transport kind only logs an
 * error when CameraListManager debug is on.
 */
package jp.co.fenrovex.ic.cameraconnect.camlist;

import android.util.Log;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 *  カメラリスト項目のクラス(DCクラス種別)
 */
class CameraItem4DC extends CameraItem implements ICameraItem4DC
{
	/*==========*
	 * コンストラクタ
	 *==========*/
	/**
	 * [アクセス] protected
	 * @param in_nSeqNo シーケンス番号
	 * @param in_transportKind 通信種別
	 * @param in_devInfo 通信デバイス情報
	 */
	protected CameraItem4DC(
			int in_nSeqNo,		//シーケンス番号
			e_TransportKind in_transportKind,			//通信種別
			ImageLinkService.PeerDeviceInformation in_devInfo	//通信デバイス情報
	)
	{
		/* スーパークラスのコンストラクタ呼び出し */
		super(in_nSeqNo, ICameraItem.e_CameraKind.DC, in_transportKind);

		String strUUID;			//カメラ識別ID
		String strIPAddr;		//IPアドレス
		String strCamName;		//カメラモデル名（表示名）
		String strNickName;		//カメラNickName（WiFi：ホスト名）

		/* 通信デバイス情報からの各項目値取得 */
		switch(in_transportKind){

			case WIFI:
				// The target ID becomes the UUID. updateInfo never replaces it, so it stays fixed
				// for the life of the item.
				strUUID = in_devInfo.getTargetID();
				strIPAddr = in_devInfo.getIPAdress();
				strCamName = in_devInfo.getModelName();
				strNickName = in_devInfo.getHostName();

				/* メンバ値設定 */
				super.initWk(strUUID, strIPAddr, strCamName, strNickName);	//スーパークラスの初期設定メソッド呼出
				break;

			default:
				// For non-WIFI kinds, the UUID, IP and names stay as the empty strings set by the
				// base constructor, and pairing stays false.
				if(CameraListManager.isDEBUG())Log.e("CameraListManager",
						"[ERROR]"+"CameraItem4DC()  想定外のデバイスデータが渡された（要、仕様確認）"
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
		// There is nothing of its own to release. Delegating keeps the single dispose flag in the
		// base class, so repeat calls stay harmless.
		if ( m_bDisposed == false ) {
			//[配下インスタンス無し]
		}

		super._myDispose();	//スーパークラスの破棄(dispose)処理

		return;
	};
	/*---------------------------------------------------------------*/


	/*==========*
	 * デバイスデータからの情報を更新
	 *==========*/
	/**
	 * デバイスデータからの情報を更新
	 * @param in_devInfo 通信デバイス情報
	 */
	public void updateInfo(ImageLinkService.PeerDeviceInformation in_devInfo)
	{
		//自身の未DISPOSE状態アサート
		super._assert4DisposedException();


		String strIPAddr;		//IPアドレス
		String strCamName;		//カメラモデル名（表示名）
		String strNickName;		//カメラNickName（WiFi：ホスト名）

		/* 通信デバイス情報からの各項目値取得 */
		switch(super.getTransportKind()){

		case WIFI:
			// The switch uses the transport kind stored at construction, not anything in the
			// record.
			strIPAddr = in_devInfo.getIPAdress();
			strCamName = in_devInfo.getModelName();
			strNickName = in_devInfo.getHostName();

			/* メンバ値設定 */
			m_strIPAddr = strIPAddr;					//IPアドレス

			// The IP is written directly, so an IP-only change leaves isModification as it was.
			// The name setters raise the flag only when their value really changes.
			super.setCameraName(strCamName);		//カメラモデル名（表示名）
			super.setNickName(strNickName);			//カメラNickName
			break;

		default:
			if(CameraListManager.isDEBUG())Log.e("CameraListManager",
					"[ERROR]"+"CameraItem4DC#updateInfo()  想定外のデバイスデータが渡された（要、仕様確認）"
			);
			/** 要、仕様確認 */

		}//end of switch(in_transportKind)

		return;
	};
	/*---------------------------------------------------------------*/

};
