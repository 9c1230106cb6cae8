/*
 * Builds the date picker for the date-setting view, filled in from the view's control time. The
 * picked date goes back through DateSetListener kind 0 to CCCameraDateSettingView.applyDate, and
 * dismissing the picker lets TaskHolder move on to the next queued setting dialog.
 */
package app.callback;

import android.app.DatePickerDialog;

import java.util.Calendar;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;

public final class DateSettingDialogTask extends AbstractMessageHandler {
    public final CCCameraDateSettingView view;

    public DateSettingDialogTask(CCCameraDateSettingView view) {
        this.view = view;
    }

    @Override
    public final Object createDialog(Message2 message) {
        CCCameraDateSettingView cCCameraDateSettingView = this.view;
        Calendar controlTime = cCCameraDateSettingView.getControlTime();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (0-based) and DAY_OF_MONTH, in the order the
        // picker's constructor takes them.
        DatePickerDialog datePickerDialog = new DatePickerDialog(cCCameraDateSettingView.getContext(), R.style.CCDatePickerDialogStyle, new DateSetListener(0, this), controlTime.get(1), controlTime.get(2), controlTime.get(5));
        datePickerDialog.setTitle(R.string.str_camset_datetime_date);
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.setOnDismissListener(new DismissListener(0));
        // The picker is shown here before it is returned, unlike the time picker in
        // DateSettingTask.
        datePickerDialog.show();
        return datePickerDialog;
    }
}
