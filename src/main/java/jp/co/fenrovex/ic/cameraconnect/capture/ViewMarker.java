package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * マーカーインターフェース
 */
public interface ViewMarker {
}
