/*
 * Connects the shared geotag-deletion dialog to this app. Log status and the camera block flag are
 * handed to CmnUtil, and the geotag-deletion setting is read from and written to the CmnInfo
 * singleton.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import jp.co.fenrovex.ic.camcomapp.share.dialog.DeleteGeoTagDialogInterface;

public class DeleteGeoTagDialogInfo implements DeleteGeoTagDialogInterface
{

    @Override
    public boolean getLogStatus()
    {
        return CmnUtil.getLogStatus();
    }

    @Override
    public int getDeleteGeoTagSetInfo()
    {
        return CmnInfo.getInstance().getDeleteGeoTagSetInfo();
    }

    @Override
    public void setDeleteGeoTagSetInfo( int value )
    {
        CmnInfo.getInstance().setDeleteGeoTagSetInfo( value );
    }

    @Override
    public void setBlockCameraStatus( boolean satatus )
    {
        CmnUtil.setBlockCameraStatus( satatus );
    }
}
