/*
 * Wraps a ScaleScrollController for one CaptureParam, tracking the selected value and passing each
 * new one to a FlashSettingView listener. Values come from the scale through selectValue and
 * applyValue and from camera events. applyValue writes to the camera only when
 * syncCameraIfOperated is true. While attached, the view listens to the EventBus and to the scale,
 * and detaching removes both.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import jp.co.fenrovex.ic.cameraconnect.R;

public final class ScaleSettingView extends FrameLayout implements CameraEventListener2, ScaleScrollListener, CaptureOperation
{
    public final CaptureParam captureSet;
    public final ScaleScrollController scaleScrollView;
    public DispItemListener dispItemListener;
    public CaptureSetStateListener captureSetStateListener;

    /**
     * When false, applyValue only hides the scale and leaves camera writes to the listener.
     */
    public boolean syncCameraIfOperated = true;
    /**
     * -1 means no value is known.
     */
    public int selectedValue = -1;

    public ScaleSettingView(Context context, CaptureParam captureSet,
            boolean horizontal)
    {
        super(context);

        this.captureSet = captureSet;

        LayoutInflater.from(context).inflate(
                horizontal ? R.layout.capture_scale_setting_view_h : R.layout.capture_scale_setting_view_v, this);
        this.scaleScrollView = (ScaleScrollController) this.findViewById(R.id.scale_scroll_view);
        this.scaleScrollView.setItem(captureSet);
    }

    /**
     * Notifies only for a new value other than -1; the cast requires the listener to be a
     * FlashSettingView.
     */
    private void setSelectedValue(int value){
        final int prevValue = selectedValue;
        selectedValue = value;
        if (selectedValue != -1 && prevValue != selectedValue){
            if (captureSetStateListener != null) {
                ((FlashSettingView)captureSetStateListener).sendValue(selectedValue);
            }
        }
    }

    /**
     * Writes the value with setProperty and routes the outcome to a MultiCallback with code 5;
     * returns quietly when no camera object exists.
     */
    private void setToCamera(int value)
    {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null) return;

        AsyncResult result = AsyncResult.create(captureSet.getPropertyCode(),
                                        3,
                                        value);
        camera.setProperty(result, false, new MultiCallback(5, this));
    }

    @Override
    public final void selectValue(int value)
    {
        // 押下中で選択した値を表示
        setSelectedValue(value);
    }

    @Override
    public final void applyValue(int value) {
        // 確定した値を表示
        setSelectedValue(value);
        // カメラと連動しない場合はスクロールを戻すだけ
        if (!syncCameraIfOperated || selectedValue == -1) {
            scaleScrollView.hide();
            return;
        }

        // When not connected, the value is stored and notified but neither written nor set on the
        // scale.
        final EOSCamera camera = EOSCore.instance.camera;
        if ((camera == null) || !camera.connected) {
            return;
        }
        AsyncResult result = camera.getPropertyItem(captureSet.getPropertyCode());
        if (result != null) {
            int current = (Integer)result.getResult();
            // If the camera already holds the value, the scale is re-indexed to it instead of
            // writing again.
            if (current == value) {
                setSelectedValue(value);
                scaleScrollView.setScaleIndex(selectedValue);
            } else {
                setToCamera(value);
            }
            return;
        }
    }

    @Override
    public final void refresh()
    {
        // Delegates to the scale's reset.
        scaleScrollView.reset();
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 item)
    {
        int event = item.value;
        Object target = item.target;

        // Only events 38 and 39 that carry an AsyncResult are handled; others are ignored.
        switch (event) {
            case 38: {
                // Property value changed
                AsyncResult result = (AsyncResult) target;
                if (result == null) {
                    break;
                }
                int eventKind = result.kind;

                // Settings items change
                if (eventKind == captureSet.getPropertyCode()) {
                    // Get value
                    int changedValue = (Integer) result.getResult();
                    setSelectedValue(changedValue);
                    scaleScrollView.setScaleIndex(changedValue);
                }
                // Lock change
                else if (eventKind == 1024 && captureSet == CaptureParam.COMP) {
                    // Get value
                    if (result.getResult() != null) {
                        int currentValue = (Integer) result.getResult();
                        boolean isLocked = CameraSettings.getInstance().isLockedFunctionValue(currentValue);

                        // A locked value for code 1024 asks dispItemListener to reset the COMP
                        // item.
                        if (isLocked == true) {
                            if (dispItemListener != null) {
                                dispItemListener.onItemReset(captureSet);
                            }
                        }
                    }
                }
                break;
            }
            case 39: {
                // Property availability changed
                AsyncResult result = (AsyncResult) target;
                if (result == null) {
                    break;
                }
                int eventKind = result.kind;

                // Settings items change
                if (eventKind == captureSet.getPropertyCode()) {
                    // Not settable
                    if (result.getItemCount() == 0) {
                        // -1 passes through setSelectedValue without notifying the listener.
                        setSelectedValue(-1);
                        if (dispItemListener != null) {
                            dispItemListener.onItemReset(captureSet);
                        }
                    } else {
                        // Settable
                        scaleScrollView.show();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public CaptureSetStateListener getCaptureSetStateListener() {
        return captureSetStateListener;
    }

    public DispItemListener getDispItemListener() {
        return dispItemListener;
    }

    @Override
    public boolean getIsOperating(){
        // Operating while the scale reports itself active.
        return scaleScrollView.isActive();
    }

    public boolean getIsSyncCameraIfOperated(){
        return syncCameraIfOperated;
    }

    public int getSelectedValue(){
        return selectedValue;
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Listeners are set on attach and cleared on detach, so while detached the view gets
        // neither scale nor camera events.
        scaleScrollView.setScaleScrollViewListener(this);

        EventBus eventBus = EventBus.instance;
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public final void onDetachedFromWindow()
    {
        EventBus eventBus = EventBus.instance;
        eventBus.removeListener(this);

        scaleScrollView.setScaleScrollViewListener(null);

        super.onDetachedFromWindow();
    }

    @Override
    public void setCaptureSetStateListener(CaptureSetStateListener listener ) {
        captureSetStateListener = listener;
    }

    @Override
    public void setDispItemListener(DispItemListener listener){
        dispItemListener = listener;
    }

    @Override
    public void setIsSyncCameraIfOperated(boolean isOperating){
        syncCameraIfOperated = isOperating;
    }
}
