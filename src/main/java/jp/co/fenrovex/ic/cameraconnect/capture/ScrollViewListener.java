package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * SettingScrollViewのリスナー
 */
public interface ScrollViewListener {
    /**
     * Receives the scroll state a SettingScrollView reports when it changes: 1 neither direction
     * can scroll, 2 left only, 3 right only (down only for the vertical view), 4 both.
     */
    void onScrollStateChanged( int state );
}
