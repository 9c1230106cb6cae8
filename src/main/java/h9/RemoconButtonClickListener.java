package h9;

import android.view.View;

import com.fenrovex.eos.StartMode;

import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconActivity;

/**
 * The toolbar and mode buttons of the Bluetooth remote screen. Kind 0 (home) closes the screen,
 * kind 1 asks the camera for playback mode, kind 2 for shooting mode; the camera's answer arrives
 * as a camera event and updates the screen.
 */
public final class RemoconButtonClickListener implements View.OnClickListener {
    public final CCBleRemoconActivity activity;
    public final int kind;

    public RemoconButtonClickListener(CCBleRemoconActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.remoconController.bleController.sendRemoteCommand(StartMode.PLAY_START);
                return;
            default:
                this.activity.remoconController.bleController.sendRemoteCommand(StartMode.REC_START);
                return;
        }
    }
}
