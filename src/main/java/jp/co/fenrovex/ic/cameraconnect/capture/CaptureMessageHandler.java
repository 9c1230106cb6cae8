/*
 * Handles capture-setting messages, with type selecting the behaviour of all three message hooks.
 * For type 0, createDialog builds a movie quality view and onStart works on the quality message.
 * For type 1, createDialog builds a movie sound view and onStart works on the sound message. For
 * type 2, createDialog builds a confirmation dialog for flash firing, and handle turns an OK into
 * a shot request whose answer arrives in FlashResultCallback kind 3. Types 0 and 1 commit pending
 * property changes when they close the setting panel. Any other type shows a plain text dialog
 * built from the message and leaves handling to the base class.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import app.image.TaskHolder;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

public final class CaptureMessageHandler extends AbstractMessageHandler {
    /**
     * Picks the branch in handle, createDialog and onStart. owner supplies the activity and the
     * setting panel.
     */
    public final int type;
    public final CaptureSettingController owner;

    public CaptureMessageHandler(CaptureSettingController owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public boolean handle(Message2 message) {
        switch (this.type) {
            case 0: {
                CaptureSettingController csc = owner;
                // Unlike type 1, this does not check that the camera is connected.
                EOSCamera cam = EOSCore.instance.camera;
                CameraSettings status = CameraSettings.getInstance();

                // Changes are committed only in exposure mode 1 and only when at least one
                // property changed. With mode 1 and a count of 0, nothing is sent.
                if ((status.exposureMode == 1) && (cam != null) && (cam.changedPropertyCount > 0)) {
                    cam.commitPropertyChanges();
                }
                // The panel closes whether or not a commit happened. The button refresh runs only
                // when the activity field is set.
                csc.showSetting(CaptureParam.NONE);
                CCCaptureActivity activity = csc.activity;
                if (activity != null) activity.updateDispPropButton();
                return true;
            }
            case 1: {
                CaptureSettingController csc = owner;
                EOSCamera camera = EOSCore.instance.camera;
                if ((camera != null) && (camera.connected)) {
                    CameraSettings status2 = CameraSettings.getInstance();
                    // Same commit rule as type 0, but only for a connected camera.
                    if ((status2.exposureMode == 1)
                            && (camera.changedPropertyCount > 0)) {
                        camera.commitPropertyChanges();
                    }
                }
                csc.showSetting(CaptureParam.NONE);
                return true;
            }
            case 2: {
                CaptureSettingController csc = owner;
                // Only an OK result leads to a shot request; any other result falls through to the
                // cancel.
                boolean isOk = message.getResult() == DialogResult.OK;
                boolean handled = false;
                if (isOk) {
                    ShutterController sc = ShutterController.instance;
                    if (sc != null) {
                        // handled is true only when a controller exists and accepts the request.
                        // Its later answer goes to FlashResultCallback kind 3, which starts or
                        // cancels the flash setting.
                        handled = sc.requestShot(
                                8205,
                                1,
                                new FlashResultCallback(csc, 3)
                        );
                    }
                }
                // Cancels when the answer was not OK, when there is no controller, or when the
                // request was refused.
                if (!handled) csc.cancelFlashSetting();
                return true;
            }
            default: {
                // Types other than 0, 1 and 2 get the base class behaviour.
                return super.handle(message);
            }
        }
    }

    @Override
    public final Object createDialog(Message2 message) {
        switch (this.type) {
            case 1: {
                CommonDialog dialog = new CommonDialog(null);
                // The parameter is unboxed, so it must be a non-null Boolean.
                boolean isHfr = (Boolean) message.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
                CaptureSettingController csc = owner;
                CCCaptureActivity activity = csc.captureActivity;
                dialog.showDialog(
                        activity,
                        3,
                        new MovieSoundSettingView(activity, isHfr),
                        null,
                        null,
                        false,
                        0,
                        0,
                        true,
                        false
                );
                return dialog;
            }
            case 2: {
                CommonDialog dialog = new CommonDialog(null);
                CaptureSettingController csc = owner;
                Context ctx = csc.captureActivity;
                dialog.showViewDialog(
                        ctx,
                        null,
                        null,
                        ctx.getString(R.string.str_capture_flash_set_firing_on),
                        R.string.str_common_ok,
                        R.string.str_common_cancel,
                        true,
                        false
                );
                return dialog;
            }
            case 0: {
                CaptureSettingController csc = owner;
                CCCaptureActivity activity = csc.captureActivity;
                CommonDialog dialog = new CommonDialog(null);
                // The view is chosen from the high-frame-rate state at the moment the dialog is
                // built, not from the message.
                boolean isHfr = CameraSettings.isHighFrameRate();
                dialog.showDialog(
                        activity,
                        3,
                        isHfr ? new MovieQualitySettingView(activity) : new MovieQualityView(activity),
                        null,
                        null,
                        false,
                        0,
                        0,
                        true,
                        false
                );
                return dialog;
            }
            default: {
                CommonDialog dialog = new CommonDialog(null);
                String text = message.getMessage();
                CaptureSettingController csc = owner;
                // Title, text, button labels and both cancel flags are all copied from the
                // message.
                dialog.showViewDialog(
                        csc.captureActivity,
                        null,
                        message.getTitle(),
                        text,
                        message.getPositiveText(),
                        message.getNegativeText(),
                        message.isCancelable(),
                        message.isOutsideCancelable()
                );
                return dialog;
            }
        }
    }

    @Override
    public void onStart(Message2 message) {
        switch (this.type) {
            case 1: {
                EOSCamera camera = EOSCore.instance.camera;
                // Asks TaskHolder to process the next sound message only when the camera is
                // connected, is in exposure mode 1 and its property result code is non-zero.
                if ((camera != null) && (camera.connected)
                        && (CameraSettings.getInstance().exposureMode == 1)
                        && (camera.getPropertyResult().code != 0)) {
                    TaskHolder.getInstance().processNext(MessageId.MSG_ID_CAPTURE_PARAM_SOUND);
                }
                return;
            }
            case 0: {
                EOSCamera camera = EOSCore.instance.camera;
                // Same rule for quality messages, without the connection check. Other types clean
                // up nothing.
                if ((CameraSettings.getInstance().exposureMode == 1) && (camera != null) && (camera.getPropertyResult().code != 0)) {
                    TaskHolder.getInstance().processNext(MessageId.MSG_ID_CAPTURE_PARAM_QUALITY);
                }
                return;
            }
            default: {
            }
        }
    }
}
