/*
 * Drives one kind of capture-screen dialog through the AbstractMessageHandler hooks, with the kind
 * chosen by the settingId given at construction. onStart clears a CameraSettings permission flag.
 * createDialog builds and shows a CommonDialog for the setting. handle reacts to the user's answer
 * by saving a preference, driving the record button, clearing the activity's settings-view
 * reference or leaving the screen. The live-view settings dialog (setting 3) links both ways with
 * the activity: createDialog stores its view in activity.rotateProhibitLayout, and handle sets
 * that back to null. Settings other than 0, 1, 3, 4 and 5 pass handle on to the base class.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.SharedPreferences;
import android.view.LayoutInflater;

import app.analytics.ConnectivityCheck;
import app.callback.CaptureSettingCheckListener;
import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;

import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EventBus;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

/**
 * One instance serves a single setting, since every hook branches on settingId and nothing changes
 * it after construction.
 */
public final class CaptureActionHandler extends AbstractMessageHandler {

    /**
     * Screen the dialogs are shown on; also the source of strings, the record button lookup and
     * the handleBack call.
     */
    public final CCCaptureActivity activity;
    /**
     * 0 shows the message text with a checkbox-driven preference, 1 the low-frame-rate recording
     * prompt, 2 the message's title and text, and 3 the live-view settings view. 4 and 5 show
     * fixed end notices, and any other value shows the digital-zoom notice.
     */
    public final int settingId;

    public CaptureActionHandler(CCCaptureActivity activity, int settingId) {
        this.settingId = settingId;
        this.activity = activity;
    }

    /**
     * Only setting 4 overrides enablement: it is enabled exactly when
     * ConnectivityCheck.isConnected() returns false, and every other setting defers to the base
     * class.
     */
    @Override
    public boolean isEnabled(Message2 msg) {
        switch (this.settingId) {
            case 4: return !ConnectivityCheck.isConnected();
            default: break;
        }
        return super.isEnabled(msg);
    }

    /**
     * Clears one CameraSettings permission flag when the message starts. For settingId 0 the
     * message type ordinal picks the flag; for 6 it is the still-mode flag. Nothing in this class
     * sets them back.
     */
    @Override
    public void onStart(Message2 msg) {
        // Setting 0 changes a flag only for type ordinals 41 to 47, and setting 6 clears its flag
        // for any message type. For example, setting 0 with ordinal 44 clears isIsoAllowed, and
        // setting 2 changes nothing.
        switch (this.settingId) {
            case 0:
                switch (msg.getType().ordinal()) {
                    case 41:
                        CameraSettings.getInstance().isFocusAllowed = false;
                        break;
                    case 43:
                        CameraSettings.getInstance().isWhiteBalanceAllowed = false;
                        break;
                    case 42:
                        CameraSettings.getInstance().isExposureAllowed = false;
                        break;
                    case 44:
                        CameraSettings.getInstance().isIsoAllowed = false;
                        break;
                    case 45:
                        CameraSettings.getInstance().isApertureAllowed = false;
                        break;
                    case 46:
                        CameraSettings.getInstance().isShutterAllowed = false;
                        break;
                    case 47:
                        CameraSettings.getInstance().isDriveModeAllowed = false;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                CameraSettings.getInstance().isStillModeAllowed = false;
                break;
            default:
                break;
        }
    }

    /**
     * Every branch assigns and shows a fresh CommonDialog, so the result is never null. Ids
     * outside 0 to 5, including 6, reach default and show str_capture_not_disp_lv_degital_zooming.
     */
    @Override
    public final Object createDialog(Message2 msg) {

        CommonDialog dialog = null;
        switch (this.settingId) {
            case 0:
                dialog = new CommonDialog(null);
                // Only an OK button is given (0 as the second button id); handle() later reads the
                // checkbox state back from the same message.
                dialog.showTextDialog(this.activity, msg.getMessage(), true, R.string.str_common_ok, 0, true, false);
                break;
            case 1:
                dialog = new CommonDialog(null);
                // The text comes from a fixed resource rather than the message. handle() maps an
                // OK result to stopRecord and any other result to startRecordIfReady.
                dialog.showViewDialog(
                        this.activity,
                        null,
                        null,
                        this.activity.getString(R.string.str_capture_record_movie_low_framerate),
                        R.string.str_common_yes,
                        R.string.str_common_no,
                        true,
                        false
                );
                break;
            case 2:
                dialog = new CommonDialog(null);
                // Unlike setting 0, this dialog takes both its title and its text from the
                // message.
                dialog.showViewDialog(
                        this.activity,
                        null,
                        msg.getTitle(),
                        msg.getMessage(),
                        R.string.str_common_ok,
                        0,
                        true,
                        false
                );
                break;
            case 3:
                dialog = new CommonDialog(null);
                CCCaptureActivity activity = this.activity;
                // The view's fields and listeners are set before the layout is inflated into it
                // with attachToRoot true. The seven LiveViewOption rows are bound only after that
                // inflation.
                LvSettingView dialogView = new LvSettingView(activity);
                dialogView.isLvRotateProhibit = false;
                dialogView.updateCallback = null;
                dialogView.checkedChangeListener = new CaptureSettingCheckListener(dialogView, 1);
                dialogView.buttonClickListener = new app.image.ScreenClickListener(4, dialogView);
                LayoutInflater.from(activity).inflate(R.layout.capture_lv_setting_view, dialogView, true);
                dialogView.bindItem(LiveViewOption.REMOTE_LV);
                dialogView.bindItem(LiveViewOption.LV_AUTO_START);
                dialogView.bindItem(LiveViewOption.LV_AUTO_ROTATE);
                dialogView.bindItem(LiveViewOption.ZOOM_LV);
                dialogView.bindItem(LiveViewOption.TOUCH_AF);
                dialogView.bindItem(LiveViewOption.DISP_AF_BTN);
                dialogView.bindItem(LiveViewOption.LONG_TAP_BULB_SHOOT);
                // Subscribes the settings view to EOS_CAMERA_EVENT on the shared EventBus, so it
                // receives camera events.
                EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, dialogView);
                dialogView.setUpdateLvSettingCallback(activity);
                // Stays on the activity until handle() for setting 3 resets it to null.
                activity.rotateProhibitLayout = dialogView;
                // A null lensRotateState counts as false here.
                Boolean lensRotateState = activity.lensRotateState;
                dialogView.setIsLvRotateProhibit(lensRotateState != null && lensRotateState);
                // Shown through showDialog with the custom view, instead of the text or view
                // helpers used by the other settings.
                dialog.showDialog(activity, 3, dialogView, null, null, false, 0, 0, true, false);
                break;
            case 4:
                dialog = new CommonDialog(null);
                // Settings 4 and 5 differ from the others by passing true as the last
                // showViewDialog argument. For both, handle() leaves the screen through
                // handleBack().
                dialog.showViewDialog(
                        this.activity,
                        null,
                        null,
                        this.activity.getString(R.string.str_capture_end_charge_battery),
                        R.string.str_common_ok,
                        0,
                        true,
                        true
                );
                break;
            case 5:
                dialog = new CommonDialog(null);
                dialog.showViewDialog(
                        this.activity,
                        null,
                        null,
                        this.activity.getString(R.string.str_capture_end_ae_mode),
                        R.string.str_common_ok,
                        0,
                        true,
                        true
                );
                break;
            default:
                dialog = new CommonDialog(null);
                dialog.showViewDialog(
                        this.activity,
                        null,
                        null,
                        this.activity.getString(R.string.str_capture_not_disp_lv_degital_zooming),
                        R.string.str_common_ok,
                        0,
                        true,
                        false
                );
                break;
        }
        return dialog;
    }

    /**
     * Returns true when handled here. Setting 3 returns false, and settings 2, 6 and any other id
     * return whatever the base class returns.
     */
    @Override
    public boolean handle(Message2 msg) {
        DialogResult result = DialogResult.OK;
        switch (this.settingId) {
            case 0:
                // Preferences are written only when the result is OK and the checkbox was checked;
                // any other answer changes nothing.
                if (msg.getResult() == result
                        && msg.isChecked()) {
                    // The ordinal picks the preference key that is set to false; for example,
                    // ordinal 44 writes DISP_CAPTURE_CANON_LOG_MOVIE_MESSAGE. This mapping is
                    // separate from onStart's, where 44 clears isIsoAllowed.
                    switch (msg.getType().ordinal()) {
                        case 41: {
                            AppPreferences prefs = AppPreferences.instance;
                            SharedPreferences.Editor editor = prefs.editor;
                            // With no editor on AppPreferences the write is skipped silently.
                            // commit() writes synchronously, as SharedPreferences defines it.
                            if (editor != null) {
                                editor.putBoolean("DISP_CAPTURE_MOV_MOVIE_MESSAGE", false);
                                prefs.editor.commit();
                            }
                            break;
                        }
                        case 42: {
                            AppPreferences prefs = AppPreferences.instance;
                            SharedPreferences.Editor editor = prefs.editor;
                            if (editor != null) {
                                editor.putBoolean("DISP_CAPTURE_8K_MOVIE_MESSAGE", false);
                                prefs.editor.commit();
                            }
                            break;
                        }
                        case 43: {
                            AppPreferences prefs = AppPreferences.instance;
                            SharedPreferences.Editor editor = prefs.editor;
                            if (editor != null) {
                                editor.putBoolean("DISP_CAPTURE_RAW_MOVIE_MESSAGE", false);
                                prefs.editor.commit();
                            }
                            break;
                        }
                        case 44: {
                            AppPreferences prefs = AppPreferences.instance;
                            SharedPreferences.Editor editor = prefs.editor;
                            if (editor != null) {
                                editor.putBoolean("DISP_CAPTURE_CANON_LOG_MOVIE_MESSAGE", false);
                                prefs.editor.commit();
                            }
                            break;
                        }
                        case 45: {
                            AppPreferences prefs = AppPreferences.instance;
                            SharedPreferences.Editor editor = prefs.editor;
                            if (editor != null) {
                                editor.putBoolean("DISP_CAPTURE_HDRPQ_MOVIE_MESSAGE", false);
                                prefs.editor.commit();
                            }
                            break;
                        }
                        case 46: {
                            AppPreferences prefs = AppPreferences.instance;
                            SharedPreferences.Editor editor = prefs.editor;
                            if (editor != null) {
                                editor.putBoolean("DISP_CAPTURE_XF_AVC_S_422_10BIT_MOVIE_MESSAGE", false);
                                prefs.editor.commit();
                            }
                            break;
                        }
                        case 47: {
                            AppPreferences prefs = AppPreferences.instance;
                            SharedPreferences.Editor editor = prefs.editor;
                            if (editor != null) {
                                editor.putBoolean("DISP_CAPTURE_XF_HEVC_S_MOVIE_MESSAGE", false);
                                prefs.editor.commit();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            case 1:
                DialogResult dialogResult = msg.getResult();
                // If the layout has no record button, the answer is ignored.
                CCRecordButton recordButton = (CCRecordButton)this.activity.findViewById(R.id.capture_record_button);
                if (recordButton != null) {
                    // OK stops the recording; any other result calls startRecordIfReady.
                    if (dialogResult == result) {
                        recordButton.stopRecord();
                    } else {
                        recordButton.startRecordIfReady();
                    }
                }
                break;
            case 3:
                // Undoes the assignment createDialog made for setting 3.
                this.activity.rotateProhibitLayout = null;
                return false;
            case 4:
            case 5:
                // Leaves the screen whatever the dialog result was.
                this.activity.handleBack();
                break;
            default:
                return super.handle(msg);
        }
        return true;
    }
}
