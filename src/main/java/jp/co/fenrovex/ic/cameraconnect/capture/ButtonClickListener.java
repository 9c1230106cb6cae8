/*
 * Click handler that uses its fixed action code to reset the layout's current setting or to apply
 * one of two fixed values through the CaptureControlLayout. Each branch first ticks the layout's
 * debounce timer when one exists.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener
{

    public final int action;
    public final CaptureControlLayout listener;

    public ButtonClickListener(CaptureControlLayout listener, int action) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        final int action = this.action;
        final CaptureControlLayout listener = this.listener;

        switch (action) {
            case 0: {
                if (listener.debounceTimer != null) {
                    listener.debounceTimer.tick();
                }
                // A reset needs the layout's listener; without one, the click only ticks the
                // timer.
                if (listener.listener == null) {
                    return;
                }
                listener.listener.onItemReset(listener.currentSetting);
                break;
            }
            case 1: {
                if (listener.debounceTimer != null) {
                    listener.debounceTimer.tick();
                }
                listener.applyValue(16777736);
                break;
            }
            // Any action other than 0 or 1 lands here.
            default: {
                if (listener.debounceTimer != null) {
                    listener.debounceTimer.tick();
                }
                listener.applyValue(16777737);
                break;
            }
        }
    }
}
