/*
 * Declares what a capture control offers: two listener setters, a busy query, a camera-sync flag
 * setter and a refresh.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public interface CaptureOperation {
    public void setDispItemListener(DispItemListener listener);

    public void setCaptureSetStateListener(CaptureSetStateListener listener);

    public boolean getIsOperating();

    public void setIsSyncCameraIfOperated(boolean syncMode);

    public void refresh();
}
