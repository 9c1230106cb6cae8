package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * A marker type with no methods, passed to setScaleScrollViewListener.
 */
public interface ScaleScrollListener {}
