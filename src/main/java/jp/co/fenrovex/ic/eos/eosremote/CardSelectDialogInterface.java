/*
 * Declares the debug-log flag, card-state accessors, choice reporting and camera-block setter that
 * CardSelectDialogInfo4ER implements.
 */
package jp.co.fenrovex.ic.eos.eosremote;

public interface CardSelectDialogInterface {
	// デバッグログON/OFFステータス取得
	public boolean getLogStatus();
	
	// カードステータス取得
	public int getCardSelectInfo();
	// カードステータス設定
	public void setCardSelectInfo(int value);

	public void setCardSelect(int value);
	
	// ブロック情報設定
	public void setBlockCameraStatus(boolean satatus);

}
