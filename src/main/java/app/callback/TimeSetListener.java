/*
 * Passes the hour and minute chosen in the time picker built by DateSettingTask to
 * CCCameraDateSettingView.applyTime for that task's view.
 */
package app.callback;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final DateSettingTask task;

    public TimeSetListener(DateSettingTask dateSettingTask) {
        this.task = dateSettingTask;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // hour is 0 to 23 because the picker is created in 24-hour mode.
        CCCameraDateSettingView.applyTime(this.task.view, hour, minute);
    }
}
