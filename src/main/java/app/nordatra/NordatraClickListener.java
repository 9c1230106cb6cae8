/*
 * Handles clicks on the activity's screen by an action code fixed at construction, with one
 * listener per button. Each code calls the activity directly. Codes 2 and 4, and any code without
 * its own case, close the screen.
 */
package app.nordatra;

import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;

public final class NordatraClickListener implements View.OnClickListener {
    public final int action;
    public final CCNordatraActivity activity;

    public NordatraClickListener(CCNordatraActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CCNordatraActivity activity = this.activity;
        switch (this.action) {
            case 0:

                // Step 8 is shown only when the shared core holds a camera that reports itself
                // connected. No camera, or a disconnected one, leads to step 7.
                EOSCore eosCore = EOSCore.instance;
                EOSCamera eosCamera = eosCore.camera;
                if (eosCamera != null && eosCamera.connected) {
                    activity.showStep(8);
                    return;
                } else {
                    activity.showStep(7);
                    return;
                }
            case 1:
                activity.handleBack();
                return;
            case 2:
                activity.closeScreen();
                return;
            case 3:
                // Cancelling only raises the stopped flag on the pending task, and the task must
                // check that flag to actually stop. With no pending task the click is ignored.
                BackgroundTask task = FirmwareManager.INSTANCE.pendingTask;
                if (task != null) {
                    task.stopped = true;
                    activity.showMessage(R.string.str_image_state_canceled, true);
                    return;
                }
                return;
            case 4:
                activity.closeScreen();
                return;
            default:
                activity.closeScreen();
                return;
        }
    }
}
