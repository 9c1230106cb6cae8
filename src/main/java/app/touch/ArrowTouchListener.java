package app.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for panels laid over other views (setting panels, the download state view,
 * the movie preview, the capture zoom and focus panels); kind tells which one. Every touch that
 * reaches the panel itself is consumed, so it never falls through to the views beneath.
 */
public final class ArrowTouchListener implements View.OnTouchListener {
    public final int kind;

    public ArrowTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
