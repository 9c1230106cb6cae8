/*
 * Hosts a slider that shows one camera property at a time and passes item changes and resets on to
 * a CaptureSettingController. Each slider move hands a SettingValueSyncer to a new timer, which
 * replaces the timer from the previous move. While the layout is attached, camera events move the
 * seek bar to the value the camera reports or reload the slider's choices. applyValue switches
 * which property the slider shows and keeps the two mode views and the stored default property
 * code in step.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.image.CAssistSliderView;
import app.image.CAssistListener;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.SettingValueSyncer;

import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

public final class CaptureControlLayout extends ConstraintLayout implements DispItemListener, CAssistListener, CameraEventListener2 {

    /**
     * キャプチャ設定のアイテム状態変化通知リスナー
     */
    public CaptureSettingController listener;

    /**
     * Must be set before camera events or applyValue calls arrive. Its values array maps seek bar
     * positions to property values.
     */
    public CAssistSliderView slider;

    /**
     * Set by onTransparentChanged. While it is true, values reported by the camera no longer move
     * the seek bar, but choice-list reloads still happen.
     */
    public boolean ignoreEvents;

    public View modeOneView;
    public View modeTwoView;
    /**
     * The setting currently shown. Only WB_SHIFT and COMP_ADJECTIVE get extra handling in
     * onCameraEvent.
     */
    public CaptureParam currentSetting;
    /**
     * Holds the property code last passed to applyValue. Results of event 38 are matched against
     * it.
     */
    public int currentValue;

    public TimeoutTimer debounceTimer;


    public CaptureControlLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onValueChanged(int currProp, int postProp) {

        // Any earlier timer is stopped before it is replaced, so only the newest timer is kept
        // here. The syncer is built from both property values of this move.
        if (debounceTimer != null) {
            debounceTimer.stop();
        }

        debounceTimer = new TimeoutTimer(false, 200L);
        debounceTimer.start(new SettingValueSyncer(currProp, postProp, 1));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for both core and camera events. onDetachedFromWindow undoes both
        // registrations with one removeListener call.
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.instance.removeListener(this);
    }

    /**
     * アイテム状態変化通知を行う
     *
     * @param captureParam 状態変化があった設定
     */
    @Override
    public void onItemChanged(CaptureParam captureParam) {
        if (listener != null) {
            listener.showSetting(captureParam);
        }
    }

    /**
     * アイテムリセット通知を行う
     *
     * @param captureParam リセットを行った設定
     */
    @Override
    public void onItemReset(CaptureParam captureParam) {
        if (listener != null) {
            listener.onItemReset(captureParam);
        }
    }

    /**
     * 透明フラグ状態変化通知を行う
     *
     * @param isTransparent true:透明、false:通常
     */
    @Override
    public void onTransparentChanged(boolean isTransparent) {
        ignoreEvents = isTransparent;
    }

    // region /** Method - implements CameraEventListener2
    @Override
    public void onCameraEvent(final Object sender, final CameraEventTask2 event) {
        final CaptureParam settingType = currentSetting;
        final int eventId = event.value;
        final Object data = event.target;

        final CaptureParam CAPTURE_PARAM = CaptureParam.COMP_ADJECTIVE;

        switch (eventId) {
            case 38: {
                final AsyncResult asyncResult = (AsyncResult) data;
                if (asyncResult != null) {
                    final int propId = asyncResult.kind;

                    // A match means the event carries the value of the property the slider shows.
                    // Example: with values {0, 8, 16}, a result of 16 sets progress to 2. Only the
                    // first match counts, and a result that appears nowhere leaves progress
                    // unchanged.
                    if (propId == currentValue) {
                        final int nValue = (Integer) asyncResult.getResult();

                        if (ignoreEvents) break;

                        // スライダーの値一覧から一致する位置を選択する
                        final int length = slider.values.length;
                        for (int i = 0; i < length; i++) {
                            if (slider.values[i] == nValue) {
                                slider.seekBar.setProgress(i);
                                break;
                            }
                        }
                        break;
                    } else if (propId == 1024) {
                        if (settingType == CAPTURE_PARAM) {
                            boolean isAFLock = CameraSettings.getInstance().isLockedFunctionValue((Integer) asyncResult.getResult());
                            final int pCode = isAFLock ? 1031 : 1155;
                            applyValue(pCode);
                        }
                        break;
                    }
                }
                break;
            }
            case 39: {
                final AsyncResult asyncResult = (AsyncResult) data;

                // WB_SHIFT and COMP_ADJECTIVE are handled the same way. A choice-list event for
                // the setting's own property with fewer than two items resets the item through the
                // listener, and two or more items reload the slider. Other settings ignore event
                // 39.
                if (settingType == CaptureParam.WB_SHIFT) {
                    if (asyncResult != null) {
                        final int propId = asyncResult.kind;
                        if (propId == settingType.getPropertyCode()) {
                            final int itemCount = asyncResult.getItemCount();
                            if (itemCount < 2) {
                                if (listener != null) {
                                    listener.onItemReset(settingType);
                                }
                            } else {
                                slider.setProperty(settingType.getPropertyCode());
                            }
                        }
                    }
                } else if (settingType == CAPTURE_PARAM) {
                    if (asyncResult != null) {
                        final int propId = asyncResult.kind;
                        if (propId == settingType.getPropertyCode()) {
                            final int itemCount = asyncResult.getItemCount();
                            if (itemCount < 2) {
                                if (listener != null) {
                                    listener.onItemReset(settingType);
                                }
                            } else {
                                slider.setProperty(settingType.getPropertyCode());
                            }
                        }
                    }
                }
                break;
            }
        }
    }
    // endregion /** Method - implements CameraEventListener2

    // region /* private methods
    /**
     * 表示するプロパティを切り替え、モードボタンの選択状態を更新する
     */
    public void applyValue(final int propertyCode) {
        // Asking again for the code already shown does nothing, so repeated 1024 events do not
        // reload the slider.
        if (currentValue == propertyCode) {
            return;
        }

        currentValue = propertyCode;

        slider.setProperty(propertyCode);


        // Only the two mode codes update the mode views and CameraSettings' default property code.
        // Example: 16777737 deselects modeOneView, selects modeTwoView and stores 16777737. Any
        // other code returns right after the slider switch.
        final boolean isMode1 = propertyCode == 16777736;
        final boolean isMode2 = propertyCode == 16777737;

        if (!isMode1 && !isMode2) {
            return;
        }
        modeOneView.setSelected(isMode1);
        modeTwoView.setSelected(isMode2);

        CameraSettings.getInstance().defaultPropertyCode = propertyCode;
    }
    // endregion /* private methods
}
