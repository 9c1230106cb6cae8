/*
 * Click handler for the zoom control's step buttons: direction 0 moves the seek bar one step back
 * and any other value one step forward, through ZoomControlView.applyProgressWithDelay.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;

public final class SeekBarStepListener implements View.OnClickListener {
    public final int direction;
    public final ZoomControlView owner;

    public SeekBarStepListener(ZoomControlView owner, int direction) {
        this.direction = direction;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ZoomControlView owner = this.owner;
        // 0 は1段階戻す、それ以外は1段階進める
        switch (direction) {
            case 0:
                final int previous = owner.zoomSeekBar.getProgress() - 1;
                // Steps past either end are ignored; from progress 0 a back step gives -1, so
                // nothing happens.
                if (previous >= 0) {
                    ZoomControlView.applyProgressWithDelay(owner, previous);
                }
                break;
            default:
                final int next = owner.zoomSeekBar.getProgress() + 1;
                if (next <= owner.zoomSeekBar.getMax()) {
                    ZoomControlView.applyProgressWithDelay(owner, next);
                }
                break;
        }
    }
}
