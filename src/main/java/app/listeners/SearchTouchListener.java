package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import app.syvara.SelectCameraView;

/**
 * Touching the camera-model grid (kind 1) closes the keyboard of the search box, so the grid can
 * be scrolled; the touch itself goes on to the grid.
 */
public final class SearchTouchListener implements View.OnTouchListener {
    public final int kind;
    public final SelectCameraView view;

    public SearchTouchListener(int kind, SelectCameraView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && view.inputMethodManager != null) {
            view.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            View focused = view.findFocus();
            if (focused != null) {
                focused.clearFocus();
            }
        }
        return false;
    }
}
