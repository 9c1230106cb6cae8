package jp.co.fenrovex.ic.cameraconnect.camlist;

/**
 *  カメラリスト項目のインターフェース(DSクラス種別)
 */
public interface ICameraItem4DS extends ICameraItem
{
	/*==========================================================
	 * MACアドレスを取得する
	 *
	 * DS用のカメラのMACアドレスを返す
	 *
	 * パラメータ
	 *		なし
	 *
	 * 戻り値
	 * 		機器のMACアドレス
	 ==========================================================*/
	String getMACAddress();

};
