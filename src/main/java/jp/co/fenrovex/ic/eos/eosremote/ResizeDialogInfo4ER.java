/*
 * Connects the shared resize dialog to this app's preferences: the stored choice is read through
 * ThumbViewSettingActivity and written back as a string under its save-resize key, and the latest
 * choice is also kept in memory for getLastChoiceResize.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface;

public class ResizeDialogInfo4ER implements ResizeDialogInterface{

	private Context	m_appContext;
	/**
	 * Stays -1 until setPullResize or setResizeSetInfo stores a value.
	 */
	private int m_nLastChoiceResize;
	
	public ResizeDialogInfo4ER(Context in_appContext) {
		m_appContext = in_appContext;
		m_nLastChoiceResize = -1;
	}

	@Override
	public boolean getLogStatus() {
		return ER4CC.isDEBUG();
	}

	@Override
	public int getResizeSetInfo() {
		return ThumbViewSettingActivity.getResizeOnPreference_asInt(m_appContext);
	}

	/**
	 * Keeps the choice in memory only; unlike setResizeSetInfo it writes nothing to preferences.
	 */
	@Override
	public void setPullResize(int currentValue) {
		m_nLastChoiceResize = currentValue;
	}

	@Override
	public void setResizeSetInfo(int currentValue) {

		m_nLastChoiceResize = currentValue;
		String strResize = Integer.toString(currentValue);

		// The value is stored as its decimal string, so 1 becomes "1", and commit writes it
		// synchronously before returning.
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(m_appContext);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString(ThumbViewSettingActivity.PREFKEY_SaveResizeImage, strResize);
        editor.commit();
	}

	@Override
	public void setBlockCameraStatus(boolean satatus) {
		// ERでは処理を行わない
	}

	public String getResize4SummaryString(){
		int nResize = ThumbViewSettingActivity.getResizeOnPreference_asInt(m_appContext);
		String	strRetSummuary = null;
		// -1 means not set and 1 means resize; every other value, 0 included, is shown as no
		// resize.
		switch( nResize ){
		case -1:
			// 未設定
			strRetSummuary = m_appContext.getString(R.string.ResizeSetting_Selectable);
			break;
		case 1:
			strRetSummuary = m_appContext.getString(R.string.Common_AnyCtrl_DoResize);
			break;
		default:
			strRetSummuary = m_appContext.getString(R.string.Common_AnyCtrl_NoResize);
			break;
		}
		return	strRetSummuary;
	}
	
	public int getLastChoiceResize(){
		return m_nLastChoiceResize;
	}

}
