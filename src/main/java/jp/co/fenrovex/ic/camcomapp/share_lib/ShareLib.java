/*
 * Process-wide singleton created lazily on the first getInstance call, holding one lazily created
 * AesdkUtil that is returned to every caller. Both getters are synchronized, so concurrent first
 * calls still create only one instance of each.
 */
package jp.co.fenrovex.ic.camcomapp.share_lib;

import jp.co.fenrovex.ic.camcomapp.share_lib.aesdk_util.AesdkUtil;
import jp.co.fenrovex.ic.camcomapp.share_lib.interfaces.ISLAesdkUtil;

/**
 * Shareライブラリクラス
 */
public class ShareLib {
	//ログタグ
	protected static final String LOGTAG = "ShareLib";
	//バージョン
	private static final String VER = "0.9.0.27";
	//ログ制御
	private static boolean DEBUG = false;
	//シングルトン管理用
	private static ShareLib g_This = null;
	//インターフェース
	private ISLAesdkUtil m_itfAesdkUtil = null;
	/**
	 * ShareLibクラスのバージョン取得
	 * @return バージョン
	 */
	public static String getVersion(){
		return ShareLib.VER;
	}
	//[synchronized]
	/**
	 * ShareLibクラスのインスタンス取得
	 * @return インスタンス
	 */
	public static synchronized ShareLib getInstance(){
		ShareLib myInst = ShareLib.g_This;
		if(null==myInst){
			myInst = new ShareLib();
			ShareLib.g_This = myInst;
		}
		return myInst;
	}
	/**
	 * ShareLibクラスのコンストラクタ。シングルトンなので外部からは呼び出せない。
	 */
	private ShareLib(){	//シングルトン
	}
	/**
	 * デバッグ用ログ判定
	 * @return trueの場合、デバッグ用ログ出力時。falseの場合はリリースログ
	 */
	public boolean isDEBUG(){
		return ShareLib.DEBUG;
	}
	/**
	 * フレームワーク部へのインターフェース取得
	 * @return 取得したISLAesdkUtil(フレームワーク部へのI/F)
	 */
	public synchronized ISLAesdkUtil getISLAesdkUtil(){
		ISLAesdkUtil itfTmp = m_itfAesdkUtil;
		if(null==itfTmp){
			// The util receives this ShareLib instance, and the same util is returned on every
			// later call.
			itfTmp = new AesdkUtil(this);	//こいつに自分(ShareLib)を渡す
			m_itfAesdkUtil = itfTmp;
		}
		return itfTmp;
	}
}	//class ShareLib
