/*
 * Carries out one of four UI updates, chosen by action: an autofocus request on the capture
 * screen, dismissing the image screen's progress dialog, showing a CAssist save result, or
 * clearing tokens and refreshing the settings view. Branches that reach their target through a
 * reference do nothing when that reference yields null.
 */
package app.analytics;

import android.app.Dialog;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.analytics2.CameraAnalytics;
import app.renneria.RenneRiaManager;
import app.core.message.MessageId;
import app.image.CAssistView;
import app.image.CassistTaskListener;
import app.image.GalleryManager;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCReleaseView;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.capture.LiveView;
import jp.co.fenrovex.ic.cameraconnect.capture.ViewMarker;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

/**
 * One runnable for several UI tasks. The action picks the branch, and target must be of that
 * branch's type or the cast throws. Action 1 expects a LiveView, 2 a CCImageActivity, 3 a
 * CassistTaskListener, and any other value a CCAppSettingActivity.
 */
public final class UiActionRunnable implements Runnable {
    // Selects which of the tasks in run() is performed on the target.
    public final int action;
    /**
     * The flag means something different in each branch: AF pressed state (1), whether to check
     * gallery readiness before dismissing (2), save success (3), or whether to clear tokens and
     * refresh (default).
     */
    public final boolean flag;
    public final Object target;

    public UiActionRunnable(int action, boolean flag, Object target) {
        this.action = action;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 1:
                LiveView liveView = (LiveView) this.target;
                // When the reference yields null the whole branch is skipped, and afPending is
                // left unchanged.
                ViewMarker marker = (ViewMarker) liveView.requestAFCallbackRef.get();
                if (marker != null) {
                    // afPending is set before the checks below, so it stays true even when remote
                    // mode or a lock prevents the request.
                    liveView.afPending = true;
                    boolean pressed = this.flag;
                    // The marker must be a CCCaptureActivity or this cast throws.
                    CCCaptureActivity activity = (CCCaptureActivity) marker;
                    if (!CameraSettings.getInstance().isRemoteModeActive()) {
                        CCReleaseView releaseView = (CCReleaseView) activity.findViewById(
                                R.id.capture_release_view);

                        CameraSettings status = CameraSettings.getInstance();
                        // Recording paused, AF locked, menu locked or the static
                        // CCReleaseView.afPending each block the request on their own.
                        if (!status.isRecordingPaused && !status.isAfLocked && !status.isMenuLocked
                                && !CCReleaseView.afPending) {
                            EOSCamera camera = EOSCore.instance.camera;
                            // No camera, no live-view focus info yet, or an AF execute mode of 0
                            // (no AF can run) skips both the request and its analytics event.
                            EOSCamera.AfInfo afInfo = camera != null ? camera.getAfInfo() : null;
                            if (afInfo != null && afInfo.mode != 0) {
                                releaseView.handleAfRequest(pressed);
                                CameraAnalytics.INSTANCE.logEventLong("cc_capt_af_on", "operation", 1L);
                            }
                        }
                    }
                }
                return;

            case 2:
                boolean checkGallery = this.flag;
                CCImageActivity imageActivity = (CCImageActivity) this.target;
                // With the flag false the dialog is always dismissed. With it true, a lost gallery
                // connection, a busy gallery, a pending reload, or a paused or finishing activity
                // leaves the dialog showing.
                if (checkGallery) {
                    GalleryManager galleryManager = GalleryManager.sInstance;
                    if (!GalleryManager.isConnected() || galleryManager.isBusy()
                            || galleryManager.pendingReload || imageActivity.isPaused
                            || imageActivity.pendingFinish) {
                        return;
                    }
                }
                Dialog dialog = imageActivity.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    // Clearing the field makes a later run of this branch skip the dismissal.
                    imageActivity.progressDialog = null;
                }
                return;

            case 3:
                CassistTaskListener listener = (CassistTaskListener) this.target;
                View view = (View) listener.viewRef.get();
                if (view != null) {
                    // The holder moves past the saving message only while the view is still
                    // present, and does so before the result is shown.
                    TaskHolder.getInstance().processNext(MessageId.MSG_ID_IMAGE_CASSIST_SAVING);
                    boolean succeeded = this.flag;
                    // A failure is shown with a result built from code 142 instead of SUCCESS.
                    CAssistView.showSaveResult((CAssistView) view, succeeded ? AccountCheckResult.SUCCESS :
                            new AccountCheckResult(142));
                    return;
                }
                return;

            default:
                AppLog logger;
                // Tokens are cleared and the settings view refreshed only when the flag is true.
                // The target is cast only on that path, so with the flag false the target's type
                // is never checked.
                if (this.flag) {
                    logger = AppLog.instance;
                    RenneRiaManager.getInstance().clearTokens();
                    ((CCAppSettingActivity) this.target).appSettingView.refresh();
                } else {
                    logger = AppLog.instance;
                }
                return;
        }
    }
}
