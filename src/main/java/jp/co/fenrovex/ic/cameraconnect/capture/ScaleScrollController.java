/*
 * Contract for driving a scale scroll view's visibility, item, scale position and listener.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public interface ScaleScrollController {
    void hide();
    boolean isActive();
    void reset();
    void setItem(CaptureParam param);
    void setScaleIndex(int index);
    void setScaleScrollViewListener(ScaleScrollListener listener);
    void show();
}
