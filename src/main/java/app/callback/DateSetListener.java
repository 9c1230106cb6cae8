/*
 * Routes a date picked in a DatePickerDialog to its owner. Kind 0 applies it to the date-setting
 * view of a DateSettingDialogTask; other kinds set one of two date filters on a FilterView and
 * drop the view's reference to the picker.
 */
package app.callback;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.image.FilterClickListener;
import app.image.FilterView;

import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final int kind;
    public final Object target;

    public DateSetListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Object target = this.target;

        // month arrives 0-based from DatePicker and is passed on unchanged in every branch.
        switch (this.kind) {
            case 0:
                CCCameraDateSettingView.applyDate(((DateSettingDialogTask) target).view, year, month, day);
                break;
            case 1: {
                FilterView filterView = ((FilterClickListener) target).filterView;
                // Kind 1 sets filter 1 and any other non-zero kind sets filter 2, each followed by
                // clearing the view's datePickerDialog field.
                FilterView.setDateFilter(filterView, 1, year, month, day);
                filterView.datePickerDialog = null;
                break;
            }
            default: {
                FilterView filterView2 = ((FilterClickListener) target).filterView;
                FilterView.setDateFilter(filterView2, 2, year, month, day);
                filterView2.datePickerDialog = null;
                break;
            }
        }
    }
}
