/*
 * Click handler for the date-setting view, with the behaviour chosen by kind. Kinds 0 to 3 each
 * register one of the view's dialog handlers with TaskHolder under MSG_ID_CAMSET_SETTING_DIALOG
 * and ask ConnectivityCheck to show it; kind 0 does this only while a camera is connected. Any
 * other kind validates the view's control time and then either syncs it to the camera or queues an
 * invalid-date message.
 */
package app.callback;

import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.analytics.CameraEventHandler;
import app.analytics.ConnectivityCheck;
import app.analytics2.CameraAnalytics;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

public final class DateSettingClickListener implements View.OnClickListener {
    /**
     * Picks the onClick branch: 0 to 3 choose the handler to queue, and any other value runs the
     * date check.
     */
    public final int kind;
    public final CCCameraDateSettingView view;

    public DateSettingClickListener(CCCameraDateSettingView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                EOSCamera camera = EOSCore.instance.camera;
                // Without a connected camera the click does nothing, not even the analytics event.
                if (camera != null && camera.connected) {
                    // requestShow is tried only when addEntry accepted the handler, because &&
                    // short-circuits otherwise.
                    if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAMSET_SETTING_DIALOG, CCMessagePriority.PRIORITY_MID, this.view.timeSetTask) && !ConnectivityCheck.requestShow(new Message2(MessageId.MSG_ID_CAMSET_SETTING_DIALOG), false, false, false)) {
                        AppLog logger = AppLog.instance;
                    }

                    // log analytics event
                    CameraAnalytics.INSTANCE.logEvent("cc_camset_datetime_sync_camera");
                }
                return;
            }
            case 1: {
                // Unlike kind 0, this branch and the next two do not check the camera connection.
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAMSET_SETTING_DIALOG, CCMessagePriority.PRIORITY_MID, this.view.dateSettingDialogTask) && !ConnectivityCheck.requestShow(new Message2(MessageId.MSG_ID_CAMSET_SETTING_DIALOG), false, false, false)) {
                    AppLog logger = AppLog.instance;
                }
                return;
            }
            case 2: {
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAMSET_SETTING_DIALOG, CCMessagePriority.PRIORITY_MID, this.view.dateSetTask) && !ConnectivityCheck.requestShow(new Message2(MessageId.MSG_ID_CAMSET_SETTING_DIALOG), false, false, false)) {
                    AppLog logger = AppLog.instance;
                }
                return;
            }

            case 3: {
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAMSET_SETTING_DIALOG, CCMessagePriority.PRIORITY_MID, this.view.areaPickerTask) && !ConnectivityCheck.requestShow(new Message2(MessageId.MSG_ID_CAMSET_SETTING_DIALOG), false, false, false)) {
                    AppLog logger = AppLog.instance;
                }
                return;
            }

            default: {
                CCCameraDateSettingView settingView = this.view;
                // The pending-sync flag is cleared before validation, so it stays cleared even
                // when validation fails.
                settingView.timeSyncPending = false;
                Calendar calendar = settingView.getControlTime();
                // Dates that pass isDateInRange go straight to syncTimeToCamera; the others are
                // checked against the fixed UTC window built below.
                if (!CameraEventHandler.isDateInRange(calendar, 0)) {
                    Calendar rangeStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    Calendar rangeEnd = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // Calendar months are 0-based, so 0 and 11 are the first and last months; both
                    // calendars keep the milliseconds getInstance gave them.
                    rangeStart.set(2026, 0, 1, 0, 0, 0);
                    rangeEnd.set(2050, 11, 31, 23, 59, 59);
                    // outside the accepted range: show the invalid date message
                    if (calendar.compareTo(rangeStart) < 0 || calendar.compareTo(rangeEnd) > 0) {
                        // Only a date outside the window reports an error. A date that fails
                        // isDateInRange but lies inside the window gets neither a message nor a
                        // sync.
                        String string = settingView.getResources().getString(R.string.str_camset_datetime_invalid_setting) + "";
                        // The message is handled by dialogFactory and is both enqueued and passed
                        // to requestShow, but only if addEntry accepted the handler.
                        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAMSET_INVALID_DATETIME, CCMessagePriority.PRIORITY_MID, settingView.dialogFactory)) {
                            Message2 message = new Message2(MessageId.MSG_ID_CAMSET_INVALID_DATETIME);
                            message.setContext(settingView.getContext());
                            message.setMessage(string);
                            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                            if (!ConnectivityCheck.requestShow(message, false, false, false)) {
                                AppLog logger = AppLog.instance;
                            }
                        }
                    }
                } else {
                    // Analytics is logged only after the sync call returns.
                    settingView.syncTimeToCamera();
                    // log analytics event
                    CameraAnalytics.INSTANCE.logEvent("cc_camset_datetime_set_camera");
                }
            }
        }
    }
}
