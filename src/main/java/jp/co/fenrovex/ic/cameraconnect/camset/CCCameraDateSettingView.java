/*
 * Builds the camera date/time setup panel. It shows the connected camera's clock, time zone and
 * summer-time state, lets the user edit them, and sends them back to the camera. The camera clock
 * is held as timeOffset, its difference from the phone clock, so the shown time keeps running;
 * getControlTime adds the selected zone and one summer-time hour to get the camera-local time.
 * refreshAreaState reloads camera values unless unsent edits exist, applyDate and applyTime fold
 * dialog picks into timeOffset, and syncTimeToCamera writes zone, summer time and UTC time in that
 * order. UTC-time update events from the camera trigger a reload.
 */
package jp.co.fenrovex.ic.cameraconnect.camset;

import app.analytics.CameraEventHandler;
import app.analytics2.CameraAnalytics;
import app.cyrerel.CyreRelDialogFactory;
import app.callback.AreaPickerTask;
import app.callback.CameraSettingCheckListener;
import app.callback.CaptureSettingCheckListener;
import app.libversion.MultiHelper;
import app.callback.DateSettingClickListener;
import app.callback.DateSettingDialogTask;
import app.callback.DateSettingTask;
import app.image.TaskHolder;
import app.util.EventCodeMapper;
import app.scroll.DispatchRunnable;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.Insets;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

/**
 *  Camera Setup: Date/Time Setup View Class
 *
 */
public class CCCameraDateSettingView extends FrameLayout implements
        CameraEventListener2,
        DatePicker.OnDateChangedListener,
        ViewInsetsListener {

    public Context viewContext;
    public final ScrollView scrollView;
    public View autoSyncLayout;
    public Switch autoSyncSwitch;
    public Handler handler = null;
    public DispatchRunnable dispatchRunnable = null;

    /**
     * Added to System.currentTimeMillis() to get the camera's UTC time; for example, a camera
     * running 90 seconds ahead of the phone gives 90000.
     */
    public Long timeOffset = 0L;           // Time difference between camera and smartphone
    /**
     * In milliseconds: the low 16 bits of the selected zone entry read as signed minutes, times
     * 60000, so +540 minutes gives 32400000; getControlTime recomputes it on every call.
     */
    public Long zoneOffset = 0L;           // Offset of the selected time zone
    /**
     * Maps each displayed time-zone label to the raw 32-bit value the camera reported for it;
     * areaName is the lookup key, so a label not present counts as zone 0 in getControlTime and
     * looks up null in syncTimeToCamera.
     */
    public final LinkedHashMap areaLabelToCode = new LinkedHashMap();
    /**
     * Maps camera area codes 1 to 35 to the string resources used as label prefixes; filled in the
     * constructor and cleared when the view is detached.
     */
    public final LinkedHashMap areaResIds = new LinkedHashMap();
    public Boolean reflectEnabled = Boolean.FALSE;
    public Boolean summerTimeEnabled = Boolean.FALSE;
    /**
     * Label of the currently selected zone, or empty when no entry matches the camera's current
     * zone or camera time is unavailable.
     */
    public String areaName = new String("");
    /**
     * Guards refreshAreaState so that a call made while a pass is running returns without doing
     * anything.
     */
    public volatile Boolean refreshing = Boolean.FALSE;
    // Set while a date/time sent to the camera is waiting for the camera's update event
    public Boolean timeSyncPending = Boolean.FALSE;
    /**
     * Mirrors the enabled state of the "Set to Camera" button; while true, refreshAreaState keeps
     * the user's edits instead of reloading camera values, and the settings activity asks before
     * leaving.
     */
    public boolean sendValid = false;
    /**
     * Set only at the end of a full constructor run; until then the send button can't be enabled.
     */
    public boolean initialized = false;
    public MultiHelper dateSettingCallback = null;

    public final DateSettingDialogTask dateSettingDialogTask;
    public final DateSettingTask dateSetTask;
    public final AreaPickerTask areaPickerTask;
    public final DateSettingTask timeSetTask;
    public final DateSettingTask dialogTask;
    public final CyreRelDialogFactory dialogFactory;

    /**
     * Constructor
     * @param context
     */
    public CCCameraDateSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        dateSettingDialogTask = new DateSettingDialogTask(this);
        dateSetTask = new DateSettingTask(this, 0);
        areaPickerTask = new AreaPickerTask(this);
        timeSetTask = new DateSettingTask(this, 1);
        dialogTask = new DateSettingTask(this, 2);

        dialogFactory = new CyreRelDialogFactory(1);

        // Inflates the layout into this view so every findViewById below searches it; scrollView
        // is taken before the camera check, so setViewInsets still works when setup stops early.
        LayoutInflater.from(context).inflate(R.layout.camset_date_setting_view, this);
        scrollView = findViewById(R.id.camset_date_setting_scroll_view);

        EOSCore eosCore = EOSCore.instance;

        EOSCamera camera = eosCore.camera;
        // Without a connected camera the view stays inflated but unwired: no listeners, handler,
        // area table or event subscriptions are set up, and initialized stays false.
        if (camera == null || !camera.connected) {
            return;
        }

        initialized = false;
        viewContext = context;
        sendValid = false;

        TextView descriptionView = findViewById(R.id.camset_date_setting_description);

        String descriptionText = context.getString(R.string.str_camset_datetime_description);

        // When the camera name is enabled in CameraEventHandler, the extra setting note is
        // appended and the device-time reflect row is hidden; otherwise that row is shown.
        if (CameraEventHandler.isEnabledFor(camera.cameraName)) {
            // Setup description notes
            StringBuilder sb = new StringBuilder(descriptionText);
            sb.append("\n").append(viewContext.getString(R.string.str_camset_datetime_setting_description));
            descriptionText = sb.toString();
            findViewById(R.id.camset_date_setting_device_date_time_reflect_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.camset_date_setting_device_date_time_reflect_view).setVisibility(View.VISIBLE);
        }

        // Hides every manual date, time, area, summer-time and send control when the camera's
        // address is a blocked event.
        setManualSettingVisible(
                CameraEventHandler.isBlockedEvent(camera.macAddress));

        descriptionView.setText(descriptionText);
        findViewById(R.id.send_date_time_to_camera_unsupport_timezone_button).setOnClickListener(new DateSettingClickListener(this, 0));

        // Created on the constructing thread's looper; it runs the delayed dispatch posted below
        // and is used again in onDetachedFromWindow to cancel it.
        handler = new Handler();

        // Setup device date and time reflection switch
        Switch reflectSwitch = findViewById(R.id.device_datetime_reflect_switch);
        reflectSwitch.setOnCheckedChangeListener(new CameraSettingCheckListener(this, reflectSwitch, 0));
        // Applied after the listener is attached, so a state change made here goes through that
        // listener.
        reflectSwitch.setChecked(reflectEnabled);

        // Setup Date and Time buttons
        findViewById(R.id.camset_date_setting_date_view).setOnClickListener(new DateSettingClickListener(this, 1));
        findViewById(R.id.camset_date_setting_time_view).setOnClickListener(new DateSettingClickListener(this, 2));

        // Setup Area button
        findViewById(R.id.camset_date_setting_area_view).setOnClickListener(new DateSettingClickListener(this, 3));

        // Setup Summer Time switch
        Switch summerTimeSwitch = findViewById(R.id.summer_time_switch);
        // The listener is attached before the switch is set from the camera value further down, so
        // that setChecked call can reach it.
        summerTimeSwitch.setOnCheckedChangeListener(new CaptureSettingCheckListener(this, 0));

        // Setup auto sync layout/switch
        autoSyncLayout = findViewById(R.id.camset_date_setting_auto_sync_layout);
        TextView autoSyncDescriptionView = (TextView) autoSyncLayout.findViewById(R.id.camset_date_setting_auto_sync);
        autoSyncSwitch = (Switch) autoSyncLayout.findViewById(R.id.camset_date_setting_auto_sync_switch);

        // The auto-sync switch appears only for cameras enabled in CameraEventHandler, starting in
        // the same blocked state that hid the manual section.
        if (CameraEventHandler.isEnabledFor(camera.cameraName)) {
            autoSyncSwitch.setChecked(
                    CameraEventHandler.isBlockedEvent(camera.macAddress));
            autoSyncSwitch.setOnCheckedChangeListener(new CameraSettingCheckListener(this, camera, 1));
            autoSyncLayout.setVisibility(View.VISIBLE);
        } else {
            // Set the visibility of the auto-synchronization switch
            autoSyncLayout.setVisibility(View.GONE);
        }

        // Get the current summer time setting and initialize the switch
        camera.requestProperty(EOSProperty.EOS_PropID_SummerTimeSetting, true, null);
        // The summer-time property is requested before it is read; any nonzero value counts as on,
        // and the result is also copied to analytics when logging is on.
        summerTimeEnabled = (camera.getSummerTimeSetting() == 0) ? false : true;
        CameraAnalytics analytics = CameraAnalytics.INSTANCE;
        if (analytics.loggingEnabled) {
            analytics.summerTime = summerTimeEnabled;
        }

        summerTimeSwitch.setChecked(summerTimeEnabled);

        // Setup the "Set to Camera" button
        findViewById(R.id.send_date_time_to_camera_button).setOnClickListener(new DateSettingClickListener(this, 4));

        // Exactly one of these two views is shown, depending on whether the camera supports time
        // zones; a mapped code of 1 means unsupported.
        View layoutUnsupportTimeZone = findViewById(R.id.date_time_setting_unsupport_timezone);
        View dateTimeSettingMainView = findViewById(R.id.camset_date_setting_scroll_content_view);

        // Check if the camera's time zone is supported
        camera = eosCore.camera;
        if (null != camera) {
            if (1 == EventCodeMapper.mapCode(camera.getTimeZoneSupport())) {
                // Unsupported time zone
                layoutUnsupportTimeZone.setVisibility(VISIBLE);
                dateTimeSettingMainView.setVisibility(GONE);
            } else {
                // Supported time zone
                layoutUnsupportTimeZone.setVisibility(GONE);
                dateTimeSettingMainView.setVisibility(VISIBLE);
            }

            // Set the city name dictionary for each region
            areaResIds.clear();
            // refreshAreaState looks area codes up in this table, so it must be filled before the
            // first refresh; codes outside 1 to 35 get an empty name.
            areaResIds.put(1, R.string.str_camset_datetime_area_chatham);
            areaResIds.put(2, R.string.str_camset_datetime_area_wellington);
            areaResIds.put(3, R.string.str_camset_datetime_area_solomon);
            areaResIds.put(4, R.string.str_camset_datetime_area_sydney);
            areaResIds.put(5, R.string.str_camset_datetime_area_adelaide);
            areaResIds.put(6, R.string.str_camset_datetime_area_tokyo);
            areaResIds.put(7, R.string.str_camset_datetime_area_beijing);
            areaResIds.put(8, R.string.str_camset_datetime_area_bangkok);
            areaResIds.put(9, R.string.str_camset_datetime_area_yangon);
            areaResIds.put(10, R.string.str_camset_datetime_area_dacca);
            areaResIds.put(11, R.string.str_camset_datetime_area_kathmandu);
            areaResIds.put(12, R.string.str_camset_datetime_area_delhi);
            areaResIds.put(13, R.string.str_camset_datetime_area_karachi);
            areaResIds.put(14, R.string.str_camset_datetime_area_kabul);
            areaResIds.put(15, R.string.str_camset_datetime_area_dubai);
            areaResIds.put(16, R.string.str_camset_datetime_area_tehran);
            areaResIds.put(17, R.string.str_camset_datetime_area_moscow);
            areaResIds.put(18, R.string.str_camset_datetime_area_cairo);
            areaResIds.put(19, R.string.str_camset_datetime_area_paris);
            areaResIds.put(20, R.string.str_camset_datetime_area_london);
            areaResIds.put(21, R.string.str_camset_datetime_area_azores);
            areaResIds.put(22, R.string.str_camset_datetime_area_fernando);
            areaResIds.put(23, R.string.str_camset_datetime_area_saopaulo);
            areaResIds.put(24, R.string.str_camset_datetime_area_newfoundland);
            areaResIds.put(25, R.string.str_camset_datetime_area_santiago);
            areaResIds.put(26, R.string.str_camset_datetime_area_caracas);
            areaResIds.put(27, R.string.str_camset_datetime_area_newyork);
            areaResIds.put(28, R.string.str_camset_datetime_area_chicago);
            areaResIds.put(29, R.string.str_camset_datetime_area_denver);
            areaResIds.put(30, R.string.str_camset_datetime_area_losangeles);
            areaResIds.put(31, R.string.str_camset_datetime_area_anchorage);
            areaResIds.put(32, R.string.str_camset_datetime_area_honolulu);
            areaResIds.put(33, R.string.str_camset_datetime_area_samoa);
            areaResIds.put(34, R.string.str_camset_datetime_area_riyadh);
            areaResIds.put(35, R.string.str_camset_datetime_area_manaus);
            // Initialize Date and Time text
            ((TextView) findViewById(R.id.camset_date_setting_date_text)).setText("");
            ((TextView) findViewById(R.id.camset_date_setting_time_text)).setText("");
            // Cleared before the first refresh; syncTimeToCamera sets it and the UTC-time update
            // event clears it.
            timeSyncPending = false;
            // Initialize date, time, and time zone state
            refreshAreaState();

            camera = eosCore.camera;
            // When the camera is gone or lockUi returns code 0, a DispatchRunnable is posted with
            // a one-second delay; it is kept in dispatchRunnable so onDetachedFromWindow can
            // cancel it.
            if (null == camera || !camera.connected || (camera.lockUi().code == 0)) {
                handler.postDelayed(
                        dispatchRunnable = new DispatchRunnable(24, this),
                        1000);
            }

            // Set only after the initial refresh, so nothing that runs during setup can enable the
            // send button.
            initialized = true;
            // Subscribe to camera events
            EventBus eventBus = EventBus.instance;
            // Both subscriptions deliver to onCameraEvent and are removed together in
            // onDetachedFromWindow.
            eventBus.addListener(EventType.EOS_CORE_EVENT, this);
            eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
        }
    }

    /**
     * Checking whether camera time can be obtained
     * @return true: Time can be obtained / false: Time cannot be obtained
     */
    public static Boolean isCameraTimeAvailable() {
        // True only when a camera is connected and returns a non-null date; refresh, display
        // update and send all check this first.
        Boolean available = Boolean.FALSE;
        EOSCore eosCore = EOSCore.instance;
        EOSCamera camera = eosCore.camera;
        if (camera != null && camera.connected) {
            Date time = eosCore.camera.getCameraDateTime();
            if (time != null) {
                available = Boolean.TRUE;
            }
        }
        return available;
    }

    /**
     * Lets other classes reach the private button-state setter.
     */
    public static void setValidityFor(CCCameraDateSettingView cameraDateSettingView, boolean valid) {
        cameraDateSettingView.setValiditySetToCameraButton(valid);
    }

    public static void applyDate(CCCameraDateSettingView cameraDateSettingView, int year, int month, int dayOfMonth) {
        // The month is zero-based, as in Calendar. Two readings of getControlTime give the current
        // control time; setting only the date keeps the time of day, and the difference goes into
        // timeOffset. Example: 10 March 14:00 set to 12 March adds 172800000 ms, so the display
        // moves two days ahead and keeps running.
        Calendar beforeTime = cameraDateSettingView.getControlTime();
        Calendar afterTime = cameraDateSettingView.getControlTime();
        afterTime.set(year, month, dayOfMonth);

        // Add what was specified in the dialog and update the time offset.
        Long offset = afterTime.getTimeInMillis() - beforeTime.getTimeInMillis();
        cameraDateSettingView.timeOffset += offset;

        // Update Date and Time text
        cameraDateSettingView.updateDateTimeText();

        // Only a real change of year, month or day logs the event and enables the send button;
        // picking the same date leaves the button as it was.
        if (beforeTime.get(Calendar.YEAR) == afterTime.get(Calendar.YEAR) &&
            beforeTime.get(Calendar.MONTH) == afterTime.get(Calendar.MONTH) &&
            beforeTime.get(Calendar.DATE) == afterTime.get(Calendar.DATE)) {
            // Don't make it valid if there is no change.
            return;
        }

        CameraAnalytics.INSTANCE.logEvent("cc_camset_datetime_date");

        // Enable the "Set to Camera" button
        cameraDateSettingView.setValiditySetToCameraButton(true);
    }

    public static void applyTime(CCCameraDateSettingView cameraDateSettingView, int hour, int minute) {
        // Works like applyDate but replaces hour and minute and zeroes the seconds. Example:
        // 14:05:37 set to 16:30 adds 8663000 ms (2 h 24 min 23 s) to timeOffset.
        Calendar beforeTime = cameraDateSettingView.getControlTime();
        Calendar afterTime = cameraDateSettingView.getControlTime();
        afterTime.set(afterTime.get(Calendar.YEAR), afterTime.get(Calendar.MONTH), afterTime.get(Calendar.DATE),
                hour, minute, 0);

        // Add what was specified in the dialog and update the time offset.
        Long offset = afterTime.getTimeInMillis() - beforeTime.getTimeInMillis();
        cameraDateSettingView.timeOffset += offset;

        // Update Date and Time text
        cameraDateSettingView.updateDateTimeText();

        // Seconds are not compared, so choosing the same hour and minute still moves timeOffset
        // back to the start of that minute but leaves the button unchanged.
        if (beforeTime.get(Calendar.HOUR_OF_DAY) == afterTime.get(Calendar.HOUR_OF_DAY) &&
            beforeTime.get(Calendar.MINUTE) == afterTime.get(Calendar.MINUTE)) {
            // Don't make it valid if there is no change.
            return;
        }

        CameraAnalytics.INSTANCE.logEvent("cc_camset_datetime_time");

        // Enable the "Set to Camera" button
        cameraDateSettingView.setValiditySetToCameraButton(true);
    }


    /**
     *  Setting the "Set to Camera" button state.
     * @param valid : true -> Available / false -> Unavailable
     */
    private void setValiditySetToCameraButton(boolean valid) {
        // Enabling is refused until the constructor finishes, and sendValid always follows the
        // button's state.
        if (valid && initialized) {
            ((Button) findViewById(R.id.send_date_time_to_camera_button)).setEnabled(true);
            sendValid = true;
        } else {
            ((Button) findViewById(R.id.send_date_time_to_camera_button)).setEnabled(false);
            sendValid = false;
        }
    }

    /**
     *  Get date, time, and time zone status
     */
    public final void refreshAreaState() {
        // At most one pass runs at a time; the flag is released at the end, after the UI has been
        // redrawn.
        if (!refreshing) {
            refreshing = true;
            EOSCore eosCore = EOSCore.instance;
            EOSCamera camera = eosCore.camera;
            // Check if the camera is available
            Boolean cameraTime = isCameraTimeAvailable();
            // Without camera time, all held values reset, so the UI below shows an empty area and
            // summer time off.
            if (!cameraTime) {
                // Camera time is not available: clear the held data
                timeOffset = 0L;
                zoneOffset = 0L;
                areaLabelToCode.clear();
                summerTimeEnabled = Boolean.FALSE;
                areaName = new String("");
            }

            // Camera values are reloaded only when no edits await sending; with sendValid true,
            // the held offsets are kept and only the UI is redrawn from them.
            if ((cameraTime == true) && (sendValid == false)) {
                EOSCamera camera2 = eosCore.camera;
                timeOffset = 0L;
                zoneOffset = 0L;
                areaLabelToCode.clear();

                // The three properties are requested before being read back, and timeOffset then
                // becomes the camera's UTC time minus the phone clock.
                camera2.requestProperty(EOSProperty.EOS_PropID_UTCTime, true, null);  // Get date and time
                camera2.requestProperty(EOSProperty.EOS_PropID_TimeZone, true, null);  // Get time zone
                camera2.requestProperty(EOSProperty.EOS_PropID_SummerTimeSetting, true, null);  // Get summer time

                // Set the time offset between camera and smartphone
                timeOffset = camera2.getCameraDateTime().getTime() - System.currentTimeMillis();

                // Setup the time zone item list
                ArrayList areaList = new ArrayList();
                // Each time-zone entry becomes a label and a map entry; the entry equal to the
                // camera's current result becomes the selected zone.
                String nowAreaName = new String("");
                AsyncResult asyncResult = eosCore.camera.timeZoneProperty;
                if (asyncResult.getItems() != null && asyncResult.getItems().size() > 0) {
                    for (Object item : asyncResult.getItems()) {
                        Integer areaData = (Integer) item;
                        // time zone area code
                        Short areaCodeZ = (short) ((areaData & 0xffff0000) >> 16);
                        // UTC offset in minutes
                        Short areaData15m = (short) (areaData & 0x0000ffff);
                        // Builds the offset suffix from the signed minutes: for -210 the sign is
                        // '-', and 210 gives 3 hours and 30 minutes, so " -03:30".
                        String areaTimeFormat = " ";
                        areaTimeFormat += (areaData15m >= 0) ? "+" : "-";
                        areaTimeFormat += "%02d:%02d";
                        int areaMinute = (areaData15m >= 0) ? areaData15m : -areaData15m;
                        String areaTimeString = String.format(areaTimeFormat, areaMinute / 60, areaMinute % 60);
                        // Area name
                        String areaName = null;
                        // The local areaName here shadows the field, which is set from nowAreaName
                        // after the loop. Area code -1 gets a dashed placeholder, and codes
                        // missing from areaResIds get an empty name, leaving only the offset.
                        if (areaCodeZ == -1) {
                            areaName = "-------";
                        } else {
                            areaName = (areaResIds.get(Integer.valueOf(areaCodeZ)) == null) ? "" : getResources().getString((int) areaResIds.get(Integer.valueOf(areaCodeZ)));
                        }
                        // Two entries producing the same label share one map key, so the later raw
                        // value replaces the earlier one.
                        areaName += " " + areaTimeString;
                        // Added to the list
                        areaList.add(areaName);
                        // Data for when checking the selected item
                        areaLabelToCode.put(areaName, areaData);

                        // If there is a selected time zone
                        if ((int) asyncResult.getResult() == areaData) {
                            // Converts the selected zone's minutes to milliseconds, e.g. 540 to
                            // 32400000; if no entry matches, zoneOffset stays 0 and areaName
                            // becomes empty.
                            zoneOffset = areaData15m * 1000L * 60;
                            nowAreaName = areaName;
                        }
                    }
                }

                // Hold the name of the selected time zone
                areaName = new String(nowAreaName);

                // Store summer time data
                int summerTime = camera2.getSummerTimeSetting();
                // Any nonzero camera value counts as summer time on.
                summerTimeEnabled = summerTime == 0 ? false : true;
            }

            // Show the name of the selected time zone on the UI
            ((TextView) findViewById(R.id.camset_date_setting_area_text)).setText(areaName);
            // Show summer time information on the UI
            ((Switch) findViewById(R.id.summer_time_switch)).setChecked(summerTimeEnabled);
            // Set the date and time text
            updateDateTimeText();

            refreshing = false;
        }
    }

    /**
     * Update Date and Time text
     */
    public final void updateDateTimeText() {
        // Does nothing when camera time is unavailable, so the previous text stays.
        if (isCameraTimeAvailable()) {
            // Get the date and time
            Calendar controlTime = getControlTime();
            if (controlTime != null) {
                // Set the date text
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                // The calendar is in UTC but already shifted by zone and summer time, so
                // formatting in its own zone prints the camera's local wall clock rather than the
                // phone's.
                dateFormat.setTimeZone(controlTime.getTimeZone());
                String dateString = dateFormat.format(controlTime.getTime());
                ((TextView)findViewById(R.id.camset_date_setting_date_text)).setText(dateString);

                // Set the time text
                DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                // The time uses a fixed 24-hour pattern with Locale.US, so its digits and layout
                // don't depend on the device locale.
                timeFormat.setTimeZone(controlTime.getTimeZone());
                String timeString = timeFormat.format(controlTime.getTime());
                ((TextView)findViewById(R.id.camset_date_setting_time_text)).setText(timeString);
            }
        }
    }

    @Override
    /**
     *  notification of update camera event
     */
    public final void onCameraEvent(Object eventObj, CameraEventTask2 tag) {
        // Code 3 cancels everything queued in TaskHolder; code 38 acts only when the updated
        // property is the UTC time.
        int eventCode = tag.value;
        if (eventCode == 3) {
            // Cancel all scheduled operations
            TaskHolder.getInstance().cancelAll();
            return;
        }
        if (eventCode == 38) {
            // The camera's date and time property was updated
            AsyncResult data = (AsyncResult) (tag.target);
            if (data != null && data.kind == EOSProperty.EOS_PropID_UTCTime) {
                // The refresh runs before the button is disabled, so edits pending at that moment
                // (sendValid true) survive the reload; the button and sendValid then go off, and
                // any pending sync is marked done.
                refreshAreaState();
                setValiditySetToCameraButton(false);
                if (timeSyncPending) {
                    timeSyncPending = false;
                }
            }
        }
    }

    @Override
    /**
     * The date has changed
     * @param datePicker the picker associated with the dialog
     * @param year the selected year
     * @param monthOfYear the selected month (0-11 for compatibility with
     * {@link Calendar#MONTH})
     * @param dayOfMonth th selected day of the month(1-31,depending on
     * month)
     */
    public final void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
    }

    /**
     * true hides the manual date, time, area, summer-time and send sections; false shows them.
     */
    public final void setManualSettingVisible(boolean restrict) {
        int visibility = restrict ? View.GONE : View.VISIBLE;
        findViewById(R.id.camset_date_setting_manual_setting_section).setVisibility(visibility);
        findViewById(R.id.camset_date_setting_date_view).setVisibility(visibility);
        findViewById(R.id.camset_date_setting_time_view).setVisibility(visibility);
        findViewById(R.id.camset_date_setting_area_view).setVisibility(visibility);
        findViewById(R.id.camset_date_setting_summer_time_view).setVisibility(visibility);
        findViewById(R.id.camset_date_setting_summer_time_view).setVisibility(visibility);
        findViewById(R.id.send_date_time_to_camera_button_view).setVisibility(visibility);
    }

    @Override
    /**
     * Unsubscribe from camera events when deleting a view
     */
    public final void onDetachedFromWindow() {

        // Cancels the delayed dispatch posted in the constructor, if any, so it can't run after
        // the view leaves the window.
        if (null != dispatchRunnable) {
            // Release the handler
            handler.removeCallbacks(dispatchRunnable);
            dispatchRunnable = null;
        }

        areaResIds.clear();

        EOSCore core = EOSCore.instance;
        EOSCamera camera = core.camera;
        // Releases the normal-type session lock while the camera is still connected.
        if (camera != null && camera.connected)
            core.camera.unlockSession(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);

        // Unsubscribe from camera events
        EventBus.instance.removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Getter for date and time data
     *
     * @return date and time data
     */
    public Calendar getControlTime() {
        // Returns camera-local wall time as a UTC Calendar: now plus timeOffset, plus the zone
        // minutes and one hour when summer time is on. The low 16 bits are cast to short, so
        // values above 0x7FFF become negative minutes. Example: timeOffset 0, zone +540 minutes
        // and summer time on give now + 32400000 + 3600000 ms. The call also overwrites
        // zoneOffset.
        Integer zoneData = ((Integer) areaLabelToCode.get(areaName));
        zoneOffset = (short) ((zoneData == null ? 0 : zoneData) & 0x0000ffff) * 60 * 1000L;
        Long sumerOffset =  summerTimeEnabled ? 1000L * 60L * 60L : 0;
        Long offset = timeOffset + zoneOffset + sumerOffset;
        Long target = System.currentTimeMillis() + offset;

        Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        t.setTimeInMillis(target);
        return t;
    }

    public void setDateSettingCallback(MultiHelper dateSettingCallback) {
        this.dateSettingCallback = dateSettingCallback;
    }

    // Sends the selected time zone, summer time and date/time to the camera
    public final void syncTimeToCamera() {
        // Set the "Set to Camera" button to inactive
        this.setValiditySetToCameraButton(false);
        // Disabling the button first clears sendValid, so the refreshAreaState at the end reloads
        // the camera's values instead of keeping the edits.
        EOSCore core = EOSCore.instance;
        EOSCamera camera = core.camera;
        if (camera != null && camera.connected) {
            // Check if the camera is available
            Boolean cameraTime = isCameraTimeAvailable();
            if (cameraTime) {
                // Marked pending until the camera reports a UTC-time update in onCameraEvent.
                timeSyncPending = true;
                // The camera receives UTC: the phone clock plus timeOffset only, without the zone
                // and summer-time shifts that getControlTime adds for display.
                Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                long curTime = System.currentTimeMillis();
                t.setTimeInMillis(curTime + timeOffset);

                int nRet;
                AsyncResult asyncResult;
                // Sends time zone, then summer time, then UTC time; each later property is sent
                // only after the previous setProperty returns code 0.
                asyncResult = AsyncResult.create(EOSProperty.EOS_PropID_TimeZone, 3, areaLabelToCode.get(areaName));
                EOSCamera camera1 = core.camera;
                nRet = camera1.setProperty(asyncResult, true, null).code;
                if (nRet == 0) {
                    EOSCamera camera2 = core.camera;
                    asyncResult = AsyncResult.create(EOSProperty.EOS_PropID_SummerTimeSetting, 3, summerTimeEnabled ? 1 : 0);
                    nRet = camera2.setProperty(asyncResult, true, null).code;
                    if (nRet == 0) {
                        asyncResult = AsyncResult.create(EOSProperty.EOS_PropID_UTCTime, 7, t.getTime());
                        camera1.setProperty(asyncResult, true, null);
                    }
                }
            }
            // Get and refresh the date, time, and time zone information again
            refreshAreaState();
        }
    }

    @Override
    public void setViewInsets(Insets insets) {
        // Pads the scroll view by the bottom system inset; with clipToPadding off, content can
        // scroll into the padded area instead of being cut off at it.
        final int bottomInset = insets.bottom;
        scrollView.setPadding(0, 0, 0, bottomInset);
        scrollView.setClipToPadding(false);
    }
}
