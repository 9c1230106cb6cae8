/*
 * Overlay shown while the camera reports modes 4, 5 or 6. It appears at construction if the
 * connected camera is already in one of those modes, or when camera event 68 carries action 4, 5
 * or 6; each time it resets its two flags and posts an ActionRunnable 200 ms later. Actions 1 to 3
 * and 8 set isLiveViewLive but hide the mask only when maskDismissed is already true.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCShootMaskView extends FrameLayout implements CameraEventListener2 {

    /**
     * Bound to the constructing thread's looper; it runs the delayed ActionRunnable and is emptied
     * on detach.
     */
    public final Handler handler = new Handler();
    public boolean isLiveViewLive = false;
    public boolean maskDismissed = false;

    public CCShootMaskView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.capture_shoot_mask_view, this, true);

        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);

        EOSCamera cameraObj = EOSCore.instance.camera;
        if (cameraObj != null && cameraObj.connected) {
            int mode = cameraObj.getCameraMode();
            if (mode == 4
                    || mode == 5
                    || mode == 6) {
                // When already visible, the flags are not reset and no second delayed task is
                // posted.
                if (this.getVisibility() != VISIBLE) {
                    isLiveViewLive = false;
                    maskDismissed = false;
                    this.setVisibility(VISIBLE);
                    this.handler.postDelayed(new ActionRunnable(4, this), 200);
                }
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        EventBus.instance.removeListener(this);
        // Passing null removes every pending callback, so the delayed ActionRunnable never runs
        // after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 task) {
        int code = task.value;
        Object data = task.target;

        if (code == 68) {
            int action = (Integer) data;
            switch (action) {
                default:
                    return;
                case 1:
                case 2:
                case 3:
                case 8:
                    isLiveViewLive = true;
                    // Without maskDismissed the mask stays visible, and the flag set above only
                    // records that live view resumed.
                    if (maskDismissed) {
                        this.setVisibility(GONE);
                    }
                    return;
                case 4:
                case 5:
                case 6:
                    if (this.getVisibility() == VISIBLE) {
                        return;
                    }
                    isLiveViewLive = false;
                    maskDismissed = false;
                    this.setVisibility(VISIBLE);
                    handler.postDelayed(new ActionRunnable(4, this), 200);
                    return;
            }
        }
    }
}
