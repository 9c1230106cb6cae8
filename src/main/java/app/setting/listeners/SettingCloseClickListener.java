package app.setting.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

/**
 * Closes the page that lies on top of the settings menu: the patents page or the registered
 * cameras; when the screen was opened for the registered cameras alone, the screen closes.
 */
public final class SettingCloseClickListener implements View.OnClickListener {
    public final CCAppSettingActivity activity;
    public final int kind;

    public SettingCloseClickListener(CCAppSettingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        CCAppSettingActivity activity = this.activity;
        if (activity.patentsView != null && activity.patentsView.getVisibility() == View.VISIBLE) {
            activity.patentsView.setVisibility(View.GONE);
            return;
        }
        if (activity.launchMode == SettingScreen.CAMERA_LIST) {
            activity.finish();
            return;
        }
        if (activity.registeredCameraLayout != null) {
            activity.registeredCameraLayout.setVisibility(View.GONE);
        }
    }
}
