/*
 * Handles touches on the release view's buttons, with kind 0 for the AF button and every other
 * kind for the release button. Pressing the AF button starts AF, either by a half press or by
 * handleAfRequest. Dragging it moves it toward the release button, clamped so it can at most sit
 * centred on it. Once the AF button is inside the release button, DOWN and later UP events are
 * forwarded to the release button, tracked by releaseView.hideAfButton. Release-button DOWN
 * presses the shutter and logs analytics, and UP calls startReleaseShutter. Guards and locks live
 * in the CameraSettings singleton flags isAfLocked and isMenuLocked, which a DOWN sets before
 * pressing.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics2.CameraAnalytics;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import app.analytics.ConnectivityCheck;
import app.analytics.GraphClient;
import app.util.EventCodeMapper;

/**
 * レリーズビューのタッチリスナ
 */
public final class ReleaseTouchListener implements View.OnTouchListener {
    /**
     * 0 selects the AF-button behaviour; every other value selects the release-button behaviour.
     */
    public final int kind;
    public final CCReleaseView releaseView;

    public ReleaseTouchListener(CCReleaseView releaseView, int kind) {
        this.kind = kind;
        this.releaseView = releaseView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int kind = this.kind;
        CCReleaseView releaseView = this.releaseView;
        switch(kind) {
        case 0:
            {
                int action = event.getAction();
                AfMode fixedAf = AfMode.FIXED_AF;
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    {
                        if (v.getVisibility() != View.GONE) {
                            v.setSelected(true);
                            // The AF guide is shown for every AF mode except FIXED_AF.
                            if (releaseView.afMode != fixedAf) {
                                releaseView.afGuide.setVisibility(View.VISIBLE);
                            }
                            EOSCore core = EOSCore.instance;
                            EOSCamera camera = core.camera;
                            // No AF starts while recording is paused, AF is locked or an AF
                            // request is pending.
                            if (camera != null && !CameraSettings.getInstance().isRecordingPaused && !CameraSettings.getInstance().isAfLocked && !CCReleaseView.afPending) {
                                // Live-view status 0 presses the shutter directly; any other
                                // status goes through handleAfRequest(false).
                                if (camera.getLiveViewStatus().status == 0) {
                                    EOSCamera camera2 = core.camera;
                                    if (camera2 != null) {
                                        if (CameraSettings.isCameraReady() && !CameraSettings.getInstance().isRemoteModeActive() && CameraSettings.getInstance().focusMode == 1 && !releaseView.showAppError()) {
                                            // isAfLocked is set before the press, so later DOWN
                                            // events fail the guard above while it stays true.
                                            CameraSettings.getInstance().isAfLocked = true;
                                            camera2.pressShutterButton(2, true, new GraphClient(18));
                                        }
                                    }
                                } else {
                                    releaseView.handleAfRequest(false);
                                }
                                // Logged whenever the guard passes, even if the inner checks issue
                                // no press.
                                CameraAnalytics.INSTANCE.logEventLong("cc_capt_af_on", "operation", 0L);
                            }
                        }
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    {
                        // If the AF button had been dragged into the release button, the UP or
                        // CANCEL is forwarded so the release button sees the end of the gesture it
                        // was given.
                        if (releaseView.hideAfButton) {
                            releaseView.releaseButton.dispatchTouchEvent(event);
                        }
                        releaseView.updateAfButton();
                        // updateViewState is skipped only when long-tap bulb is enabled and a
                        // handoff to the release button is active.
                        if (!CCReleaseView.isLongTapBulbEnabled() || !releaseView.hideAfButton) {
                            CCReleaseView.updateViewState(releaseView);
                        }
                        releaseView.hideAfButton = false;
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                    {
                        if (v.getVisibility() == View.GONE) {
                            return false;
                        }
                        // With fixed AF the move is consumed and the button does not move.
                        if (releaseView.afMode == fixedAf) {
                            return true;
                        }
                        // AFボタンをレリーズボタンの方向へ移動する
                        if (releaseView.afButton.getTop() > releaseView.releaseButton.getBottom()) {
                            // The offset centres the button on the finger. For example, with a
                            // height of 100, a touch at y 80 and a current y of 500, newY is 530
                            // and is clamped to a top of 500. With a release top of 100 and bottom
                            // of 300, the limit is (300 + 100 - 100) / 2 = 150, which centres the
                            // AF button on the release button.
                            float offset = event.getY() - v.getHeight() / 2.0F;
                            float newY = v.getY() + offset;
                            int top = releaseView.releaseButton.getTop();
                            float limit = (releaseView.releaseButton.getBottom() + top - v.getHeight()) / 2.0F;
                            if (newY > v.getTop()) {
                                newY = v.getTop();
                            } else if (newY < limit) {
                                newY = limit;
                            }
                            v.setY(newY);
                        } else {
                            // Mirrors the vertical case: the button cannot go left of its laid-out
                            // left edge, and its right limit centres it horizontally on the
                            // release button.
                            float offset = event.getX() - v.getWidth() / 2.0F;
                            float newX = v.getX() + offset;
                            int left = releaseView.releaseButton.getLeft();
                            float limit = (releaseView.releaseButton.getRight() + left - v.getWidth()) / 2.0F;
                            if (newX < v.getLeft()) {
                                newX = v.getLeft();
                            } else if (newX > limit) {
                                newX = limit;
                            }
                            v.setX(newX);
                        }
                        Rect afRect = new Rect();
                        Rect releaseRect = new Rect();
                        releaseView.afButton.getGlobalVisibleRect(afRect);
                        releaseView.releaseButton.getGlobalVisibleRect(releaseRect);
                        // Once the AF button lies fully inside the release button, one synthetic
                        // DOWN is sent there. hideAfButton stops repeats, and the same MotionEvent is
                        // reused with its action overwritten.
                        if (releaseRect.contains(afRect)) {
                            if (!releaseView.hideAfButton) {
                                releaseView.hideAfButton = true;
                                event.setAction(0);
                                releaseView.releaseButton.dispatchTouchEvent(event);
                                return true;
                            }
                            return false;
                        }
                        // After leaving the release button, a handoff is ended with a synthetic
                        // UP, unless long-tap bulb is enabled, in which case it stays active.
                        if (releaseView.hideAfButton && !CCReleaseView.isLongTapBulbEnabled()) {
                            event.setAction(1);
                            releaseView.releaseButton.dispatchTouchEvent(event);
                            releaseView.hideAfButton = false;
                            return false;
                        }
                        return false;
                    }
                default:
                    return false;
                }
            }
        default:
            {
                int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    {
                        // With long-tap bulb enabled in a movie-mode type, when the camera is not
                        // ready for AF, the shutter starts at once and no press command is sent.
                        if (CCReleaseView.isLongTapBulbEnabled()) {
                            if (CameraSettings.isMovieModeType() && !CCReleaseView.isCameraReadyForAf(releaseView)) {
                                releaseView.startReleaseShutter();
                                CCReleaseView.updateViewState(releaseView);
                                return false;
                            }
                        }
                        EOSCamera camera = EOSCore.instance.camera;
                        // isMenuLocked is both a guard and set true before the press, so repeated
                        // DOWN events send no further presses while it stays true.
                        if (camera != null && !CameraSettings.getInstance().isMenuLocked && !CameraSettings.getInstance().isRemoteModeActive() && CameraSettings.getInstance().focusMode == 1 && !releaseView.showAppError()) {
                            CameraSettings.getInstance().isMenuLocked = true;
                            // The second argument is true only when the AF button is not visible
                            // and the capture mode is not MF.
                            camera.pressShutterButton(3, !CCReleaseView.isAfButtonVisible() && CameraSettings.getInstance().captureMode != CaptureParam.MF, new MultiCallback(4, releaseView));
                            int orientation = releaseView.getResources().getConfiguration().orientation;
                            CameraAnalytics camAnalytics = CameraAnalytics.INSTANCE;
                            View btn = releaseView.afButton;
                            int exposure = CameraSettings.getInstance().exposureMode;
                            boolean loggingEnabled = camAnalytics.loggingEnabled;
                            FirebaseAnalytics firebaseAnalytics = camAnalytics.firebaseAnalytics;
                            if (loggingEnabled) {
                                int visibility = btn.getVisibility();
                                // status is 1 when the AF button is INVISIBLE or GONE, and 0 when
                                // it is VISIBLE.
                                long status = visibility != View.VISIBLE && (visibility == View.INVISIBLE || visibility == View.GONE) ? 1L : 0L;
                                // landscape is 1 only for ORIENTATION_LANDSCAPE; portrait and
                                // undefined give 0.
                                long landscape = orientation != Configuration.ORIENTATION_PORTRAIT && orientation == Configuration.ORIENTATION_LANDSCAPE ? 1L : 0L;
                                int ordinal = EventCodeMapper.ordinal(exposure);
                                // Ordinal 2 maps to PREVIEW, 3 to PREVIEW_LIVEVIEW, and any other
                                // value to NORMAL.
                                String type = ordinal != 2 ? ordinal != 3 ? "NORMAL" : "PREVIEW_LIVEVIEW" : "PREVIEW";
                                Bundle btnBundle = ConnectivityCheck.createLongBundle("af_button", status);
                                btnBundle.putLong("orientation", landscape);
                                btnBundle.putString("type", type);
                                firebaseAnalytics.a(btnBundle, "cc_capt_still_shooting");
                            }
                            AppPreferences appPreferences = AppPreferences.instance;
                            boolean fullView = appPreferences.isFullViewMode();
                            if (camAnalytics.loggingEnabled) {
                                long fullViewValue;
                                if (fullView) {
                                    fullViewValue = 1L;
                                } else {
                                    fullViewValue = 0L;
                                }
                                Bundle bundle = ConnectivityCheck.createLongBundle("type", fullViewValue);
                                bundle.putLong("type_num", fullViewValue);
                                firebaseAnalytics.a(bundle, "cc_capt_lv_view_mode_still");
                            }
                            // The auto-rotate value is recorded only for cameras that support
                            // live-view rotation.
                            if (camera.supportsLvRotate()) {
                                boolean rotate = appPreferences.isLvAutoRotate();
                                if (camAnalytics.loggingEnabled) {
                                    long rotateValue;
                                    if (rotate) {
                                        rotateValue = 1L;
                                    } else {
                                        rotateValue = 0L;
                                    }
                                    Bundle bundle = ConnectivityCheck.createLongBundle("type", rotateValue);
                                    bundle.putLong("type_num", rotateValue);
                                    firebaseAnalytics.a(bundle, "cc_capt_auto_rotate_still");
                                }
                            }
                        }
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    {
                        // The shutter starts on release unless long-tap bulb is enabled and the
                        // camera is not ready for AF. The view state is left alone while the AF
                        // button is still pressed.
                        if (!CCReleaseView.isLongTapBulbEnabled() || CCReleaseView.isCameraReadyForAf(releaseView)) {
                            releaseView.startReleaseShutter();
                            if (!releaseView.afButton.isPressed()) {
                                CCReleaseView.updateViewState(releaseView);
                            }
                        }
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                    {
                        return false;
                    }
                default:
                    return false;
                }
            }
        }
    }
}
