/*
 * A capture-screen panel showing a slider and a value text for whichever camera property belongs
 * to the current color filter, with a property row for the color filter itself below. applyValue
 * looks that property up in CameraSettings and sets the slider and text from its cached value.
 * Camera events keep both in step when either the property or the filter changes. Each slider move
 * updates the text at once and restarts a 200 ms TimeoutTimer carrying a SettingValueSyncer for
 * the new value. The view registers with the EventBus in its constructor and, when detached,
 * unregisters, stops the timer and drops its listener.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import androidx.constraintlayout.widget.ConstraintSet;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.image.CAssistSliderView;
import app.image.CAssistListener;
import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.SettingValueSyncer;

import app.listeners.ClickHandler;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

public final class ColorFilterRatioView extends ConstraintLayout implements DispItemListener, CAssistListener, CameraEventListener2 {
    public final TextView valueText;
    public final CAssistSliderView slider;
    /**
     * Receives the item change and reset calls this view passes on; cleared on detach.
     */
    public DispItemListener listener;
    /**
     * Property kind the slider currently edits; events for this kind move the slider and text.
     */
    public int currentProperty;
    /**
     * Last color filter given to applyValue. It starts at -1 so the constructor's first applyValue
     * is not skipped as a repeat, unless that value is itself -1.
     */
    public int currentValue;
    /**
     * Set from onTransparentChanged; while true, camera values neither move the slider nor rewrite
     * the text.
     */
    public boolean textLocked;
    /**
     * Pending delayed send for the latest slider move; a new move replaces it.
     */
    public TimeoutTimer hideTimer;

    public ColorFilterRatioView(CCCaptureActivity activity, boolean horizontal) {
        super(activity);
        this.currentValue = -1;
        this.textLocked = false;
        this.hideTimer = null;
        LayoutInflater.from(activity).inflate(horizontal ? R.layout.capture_color_filter_ratio_view_h : R.layout.capture_color_filter_ratio_view_v, this);
        setClickable(true);
        findViewById(R.id.capture_color_filter_ratio_back_btn).setOnClickListener(new ClickHandler(8, this));
        this.slider = new CAssistSliderView(activity, 0);
        this.slider.setCAssistSetValueListener(this);
        this.slider.setNoTextMode(true);
        this.slider.setTransparentMode(true);
        this.slider.setThumbImage(R.drawable.capture_color_filter_ratio_slider_thumb);
        int sliderMarginDps = 1;
        this.slider.setScaleDotRadiusDp(1.0f);
        this.slider.setScaleDotRadiusLargeDp(1.0f);
        this.slider.setScaleDotFillColor(Color.argb(255, 230, 230, 230));
        this.slider.setSeekbarBackgroundHeightDp(4.0f);
        this.slider.setScaleDotBorderWidthDp(0.0f);
        this.slider.setScaleDotTopMarginDp_toBase(10);
        ConstraintLayout sliderArea = (ConstraintLayout) findViewById(R.id.capture_color_filter_ratio_slider_area);
        int sliderId = View.generateViewId();
        this.slider.setId(sliderId);
        sliderArea.addView(this.slider);
        // Pins all four sides to the parent (ConstraintSet sides 3, 4, 6 and 7 are TOP, BOTTOM,
        // START and END, and target 0 is PARENT_ID) with zero width and height. The slider
        // therefore fills the slider area as a match-constraint view.
        ConstraintSet sliderLc = new ConstraintSet();
        sliderLc.clone(sliderArea);
        sliderLc.constrainWidth(sliderId, 0);
        sliderLc.constrainHeight(sliderId, 0);
        sliderLc.connect(sliderId, 3, 0, 3);
        sliderLc.connect(sliderId, 4, 0, 4);
        sliderLc.connect(sliderId, 6, 0, 6);
        sliderLc.connect(sliderId, 7, 0, 7);
        sliderLc.applyTo(sliderArea);
        this.valueText = (TextView) findViewById(R.id.capture_color_filter_ratio_value_text);
        SettingSlideView propView = new SettingSlideView(activity, CaptureParam.COLOR_FILTER, sliderMarginDps, horizontal);
        int propId = View.generateViewId();
        propView.setId(propId);
        ConstraintLayout propArea = (ConstraintLayout) findViewById(R.id.capture_color_filter_ratio_property_area);
        propArea.addView(propView);
        // The property row gets the same full-area constraints inside its own area.
        ConstraintSet propLc = new ConstraintSet();
        propLc.clone(propArea);
        propLc.constrainWidth(propId, 0);
        propLc.constrainHeight(propId, 0);
        propLc.connect(propId, 3, 0, 3);
        propLc.connect(propId, 4, 0, 4);
        propLc.connect(propId, 6, 0, 6);
        propLc.connect(propId, 7, 0, 7);
        propLc.applyTo(propArea);
        // The initial state is set before registering for events, so later events only adjust it.
        applyValue(getCurrentColorFilterValue());
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * Returns the camera's color filter only when a camera is connected and the imaging property's
     * value is 2. Every other case, including a missing value, returns 0.
     */
    private int getCurrentColorFilterValue() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            AsyncResult imagingResult = camera.imagingProperty;
            if (imagingResult != null && imagingResult.getResult() != null && 2 == ((int) ((Integer) imagingResult.getResult()))) {
                AsyncResult colorResult = camera.colorFilterProperty;
                if (colorResult != null && colorResult.getResult() != null) {
                    return (int) ((Integer) colorResult.getResult());
                }
            }
        }
        return 0;
    }

    @Override
    public final void onItemChanged(CaptureParam item) {
        DispItemListener listener = this.listener;
        if (listener != null) {
            listener.onItemChanged(item);
        }
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 task) {
        int event = task.value;
        Object data = task.target;
        // Event 38 carries a property value. For the current property it moves the slider to the
        // first index holding that value and updates the text, both skipped while textLocked. For
        // other kinds, 1151 supplies the new color filter directly and 16778402 makes the view
        // reread it from the camera.
        if (event == 38) {
            AsyncResult result = (AsyncResult) data;
            if (result != null) {
                int kind = result.kind;
                if (kind == currentProperty) {
                    if (!textLocked && result.getResult() != null) {
                        int value = (int) ((Integer) result.getResult());
                        CAssistSliderView slider = this.slider;
                        int count = slider.values.length;
                        int i = 0;
                        // Linear search: with values {0, 1, 2} and value 2 the bar goes to index
                        // 2; a value not in the array leaves the bar where it is.
                        while (i < count) {
                            if (slider.values[i] == value) {
                                slider.seekBar.setProgress(i);
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    if (!this.textLocked && result.getResult() != null) {
                        int value = (int) ((Integer) result.getResult());
                        String text = CaptureDisplayMapper.INSTANCE.getDisplayText(kind, value);
                        this.valueText.setText(text);
                    }
                } else {
                    if (kind == 1151 && result.getResult() != null) {
                        applyValue((int) ((Integer) result.getResult()));
                    } else if (kind == 16778402) {
                        applyValue(getCurrentColorFilterValue());
                    }
                }
            }
        } else if (event == 39) {
            // Event 39 on kind 16778402 resets the color filter item, but only when the extended
            // feature is absent and a listener is set.
            AsyncResult result = (AsyncResult) data;
            if (result != null && result.kind == 16778402) {
                CameraSettings.getInstance();
                if (!CameraSettings.hasExtendedFeature()) {
                    DispItemListener listener = this.listener;
                    if (listener != null) {
                        listener.onItemReset(CaptureParam.COLOR_FILTER);
                    }
                }
            }
        }
    }

    @Override
    public final void onTransparentChanged(boolean transparent) {
        this.textLocked = transparent;
    }

    @Override
    public final void onItemReset(CaptureParam item) {
        DispItemListener listener = this.listener;
        if (listener != null) {
            listener.onItemReset(item);
        }
    }

    @Override
    public final void onValueChanged(int property, int value) {
        String text = CaptureDisplayMapper.INSTANCE.getDisplayText(property, value);
        this.valueText.setText(text);
        // Any pending timer is stopped before a new 200 ms one starts with the latest property and
        // value, so only the newest move is left pending.
        TimeoutTimer timer = this.hideTimer;
        if (timer != null) {
            timer.stop();
            this.hideTimer = null;
        }
        TimeoutTimer timer2 = new TimeoutTimer(false, 200L);
        this.hideTimer = timer2;
        timer2.start(new SettingValueSyncer(property, value, 2));
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops the pending send, removes the EventBus registration made in the constructor and
        // drops the outer listener before the superclass detaches.
        TimeoutTimer timer = this.hideTimer;
        if (timer != null) {
            timer.stop();
            this.hideTimer = null;
        }
        EventBus.instance.removeListener(this);
        this.listener = null;
        super.onDetachedFromWindow();
    }

    public final void applyValue(int colorFilter) {
        // A repeated filter returns early, so an unchanged filter never resets the slider.
        if (this.currentValue == colorFilter) {
            return;
        }
        this.currentValue = colorFilter;
        CameraSettings.getInstance();
        AsyncResult result = CameraSettings.getPropertyForIndex(colorFilter);
        // A null property means this filter has nothing to edit. The slider then takes the raw
        // filter value as its property and is hidden with INVISIBLE, which keeps its layout space,
        // and the text is cleared.
        if (result != null) {
            int kind = result.kind;
            // currentProperty is updated first, so events for the new kind are matched from now
            // on.
            this.currentProperty = kind;
            this.slider.setProperty(kind);
            if (!this.textLocked && result.getResult() != null) {
                int value = (int) ((Integer) result.getResult());
                CAssistSliderView slider = this.slider;
                int count = slider.values.length;
                int i = 0;
                while (i < count) {
                    if (slider.values[i] == value) {
                        slider.seekBar.setProgress(i);
                        break;
                    } else {
                        i++;
                    }
                }
            }
            if (!this.textLocked && result.getResult() != null) {
                int value = (int) ((Integer) result.getResult());
                String text = CaptureDisplayMapper.INSTANCE.getDisplayText(kind, value);
                this.valueText.setText(text);
            }
            this.slider.setVisibility(View.VISIBLE);
        } else {
            this.slider.setProperty(colorFilter);
            this.slider.setVisibility(View.INVISIBLE);
            this.valueText.setText(null);
        }
    }

    public void setDispItemListener(DispItemListener listener) {
        this.listener = listener;
    }
}
