/*
 * A package-private listener that receives the new CCGpsLogManager.GpsRecStatus when GPS recording
 * state changes.
 */
package jp.co.fenrovex.ic.cameraconnect.gps;

interface GpsLogStateCallback {
    /**
     * GPSの記録状態が変化したことを通知する
     * @param status
     */
    void OnRecStatusChanged(CCGpsLogManager.GpsRecStatus status);
}
