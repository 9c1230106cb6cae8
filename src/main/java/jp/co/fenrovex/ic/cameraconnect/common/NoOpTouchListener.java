package jp.co.fenrovex.ic.cameraconnect.common;

import android.view.MotionEvent;

import listview.ItemTouchHandler;

// タッチ操作を何もしないタッチリスナークラス
public final class NoOpTouchListener implements ItemTouchHandler {

    /**
     * Always returns true, and onTouchEvent ignores the event, so intercepted touches are consumed
     * with no effect.
     */
    @Override public final boolean onInterceptTouchEvent(MotionEvent event) { return true; }
    @Override public final void onTouchEvent(MotionEvent event) {}
}
