/*
 * Keeps the last card choice in memory and tells an optional listener each time one is set.
 * setCardSelectInfo and setBlockCameraStatus accept values but store nothing.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;

public class CardSelectDialogInfo4ER implements CardSelectDialogInterface
{

	public interface CardSelectDialogInfo4ER_Interface
	{
		public void onChangedCardSelect(); 
	}

	private Context m_appContext;
	private int m_nLastChoiceCardSelect;
	private CardSelectDialogInfo4ER_Interface m_Listener;

	// コンストラクタ
	public CardSelectDialogInfo4ER (Context in_appContext)
	{
		m_appContext = in_appContext;
		// Reads as 0 until setCardSelect is first called.
		m_nLastChoiceCardSelect = 0;
	}

	// デバッグログON/OFFステータス取得
	@Override
	public boolean getLogStatus() {
		return ER4CC.isDEBUG();
	}

	// カードステータス取得
	@Override
	public int getCardSelectInfo() {
		return m_nLastChoiceCardSelect;
	}
	// カードステータス設定
	@Override
	public void setCardSelectInfo(int value) {
	}

	// ブロック情報設定
	@Override
	public void setBlockCameraStatus(boolean satatus) {
	}

	/**
	 * Stores the value before calling the listener, so the listener already sees the new choice.
	 * The listener is called even when the value is unchanged; with no listener it only stores.
	 */
	@Override
	public void setCardSelect(int value) {
		// 設定を保存
		m_nLastChoiceCardSelect = value;
		if(null != m_Listener)
		{
			m_Listener.onChangedCardSelect();
		}
	}

	public int getLastChoiceCardSelect(){
		return	m_nLastChoiceCardSelect;
	}

	public void setListener(final CardSelectDialogInfo4ER_Interface in_listener)
	{
		m_Listener = in_listener;
	}

}
