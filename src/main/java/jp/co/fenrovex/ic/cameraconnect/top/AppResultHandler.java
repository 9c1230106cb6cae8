/*
 * Handles the result of a connect attempt from the top activity. It releases the operation lock
 * and clears the session, then opens the screen that matches appType when the code is 1 and
 * skipPrompt is false. If that screen does not open, the camera UI mode is reset. When resetFlag
 * is also set, the scene's notified flag is cleared and its display mode reapplied.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import app.connect.ConnectStateCallback;
import app.scene.SceneController;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;

public final class AppResultHandler implements ConnectStateCallback {
    public final CCTopActivity activity;
    public final AppScreen appType;
    public final boolean skipPrompt;
    public final boolean resetFlag;

    @Override
    public void onResult(AccountCheckResult res) {
        CCTopActivity owner = activity;
        // Unlocking and dropping connectSession come first, so they happen on every result,
        // whether it succeeds or fails.
        owner.unlockOperation();
        owner.connectSession = null;
        int code = res.code;
        boolean flag = resetFlag;
        // Any code other than 1 counts as failure: only the setting button is refreshed, plus
        // clearing notified when resetFlag is set.
        if (code != 1) {
            owner.updateSettingButton();
            if (flag) {
                SceneController.instance.notified = false;
            }
            return;
        }
        if (skipPrompt) {
            return;
        }
        AppScreen tab = appType;
        if (tab == null) {
            return;
        }
        boolean granted;
        int id = tab.ordinal();
        // Ordinals 0, 1, 2, 6 and 13 map to an open or start call; every other screen counts as
        // not granted.
        switch (id) {
            case 0: {
                granted = owner.openImageScreen();
                break;
            }
            case 1: {
                granted = owner.openCaptureScreen();
                break;
            }
            case 2: {
                granted = owner.startAutoTransfer();
                break;
            }
            case 6: {
                granted = owner.openCameraSettings();
                break;
            }
            case 13: {
                granted = owner.openLookFileSettings();
                break;
            }
            default: {
                granted = false;
                break;
            }
        }
        if (!granted) {
            int arg = 0;
            boolean existing = true;
            // Two calls are made in order: mode 0 with true, then mode 1 with false.
            CCTopActivity.setCameraUiMode(arg, existing);

            arg = 1;
            existing = false;
            CCTopActivity.setCameraUiMode(arg, existing);
        }
        boolean fail = !granted;
        if (fail && flag) {
            SceneController scene = SceneController.instance;
            scene.notified = false;
            scene.applyDisplayMode(scene.sceneId);
        }
    }

    public AppResultHandler(CCTopActivity owner, boolean hasMacAddress, AppScreen op, boolean btConnect) {
        activity = owner;
        skipPrompt = hasMacAddress;
        appType = op;
        resetFlag = btConnect;
    }
}
