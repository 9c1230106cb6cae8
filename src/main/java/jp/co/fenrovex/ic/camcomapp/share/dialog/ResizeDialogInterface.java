/*
 * Callbacks a resize dialog's host implements to read and store the resize choice, receive a
 * pulled value, and block the camera.
 */
package jp.co.fenrovex.ic.camcomapp.share.dialog;

public interface ResizeDialogInterface {
	
	public static final int SET_RESIZE = -1;	// NONEでも変更しないで何もしない
	public static final int NO_RESIZE = 0;	// NONEの場合
	public static final int DO_RESIZE = 1;	// リサイズする場合
	
	public boolean getLogStatus();
	public void setBlockCameraStatus(boolean isBlock);
	public int getResizeSetInfo();
	public void setResizeSetInfo(int resize);
	public void setPullResize(int resize);
}
