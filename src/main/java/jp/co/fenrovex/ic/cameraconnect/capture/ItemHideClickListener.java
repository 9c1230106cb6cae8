/*
 * Handles a click on a flash setting view. Unless the shutter delay timer takes the click, the
 * view's capture item is reset through its listener and its content is cleared. Both mode branches
 * run the same steps.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

public final class ItemHideClickListener implements View.OnClickListener {
    public final int mode;
    public final FlashSettingView view;

    public ItemHideClickListener(FlashSettingView flashSettingView, int type) {
        this.mode = type;
        this.view = flashSettingView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // When the shutter controller's delay timer exists and fire() returns true, the
                // click stops here; a missing controller or timer counts as false.
                ShutterController shutterController = ShutterController.instance;
                boolean isTickAvailable = false;
                if (shutterController != null) {
                    TimeoutTimer timer = shutterController.delayTimer;
                    if (timer != null) {
                        isTickAvailable = timer.fire();
                    }
                }
                if (isTickAvailable) {
                    return;
                }
                FlashSettingView flashSettingView = this.view;
                DispItemListener dispItemListener = flashSettingView.dispItemListener;
                // Content is cleared only when a listener exists, right after that listener is
                // told to reset captureSet; with no listener the view is left unchanged.
                if (dispItemListener != null) {
                    dispItemListener.onItemReset(flashSettingView.captureSet);
                    flashSettingView.content = null;
                    return;
                }
                return;
            // Every mode other than 0 runs the same steps as mode 0.
            default:
                ShutterController shutterController2 = ShutterController.instance;
                boolean isTickAvailable2 = false;
                if (shutterController2 != null) {
                    TimeoutTimer timer2 = shutterController2.delayTimer;
                    if (timer2 != null) {
                        isTickAvailable2 = timer2.fire();
                    }
                }
                if (isTickAvailable2) {
                    return;
                }
                FlashSettingView flashSettingView2 = this.view;
                DispItemListener dispItemListener2 = flashSettingView2.dispItemListener;
                if (dispItemListener2 != null) {
                    dispItemListener2.onItemReset(flashSettingView2.captureSet);
                    flashSettingView2.content = null;
                    return;
                }
                return;
        }
    }
}
