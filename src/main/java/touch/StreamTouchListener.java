package touch;

import android.view.MotionEvent;
import android.view.View;

import app.livestream.listener.StreamSettingsView;

/**
 * Touches on a live-stream panel; kind 2: the stream settings' scroll area, where a touch puts
 * the soft keyboard away. The touch goes on to the scroll view.
 */
public final class StreamTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public StreamTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        StreamSettingsView settingsView = (StreamSettingsView) target;
        if (event.getAction() == MotionEvent.ACTION_DOWN && settingsView.inputMethodManager != null) {
            settingsView.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }
}
