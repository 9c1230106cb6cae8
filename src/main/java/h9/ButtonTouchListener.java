package h9;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenrovex.eos.RemoteKey;

import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconPlayView;

/**
 * Touch listener of one key of the BLE remote's playback pad (CCBleRemoconPlayView.bindButton):
 * touching an enabled key sends the key pressed (press type 2), lifting or cancelling the touch
 * sends it released (press type 1).
 */
public final class ButtonTouchListener implements View.OnTouchListener {
    public final CCBleRemoconPlayView playView;
    public final RemoteKey key;
    public final ImageView button;

    public ButtonTouchListener(CCBleRemoconPlayView playView, RemoteKey key, ImageView button) {
        this.playView = playView;
        this.key = key;
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.button.isEnabled()) {
                    this.button.setPressed(true);
                    this.playView.remoconController.sendBleButtonCommand(this.key, 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.button.isPressed()) {
                    this.button.setPressed(false);
                    this.playView.remoconController.sendBleButtonCommand(this.key, 1);
                }
                return true;
            default:
                return true;
        }
    }
}
