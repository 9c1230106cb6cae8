/*
 * Runnable that applies one top-screen update, chosen by a fixed kind, to a CCTopActivity. Most
 * kinds check SceneController's global sceneId, the activity's operationInProgress flag or the
 * DownloadController phase before calling the activity, so running a task when the state has moved
 * on often does nothing. Kinds 0 and 6 defer to a TopActivityCallback while a camera connection is
 * pending, and the default kind updates or dismisses the download state view.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import app.scene.AppVisibility;
import app.scene.SceneController;
import app.transfer.DownloadPhase;
import transfer.DownloadController;

/**
 * Runnable whose kind selects one state update on the top screen, applied to the activity given at
 * construction.
 */
public final class CCTopStateTask implements Runnable {
    public final int kind;
    public final CCTopActivity activity;

    public CCTopStateTask(CCTopActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CCTopActivity mainActivity = this.activity;
                // While a camera connection is pending, a TopActivityCallback with kind 6 is run
                // instead of opening the nordatra screen. Case 6 does the same with kind 14.
                if (mainActivity.isCameraPendingConnection()) {
                    mainActivity.runCallback(new TopActivityCallback(mainActivity, 6));
                } else {
                    mainActivity.openNordatraScreen();
                }
                break;

            case 1:
                mainActivity = this.activity;
                // Any scene except 13 sets walkThroughForceReset; handleResume is also called only
                // when the scene is 2 and the app is FOREGROUND, for example scene 2 while in the
                // background sets the flag and nothing else.
                int sceneId = SceneController.INSTANCE.sceneId;
                if (sceneId != 13) {
                    mainActivity.walkThroughForceReset = true;
                    if (sceneId == 2) {
                        if (CCApp.getInstance().appLifeState == AppVisibility.FOREGROUND) {
                            mainActivity.handleResume();
                        }
                    }
                }
                break;

            case 2:
                mainActivity = this.activity;
                // Kinds 2, 3 and 4 make the same onSelectCamera(false, true) call.
                mainActivity.onSelectCamera(false, true);
                break;

            case 3:
                mainActivity = this.activity;
                mainActivity.onSelectCamera(false, true);
                break;

            case 4:
                mainActivity = this.activity;
                mainActivity.onSelectCamera(false, true);
                break;

            case 5:
                mainActivity = this.activity;
                // Both boolean arguments are false here, unlike the true passed to
                // onTabItemSelected elsewhere.
                mainActivity.openScreen(AppScreen.LIVE_STREAM, false, false);
                break;

            case 6:
                mainActivity = this.activity;
                if (mainActivity.isCameraPendingConnection()) {
                    mainActivity.runCallback(new TopActivityCallback(mainActivity, 14));
                } else {
                    mainActivity.openNordatraScreen();
                }
                break;

            case 7:
                mainActivity = this.activity;
                // In any scene other than 2, this task does nothing.
                if (SceneController.INSTANCE.sceneId == 2) {
                    mainActivity.showDownloadStateView(true);
                }
                break;
            case 8:
                // All three must hold: no operation running, scene 2 and the controller not
                // paused; otherwise neither the UI mode nor the download check changes.
                if (!this.activity.operationInProgress &&
                        SceneController.INSTANCE.sceneId == 2 &&
                        !SceneController.INSTANCE.paused) {
                    // The static UI mode is set before startDownloadCheck runs, so the check
                    // starts with mode 1 already in place.
                    CCTopActivity.setCameraUiMode(1, false);
                    this.activity.startDownloadCheck(null, false);
                }
                break;

            default:
                mainActivity = this.activity;
                // Paging is refreshed first, whichever branch follows.
                mainActivity.refreshCameraPaging();
                // When the phase is 3, 4 or 7 and the view exists in DOWNLOADING mode, it is
                // updated in place and the break skips dismissal; for example, phase 3 with a null
                // view falls through to the scene check below.
                if ((DownloadController.getInstance().phase == 3) || (DownloadController.getInstance().phase == 4) || (DownloadController.getInstance().phase == 7)) {
                    if (this.activity.downloadStateView != null && this.activity.downloadStateView.getViewMode().equals(DownloadPhase.DOWNLOADING)) {
                        this.activity.downloadStateView.update();
                        break;
                    }
                }
                // Scene 4 keeps the view even when it was not updated.
                if (SceneController.INSTANCE.sceneId != 4) {
                    mainActivity.dismissDownloadStateView();
                }
                break;
        }
    }
}
