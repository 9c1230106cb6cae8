package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * CCMFSettingView calls removeItem with CaptureParam.MF once manual focus becomes impossible.
 */
public interface CCDispItemListener {
    void dispItem(CaptureParam item);
    void removeItem(CaptureParam item);
}
