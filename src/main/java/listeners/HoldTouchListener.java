package listeners;

import android.view.MotionEvent;
import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconRecView;

/**
 * The zoom buttons of the Bluetooth remote's shooting view: zooming runs while the button is
 * held. Kind 0 zooms to wide, kind 1 to tele; touching down sends the start command
 * (ZOOM_START_WIDE 11 / ZOOM_START_TELE 9), lifting or cancelling the stop command (12 / 10).
 */
public final class HoldTouchListener implements View.OnTouchListener {
    public final CCBleRemoconRecView view;
    public final int kind;

    public HoldTouchListener(CCBleRemoconRecView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean wide = this.kind == 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                this.view.cameraState.sendBleRemoteShoot(wide ? 11 : 9);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                this.view.cameraState.sendBleRemoteShoot(wide ? 12 : 10);
                return true;
            default:
                return true;
        }
    }
}
