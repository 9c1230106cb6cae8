/*
 * Handles two kinds of clicks, selected by mId. With mId 0 it cancels the running download on the
 * download state screen, guarded by the screen's isLaunching flag, and disables the button. Any
 * other mId drives the GPS logger button. That path checks permissions and location status and
 * logs an analytics event. It then starts logging (storing a start row in the database and queuing
 * status messages), shows an alert or dialog, or suspends an active log. Apart from the early
 * permission request, each GPS path ends by refreshing the recording UI.
 */
package app.transfer;

import transfer.DownloadController;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.analytics.ConnectivityCheck;
import app.analytics2.CameraAnalytics;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.core.message.PermissionAlertHandler;
import app.gpslog2.GpsLogDatabase;
import app.gpslog2.GpsLogManager;
import app.gpslog2.GpsLogTerm;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.util.EventCodeMapper;

import java.util.Date;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;

public final class GpsLogClickListener implements View.OnClickListener {
    /**
     * For mId 0 this is the DownloadStateView; otherwise it is the CCGpsLogActivity whose state is
     * read and updated.
     */
    public final KeyEvent.Callback mHost;
    public final int mId;
    /**
     * For mId 0 this is the cancel Button to disable; otherwise it is cast to CCGpsLogActivity for
     * permission checks and requests.
     */
    public final KeyEvent.Callback mTarget;

    /**
     * Argument order differs from field order: the first callback becomes mHost and the second
     * becomes mTarget.
     */
    public GpsLogClickListener(KeyEvent.Callback callback, KeyEvent.Callback callback2, int i) {
        this.mId = i;
        this.mHost = callback;
        this.mTarget = callback2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mId) {
            case 0: {
                // Cancel button on the download state screen
                DownloadStateView downloadStateView = (DownloadStateView) this.mHost;
                // The flag makes cancel one-shot. It is set on the first click even when no cancel
                // is sent, so later clicks return here while it stays set.
                if (downloadStateView.isLaunching) {
                    return;
                }
                downloadStateView.isLaunching = true;
                ((Button) this.mTarget).setEnabled(false);
                DownloadController controller = ((DownloadStateView) this.mHost).cameraController;
                ImageItem currentItem = controller.activeWork != null ? controller.activeWork.current : null;
                EOSCamera camera = EOSCore.instance.camera;
                // Cancel is sent only while the camera is connected, the queue state matches 2, an
                // item is being worked on, and that item's state does not match 3.
                if (camera != null && camera.connected && EventCodeMapper.matches(controller.queueState, 2)
                        && currentItem != null && !EventCodeMapper.matches(currentItem.state, 3)) {
                    controller.cancelDownload(null);
                }
                return;
            }
            default: {
                // GPS logger start/stop button
                CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
                CCGpsLogActivity cCGpsLogActivity = (CCGpsLogActivity) this.mHost;
                boolean z = cCGpsLogActivity.mIsGpsRec;
                MultiHelper multiHelper = MultiHelper.getInstance();
                CCGpsLogActivity cCGpsLogActivity2 = (CCGpsLogActivity) this.mTarget;
                // Permission state 1 triggers a permission request with request code 1002 and ends
                // the click without touching the logger or the UI.
                if (MultiHelper.getPermissionState(3, cCGpsLogActivity2) == 1) {
                    MultiHelper.getInstance();
                    MultiHelper.requestPermissions(cCGpsLogActivity2, 3, 1002);
                    return;
                }
                // The three status values are read once up front and reused by the analytics event
                // and the branches below, so they reflect the state before any start or stop.
                int computeStatusCode = GpsLogManager.getInstance().computeStatusCode();
                int batteryState = GpsLogManager.getInstance().checkLocationStatus();
                boolean isLocationEnabled = GpsLogManager.getInstance().isLocationEnabled();
                MultiHelper.getInstance();
                boolean hasPermissions = MultiHelper.hasPermissions(3);
                CameraAnalytics cameraAnalytics = CameraAnalytics.INSTANCE;
                // Analytics is skipped when the status is 4. Otherwise the result is 0 only if
                // permissions are held, location is enabled and the status is not 5; for example,
                // granted permissions, location on and status 5 log result 1.
                if (cameraAnalytics.loggingEnabled && computeStatusCode != 4) {
                    Bundle bundle = ConnectivityCheck.longBundle("result", (hasPermissions && isLocationEnabled && computeStatusCode != 5) ? 0L : 1L);
                    cameraAnalytics.firebaseAnalytics.logEvent(bundle, "cc_gps_logger");
                }
                // The labeled block lets each path break out early and still reach the final UI
                // refresh.
                updateBlock:
                {
                    // Start path, taken only when not recording and a log manager exists; every
                    // other case goes to the suspend check below.
                    if (!z && cCGpsLogActivity.logManager != null) {
                        // Without permissions, an alert is queued and logging is stopped instead
                        // of started.
                        if (!hasPermissions) {
                            TaskHolder taskHolder = TaskHolder.getInstance();
                            MultiHelper.getInstance();
                            if (!MultiHelper.hasPermissions(3)) {
                                MultiHelper.getInstance();
                                // The alert text depends on permission group 2: the accuracy
                                // message if it is held, the general location permission message
                                // if not.
                                int messageRes = MultiHelper.hasPermissions(2)
                                        ? R.string.str_common_permission_location_accuracy_android
                                        : R.string.str_common_permission_location_permission;
                                TaskHolder taskHolder2 = TaskHolder.getInstance();
                                MessageId messageId = MessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION;
                                // The alert is shown only if addEntry accepts it at this
                                // priority.
                                if (taskHolder2.addEntry(messageId, messagePriority, (PermissionAlertHandler) taskHolder.secondary)) {
                                    Message2 message2 = new Message2(messageId);
                                    message2.setContext(cCGpsLogActivity);
                                    message2.setValue(CCMessageParameter.id.MESSAGE_PERMISSION_ALERT_ID, messageRes);
                                    TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
                                }
                            }
                            GpsLogManager.getInstance().stopGpsLog();
                        } else {
                            // Falls through to the service-enable message below when the location
                            // service is absent or location is disabled.
                            if (((LocationManager) GpsLogManager.appContext.getSystemService("location")) != null && GpsLogManager.appContext.getSystemService("location") != null) {
                                if (GpsLogManager.isLocationEnabled()) {
                                    // Battery state 6 shows a dialog and starts nothing.
                                    if (batteryState == 6) {
                                        cCGpsLogActivity.showMessageDialog(cCGpsLogActivity.getString(R.string.str_gps_disable_func_battery_low));
                                        break updateBlock;
                                    }
                                    // Status 4 skips starting but still leaves the block without
                                    // reaching the service-enable message.
                                    if (computeStatusCode != 4) {
                                        GpsLogManager gpsLogManager2 = cCGpsLogActivity.logManager;
                                        Context context = GpsLogManager.appContext;
                                        if (context == null) {
                                            GpsLogManager.appContext = context;
                                        }
                                        // On a successful start, a CCGpsLogTerm row is written
                                        // with start set to the current time in milliseconds and
                                        // end set to 0.
                                        boolean startLogging = gpsLogManager2.startLogging();
                                        if (startLogging) {
                                            SQLiteDatabase writableDatabase = GpsLogDatabase.getInstance(GpsLogManager.appContext).getWritableDatabase();
                                            ContentValues contentValues = new ContentValues();
                                            long time = new Date().getTime();
                                            contentValues.put("start", Long.valueOf(time));
                                            contentValues.put("end", (Integer) 0);
                                            // An insert failure is only printed. The database is
                                            // closed in finally either way, and the flow continues
                                            // to the messages below.
                                            try {
                                                writableDatabase.insert("CCGpsLogTerm", null, contentValues);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                writableDatabase.close();
                                            }
                                            GpsLogTerm.getDateString(time);
                                        }
                                        // loggingRequested is set whether or not startLogging
                                        // succeeded; only the messages below depend on success.
                                        gpsLogManager2.loggingRequested = true;
                                        if (startLogging) {
                                            TaskHolder taskHolder3 = TaskHolder.getInstance();
                                            MessageId messageId2 = MessageId.MSG_ID_GPS_SEARCHING_INDICATOR;
                                            if (taskHolder3.addEntry(messageId2, messagePriority, cCGpsLogActivity.statusListener)) {
                                                Message2 message22 = new Message2(messageId2);
                                                TaskHolder.getInstance().enqueueMessage(message22, false, false, true);
                                            }
                                            SharedPreferences sharedPreferences = AppPreferences.instance.preferences;
                                            // The start message shows unless the
                                            // DISP_GPS_LOG_START_MESSAGE preference is false;
                                            // missing preferences or a missing key count as true.
                                            if (sharedPreferences != null ? sharedPreferences.getBoolean("DISP_GPS_LOG_START_MESSAGE", true) : true) {
                                                TaskHolder taskHolder4 = TaskHolder.getInstance();
                                                MessageId messageId3 = MessageId.MSG_ID_GPS_STARING_RECORD;
                                                if (taskHolder4.addEntry(messageId3, messagePriority, cCGpsLogActivity.resultListener)) {
                                                    Message2 message23 = new Message2(messageId3);
                                                    TaskHolder.getInstance().enqueueMessage(message23, true, false, true);
                                                }
                                            }
                                        }
                                    }
                                    break updateBlock;
                                }
                            }
                            // Reached only when the location service is unavailable or disabled;
                            // queues the GPS service enable message if addEntry accepts it.
                            TaskHolder taskHolder5 = TaskHolder.getInstance();
                            MessageId messageId4 = MessageId.MSG_ID_GPS_SERVICE_ENABLE;
                            if (taskHolder5.addEntry(messageId4, messagePriority, cCGpsLogActivity.sendListener)) {
                                Message2 message24 = new Message2(messageId4);
                                TaskHolder.getInstance().enqueueMessage(message24, false, false, true);
                            }
                        }
                    } else if (computeStatusCode == 4 || computeStatusCode == 3) {
                        cCGpsLogActivity.logManager.suspend();
                        cCGpsLogActivity.updateRecordingUi();
                        SharedPreferences sharedPreferences2 = AppPreferences.instance.preferences;
                        if (sharedPreferences2 != null) {
                            sharedPreferences2.getBoolean("DISP_GPS_LOG_STOP_MESSAGE", true);
                        }
                    }
                }
                // Runs after every path through the block, so the suspend path refreshes the UI
                // twice.
                cCGpsLogActivity.updateRecordingUi();
                return;
            }
        }
    }
}
