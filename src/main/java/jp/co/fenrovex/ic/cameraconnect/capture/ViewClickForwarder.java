/*
 * Click listener tied to an UpDownSettingView that steps its selection. Direction 0 calls the
 * static selectNext, and any other value calls selectPrevious, each given the view.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;

public final class ViewClickForwarder implements View.OnClickListener {

    public final int direction;
    public final UpDownSettingView listener;

    public ViewClickForwarder(UpDownSettingView listener, int direction) {
        this.direction = direction;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        switch (this.direction) {
            case 0:
                UpDownSettingView.selectNext(this.listener);
                break;
            default:
                UpDownSettingView.selectPrevious(this.listener);
                break;
        }
    }
}
