package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;

/**
 * Buttons of the WB-shift slider panel; kind 0 is the back button, which closes the panel, and
 * kinds 1 and 2 are the blue/amber and magenta/green buttons, which put the slider on the
 * property in the button's tag.
 */
public final class ColorSliderClickListener implements View.OnClickListener {
    public final CaptureControlLayout panel;
    public final int kind;

    public ColorSliderClickListener(CaptureControlLayout panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            if (panel.listener != null) {
                panel.listener.showSetting(CaptureParam.NONE);
            }
            return;
        }
        panel.applyValue((Integer) view.getTag());
    }
}
