/*
 * Click handler that passes a fixed choice to the dialog handler's radio selection: mode 0 selects
 * true and any other mode false, the same on every click.
 */
package app.setting.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.top.DialogHandler;

/**
 * トグルのクリックイベントのリスナー
 */
public final class ToggleClickListener implements View.OnClickListener {

    public final int mode;

    public final DialogHandler target;

    public ToggleClickListener(DialogHandler target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                target.setRadioSelection(true);
                return;
            default:
                target.setRadioSelection(false);
                return;
        }
    }
}
