package jp.co.fenrovex.ic.openglui.common.interfaces;

import androidx.annotation.Nullable;

import jp.co.fenrovex.ic.openglui.func.list.core.GUListViewConfig;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUDataDelegate;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUViewDelegate;

/**
 * OpenGL構築・終了リクエスト用インターフェイス
 *
 */
public interface GUOperate {

	/**
	 * 初期化を行う（GLコンテキスト作成等）。
	 * @param dataDelegate データ取得デリゲート（ライブラリ側が使用）
	 * @param viewDelegate ビューイベントデリゲート（ライブラリ側が使用）
	 * @param viewConfig ビュー設定インスタンス（ライブラリ側が参照利用する）
	 */
	public void initialize(
			@Nullable GUDataDelegate dataDelegate,
	        @Nullable GUViewDelegate viewDelegate,
	        @Nullable GUListViewConfig viewConfig);

	/**
	 * コンテンツ表示を開始する
	 * (解放済み操作は不可)
	 */
	public void start();

	/**
	 * コンテンツ表示を停止する。
	 * (解放済み操作は不可)
	 */
	public void stop();

	/**
	 * 初期化済みか否か
	 * @return 初期化済みの場合true
	 */
	public boolean hasInitialized();

	/**
	 * OpenGLの表示準備完了イベントを受け取るデリゲートを設定する
	 * @param delegate デリゲートインスタンス
	 */
	public void setDelegate( @Nullable GUDelegate delegate );

	/**
	 * OpenGLのコンテンツ表示を終える
	 * (解放済み操作は不可)
	 */
	public void destroy();
}
