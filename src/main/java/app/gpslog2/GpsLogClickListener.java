/*
 * Handles taps on the GPS log screen: mode 0 starts sending recorded GPS log terms to the
 * connected camera, and any other mode closes the activity. The send path first checks the
 * camera's status through GpsLogManager and queues a progress message through TaskHolder. It then
 * calls closeTerm when logging was requested and fills in missing end times in the CCGpsLogTerm
 * table. Next it resets GpsLogManager's counters and time offset, then reloads the terms and
 * starts attaching the first one. Without a camera it queues a message dialog instead, and the
 * activity's isReady flag keeps repeated taps out while a request is pending.
 */
package app.gpslog2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;

public final class GpsLogClickListener implements View.OnClickListener {
    /**
     * Chooses the action in onClick: 0 starts the send to the camera, and any other value finishes
     * the activity.
     */
    public final int mode;
    public final CCGpsLogActivity activity;

    public GpsLogClickListener(CCGpsLogActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                // A tap is accepted only while isReady is set. The flag is cleared here, and every
                // return below, except the one for an unknown state, leaves it false until
                // SharedMessageHandler mode 0 sets it again.
                if (activity.isReady) {
                    activity.isReady = false;
                    // When no camera is connected, the send is skipped and control falls through
                    // to the dialog queued further down.
                    EOSCamera camera = EOSCore.instance.camera;
                    // The same middle priority is used for the progress message and for the
                    // no-camera dialog.
                    CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                    if (camera != null) {
                        int state = GpsLogManager.getInstance().checkCameraStatus();
                        // State 1 proceeds. States 2 to 6 show their reason and stop. Any other
                        // value stops without a message and accepts taps again.
                        if (state != 1) {
                            if (state == 4) {
                                activity.showMessageDialog(
                                        activity.getString(R.string.str_common_fail_func_card_locked));
                                return;
                            }
                            if (state == 2) {
                                activity.showMessageDialog(
                                        activity.getString(R.string.str_connect_enable_func_connected_wifi));
                                return;
                            }
                            if (state == 3) {
                                activity.showMessageDialog(
                                        activity.getString(R.string.str_common_disable_func_connected_camera));
                                return;
                            }
                            if (state == 6) {
                                activity.showMessageDialog(
                                        activity.getString(R.string.str_common_disable_func_public_setting));
                                return;
                            }
                            if (state == 5) {
                                activity.showMessageDialog(
                                        activity.getString(R.string.str_common_no_image_camera));
                                return;
                            }
                            activity.isReady = true;
                            return;
                        }

                        // The progress message is enqueued only when TaskHolder accepts the entry
                        // for logListener; if addEntry returns false, the send still goes ahead
                        // without a new progress message.
                        TaskHolder taskHolder = TaskHolder.getInstance();
                        GpsLogDialogHandler listener = activity.logListener;

                        MessageId id = MessageId.MSG_ID_GPS_SEND_PROGRESS;
                        if (taskHolder.addEntry(id, priority, listener)) {
                            Message2 event = new Message2(id);
                            TaskHolder.getInstance().enqueueMessage(event, false, false, false);
                        }

                        GpsLogManager gpsLogManager = GpsLogManager.getInstance();
                        // A fresh controller is made on each tap; it becomes GpsLogManager.view
                        // below and gets the send result through onGpsSendResult.
                        CameraCaptureController captureController = new CameraCaptureController(26, activity);
                        {
                            ArrayList<GpsLogTerm> list = gpsLogManager.logTermList;
                            // attachState and objectCount are set before the database is touched,
                            // so they hold even if reading the terms throws.
                            gpsLogManager.attachState = 2;

                            gpsLogManager.objectCount = 0;

                            if (state == 1) {
                                if (gpsLogManager.loggingRequested) {
                                    GpsLogDatabase db = GpsLogDatabase.getInstance(GpsLogManager.appContext);
                                    db.closeTerm();
                                }

                                SQLiteDatabase database = GpsLogDatabase.getInstance(GpsLogManager.appContext).getReadableDatabase();

                                try {
                                    String table = "CCGpsLogTerm";
                                    // Reads every row of CCGpsLogTerm; on an empty table the count
                                    // is 0 and the loop does not run.
                                    Cursor cursor = database.query(table, null, null, null, null, null, null);
                                    cursor.moveToFirst();
                                    int count = cursor.getCount();

                                    GpsLogTerm[] arr = new GpsLogTerm[count];

                                    for (int i = 0; i < count; i++) {
                                        // termFromCursor reads the row at the cursor's current
                                        // position, and moveToNext advances it at the end of each
                                        // pass.
                                        arr[i] = GpsLogDatabase.termFromCursor(cursor);
                                        ContentValues value = new ContentValues();
                                        // Terms without an end time get one a second after their start.
                                        if (arr[i].endTime == 0) {
                                            long a = arr[i].startTime;
                                            // Example: a start of 5,000 ms gets an end of 6,000
                                            // ms; the Date round trip returns the same millisecond
                                            // value.
                                            long end = a + 1000;
                                            long time = new Date(end).getTime();

                                            value.put("start", a);
                                            value.put("end", time);
                                            try {
                                                // replace writes a row holding only the start and
                                                // end columns; a failure is printed and the loop
                                                // moves on to the next term.
                                                database.replace(table, null, value);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        cursor.moveToNext();
                                    }

                                    // The cursor is closed only when the scan finishes, since an
                                    // exception skips this line, while the finally block closes
                                    // the database in every case.
                                    cursor.close();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                } finally {
                                    database.close();
                                }
                                // The counters and term index restart at zero and the list is
                                // emptied before reloading, so the list holds only what
                                // loadLogTerms returns.
                                gpsLogManager.view = captureController;
                                gpsLogManager.attachedCount = 0;
                                gpsLogManager.failedCount = 0;
                                gpsLogManager.termIndex = 0;
                                list.clear();

                                EOSCamera c = EOSCore.instance.camera;
                                if (c != null) {
                                    c.requestProperty(0x1000016, true, null);
                                    Date date = new Date();
                                    String toStringCamera = c.getCameraDateTime().toString();
                                    String toStringDate = date.toString();
                                    // timeOffset is camera time minus phone time in milliseconds:
                                    // a camera clock 5 s ahead gives 5000, and one 2 s behind
                                    // gives -2000.
                                    long inv = c.getCameraDateTime().getTime() - date.getTime();
                                    String f = "Android and Camera TimeInterval %d ";
                                    String nf = String.format(f, inv);
                                    gpsLogManager.timeOffset = inv;
                                }

                                gpsLogManager = GpsLogManager.getInstance();
                                GpsLogTerm[] loadLogTerms = gpsLogManager.loadLogTerms();
                                for (GpsLogTerm cameraSettings : loadLogTerms) {
                                    list.add(cameraSettings);
                                }
                                // Attaching starts at object 0 only when at least one term was
                                // loaded; with none, the controller is told result 2 at once.
                                if (list.size() > 0) {
                                    gpsLogManager.objectIndex = 0;
                                    gpsLogManager.startAttachNextLogData();
                                } else {
                                    CameraCaptureController captureController2 = gpsLogManager.view;
                                    if (captureController2 != null) {
                                        captureController2.onGpsSendResult(2);
                                    }
                                }
                            }
                        }
                        return;
                    }
                    // No camera: a dialog with the Wi-Fi connection message and an OK button is
                    // queued for dialogCallback instead of starting a send.
                    TaskHolder taskHolder = TaskHolder.getInstance();
                    SharedMessageHandler listener = activity.dialogCallback;
                    MessageId id = MessageId.MSG_ID_GPS_MESSAGE_DIALOG;
                    if (taskHolder.addEntry(id, priority, listener)) {
                        Message2 event = new Message2(id);
                        event.setContext(activity);
                        event.setDialogInfo(
                                null,
                                activity.getString(R.string.str_connect_enable_func_connected_wifi),
                                R.string.str_common_ok,
                                0,
                                true,
                                false
                        );
                        TaskHolder.getInstance().enqueueMessage(event, false, false, true);
                    }
                    return;
                }
                // A tap while isReady is false is ignored.
                return;
            }
            default: {
                // Every mode other than 0 just closes the GPS log screen.
                activity.finish();
                return;
            }
        }
    }
}
