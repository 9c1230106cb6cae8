/*
 * Contract for the settings scroll views: callers add item views, watch scroll-state changes
 * through a listener, and clear the contents.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;

/**
 * カメラの設定項目を表示するビューの共通処理を行う
 */
public interface SettingScrollView {
    /**
     * 設定項目にView追加を行う
     * @param settingView 設定項目のView
     */
    void addItem( View settingView );

    void setScrollViewListener(ScrollViewListener scrollViewListener);
    boolean getIsOperating();
    void clear();


}
