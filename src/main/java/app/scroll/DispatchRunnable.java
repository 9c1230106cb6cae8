/*
 * Runs one of several unrelated deferred tasks, chosen by the taskType fixed at construction; each
 * task casts target to the type it needs. Type 0 drives AutoScrollListener: each run scrolls the
 * list by one frame's distance and reposts itself on the animation queue until the listener stops,
 * the ramp-down ends or the list can move no further. Other types run single UI actions on
 * fragments, error logs, text fields, capture screens and live view, and type 24 reschedules a 500
 * ms date-text refresh. Any taskType not listed falls into the live-view autofocus branch.
 */
package app.scroll;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import app.galvivik.ErrorLogManager;
import app.libversion.MultiHelper;

import com.google.android.gms.internal.measurement.b4_2;
import com.google.android.material.textfield.TextInputLayout;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureErrTextView;
import jp.co.fenrovex.ic.cameraconnect.capture.CCReleaseView;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureEventHandler;
import jp.co.fenrovex.ic.cameraconnect.capture.LiveView;
import jp.co.fenrovex.ic.cameraconnect.capture.ViewMarker;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run; target must be of the class that branch casts to, or run throws
     * ClassCastException.
     */
    public final int taskType;
    public final Object target;

    public DispatchRunnable(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                AutoScrollListener listener = (AutoScrollListener) target;
                ListView tv = listener.targetView;
                ScrollAnimation sc = listener.scroller;

                // A start cancelled before its first frame, or a finished scroll, ends here
                // without reposting.
                if (!listener.scrolling) break;

                // Kickoff: on first run, set timestamps
                if (listener.startPending) {
                    listener.startPending = false;
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    // Restarts the timeline: the ramp-up begins now, any earlier stop is cleared,
                    // and the first frame's elapsed time is zero, so that frame scrolls 0 px.
                    sc.startTime = now;
                    sc.stopTime = -1L;
                    sc.lastUpdateTime = now;
                    sc.blendFactor = 0.5f;
                }

                // Check if animation has finished
                if (sc.stopTime > 0L) {
                    long now2 = AnimationUtils.currentAnimationTimeMillis();
                    // Once the ramp-down window (elapsedTime ms after stopTime) has passed,
                    // scrolling ends.
                    if (now2 > sc.stopTime + (long) sc.elapsedTime) {
                        listener.scrolling = false;
                        break;
                    }
                }

                // Check if we can scroll further
                if (!listener.canScrollFurther()) {
                    listener.scrolling = false;
                    break;
                }

                // Send cancel event on first scroll frame
                if (listener.sendCancelEvent) {
                    listener.sendCancelEvent = false;
                    long eventTime = SystemClock.uptimeMillis();
                    // Action 3 is MotionEvent.ACTION_CANCEL at (0, 0); it is passed to the list
                    // once per gesture before programmatic scrolling begins, and then recycled.
                    MotionEvent cancelEvent = MotionEvent.obtain(eventTime, eventTime, 3, 0.0f, 0.0f, 0);
                    tv.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                // Compute scroll delta
                if (sc.lastUpdateTime == 0L) {
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }
                long now3 = AnimationUtils.currentAnimationTimeMillis();
                float t = sc.interpolateAt(now3);
                // easeFactor = 4t(1 - t): it is 0 at t = 0, 1 at t = 0.5 (full ramp-up) and 0
                // again at t = 1, so speed rises during the ramp-up and falls to zero over the
                // ramp-down.
                float easeFactor = (-4.0f) * t * t + t * 4.0f;
                long dtMillis = now3 - sc.lastUpdateTime;
                sc.lastUpdateTime = now3;
                // Distance = elapsed ms × ease × px/ms, truncated toward zero; e.g. 16 ms at ease
                // 1 with velocityY 0.63 gives 10.08, so 10 px.
                int delta = (int)((float)dtMillis * easeFactor * sc.velocityY);

                // Scroll by delta
                listener.listView.scrollListBy(delta);

                // Schedule next frame
                // Reposts itself every animation frame until one of the checks above breaks out.
                tv.postOnAnimation(this);
                break;
            case 4:
                ((FragmentManager) this.target).executePendingTransactions();
                return;
            case 15:
                // Trimming and sending happen only when error logging is enabled, but busy is
                // cleared either way, all under the manager's lock.
                synchronized (((ErrorLogManager) this.target).lock) {
                    if (ErrorLogManager.canUpload()) {
                        ((ErrorLogManager) this.target).trimOldLogs(false);
                        ((ErrorLogManager) this.target).trimOldLogs(true);
                        ErrorLogManager.sendLogs((ErrorLogManager) this.target);
                    }
                    ((ErrorLogManager) this.target).busy = false;
                }
                return;
            case 17:
                ((TextInputLayout) this.target).passwordVisibilityToggleRequested(true);
                return;
            // Case 24: CCCameraDateSettingView.updateDateTimeText()
            case 24: {
                CCCameraDateSettingView settingView = (CCCameraDateSettingView) this.target;
                settingView.updateDateTimeText();

                // Reposts settingView.dispatchRunnable every 500 ms; setting that field to null ends
                // the loop after the current update.
                DispatchRunnable nextDispatchRunnable = settingView.dispatchRunnable;
                if (nextDispatchRunnable != null) {
                    settingView.handler.postDelayed(nextDispatchRunnable, 500L);
                }
                return;
            }

            // Case 25: CaptureEventHandler - sendAfCommand(false)
            case 25: {
                // Types 25 and 26 reach the capture activity through a field on their target.
                CaptureEventHandler eventHandler = (CaptureEventHandler) this.target;
                CCCaptureActivity captureActivity = (CCCaptureActivity) eventHandler.target;
                captureActivity.sendAfCommand(false);
                return;
            }

            // Case 26: MultiHelper - startShooting()
            case 26: {
                MultiHelper helper = (MultiHelper) this.target;
                CCCaptureActivity captureActivity = (CCCaptureActivity) helper.target;
                captureActivity.startShooting();
                return;
            }

            // Case 27: stopLiveView(flag)
            case 27: {
                b4_2 measurementEvent = (b4_2) this.target;
                CCCaptureActivity captureActivity = (CCCaptureActivity) measurementEvent.s;
                boolean stopFlag = measurementEvent.q;
                captureActivity.stopLiveView(stopFlag);
                return;
            }

            // Case 28: CCCaptureErrTextView - hide()
            case 28: {
                CCCaptureErrTextView errTextView = (CCCaptureErrTextView) this.target;
                // INVISIBLE hides the text but keeps its layout space.
                errTextView.setVisibility(View.INVISIBLE);
                return;
            }

            // Case default: LiveView display check
            default: {
                LiveView liveView = (LiveView) this.target;
                // Acts only when an invalidate was scheduled, and always clears that flag; the
                // autofocus step also needs the referenced capture screen to still exist.
                if (liveView.invalidateScheduled) {
                    ViewMarker viewMarker = (ViewMarker) liveView.requestAFCallbackRef.get();
                    if (viewMarker != null) {
                        CCReleaseView releaseView = (CCReleaseView) ((CCCaptureActivity) viewMarker).findViewById(R.id.capture_release_view);
                        releaseView.getClass();

                        CameraSettings captureStatus1 = CameraSettings.getInstance();
                        // Autofocus starts only when AF is not locked and no capture is in
                        // progress; afPending is cleared either way once the screen is found.
                        if (!captureStatus1.isAfLocked) {
                            captureStatus1 = CameraSettings.getInstance();
                            if (!CameraSettings.isCapturing()) {
                                releaseView.startAutoFocus();
                            }
                        }
                        liveView.afPending = false;
                    }
                    liveView.invalidateScheduled = false;
                }
                return;
            }
        }
    }
}
