/*
 * Handles clicks for many capture-screen buttons through one class: the kind fixed at construction
 * picks one branch of onClick. Some branches flip a stored live-view preference (mirror, rotation,
 * full view, left/right swap, EQ), commit it, then call the activity's matching update method.
 * Other branches move the activity's captureMode between 1 and 4, toggle the AF or VR-lens state
 * on the connected camera, or enqueue a message through TaskHolder. State is shared through the
 * AppPreferences and CameraSettings singletons, EOSCore.instance.camera and public fields of the
 * activity.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.analytics2.CameraAnalytics;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import app.analytics.ConnectivityCheck;

/**
 * クリックリスナ
 */
public final class CaptureClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 14 each have their own case, and every other value runs
     * the default branch.
     */
    public final int kind;
    public final CCCaptureActivity activity;

    /**
     * Both values are final, so a listener instance always serves one button of one activity.
     */
    public CaptureClickListener(CCCaptureActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        CCCaptureActivity activity = this.activity;
        switch(kind) {
        case 0:
            // Back click: in capture mode 1 the activity's handleBack runs; in every other mode
            // the screen returns to live view through resetToLiveView.
            if (activity.captureMode != 1) {
                activity.resetToLiveView();
            } else {
                activity.handleBack();
            }
            return;
        case 1:
            {
                AppPreferences appPreferences = AppPreferences.instance;
                SharedPreferences preferences = appPreferences.preferences;
                // The toggle reads false when preferences is null or the key is absent, so the
                // first press stores true.
                boolean mirror = !(preferences != null ? preferences.getBoolean("CAPTURE_SET_MIRROR_LV", false) : false);
                SharedPreferences.Editor editor = appPreferences.editor;
                // With a null editor nothing is saved, but the mirror update and the analytics
                // event still run.
                if(null != editor) {
                    editor.putBoolean("CAPTURE_SET_MIRROR_LV", mirror);
                    appPreferences.editor.commit();
                }
                activity.updateLiveViewMirror();
                CameraAnalytics.INSTANCE.logEvent("cc_capt_lv_setting_mirror");
                return;
            }
        case 2:
            {
                AppPreferences appPreferences = AppPreferences.instance;
                SharedPreferences preferences = appPreferences.preferences;
                int orientation;
                if(null != preferences) {
                    orientation = preferences.getInt("CAPTURE_SET_LV_ROTATE_ORIENTATION", 0);
                } else {
                    orientation = 0;
                }
                // Cycles the rotation in steps of 90: 0 becomes 90, then 180, then 270, and any
                // stored value of 270 or more wraps to 0 instead of being increased.
                if( orientation >= 270 ) {
                    SharedPreferences.Editor editor = appPreferences.editor;
                    if(null != editor) {
                        editor.putInt("CAPTURE_SET_LV_ROTATE_ORIENTATION", 0);
                        appPreferences.editor.commit();
                    }
                } else {
                    orientation += 90;
                    SharedPreferences.Editor editor = appPreferences.editor;
                    if(null != editor) {
                        editor.putInt("CAPTURE_SET_LV_ROTATE_ORIENTATION", orientation);
                        appPreferences.editor.commit();
                    }
                }
                CameraAnalytics.INSTANCE.logEvent("cc_capt_lv_setting_rotation");
                activity.updateLiveViewRotate();
                return;
            }
        case 3:
            {
                AppPreferences appPreferences = AppPreferences.instance;
                // Flips the stored full-view flag. The button is then set from a second
                // isFullViewMode call rather than from fullView, so it follows what that method
                // reports after the commit.
                boolean fullView = !(appPreferences.isFullViewMode());
                SharedPreferences.Editor editor = appPreferences.editor;
                if(null != editor) {
                    editor.putBoolean("CAPTURE_FULL_VIEW_MODE", fullView);
                    appPreferences.editor.commit();
                }
                activity.updatePreviewLayout();
                activity.viewModeButton.setSelected( appPreferences.isFullViewMode() );
                return;
            }
        case 4:
            {
                TaskHolder taskHolder = TaskHolder.getInstance();
                MessageId messageId = MessageId.MSG_ID_CAPTURE_LIVE_VIEW_SETTING;
                // The message is built and enqueued only when addEntry accepts the entry with
                // stateCallback; if addEntry refuses, the click does nothing.
                if(taskHolder.addEntry(messageId, CCMessagePriority.PRIORITY_LOW, activity.stateCallback)) {
                    Message2 message = new Message2(messageId);
                    TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                }
                return;
            }
        case 5:
            // Only valid in mode 2, which moves to mode 3. performClick runs the property-setting
            // button's own click handling when isPropSettingOn is false. The layout updates follow
            // it.
            if(activity.captureMode == 2) {
                activity.setCaptureMode(3);
                if(!AppPreferences.instance.isPropSettingOn()) {
                    activity.dispPropSettingButton.performClick();
                }
                activity.previewController.setNameVisible(false);
                activity.restoreThumbnailView(false);
                activity.updateAllViews();
                activity.updatePreviewLayout();
                activity.updateConstraintLayout(3);
                CameraAnalytics.INSTANCE.logEvent("cc_capt_preview_shoot_preview");
            }
            return;
        case 6:
            {
                // If the rating view is showing, or the preview controller has no items, the
                // thumbnails are restored. Otherwise the thumbnail area is marked expanded, the
                // rating button is selected and the rating view is shown.
                View ratingView = activity.previewController.ratingView;
                if( ratingView != null && ratingView.getVisibility() == View.VISIBLE) {
                    activity.restoreThumbnailView(false);
                } else if(!(activity.previewController.hasItems())) {
                    activity.restoreThumbnailView(false);
                } else {
                    activity.thumbnailExpanded = true;
                    activity.ratingButton.setSelected(true);
                    View ratingView2 = activity.previewController.ratingView;
                    if(ratingView2 != null) {
                        ratingView2.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
        case 7:
            {
                int state = CCCaptureActivity.DEFAULT_MODE;
                EOSCore core = EOSCore.instance;
                EOSCamera camera = core.camera;
                // Requires a connected camera with live view running, plus either property 1046
                // unavailable or a non-zero lens state (the same rule as isCameraReady).
                if(camera != null && camera.connected && camera.isLiveViewRunning() && (!camera.isPropertyAvailable(1046) || camera.getLensAttachState() != 0)) {
                    // Nothing happens when getPropertyLowBits returns 3.
                    if( CameraSettings.getPropertyLowBits() != 3 ) {
                        CCReleaseView releaseView = activity.findViewById(R.id.capture_release_view);
                        if(releaseView != null) {
                            CameraSettings status = CameraSettings.getInstance();
                            // These flags are checked only when the release view is found. Any one
                            // of them, or a pending AF, ends the click with no change.
                            if(status.isRecordingPaused || status.isAfLocked || status.isMenuLocked || CCReleaseView.afPending) {
                                return;
                            }
                        }
                        if(!CameraSettings.getInstance().isRequestedStop) {
                            if( !CameraSettings.isLiveViewMode() && !ConnectivityCheck.isRecording() ) {
                                int focusMode = CameraSettings.getInstance().focusMode;
                                // Focus modes 4 and 2 block the toggle, as does an activity that
                                // is finishing.
                                if((focusMode != 4) && (focusMode != 2) && !activity.finishing) {
                                    // The button's selection flips before the camera is checked
                                    // again, and the new selection is the value sent to the
                                    // camera.
                                    boolean selected = !activity.stillMovieButton.isSelected();
                                    activity.stillMovieButton.setSelected(selected);
                                    EOSCamera camera2 = core.camera;
                                    if(camera2 != null && camera2.connected) {
                                        // Connection type 2 sends the state as a VR lens state;
                                        // every other connection type sends it as an AF command.
                                        if(camera2.getConnectionType() == 2) {
                                            activity.setVrLensState(selected);
                                        } else {
                                            activity.sendAfCommand(selected);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
        case 8:
            activity.settingController.hideSettingsIfIdle();
            return;
        case 9:
            {
                int state = CCCaptureActivity.DEFAULT_MODE;
                AppPreferences appPreferences = AppPreferences.instance;
                SharedPreferences preferences = appPreferences.preferences;
                boolean swapLr = !(preferences != null ? preferences.getBoolean("CAPTURE_LV_TRANS_LR", false) : false);
                EOSCamera camera = EOSCore.instance.camera;
                // The preference and the button change only when the camera is connected and
                // setLvTransLr returns code 0. On failure the stored value is unchanged, so the
                // next press tries the same target value again.
                if(camera != null && camera.connected && camera.setLvTransLr(swapLr).code == 0) {
                    SharedPreferences.Editor editor = appPreferences.editor;
                    if(null != editor) {
                        editor.putBoolean("CAPTURE_LV_TRANS_LR", swapLr);
                        appPreferences.editor.commit();
                    }
                    activity.lvSwapLrButton.setSelected(swapLr);
                }
                return;
            }
        case 10:
            // Only mode 4 returns to mode 3. The preview is shown again at index -1 only when its
            // image view exists and is not visible.
            if(activity.captureMode == 4) {
                activity.setCaptureMode(3);
                activity.updatePreviewLayout();
                activity.updateSelectTabs();
                CapturePreviewController previewController = activity.previewController;
                View imageView = previewController.imageView;
                if(imageView != null && imageView.getVisibility() != View.VISIBLE) {
                    previewController.showPreviewAt(-1, false);
                }
                CameraAnalytics.INSTANCE.logEvent("cc_capt_preview_shoot_preview");
            }
            return;
        case 11:
            {
                AppPreferences appPreferences = AppPreferences.instance;
                SharedPreferences preferences = appPreferences.preferences;
                boolean transEq = !(preferences != null ? preferences.getBoolean("CAPTURE_LV_TRANS_EQ", false) : false);
                EOSCamera camera = EOSCore.instance.camera;
                if(camera != null && camera.connected && camera.setLvTransEq(transEq).code == 0) {
                    SharedPreferences.Editor editor = appPreferences.editor;
                    if(null != editor) {
                        editor.putBoolean("CAPTURE_LV_TRANS_EQ", transEq);
                        appPreferences.editor.commit();
                    }
                    activity.lvTransEqButton.setSelected(transEq);
                }
                return;
            }
        case 12:
            if(activity.captureMode == 2) {
                // Toggles full-screen preview in mode 2. The analytics event fires only when
                // switching it on, when the old value was false.
                boolean fullScreen = activity.previewFullScreen;
                activity.previewFullScreen = !fullScreen;
                activity.updatePreviewLayout();
                if(!fullScreen) {
                    CameraAnalytics.INSTANCE.logEvent("cc_capt_preview_fullview");
                }
            }
            return;
        case 13:
            // Moves from mode 3 to mode 4 and hides the preview image.
            if(activity.captureMode == 3) {
                activity.setCaptureMode(4);
                activity.updatePreviewLayout();
                activity.updateSelectTabs();
                activity.previewController.hidePreview();
                CameraAnalytics.INSTANCE.logEvent("cc_capt_preview_shoot_liveview");
            }
            return;
        case 14:
            // A setting session is not started while the activity is finishing.
            if(!activity.finishing) {
                activity.settingController.beginSettingSession();
            }
            return;
        default:
            // Outside mode 1 this branch only hides idle settings. In mode 1 it enters preview
            // mode 2, unless recording is active or photo mode is active; each of those shows its
            // own dialog, and recording is checked first.
            if(activity.captureMode != 1) {
                if(!activity.finishing) {
                    activity.settingController.hideSettingsIfIdle();
                }
            } else if(ConnectivityCheck.isRecording()) {
                activity.showLocalDialog(activity.getString(R.string.str_top_disable_func_recording));
            } else if(CameraSettings.getInstance().isPhotoModeActive()) {
                activity.showLocalDialog(activity.getString(R.string.str_common_disable_func_pre_rec));
            } else {
                activity.setCaptureMode(2);
                CaptureSettingController settingController = activity.settingController;
                // settingsHidden is set before restoreSettings is called.
                settingController.settingsHidden = true;
                settingController.restoreSettings(false, false);
                activity.prepareForPreview();
                activity.previewController.showThumbnails(false);
                activity.previewController.setNameVisible(true);
                activity.updatePreviewLayout();
                activity.updateSelectTabs();
                activity.updatePreviewSelected();
                activity.updateAllViews();
                CameraAnalytics camAnalytics = CameraAnalytics.INSTANCE;
                boolean hasItems = activity.previewController.hasItems();
                if (camAnalytics.loggingEnabled) {
                    Bundle bundle = new Bundle();
                    // type is EXIST when the preview controller has items and NONE otherwise. The
                    // bundle is built only while loggingEnabled is true.
                    bundle.putString("type", hasItems ? "EXIST" : "NONE");
                    camAnalytics.firebaseAnalytics.a(bundle, "cc_capt_preview");
                }
            }
            return;
        }
    }
}
