/*
 * Drives and mirrors the connected camera's zoom property (kind 1536, read as dcZoomProperty)
 * through a seek bar and two buttons. Events 38 and 39 for that property refresh progress and
 * enabled state. Event 39 also resets the bar's maximum, or, when the property lists no items,
 * reports DC_ZOOM to removeListener. applyProgress sends a value at once, while
 * applyProgressWithDelay moves the bar immediately and posts an ActionRunnable after 500 ms.
 * handler, zoomSeekBar and both buttons are used without null checks, so they must be assigned
 * first.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import callbacks.PropertyCallback;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;

public final class ZoomControlView extends FrameLayout implements CameraEventListener2 {
    public Handler handler;
    public DispItemListener removeListener;
    public SeekBar zoomSeekBar;
    public View zoomInButton;
    public View zoomOutButton;

    public ZoomControlView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public static void applyProgressWithDelay(ZoomControlView view, int progress) {
        view.setToCameraWithDelay(progress);
    }

    public static void applyProgress(ZoomControlView view, int progress) {
        view.setToCamera(progress);
    }

    private AsyncResult getZoomProperty() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return null;
        }
        return camera.dcZoomProperty;
    }

    private void setToCamera(int progress) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }
        // Sends the progress as a new kind 1536 value; PropertyCallback receives the camera's
        // reply. With no connected camera the value is dropped.
        camera.setProperty(AsyncResult.create(1536, 3, progress), false, new PropertyCallback(29, this));
    }

    private void setToCameraWithDelay(int progress) {
        this.zoomSeekBar.setProgress(progress);
        // Clears every pending message on this handler, so a burst of moves leaves only the newest
        // delayed runnable.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(new ActionRunnable(6, this), 500L);
    }

    public final void syncProgressFromCamera() {
        AsyncResult zoomProperty = getZoomProperty();
        if (zoomProperty != null) {
            Integer num = (Integer) zoomProperty.getResult();
            if (num != null) {
                this.zoomSeekBar.setProgress(num.intValue());
            }
        }
    }

    public final void updateMaxFromCamera() {
        AsyncResult zoomProperty = getZoomProperty();
        if (zoomProperty != null && zoomProperty.getItems() != null && zoomProperty.getItemCount() > 0) {
            // The first item is the step count, so the bar runs from 0 to that count minus 1; for
            // example, 10 gives 0 to 9.
            this.zoomSeekBar.setMax(((Integer) zoomProperty.getItems().get(0)).intValue() - 1);
        }
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 event) {
        switch (event.value) {
            case 38:
                if (event.target != null && ((AsyncResult) event.target).kind == 1536) {
                    syncProgressFromCamera();
                    updateEnabledState();
                    break;
                }
                break;
            case 39:
                if (event.target != null && ((AsyncResult) event.target).kind == 1536) {
                    if (((AsyncResult) event.target).getItemCount() == 0) {
                        if (this.removeListener != null) {
                            this.removeListener.onItemReset(CaptureParam.DC_ZOOM);
                        }
                    } else {
                        updateMaxFromCamera();
                        syncProgressFromCamera();
                        updateEnabledState();
                    }
                }
                break;
        }
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onDetachedFromWindow() {
        // Drops any delayed send and stops camera events before the view leaves the window.
        this.handler.removeCallbacksAndMessages(null);
        this.removeListener = null;
        EventBus.instance.removeListener(this);
        super.onDetachedFromWindow();
    }

    public void setRemoveListener(DispItemListener dispItemListener) {
        this.removeListener = dispItemListener;
    }

    public final void updateEnabledState() {
        AsyncResult zoomProperty = getZoomProperty();
        // Controls are enabled only when the zoom property lists items and the shared settings
        // report isStopRequested as true.
        boolean enabled = zoomProperty != null && zoomProperty.getItems() != null && zoomProperty.getItemCount() > 0 && CameraSettings.getInstance().isStopRequested();
        this.zoomSeekBar.setEnabled(enabled);
        this.zoomInButton.setEnabled(enabled);
        this.zoomOutButton.setEnabled(enabled);
    }
}
