package jp.co.fenrovex.ic.camcomapp.share_lib.interfaces;

/**
 * フレームワーク部へのI/Fインターフェースクラス
 */
public interface ISLAesdkUtil {
	
	/**
	 * 接続カウンタのクリア。(接続カウンタを0にリセット)
	 */
	public abstract void prop_clearSdkConnectCounter();

	/**
	 * 接続カウンタの値を取得
	 * @return 取得した値
	 */
	public abstract int prop_getSdkConnectCounter();

	/**
	 * 接続カウンタの+1実行。(接続カウンタに1を加算)
	 * @return the result
	 */
	public abstract int prop_incSdkConnectCounter();

	/**
	 * 接続カウンタの-1実行。(接続カウンタから1を減算)
	 * @return the result
	 */
	public abstract int prop_decSdkConnectCounter();

}
