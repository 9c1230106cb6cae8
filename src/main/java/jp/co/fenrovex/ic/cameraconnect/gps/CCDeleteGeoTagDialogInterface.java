package jp.co.fenrovex.ic.cameraconnect.gps;

/**
 *  Interface for delete GeoTag dialog
 *
 */

public interface CCDeleteGeoTagDialogInterface {

    /** In the case of not performing delete */
    public static final int NO_DELETE = 0;
    /** In the case of performing delete */
    public static final int DO_DELETE = 1;

    /**
     * Get GPS logging status.
     *
     * @return GPS logging status.
     */
    boolean getLogStatus();

    /**
     * Set whether the camera is blocked.
     *
     * @param status Blocking status of the camera.
     */
    void setBlockCameraStatus(boolean status);

    /**
     * Select whether to perform deletion of GeoTag.
     *
     * @param value
     *      CCDeleteGeoTagDialogInterface.NO_DELETE     Not perform deletion of GeoTag.
     *      CCDeleteGeoTagDialogInterface.DO_DELETE     Perform deletion of GeoTag.
     */
    void setDeleteGeoTagSetInfo(int value);

    /**
     * Get information showing whether to perform deletion of GeoTag.
     *
     * @return
     *      CCDeleteGeoTagDialogInterface.NO_DELETE     Not perform deletion of GeoTag.
     *      CCDeleteGeoTagDialogInterface.DO_DELETE     Perform deletion of GeoTag.
     */
    int getDeleteGeoTagSetInfo();
}
