/*
 * Seven named live view option flags, carrying no data or behavior.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * ライブビューの設定を保持するフラグ
 */
public enum LiveViewOption {
    REMOTE_LV,
    LV_AUTO_START,
    TOUCH_AF,
    DISP_AF_BTN,
    ZOOM_LV,
    LONG_TAP_BULB_SHOOT,
    LV_AUTO_ROTATE
}
