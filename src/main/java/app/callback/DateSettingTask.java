/*
 * Message handler for three dialogs of the date-setting view, chosen by kind. Kind 0 is a 24-hour
 * time picker, kind 1 a yes/no question about setting the camera from the phone's time, and any
 * other kind a yes/no question about leaving without setting the camera. createDialog builds the
 * dialog and handle acts on its DialogResult; every handle branch returns true. Picked times flow
 * through TimeSetListener into CCCameraDateSettingView.applyTime.
 */
package app.callback;

import android.app.TimePickerDialog;
import android.content.Context;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.libversion.MultiHelper;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

public final class DateSettingTask extends AbstractMessageHandler {
    public final int kind;
    public final CCCameraDateSettingView view;

    public DateSettingTask(CCCameraDateSettingView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final boolean handle(Message2 message) {
        // Becomes 1 when the dialog result was OK and 0 otherwise.
        int confirmed;
        switch (this.kind) {
            case 0:
                // The time picker's value is applied by TimeSetListener, so no result handling is
                // needed here.
                return true;
            case 1: {
                if (message.getResult() == DialogResult.OK) {
                    EOSCore core = EOSCore.instance;
                    EOSCamera camera = core.camera;
                    // On OK with a connected camera, sends the current instant read from a UTC
                    // calendar; nothing is sent after No or while disconnected.
                    if (camera != null && camera.connected) {
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        core.camera.setProperty(AsyncResult.create(16777238, 7, calendar.getTime()), true, null);
                    }
                }
                return true;
            }
            default: {
                CCCameraDateSettingView cCCameraDateSettingView = this.view;
                DialogResult dialogResult = message.getResult();
                DialogResult okResult = DialogResult.OK;
                confirmed = 0;

                if (dialogResult == okResult) {
                    confirmed = 1;
                }
                MultiHelper callback = cCCameraDateSettingView.dateSettingCallback;

                // The callback is cleared whatever the answer, so it is acted on at most once; on
                // OK its target is finished as a CCCameraSettingActivity.
                if (callback != null) {
                    if (confirmed != 0) {
                        // finish the settings activity when confirmed
                        ((CCCameraSettingActivity) callback.target).finish();
                    }
                    cCCameraDateSettingView.dateSettingCallback = null;
                }
                return true;
            }
        }
    }

    @Override
    public final Object createDialog(Message2 message) {
        switch (this.kind) {
            case 0: {
                CCCameraDateSettingView cCCameraDateSettingView = this.view;
                Calendar calendar = cCCameraDateSettingView.getControlTime();
                Context context = cCCameraDateSettingView.viewContext;
                // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, and the final true makes
                // the picker 24-hour.
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, R.style.CCTimePickerDialogStyle, new TimeSetListener(this), calendar.get(11), calendar.get(12), true);
                timePickerDialog.setTitle(R.string.str_camset_datetime_time);
                timePickerDialog.setOnDismissListener(new DismissListener(1));
                timePickerDialog.setCanceledOnTouchOutside(false);
                // Returned without calling show().
                return timePickerDialog;
            }
            case 1: {
                CommonDialog commonDialog = new CommonDialog(null);
                CCCameraDateSettingView cCCameraDateSettingView = this.view;
                Context context = cCCameraDateSettingView.viewContext;
                String string = cCCameraDateSettingView.getResources().getString(R.string.str_camset_datetime_set_smartphone_datetime_question);
                // Both question dialogs use Yes/No buttons and the same showViewDialog flags; only
                // the string differs.
                commonDialog.showViewDialog(context, null, null, string, R.string.str_common_yes, R.string.str_common_no, true, false);
                return commonDialog;
            }
            default: {
                CommonDialog commonDialog = new CommonDialog(null);
                CCCameraDateSettingView cCCameraDateSettingView = this.view;
                Context context = cCCameraDateSettingView.viewContext;
                String string = cCCameraDateSettingView.getResources().getString(R.string.str_camset_datetime_back_top_not_set_camera);
                commonDialog.showViewDialog(context, null, null, string, R.string.str_common_yes, R.string.str_common_no, true, false);
                return commonDialog;
            }
        }
    }
}
