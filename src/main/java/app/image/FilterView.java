/*
 * Holds the gallery filter state (file type, filter mode, start and end dates) in public fields
 * and copies that state into child views looked up by resource id. Each update method reads one
 * field and sets checked states, visibility or label text to match it. setDateFilter stores a UTC
 * date, updates the range message and then calls updateDateLabels, so the labels always follow the
 * stored value. On an orientation change any open date picker is cancelled, and lastConfiguration
 * is kept current so later changes are compared against it.
 */
package app.image;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Represents the view for filtering gallery data by file type and/or date.
 */
public final class FilterView extends LinearLayout {
    /**
     * After updateFileTypeRadios handles ordinal 0, 1 or 2, exactly one of these three radios is
     * checked.
     */
    public RadioButton radioFileTypeImages;
    public RadioButton radioFileTypeMovies;
    public RadioButton radioFileTypeAll;
    /**
     * May be null; onConfigurationChanged cancels it only when it is set.
     */
    public DatePickerDialog datePickerDialog;
    public ToggleButton fileTypeToggle;
    public ToggleButton dateToggle;
    /**
     * Only ordinals 1 and 2 change any views in updateFilterModeViews; other values leave the
     * layouts as they are.
     */
    public FilterMode filterMode;
    public FilterFileType fileTypeFilter;
    /**
     * A null start or end date means the bound is unset, and its label shows the placeholder text.
     */
    public Date startDate;
    public Date endDate;
    /**
     * Dereferenced without a null check in onConfigurationChanged, so it must be assigned before
     * the first configuration change arrives.
     */
    public Configuration lastConfiguration;

    /**
     * Ordinal 0 checks All, 1 checks Images and 2 checks Movies. Each case sets all three radios
     * so that no earlier check is left behind, and any other ordinal changes nothing.
     */
    public final void updateFileTypeRadios() {
        switch (fileTypeFilter.ordinal()) {
            case 0:
                radioFileTypeImages.setChecked(false);
                radioFileTypeAll.setChecked(true);
                radioFileTypeMovies.setChecked(false);
                break;

            case 1:
                radioFileTypeImages.setChecked(true);
                radioFileTypeAll.setChecked(false);
                radioFileTypeMovies.setChecked(false);
                break;

            case 2:
                radioFileTypeImages.setChecked(false);
                radioFileTypeAll.setChecked(false);
                radioFileTypeMovies.setChecked(true);
                break;

            default:
                break;
        }
    }

    public final void updateFilterModeViews() {
        final ToggleButton fileTypeBtn =
            (ToggleButton) findViewById(R.id.image_filter_file_type_btn);
        final ToggleButton dateBtn =
            (ToggleButton) findViewById(R.id.image_filter_date_btn);

        // Ordinal 1 shows only the date layout and checks only the date toggle; ordinal 2 does the
        // reverse. The toggles always mirror whichever layout is visible.
        switch (filterMode.ordinal()) {
            case 1:
                findViewById(R.id.file_type_filter_layout).setVisibility(GONE);
                findViewById(R.id.date_filter_layout).setVisibility(VISIBLE);
                fileTypeBtn.setChecked(false);
                dateBtn.setChecked(true);
                break;

            case 2:
                findViewById(R.id.file_type_filter_layout).setVisibility(VISIBLE);
                findViewById(R.id.date_filter_layout).setVisibility(GONE);
                fileTypeBtn.setChecked(true);
                dateBtn.setChecked(false);
                break;

            default:
                break;
        }
    }

    public final void updateDateLabels() {
        final TextView startDateText =
                (TextView) findViewById(R.id.date_filter_start_date_text);
        final TextView endDateText =
                (TextView) findViewById(R.id.date_filter_end_date_text);

        // The formatter uses UTC, so the label shows the same calendar day that setDateFilter
        // stored. In a zone nine hours ahead of UTC, an end date at 23:59:59 UTC would otherwise
        // show the following day.
        if (startDate != null) {
            // This Calendar serves only as the source of the UTC time zone for the formatter.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(startDate.getTime());
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                    Locale.getDefault());
            dateFormat.setTimeZone(cal.getTimeZone());
            startDateText.setText(dateFormat.format(startDate.getTime()));
        }
        else {
            startDateText.setText("======");
        }

        if (endDate != null) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(endDate.getTime());
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                    Locale.getDefault());
            dateFormat.setTimeZone(cal.getTimeZone());
            endDateText.setText(dateFormat.format(endDate.getTime()));
        }
        else {
            endDateText.setText("======");
        }
    }

    /**
     * Sets the start or end filter date in UTC, updates the range message and refreshes the
     * date labels.
     * @param filterView target view
     * @param type 1 sets the start date; any other value sets the end date
     * @param year the selected year
     * @param month the selected month
     * @param day the selected day of month
     * @see #updateDateLabels()
     */
    public static void setDateFilter(FilterView filterView, int type, int year, int month, int day) {
        // The month is zero-based, as Calendar expects, so a month of 0 means January.
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Start dates begin at 00:00:00 and end dates finish at 23:59:59 of the chosen day. This
        // lets a range whose start and end fall on the same day count as valid, since its end is
        // after its start.
        if (type == 1) {
            cal.set(year, month, day, 0, 0, 0);
            filterView.startDate = cal.getTime();
        }
        else {
            cal.set(year, month, day, 23, 59, 59);
            filterView.endDate = cal.getTime();
        }

        String s = "";
        // The warning is shown only when both dates are set and the end is not after the
        // start; otherwise the empty string clears it.
        if (filterView.startDate != null && filterView.endDate != null
                && !filterView.endDate.after(filterView.startDate)) {
            s = filterView.getResources().getString(R.string.str_image_filter_date_range_description);
        }
        ((TextView) filterView.findViewById(R.id.image_filter_message_text)).setText(s);
        // The labels are refreshed last, so they show the date that was just stored.
        filterView.updateDateLabels();
    }

    public Date getEndFilterDate() {
        return endDate;
    }

    public FilterFileType getFileTypeFilter() {
        return fileTypeFilter;
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    public Date getStartFilterDate() {
        return startDate;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // diff returns a bitmask of the fields that changed. Only a change in orientation cancels
        // the picker; other changes, such as locale or size, leave it open.
        if ((lastConfiguration.diff(newConfig) & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            Dialog dialog = datePickerDialog;
            if (dialog != null) {
                dialog.cancel();
            }
        }

        // Copying the new configuration means the next diff measures only changes made after this
        // one.
        lastConfiguration.setTo(newConfig);
    }

    /**
     * All fields start as null, so filterMode, fileTypeFilter and lastConfiguration must be set
     * before the update methods or onConfigurationChanged run.
     */
    public FilterView(Context context) {
        super(context);
    }
}
