package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * Detail panel of the capture settings that is open: none, or the flash detail settings.
 */
public enum CaptureDetailType {
    NONE,
    FLASH
}
