/*
 * Returning true from onInterceptTouchEvent claims every touch on the RecyclerView, and
 * onTouchEvent then drops it. Attaching this listener therefore blocks scrolling and taps on
 * items.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

// タッチ操作を何もしないタッチリスナークラス
public final class NoOpTouchListener implements RecyclerView.OnItemTouchListener {

    @Override public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) { return true; }
    @Override public final void onTouchEvent(RecyclerView view, MotionEvent event) {}
    @Override public final void onRequestDisallowInterceptTouchEvent(boolean disallow) {}
}
