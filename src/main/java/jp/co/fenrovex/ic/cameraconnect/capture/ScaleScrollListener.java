package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * What a scale scroll view reports its value to (setScaleScrollViewListener).
 */
public interface ScaleScrollListener {
    /** The value under the finger while the scale is dragged. */
    void selectValue(int value);

    /** The value the scale settled on. */
    void applyValue(int value);
}
