package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * <b>現在のシャッター操作情報</b>
 */
public enum ShutterMode {
    /**
     * 無効操作
     */
    NONE,
    /**
     * 撮影操作
     */
    RECORD,
    /**
     * バルブタイマ操作
     */
    TIMER_BULB
}
