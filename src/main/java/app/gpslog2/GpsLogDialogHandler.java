/*
 * Builds and answers the dialogs of the GPS log screen, one mode per handler. Mode 0 offers the
 * location-service settings, 1 waits for the current location with a cancel button, 2 shows the
 * start-logging text with a checkbox, and any other mode shows the attach progress. handle reads
 * the result the message carries, acts for the same mode, and returns false in every case.
 */
package app.gpslog2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.libversion.MultiHelper;
import app.image.TaskHolder;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;

public final class GpsLogDialogHandler extends AbstractMessageHandler {

    public final int mode;
    public final CCGpsLogActivity activity;

    public GpsLogDialogHandler(final CCGpsLogActivity ccGpsLogActivity, final int mode) {
        this.activity = ccGpsLogActivity;
        this.mode = mode;
    }

    @Override
    public final Object createDialog(final Message2 message) {
        Object ret = null;
        // Every mode builds a new CommonDialog and shows it before returning it.
        switch (this.mode) {
            case 0: {
                CommonDialog dialog = new CommonDialog(null);
                dialog.showViewDialog(this.activity, null, null, this.activity.getString(R.string.str_common_permission_location_service), R.string.str_common_setting, R.string.str_common_close, true, true );
                ret = dialog;
                break;
            }
            case 1: {
                View child = LayoutInflater.from(this.activity).inflate(R.layout.gpslog_dialog_wait_progress_child, null);
                CommonDialog dialog = new CommonDialog(null);
                dialog.showViewDialog(this.activity, child, null, this.activity.getString(R.string.str_gps_getting_current_location), 0, R.string.str_common_cancel, true, false);
                ret = dialog;
                break;
            }
            case 2: {
                CommonDialog dialog = new CommonDialog(null);
                dialog.showTextDialog(this.activity, this.activity.getString(R.string.str_gps_start_logging) + this.activity.getString(R.string.str_gps_description) + this.activity.getString(R.string.str_gps_start_camera_shooting), true, R.string.str_common_ok, 0, true, false);
                ret = dialog;
                break;
            }
            default:
                CommonDialog obj = new CommonDialog(null);
                CCGpsLogActivity ccGpsLogActivity = this.activity;
                // A new GpsAttachView becomes the activity's pendingTask and is used as the
                // dialog's content view.
                ccGpsLogActivity.pendingTask = new GpsAttachView(ccGpsLogActivity);
                LayoutInflater.from(ccGpsLogActivity).inflate(R.layout.gpslog_attach_progress_view, ccGpsLogActivity.pendingTask);
                obj.showViewDialog(ccGpsLogActivity, this.activity.pendingTask, null, null, 0, R.string.str_common_cancel, true, false);
                ret = obj;
                // Set after showing, so the cancel button is the way the user leaves this dialog.
                obj.dialog.setCancelable(false);
                break;
        }
        return ret;
    }

    @Override
    public final boolean handle(final Message2 message) {
        final DialogResult dialogResult = message.getResult();
        CCGpsLogActivity activity = this.activity;
        final DialogResult dialogResult2 = DialogResult.OK;
        final DialogResult dialogResult3 = DialogResult.CANCEL;
        switch (this.mode) {
            case 0:
                // CANCEL or UNKNOWN closes without action; any other result, OK included, opens
                // the settings screen.
                if (dialogResult == dialogResult3 || dialogResult == DialogResult.UNKNOWN) {
                    return false;
                }
                MultiHelper helper = MultiHelper.getInstance();
                Context applicationContext = this.activity.getApplicationContext();
                helper.getClass();
                MultiHelper.openSettings(applicationContext, 5);
                return false;
            case 1:
                // OK does nothing; any other result, cancel included, stops logging.
                if (dialogResult == dialogResult2) {
                    return false;
                }
                TaskHolder taskHolder = TaskHolder.getInstance();
                // Tasks are cancelled before the log is stopped, and the UI refresh comes last.
                taskHolder.cancelAll();

                CCGpsLogActivity ac = activity;
                ac.logManager.stopGpsLog();
                ac.updateRecordingUi();

                SharedPreferences prefs = AppPreferences.instance.preferences;
                if (prefs != null) {
                    prefs.getBoolean("DISP_GPS_LOG_STOP_MESSAGE", true);
                }
                return false;
            case 2:
                if (dialogResult == dialogResult2) {
                    boolean checked = message.isChecked();
                    AppPreferences preferences = AppPreferences.instance;
                    // The checkbox means "don't show again", so checked stores false; without an
                    // editor nothing is saved.
                    boolean showAgain = !checked;
                    SharedPreferences.Editor editor = preferences.editor;
                    if (editor != null) {
                        editor.putBoolean("DISP_GPS_LOG_START_MESSAGE", showAgain);
                        // commit writes the preference at once rather than in the background.
                        preferences.editor.commit();
                    }
                }
                return false;
            default:
                // Only CANCEL sets attachState to 3; other results leave it as it was.
                if (dialogResult == dialogResult3) {
                    GpsLogManager.getInstance().attachState = 3;
                }
                return false;
        }
    }
}
