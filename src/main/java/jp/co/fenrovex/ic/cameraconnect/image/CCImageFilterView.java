/*
 * Lets the user set an image filter as either a still-or-movie file type or a start-to-end date
 * range, with one panel shown at a time. The mode, file type and two dates are held in fields that
 * the getters expose. The toggle, radio and date buttons change these fields and then call the
 * matching update method to redraw. Dates are picked in a modal DatePicker dialog, checked against
 * the other end of the range, and stored in UTC as the first or last second of the chosen day. The
 * constructor must inflate the layout before calling initializeFilterView, which looks up every
 * view and resets the filter to today.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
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

public class CCImageFilterView extends LinearLayout {

    ToggleButton mFileTypeBtn;

    ToggleButton mDateBtn;

    RadioButton mStillRadio;

    RadioButton mMovieRadio;

    ImageButton mStartDateBtn;

    ImageButton mEndDateBtn;

    //フィルタモード
    private CCImageManager.FilterMode mFilterMode
            = CCImageManager.FilterMode.FILTER_MODE_DATE;

    //ファイルタイプ
    private CCImageManager.FileTypeFilter mFileTypeFilter
            = CCImageManager.FileTypeFilter.FILTER_FILE_TYPE_STILL;

    //開始日付
    private Date mStartFilterDate;

    //終了日付
    private Date mEndFilterDate;

    /**
     * Non-null only while a date dialog is open. The date buttons open a new dialog only when this
     * is null, and OK, Cancel and a configuration change set it back to null.
     */
    private AlertDialog mDateSettingDialog = null;

    Context mContext = null;

    /**
     * The picker of the open dialog. The OK handler reads this field, and it holds the right
     * picker because only one dialog can be open at a time.
     */
    DatePicker mDatePicker = null;

    //選択するのは開始日付か終了日付か
    enum selectDateType {
        SELECT_START_DATE,
        SELECT_END_DATE
    }

    /**
     * getter
     */
    public CCImageManager.FilterMode getFilterMode() {
        return mFilterMode;
    }

    public CCImageManager.FileTypeFilter getFileTypeFilter() {
        return mFileTypeFilter;
    }

    public Date getStartFilterDate() {
        return mStartFilterDate;
    }

    public Date getEndFilterDate() {
        return mEndFilterDate;
    }

    /**
     * コンストラ
     */
    public CCImageFilterView(Context context) {
        super(context);

        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.image_filter_view, this);

        initializeFilterView();
    }

    private void updateFileFilter() {
        // Sets both radios so that only the one matching mFileTypeFilter is checked.
        switch (mFileTypeFilter) {
            case FILTER_FILE_TYPE_STILL :
                mStillRadio.setChecked(true);
                mMovieRadio.setChecked(false);
                break;
            case FILTER_FILE_TYPE_MOVIE :
                mMovieRadio.setChecked(true);
                mStillRadio.setChecked(false);
                break;
            default :
                break;
        }
    }

    private void updateDateFilter() {
        //UIへのフィードバック
        TextView startText = (TextView) findViewById(R.id.date_filter_start_date_text);
        TextView endText = (TextView) findViewById(R.id.date_filter_end_date_text);

        // Formatted in UTC because the dates are stored as UTC day boundaries. In a zone behind
        // UTC, a start of 00:00:00 UTC would otherwise show as the previous day.
        if (mStartFilterDate != null) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(mStartFilterDate.getTime());
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            dateFormat.setTimeZone(calendar.getTimeZone());
            String startDateStr = dateFormat.format(mStartFilterDate.getTime());

            startText.setText(startDateStr);
        } else {
            startText.setText("======");
        }
        if (mEndFilterDate != null) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(mEndFilterDate.getTime());
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            dateFormat.setTimeZone(calendar.getTimeZone());
            String endDateStr = dateFormat.format(mEndFilterDate.getTime());

            endText.setText(endDateStr);
        } else {
            endText.setText("======");
        }

    }

    private void updateFilterMode() {
        ToggleButton typeFilterBtn = (ToggleButton) findViewById(R.id.image_filter_file_type_btn);
        ToggleButton dateFilterBtn = (ToggleButton) findViewById(R.id.image_filter_date_btn);

        // Both toggles are set explicitly because tapping the already-checked toggle unchecks it.
        // The click listener then calls this method, which checks the toggle again.
        switch (mFilterMode) {
            case FILTER_MODE_DATE :
                findViewById(R.id.file_type_filter_layout).setVisibility(GONE);
                findViewById(R.id.date_filter_layout).setVisibility(VISIBLE);
                typeFilterBtn.setChecked(false);
                dateFilterBtn.setChecked(true);
                break;
            case FILTER_MODE_FILE_TYPE :
                findViewById(R.id.file_type_filter_layout).setVisibility(VISIBLE);
                findViewById(R.id.date_filter_layout).setVisibility(GONE);
                typeFilterBtn.setChecked(true);
                dateFilterBtn.setChecked(false);
                break;
            default:
                break;
        }
    }

    /**
     * Accepts only a strict order: a start must be before the current end, and an end must be
     * after the current start, so equal times are rejected. Example: choosing today as the start
     * against today's end compares 00:00:00 with 23:59:59 and passes. Both stored dates must be
     * non-null, which initializeFilterView ensures.
     */
    private boolean checkSelectDateValue(selectDateType type, Date selectDate) {
        boolean result = false;

        if (type == selectDateType.SELECT_START_DATE) {
            //現在設定されている終了日付よりさきにするわけにいかない。
            if (mEndFilterDate.after(selectDate)) {
                result = true;
            }
        } else {
            //現在設定されている開始日付より遅くするわけにいかない。
            if (mStartFilterDate.before(selectDate)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Builds a new dialog and picker on each call. dateType decides whether OK stores a start or
     * an end date.
     */
    private AlertDialog getDateSelectDialog(selectDateType type) {
        final selectDateType dateType = type;

        //カレンダでデフォルト選択日付は設定する
        Calendar cal = Calendar.getInstance();

        //カレンダ設定
        mDatePicker = new DatePicker(mContext);
        // The picker opens on today's date in the device's default zone, not on the stored filter
        // date.
        mDatePicker.init(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), null);

        //OKキャンセルボタン
        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.CCAlertDialog)
                .setView(mDatePicker)
                .setTitle(null)
                .setPositiveButton(R.string.str_common_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                //日付取得
                                Calendar cal = Calendar.getInstance();
                                // The picked year, month and day are applied in UTC. A start gets
                                // 00:00:00 and an end gets 23:59:59, so the range covers whole
                                // days at both ends.
                                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                                if (dateType == selectDateType.SELECT_START_DATE) {
                                    cal.set(mDatePicker.getYear(),
                                            mDatePicker.getMonth(),
                                            mDatePicker.getDayOfMonth(), 0, 0, 0);

                                } else {
                                    cal.set(mDatePicker.getYear(),
                                            mDatePicker.getMonth(),
                                            mDatePicker.getDayOfMonth(), 23, 59, 59);
                                }

                                //設定された値のほうが範囲外にならないかチェック
                                String errorStr = "";
                                // On rejection the stored date stays unchanged and the range
                                // description is shown. On success the message text is cleared.
                                boolean validDate = checkSelectDateValue(dateType, cal.getTime());
                                if (validDate) {
                                    if (dateType == selectDateType.SELECT_START_DATE) {
                                        mStartFilterDate = cal.getTime();
                                    } else {
                                        mEndFilterDate = cal.getTime();
                                    }
                                } else {
                                    errorStr = getResources().getString(R.string.str_image_filter_date_range_description);
                                }
                                TextView filterMessage = (TextView) findViewById(R.id.image_filter_message_text);
                                filterMessage.setText(errorStr);

                                //UIへのフィードバック
                                updateDateFilter();

                                // Cleared so the date buttons can open a new dialog.
                                mDateSettingDialog = null;
                            }
                        })
                .setNegativeButton(R.string.str_common_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                //スルーするのみ
                                mDateSettingDialog = null;
                            }
                        })
                .create();

        return dialog;
    }

    public void initializeFilterView() {

        mFileTypeBtn = (ToggleButton) findViewById(R.id.image_filter_file_type_btn);
        mDateBtn = (ToggleButton) findViewById(R.id.image_filter_date_btn);
        // Each toggle sets its mode and redraws. The two modes are exclusive, so only one panel is
        // visible at a time.
        mFileTypeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mFilterMode = CCImageManager.FilterMode.FILTER_MODE_FILE_TYPE;
                updateFilterMode();
            }
        });
        mDateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mFilterMode = CCImageManager.FilterMode.FILTER_MODE_DATE;
                updateFilterMode();
            }
        });

        mStillRadio = (RadioButton) findViewById(R.id.file_type_filter_still_radio);
        mMovieRadio = (RadioButton) findViewById(R.id.file_type_movie_filter_radio);
        mStillRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mFileTypeFilter = CCImageManager.FileTypeFilter.FILTER_FILE_TYPE_STILL;
                updateFileFilter();
            }
        });
        mMovieRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mFileTypeFilter = CCImageManager.FileTypeFilter.FILTER_FILE_TYPE_MOVIE;
                updateFileFilter();
            }
        });

        final selectDateType startDateType = selectDateType.SELECT_START_DATE;
        mStartDateBtn = (ImageButton) findViewById(R.id.image_filter_start_date_btn);
        mStartDateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ignores the tap while a dialog is already open, so two pickers never share
                // mDatePicker.
                if (mDateSettingDialog == null) {
                    mDateSettingDialog = getDateSelectDialog(startDateType);
                    // The dialog is made non-cancelable so that only OK or Cancel can close it,
                    // and both reset mDateSettingDialog. A back-press or outside tap would close
                    // it without running either listener, leaving the field set and blocking every
                    // later dialog.
                    mDateSettingDialog.setCanceledOnTouchOutside(false);
                    mDateSettingDialog.setCancelable(false);

                    mDateSettingDialog.show();
                }
            }
        });

        final selectDateType endDateType = selectDateType.SELECT_END_DATE;
        mEndDateBtn = (ImageButton) findViewById(R.id.image_filter_end_date_btn);
        mEndDateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mDateSettingDialog == null) {
                    mDateSettingDialog = getDateSelectDialog(endDateType);
                    mDateSettingDialog.setCanceledOnTouchOutside(false);
                    mDateSettingDialog.setCancelable(false);

                    mDateSettingDialog.show();
                }
            }
        });

        //現在日付取得
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Today's UTC date gives a default range of one whole day: the start at 00:00:00 and,
        // below, the end at 23:59:59 on the same day.
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH);
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(startYear, startMonth, startDay, 0, 0, 0);

        mStartFilterDate = calendar.getTime();

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The end takes its day from calendar, which is already set to today, so both ends fall on
        // the same UTC day.
        int endYear = calendar.get(Calendar.YEAR);
        int endMonth = calendar.get(Calendar.MONTH);
        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endCal.set(endYear, endMonth, endDay, 23, 59, 59);
        mEndFilterDate = endCal.getTime();

        //エラーメッセージクリア
        TextView filterMessage = (TextView) findViewById(R.id.image_filter_message_text);
        // Any earlier range error is cleared when the filter is reset.
        filterMessage.setText("");

        //選択モードの反映
        updateFilterMode();
        // Together with updateFilterMode, this brings the toggles, radios and date texts in line
        // with the reset fields. initializeFilterView is public, so it can be called again to
        // reset the view.
        updateFileFilter();
        updateDateFilter();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

            // A configuration change closes any open dialog and clears the field so that the date
            // buttons work again afterwards.
            if (mDateSettingDialog != null) {
                mDateSettingDialog.dismiss();
                mDateSettingDialog = null;
            }
    }

}
