/*
 * Callbacks through which a capture setting view reports that an item changed or must be reset.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public interface DispItemListener {
    void onItemChanged(CaptureParam param);

    void onItemReset(CaptureParam param);
}
