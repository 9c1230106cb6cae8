package com.google.android.material.datepicker;

import android.view.View;

import app.cyrerel.CyreRelView;

import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.capture.GroupedItems;
import jp.co.fenrovex.ic.cameraconnect.capture.MovieSoundSettingView;

/**
 * A click on one of the app's controls, chosen by kind: 1 the back button of the automatic
 * transfer settings (returns to the top screen), 6 the wind-cut row of the movie sound settings
 * (opens its submenu for the current sound mode), 7 the fast and slow buttons of the power zoom
 * view (selects the zoom speed limit; not while a zoom runs).
 */
public final class k implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public k(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1:
                ((CyreRelView) target).returnToTop();
                return;
            case 6: {
                MovieSoundSettingView settingView = (MovieSoundSettingView) target;
                settingView.showSubView(settingView.getSettingId(settingView.currentMode, 3));
                return;
            }
            case 7: {
                GroupedItems zoomView = (GroupedItems) target;
                // Mode 1 is the idle zoom; a running zoom keeps the limit it started with
                if (zoomView.currentMode != 1) {
                    return;
                }
                boolean slow = view == zoomView.afButton;
                zoomView.afButton.setSelected(slow);
                zoomView.normalButton.setSelected(!slow);
                CameraSettings settings = CameraSettings.getInstance();
                settings.cachedFlag = slow;
                settings.isCachedValid = true;
                return;
            }
            default:
                return;
        }
    }
}
