package cc.app.core.base.lib.help;

import com.fenrovex.eos.EOSBLECamera;

import jp.co.fenrovex.ic.cameraconnect.help.CCHelpActivity;

/**
 * Hands the camera chosen in the camera list to the picker.
 */
public class CameraPickListener {
    private final CCHelpActivity activity;
    private final CameraPicker picker;

    public CameraPickListener(CCHelpActivity activity, CameraPicker picker) {
        this.activity = activity;
        this.picker = picker;
    }

    public void onPicked(EOSBLECamera camera) {
        if (!activity.isFinishing()) {
            picker.pick(camera);
        }
    }
}
