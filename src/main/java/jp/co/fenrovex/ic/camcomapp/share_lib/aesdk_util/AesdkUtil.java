package jp.co.fenrovex.ic.camcomapp.share_lib.aesdk_util;

import jp.co.fenrovex.ic.camcomapp.share_lib.ShareLib;
import jp.co.fenrovex.ic.camcomapp.share_lib.interfaces.ISLAesdkUtil;

/**
 * フレームワーク部へのI/Fクラス
 */
public class AesdkUtil implements ISLAesdkUtil{
	//インスタンス・クラス変数
	private ShareLib m_slInst = null;
	//SDK接続カウンタ
	private int m_nSdkConnectCounter = 0;
	/**
	 * コンストラクタ
	 * @param in_slInst	ShareLibのインスタンス
	 */
	public AesdkUtil( ShareLib in_slInst ){
		m_slInst = in_slInst;
		// Each new instance starts its counter at 0.
		prop_clearSdkConnectCounter();
	}
	//====== ISLAesdkUtil に必要な実装部分ここから ======
	//[synchronized]
	/**
	 * 接続カウンタのクリア。(接続カウンタを0にリセット)
	 */
	@Override
	public synchronized void prop_clearSdkConnectCounter(){
		m_nSdkConnectCounter = 0;
	} //#prop_clearSdkConnectCounter()
	//[synchronized]
	/**
	 * 接続カウンタの値を取得
	 * @return	現在の値。
	 */
	@Override
	public synchronized int prop_getSdkConnectCounter(){
		return m_nSdkConnectCounter;
	} //#prop_getSdkConnectCounter()
	//[synchronized]
	/**
	 * 接続カウンタの+1実行。(接続カウンタに1を加算)
	 * @return	インクリメントした直後の値。
	 */
	@Override
	public synchronized int prop_incSdkConnectCounter(){
		// All counter methods lock on this instance, so the change and the returned value form one
		// step.
		++m_nSdkConnectCounter;
		return m_nSdkConnectCounter;
	} //#prop_incSdkConnectCounter()
	//[synchronized]
	/**
	 * 接続カウンタの-1実行。(接続カウンタから1を減算)
	 * @return	デクリメントした直後の値。
	 */
	@Override
	public synchronized int prop_decSdkConnectCounter(){
		// There is no lower bound: a decrement without a matching increment leaves the counter
		// negative, and that value is returned.
		--m_nSdkConnectCounter;
		return m_nSdkConnectCounter;
	} //#prop_decSdkConnectCounter()
	//====== ISLAesdkUtil に必要な実装部分ここまで ======
}	//class AesdkUtil implements ISLAesdkUtil
