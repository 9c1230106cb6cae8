/*
 * Shows one capture parameter as text with up and down buttons that step through the value list
 * the camera reports for it. values, selectIndex and selectedValue are shared state.
 * setSelectIndex keeps the buttons' enabled state in step with the index, and setSelectedValue
 * passes each real change on to the state listener. The constructor and refresh read the camera's
 * current value; selectNext and selectPrevious move one step and then report the new value.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;

public final class UpDownSettingView extends ConstraintLayout implements CaptureOperation {
    public DispItemListener dispItemListener = null;
    public CaptureSetStateListener captureSetStateListener = null;
    public final CaptureParam source;
    public final View upButton;
    public final View downButton;
    public final TextView valueText;
    /**
     * Only the constructor fills this list. refresh looks values up in whatever list the
     * constructor left.
     */
    public int[] values = new int[0];
    public int selectIndex = 0;
    /**
     * -1 means no value is selected.
     */
    public int selectedValue = -1;

    @Override
    public void setCaptureSetStateListener(CaptureSetStateListener listener) {
        this.captureSetStateListener = listener;
    }

    @Override
    public void setDispItemListener(DispItemListener listener) {
        this.dispItemListener = listener;
    }

    public CaptureSetStateListener getCaptureSetStateListener() {
        return this.captureSetStateListener;
    }

    public DispItemListener getDispItemListener() {
        return this.dispItemListener;
    }

    public UpDownSettingView(Context context, CaptureParam source, boolean horizontal) {
        super(context);
        this.source = source;
        setClickable(true);
        int layoutId = horizontal ? R.layout.capture_up_down_setting_view_h : R.layout.capture_up_down_setting_view_v;
        LayoutInflater.from(context).inflate(layoutId, this);
        this.upButton = findViewById(R.id.capture_up_setting_btn);
        this.downButton = findViewById(R.id.capture_down_setting_btn);
        this.valueText = (TextView) findViewById(R.id.capture_up_down_setting_text);

        // Forwarder 0 is wired to the up button and 1 to the down button.
        upButton.setOnClickListener(new ViewClickForwarder(this, 0));
        downButton.setOnClickListener(new ViewClickForwarder(this, 1));
        EOSCamera camera = EOSCore.instance.camera;
        // Without a connected camera that reports a value, the list stays empty, the text is never
        // set and the buttons keep their layout state.
        if (camera != null && camera.connected) {
            AsyncResult async = camera.getPropertyItem(source.getPropertyCode());
            if (async != null && async.getResult() != null) {
                int intValue = (Integer) async.getResult();
                ArrayList items = async.getItems();
                // Runs while values is still empty, so updateValueText shows nothing here. No
                // listener can be set yet, so nothing is sent.
                setSelectedValue(intValue);
                if (items != null) {
                    // Replace the value list only when the camera reports a different one.
                    boolean notContainsList = true;
                    // The list is kept only if it has the same length and the same entries in
                    // order.
                    if (values.length == items.size()) {
                        notContainsList = false;
                        for (int i = 0; i < items.size(); i++) {
                            if (values[i] != (Integer) items.get(i)) {
                                notContainsList = true;
                                break;
                            }
                        }
                    }
                    if (notContainsList) {
                        values = new int[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            values[i] = (Integer) items.get(i);
                        }
                        // For example, a camera value of 25 with the list [10,20,30] resets
                        // selectedValue to -1 and the index to 0, and the text is left unset.
                        if (selectedValue != -1 && this.indexOfValue(selectedValue) == -1) {
                            setSelectedValue(-1);
                            setSelectIndex(0);
                        }
                    }
                }
                // With the list [10,20,30] and a camera value of 20, the index becomes 1, both
                // buttons are enabled and the text shows the label for 20.
                int index = this.indexOfValue(intValue);
                if (index != -1) {
                    setSelectIndex(index);
                    this.updateValueText();
                }
            }
        }
    }

    public int getSelectedValue() {
        return this.selectedValue;
    }

    private void setSelectedValue(int value) {
        int oldValue = selectedValue;
        selectedValue = value;
        // -1 and unchanged values neither update the text nor notify. The listener must be a
        // FlashSettingView, or the cast throws.
        if (selectedValue != -1 && oldValue != selectedValue) {
            updateValueText();
            if (captureSetStateListener != null) {
                ((FlashSettingView) captureSetStateListener).sendValue(selectedValue);
            }
        }
    }

    private void setSelectIndex(int index) {
        this.selectIndex = index;
        // Down is disabled at index 0 and up at the last index. With one value, both are disabled.
        this.downButton.setEnabled(this.selectIndex != 0);
        this.upButton.setEnabled(this.selectIndex < this.values.length - 1);
    }

    /**
     * Linear search that returns the first matching position, or -1 if the value is absent.
     */
    public final int indexOfValue(int value) {
        for (int i = 0; i < this.values.length; i++) {
            if (this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public final void updateValueText() {
        // Skips the update when the index is outside the list, including when the list is empty.
        if (selectIndex < values.length) {
            int value = this.values[this.selectIndex];
            int propertyCode = source.getPropertyCode();
            String displayText = CaptureDisplayMapper.INSTANCE.getDisplayText(268435456 | propertyCode, value);
            valueText.setText(displayText);
        }
    }

    public static void selectNext(UpDownSettingView upDownSettingView) {
        // Needs at least two values and an index below the end. The index moves first so that the
        // text and the reported value both come from the new entry.
        if (upDownSettingView.values.length > 1 && upDownSettingView.selectIndex != upDownSettingView.values.length - 1) {
            upDownSettingView.setSelectIndex(upDownSettingView.selectIndex + 1);
            upDownSettingView.updateValueText();
            upDownSettingView.setSelectedValue(upDownSettingView.values[upDownSettingView.selectIndex]);
        }
    }

    public static void selectPrevious(UpDownSettingView upDownSettingView) {
        if (upDownSettingView.values.length > 1 && upDownSettingView.selectIndex > 0) {
            upDownSettingView.setSelectIndex(upDownSettingView.selectIndex - 1);
            upDownSettingView.updateValueText();
            upDownSettingView.setSelectedValue(upDownSettingView.values[upDownSettingView.selectIndex]);
        }
    }

    @Override
    public boolean getIsOperating() {
        // The view counts as operating while either button is held down.
        return this.upButton.isPressed() || this.downButton.isPressed();
    }

    /**
     * Syncing with the camera is not supported: the getter is always false and the setter ignores
     * its argument.
     */
    public boolean getIsSyncCameraIfOperated() {
        return false;
    }

    @Override
    public void setIsSyncCameraIfOperated(boolean syncMode) {
    }

    @Override
    public final void refresh() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }
        AsyncResult async = camera.getPropertyItem(source.getPropertyCode());
        if (async == null || async.getResult() == null) {
            return;
        }
        // If the camera value is missing from the list, the index and its text stay on the
        // previous entry while selectedValue still takes the new value. A changed value is also
        // sent to the listener.
        int intValue = (Integer) async.getResult();
        int index = this.indexOfValue(intValue);
        if (index != -1) {
            setSelectIndex(index);
        }
        this.setSelectedValue(intValue);
    }
}
