/*
 * Acts as a press-and-hold capture control. On touch down it stores the view's Integer tag in
 * pressedTag, sends one capture command at once, and posts ActionRunnable kind 0, which repeats
 * startCapture every 800 ms while pressedTag is non-zero. Up, cancel or outside on the view with
 * the same tag clears pressedTag and the handler, which ends the repeats. As a camera event
 * listener, it resets the MF item after certain event kinds when isCameraBusy is false. Detaching
 * cancels the repeats and unregisters the view.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SendCommandOperation;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.EosLiveStreamTask;

public final class RepeatTouchView extends FrameLayout implements View.OnTouchListener, CameraEventListener2 {
    public View overlay;
    /**
     * 0 means nothing is held. Otherwise it holds the tag of the held view, which ActionRunnable
     * kind 0 checks before each repeat.
     */
    public int pressedTag = 0;
    public DispItemListener removeListener;
    /**
     * Created again on each press and dropped on release or detach, so at most one repeat chain
     * exists at a time.
     */
    public Handler handler;

    public RepeatTouchView(Context context) {
        super(context);
    }

    public final void startCapture() {
        boolean isCaptureSuccess = false;
        EOSCamera eosCamera = EOSCore.instance.camera;
        // The command and the fade-in happen only with a connected camera. isCaptureSuccess is set
        // before the try, so an exception swallowed below does not stop the fade-in.
        if ((eosCamera != null) && (eosCamera.connected)) {
            isCaptureSuccess = true;
            int parameter = pressedTag;

            // The tag carries a flag in bit 15 and the operation in its two low bits.
            int af = 0x8000 & parameter;
            int shutter = 0x0003 & parameter;

            try {
                SdkException.throwIfConditionMet(!eosCamera.connected, CameraErrorCode.ERROR_COMMON_4);
                SendCommandOperation command = new SendCommandOperation(eosCamera);
                // For a tag of 0x8006, af is 0x8000 and shutter is 0x0002, so the parameter sent
                // is 0x8002. All other bits are dropped.
                command.parameter = af + shutter;
                command.retryCount = 2;
                command.listener = new EosLiveStreamTask(eosCamera, 16);
                TaskQueue.instance.enqueue(command);
            } catch (Exception e) {
            }
        }

        if (isCaptureSuccess) {
            // The overlay must be set before the first press. It fades from transparent to opaque
            // over 400 ms on every command, repeats included.
            Animation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(400);
            overlay.startAnimation(alphaAnimation);
        }
    }

    public void setRemoveListener(DispItemListener listener) {
        removeListener = listener;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A second press while one is held is ignored until the first is released. A view
                // tagged 0 gets one capture but no repeats, since the runnable sees 0.
                if (pressedTag == 0) {
                    v.setSelected(true);
                    pressedTag = (Integer) v.getTag();

                    startCapture();
                    if (handler != null) {
                        // A leftover handler is cleared before the new one is made, so only one
                        // repeat chain can run. The first repeat comes 800 ms after the immediate
                        // capture.
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    handler = new Handler();
                    handler.postDelayed(new ActionRunnable(0, this), 800);
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                // A release from a view with a different tag is ignored. The tag is unboxed, so it
                // must be a non-null Integer.
                if ((Integer) v.getTag() == pressedTag) {
                    pressedTag = 0;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    v.setSelected(false);
                }
                break;
            }
        }

        // Every event is consumed, so the later move and up events of the gesture arrive here as
        // well.
        return true;
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 task) {
        switch (task.value) {
            case 38: {
                AsyncResult result = (AsyncResult) task.target;
                int event = result.kind;
                // Only these five event kinds can lead to a reset, and only when isCameraBusy
                // returns false and a listener is set.
                if (event == 1281
                        || event == 1028
                        || event == 16778291
                        || event == 16778302
                        || event == 1280) {
                    if (!(isCameraBusy())) {
                        if (removeListener != null) {
                            removeListener.onItemReset(CaptureParam.MF);
                        }
                    }
                }
            }
        }
    }

    public static boolean isCameraBusy() {
        boolean result = false;
        EOSCamera camera = EOSCore.instance.camera;
        // The result is true only for a connected camera with a non-zero live view status, a
        // camera state other than 3 and a recording state present. If the recording state is 2, it
        // is true when the recording sub-state is missing or not 1. Otherwise it is true when the
        // shooting sub-state is missing or not 1. For example, recording 2 with sub-state 1 gives
        // false, while recording 0 with no shooting sub-state gives true.
        if ((camera != null) && (camera.connected)
                && ((camera.getLiveViewStatus() != null) && (camera.getLiveViewStatus().status != 0))
                && ((camera.cameraState != null) && (((Integer) camera.cameraState.getValue()).intValue() != 3))
                && (camera.recordingState != null)) {
            if (((Integer) camera.recordingState.getValue()).intValue() == 2) {
                if (((camera.recordingSubState == null) || (camera.recordingSubState.getValue() == null) || (((Integer) camera.recordingSubState.getValue()).intValue() != 1)))
                    result = true;
            } else if ((camera.shootingSubState == null) || (camera.shootingSubState.getValue() == null) || (((Integer) camera.shootingSubState.getValue()).intValue() != 1))
                result = true;
        }

        return result;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancels a repeat chain still running, so no capture fires after the view leaves the
        // window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        removeListener = null;
        // Unregisters from the event bus so no further camera events reach the detached view.
        EventBus.instance.removeListener(this);
        super.onDetachedFromWindow();
    }
}
