package jp.co.fenrovex.ic.openglui.common.interfaces;

/**
 * OpenGL構築完了の通知用インターフェイス
 *
 */
public interface GUDelegate {

	/**
	 * OpenGLのコンテンツ表示準備が出来た
	 */
	public void onInitialized();
}
