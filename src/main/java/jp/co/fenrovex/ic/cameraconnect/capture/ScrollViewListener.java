package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * SettingScrollViewのリスナー
 */
public interface ScrollViewListener {
    /**
     * Receives the scroll position reported by a SettingScrollView.
     */
    void onScroll( int position );
}
