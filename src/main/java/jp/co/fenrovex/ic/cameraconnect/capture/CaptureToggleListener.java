/*
 * Handles clicks for two capture-screen toggles chosen by mode. Mode 0 flips the property-settings
 * overlay and saves the new state in preferences. Any other mode flips the camera's VR clear mode,
 * updates the button and logs an analytics event.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.SharedPreferences;
import android.view.View;

import app.analytics2.CameraAnalytics;
import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

public final class CaptureToggleListener implements View.OnClickListener {
    public final int mode;
    public final CCCaptureActivity activity;

    public CaptureToggleListener(CCCaptureActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        boolean selected = false;
        switch (this.mode) {
            case 0:
                CCCaptureActivity act = this.activity;
                CaptureSettingController settingsController = act.settingController;
                // The stored value is the inverse of the current visibility, so a visible overlay
                // writes false. The write and commit are skipped when there is no editor, but the
                // overlay and views are refreshed in every case.
                boolean settingsVisible = settingsController.overlayContainer.getVisibility() == View.VISIBLE;
                AppPreferences preferences = AppPreferences.instance;
                SharedPreferences.Editor editor = preferences.editor;
                if (editor != null) {
                    editor.putBoolean("CAPTURE_PROP_SETTING_ON", !settingsVisible);
                    preferences.editor.commit();
                }
                settingsController.updateOverlayVisibility();
                act.updateDispPropButton();
                act.updateAllViews();
                break;
            default:
                CameraSettings.getInstance();
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    AsyncResult result = camera.vrClearModeProperty;
                    // The property is toggled only when the cached result exists, holds at least
                    // two items and has a value; 0 becomes 1 and anything else becomes 0. The
                    // button's selected state follows the new value, and it is cleared when no
                    // camera is connected or the property can't be used.
                    if (result != null && result.getItemCount() >= 2 && result.getResult() != null) {
                        int newValue = (((Integer) result.getResult()).intValue() == 0) ? 1 : 0;
                        camera.setProperty(AsyncResult.create(16778445, 3, newValue), false, null);
                        selected = newValue != 0;
                    }
                }
                this.activity.lvVrClearButton.setSelected(selected);
                CameraAnalytics.INSTANCE.logEvent("cc_capt_setting_vr_clear_mode");
                break;
        }
    }
}
