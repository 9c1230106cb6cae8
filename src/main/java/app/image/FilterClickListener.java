/*
 * Routes clicks on the filter screen to a FilterView, choosing the action by the mode fixed at
 * construction. Modes 0 and 1 switch the view between file-type and date filtering, and modes 2 to
 * 4 pick the still, movie or CR3 file type. Mode 5 opens a date picker seeded from the view's
 * start date, and every other mode opens one seeded from its end date. Each branch either writes a
 * field on the shared FilterView and asks it to refresh the matching controls, or stores the new
 * picker dialog in it.
 */
package app.image;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

import app.callback.DateSetListener;
import app.listeners.CancelHandler;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.DismissListener;

/**
 * This class is a listener implementation that is executed when an action of specific view is detected.
 */
public final class FilterClickListener implements View.OnClickListener {


    /** Notification mode.                 */
    public final int mode;

    /** Filter view handled by this listener. */
    public final FilterView filterView;

    /** Initialize instance. */
    public FilterClickListener(FilterView view, int mode) {
        this.mode = mode;
        this.filterView = view;
    }
    /** {@inheritDoc} */
   @Override
   public void onClick(View v) {
        // Any mode outside 0 to 5 falls into the default branch, so an out-of-range value behaves
        // like the end-date picker.
        switch (this.mode) {
        case 0:
        {
            // The filter mode is assigned before updateFilterModeViews so the refresh reads the
            // new value.
            filterView.filterMode = FilterMode.FILTER_MODE_FILE_TYPE;
            filterView.updateFilterModeViews();
        }
        break;
        case 1:
        {
            filterView.filterMode = FilterMode.FILTER_MODE_DATE;
            filterView.updateFilterModeViews();
        }
        break;
        case 2:
        {
            // The file type is stored first, then updateFileTypeRadios redraws the radios from
            // that field.
            filterView.fileTypeFilter = FilterFileType.FILTER_FILE_TYPE_STILL;
            filterView.updateFileTypeRadios();
        }
        break;
        case 3:
        {
            filterView.fileTypeFilter = FilterFileType.FILTER_FILE_TYPE_MOVIE;
            filterView.updateFileTypeRadios();
        }
        break;
        case 4:
        {
            filterView.fileTypeFilter = FilterFileType.FILTER_FILE_TYPE_CR3;
            filterView.updateFileTypeRadios();
        }
        break;
        case 5:
        {
            // A click is ignored while the view still holds a dialog, so repeated taps do not
            // stack pickers. The stored Date is split in UTC, and Calendar.MONTH is zero-based,
            // which is the form DatePickerDialog takes for its month argument.
            if (filterView.datePickerDialog == null) {
                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                Calendar cal = Calendar.getInstance(timeZone);
                cal.setTime(filterView.startDate);
                // The DateSetListener and the DismissListener both receive tag 1 and this
                // listener. The dialog can be cancelled with Back but not by touching outside it.
                filterView.datePickerDialog =
                        new DatePickerDialog(filterView.getContext(), R.style.CCDatePickerDialogStyle,
                                new DateSetListener(1, this),
                                cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH),
                                cal.get(Calendar.DATE));
                filterView.datePickerDialog.setCanceledOnTouchOutside(false);
                filterView.datePickerDialog.setCancelable(true);
                filterView.datePickerDialog.setOnDismissListener(new DismissListener(1, this));
                filterView.datePickerDialog.show();
            }
        }
        break;
        default:
        {
            // This mirrors the start-date branch but is seeded from endDate. It passes tag 2 to
            // DateSetListener and attaches a CancelHandler as cancel listener instead of a dismiss
            // listener.
            if (filterView.datePickerDialog == null) {
                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                Calendar cal = Calendar.getInstance(timeZone);
                cal.setTime(filterView.endDate);
                filterView.datePickerDialog =
                        new DatePickerDialog(filterView.getContext(), R.style.CCDatePickerDialogStyle,
                                new DateSetListener(2, this),
                                cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH),
                                cal.get(Calendar.DATE));
                filterView.datePickerDialog.setCanceledOnTouchOutside(false);
                filterView.datePickerDialog.setCancelable(true);
                filterView.datePickerDialog.setOnCancelListener(new CancelHandler(1, this));
                filterView.datePickerDialog.show();
            }
        }
        } // switch
   } // onClick

}
