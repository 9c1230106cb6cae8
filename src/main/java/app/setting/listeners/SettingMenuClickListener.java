package app.setting.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

/**
 * Kind 1 is the back button of the settings' sub-pages (licences, registered cameras); kind 2 is
 * the overlay beside the menu, which closes the settings.
 */
public final class SettingMenuClickListener implements View.OnClickListener {
    public final CCAppSettingActivity activity;
    public final int kind;

    public SettingMenuClickListener(CCAppSettingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        CCAppSettingActivity activity = this.activity;
        if (this.kind == 1) {
            if (activity.licenseView != null && activity.licenseView.getVisibility() == View.VISIBLE) {
                activity.licenseView.setVisibility(View.GONE);
                return;
            }
            if (activity.registeredCameraLayout != null && activity.launchMode != SettingScreen.CAMERA_LIST) {
                activity.registeredCameraLayout.setVisibility(View.GONE);
                return;
            }
        }
        activity.hideSettingViews();
    }
}
