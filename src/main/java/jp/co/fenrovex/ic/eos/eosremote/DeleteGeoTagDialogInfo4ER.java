/*
 * Implements DeleteGeoTagDialogInterface on top of the default SharedPreferences. The
 * geotag-delete setting is read through ThumbViewSettingActivity and written back as a string
 * under PREFKEY_DeleteGioTag. The same setting is turned into a summary string for the preference
 * screen. setBlockCameraStatus does nothing here.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.fenrovex.ic.camcomapp.share.dialog.DeleteGeoTagDialogInterface;

public class DeleteGeoTagDialogInfo4ER implements DeleteGeoTagDialogInterface {

	private Context m_appContext = null;
	
	public DeleteGeoTagDialogInfo4ER(Context in_appContext){
		m_appContext = in_appContext;
	}
	
	/**
	 * ログのデバッグ取得
	 * @return {@code true} デバッグ状態 { @code false } リリース状態
	 */
    public boolean getLogStatus(){
    	// Log status comes from ER4CC.isDEBUG().
    	return ER4CC.isDEBUG();
    }
    
    /**
     * ジオタグ削除設定取得
     * @return ジオタグ削除設定
     */
    public int getDeleteGeoTagSetInfo(){
		// 保存されている設定値を取得
		return ThumbViewSettingActivity.getDeleteOnPreference_asInt(m_appContext);
    }
    
	/**
	 * ジオタグ削除設定設定
	 * @param value ジオタグ削除設定
	 */
    public void setDeleteGeoTagSetInfo(final int value){
    	// 設定値を文字列に
    	String strDelete = Integer.toString(value);

		// 値をPreferenceに設定
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(m_appContext);
		// The value is stored as a decimal string, e.g. 1 becomes "1", which matches how it is
		// read back as an int.
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(ThumbViewSettingActivity.PREFKEY_DeleteGioTag , strDelete);
		// commit() writes synchronously; its boolean result is not checked here.
		editor.commit();
    }
    
    /**
     * EOS状態設定
     * @param satatus 設定値( { @code true } - ブロック { @code false } - 解除)
     */
    public void setBlockCameraStatus(final boolean satatus){
    	// 処理無し
    }
    
    /**
     * PrefarenceのSummary用(ジオタグ削除設定)
     * @return Summary文字列
     */
    public String getDelete4SummaryString(){
		// 保存されている設定値を取得
		int nDelete = ThumbViewSettingActivity.getDeleteOnPreference_asInt(m_appContext);

		Context context = m_appContext;
		String strSummary;
		// 値毎に文字列セット
		switch(nDelete){
		// Only 1 selects the "delete location" text; every other value, including 0, gives the "no
		// delete" text.
		case 1:
			strSummary = context.getString(R.string.Common_AnyCtrl_DoDeleteLocation);
			break;
		default:
			strSummary = context.getString(R.string.Common_AnyCtrl_NoDeleteLocation);
			break;
		}
		
    	return strSummary;
    }

}
