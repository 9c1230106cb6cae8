/*
 * Callbacks a host implements so the geotag-deletion dialog can read and store the NO_DELETE or
 * DO_DELETE choice and block the camera.
 */
package jp.co.fenrovex.ic.camcomapp.share.dialog;

public interface DeleteGeoTagDialogInterface {
	
	public static final int NO_DELETE = 0;// NOの場合
	public static final int DO_DELETE = 1;// YESの場合
	
	public boolean getLogStatus();
	public void setBlockCameraStatus(boolean isBlock);
	public int getDeleteGeoTagSetInfo();
	public void setDeleteGeoTagSetInfo(int deleteInfo);
}
