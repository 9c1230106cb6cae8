/*
 * Handles dialog messages for the top activity, with one instance per kind number choosing both
 * the dialog that createDialog builds and how handle reacts to the user's answer. Most answer
 * handlers write a display flag through the AppPreferences editor, then call back into the
 * activity to unlock operation, start a transfer mode, open a screen or refresh views. The kind 6
 * dialog and the NFC shutter handler share the activity's nfcTagHandler view, and the
 * auto-transfer handler consumes the activity's dismissCallback. Kinds that have no case in handle
 * fall through to the base class.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.StartMode;

import app.analytics.GraphClient;
import app.connect.ConnectionHandoverView;
import app.connect.WifiCredentials;
import app.externallink.ExternalAppLinkManager;
import app.libversion.MultiHelper;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.callback.NfcWriteHandler;
import app.scene.SceneController;
import app.setting.listeners.DeleteCameraAlertView;
import app.image.TaskHolder;

public final class TopDialogHandler extends AbstractMessageHandler {
    public final CCTopActivity activity;
    /**
     * Set once in the constructor; the same number picks the case in handle, onStart and
     * createDialog, so a handler's answer logic always belongs to the dialog it built.
     */
    public final int kind;

    public TopDialogHandler(CCTopActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean handle(Message2 msg) {

        // Kinds 7, 8, 10, 15, 19 and 20 have no case here and go to the base class's handle.
        switch (this.kind) {
            case 0:
                if (msg.getResult().equals(DialogResult.OK)) {
                    // The stored flag is the negation of the check box, so a checked box writes
                    // false and an unchecked one writes true; the other preference handlers below
                    // use the same pattern.
                    boolean showAgain = !msg.isChecked();
                    // only the message whose id has ordinal 105 stores the setting
                    if (msg.getId().ordinal() == 105) {
                        AppPreferences prefs = AppPreferences.instance;
                        SharedPreferences.Editor editor = prefs.editor;
                        // With no editor the flag is not saved, but the answer is still treated as
                        // handled.
                        if (editor != null) {
                            editor.putBoolean("DISP_EXTERNAL_START_LINK_MODE", showAgain);
                            prefs.editor.commit();
                        }
                    }
                }
                return true;
            case 1:
                if (msg.getResult().equals(DialogResult.OK)) {
                    // Only OK opens settings through MultiHelper; any other answer just closes the
                    // dialog.
                    MultiHelper.getInstance().openSettings(this.activity, 2);
                }
                return true;
            case 2:
                return handleAutoTransferDialog(msg, this.activity);
            case 3:
                handleConnectionInheritanceResult(msg);
                return true;
            case 4:
                handleUsbAlertOtherAppDialog(msg);
                return true;
            case 5:
                return handleRegisterProductAskDialog(msg);
            case 6:
                return handleNfcBleShutter(msg, this.activity);
            case 9:
                return handleExternalGpsSave(msg);
            case 11:
                return handleSettingStoragePermission(msg);
            case 12:
                return handleBleLensBarrelModeDialog(msg);
            case 13:
                return handleBlePlaybackModeDialog(msg);
            case 14:
                return handleNfcBlePairing(msg);
            case 16:
                return handleMovieRecLensBarrelDialog(msg);
            case 17:
                return handleExternalAppFinishLinkDialog(msg);
            case 18:
                return handleExternalAppErrorDialog(msg);
        }
        return super.handle(msg);
    }

    private void handleUsbAlertOtherAppDialog(Message2 msg) {
        DialogResult result = msg.getResult();

        if (result == DialogResult.OK) {
            // The activity's usbAlertEnabled field is cleared in memory on every OK, while the
            // preference is written, as false, only when the box is checked.
            this.activity.usbAlertEnabled = false;
            if (msg.isChecked()) {
                AppPreferences prefs = AppPreferences.instance;
                SharedPreferences.Editor editor = prefs.editor;
                if (editor != null) {
                    editor.putBoolean("DISP_TOP_USB_ALERT_OTHER_APP", false);
                    prefs.editor.commit();
                }
            }
        }
    }

    private boolean handleAutoTransferDialog(Message2 msg, CCTopActivity activity) {
        if (msg.getResult().equals(DialogResult.OK)) {
            // OK runs the pending dismiss callback if one is set; any other answer only unlocks
            // operation, and neither path does both.
            TopDismissListener topDismissListener = activity.dismissCallback;
            if (topDismissListener != null) {
                topDismissListener.onDismiss();
            }
        } else {
            activity.unlockOperation();
        }
        // Unlike most handlers here, the preference is written whatever the answer was.
        AppPreferences prefs = AppPreferences.instance;
        boolean showAgain = !msg.isChecked();
        SharedPreferences.Editor editor = prefs.editor;
        if (editor != null) {
            editor.putBoolean("DISP_CYREREL_IS_ON_MESSAGE", showAgain);
            prefs.editor.commit();
        }
        // Clearing the callback after this answer means a later dialog cannot run the same
        // callback a second time.
        activity.dismissCallback = null;

        return true;
    }

    private boolean handleBleLensBarrelModeDialog(Message2 msg) {
        DialogResult result = msg.getResult();

        // The connection check comes before the answer, so with a camera connected the answer is
        // ignored: a failure text is shown and operation unlocked.
        if (CCTopActivity.isCameraConnected()) {
            this.activity.showMessageText(this.activity.getString(R.string.str_ble_rc_fail_start));
            this.activity.unlockOperation();
        } else if (result.equals(DialogResult.OK)) {
            AppPreferences prefs = AppPreferences.instance;
            boolean showAgain = !msg.isChecked();
            SharedPreferences.Editor editor = prefs.editor;
            if (editor != null) {
                editor.putBoolean("DISP_BLE_REMOCON_DC_LENS_ZOOM_MESSAGE", showAgain);
                prefs.editor.commit();
            }
            // Only the OK branch saves the flag and starts recording mode; this branch does not
            // call unlockOperation itself.
            this.activity.startTransferAction(StartMode.REC_FORCE_START);
        } else if (this.activity.bleStartRequest == 12) {
            // The playback start message is enqueued only when addEntry accepts its registration
            // with the activity's playbackStartHandler.
            if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_TOP_BLE_PLAYBACK_START, CCMessagePriority.PRIORITY_HIGH, this.activity.playbackStartHandler)) {
                Message2 message = new Message2(MessageId.MSG_ID_TOP_BLE_PLAYBACK_START);
                TaskHolder.getInstance().enqueueMessage(message, false, false, true);
            }
        } else {
            this.activity.unlockOperation();
        }
        // This and several handlers below return false where others return true; the value is
        // passed straight back out of handle.
        return false;
    }

    private boolean handleBlePlaybackModeDialog(Message2 msg) {
        // Runs for every answer, since the dialog offers only an OK button.
        this.activity.startTransferAction(StartMode.PLAY_START);
        this.activity.unlockOperation();
        return false;
    }

    private boolean handleExternalGpsSave(Message2 msg) {
        // The preference is written before the answer is checked, so a checked box is saved even
        // when the user declines.
        AppPreferences prefs = AppPreferences.instance;
        boolean showAgain = !msg.isChecked();
        SharedPreferences.Editor editor = prefs.editor;
        if (editor != null) {
            editor.putBoolean("CHECK_SENDING_GPS", showAgain);
            prefs.editor.commit();
        }

        if (msg.getResult().equals(DialogResult.OK)) {
            this.activity.openGpsLog(true);
        }
        return false;
    }

    private boolean handleExternalAppFinishLinkDialog(Message2 msg) {
        if (msg.getResult() == DialogResult.OK) {
            // Yes clears the link selection and refreshes the link bar and settings button; No
            // leaves the current link untouched.
            ExternalAppLinkManager.getInstance().resetSelection();
            this.activity.updateExternalLinkBar();
            this.activity.updateSettingButton();
        }
        return true;
    }

    private boolean handleExternalAppErrorDialog(Message2 msg) {
        if (msg.getResult() == DialogResult.OK) {
            ExternalAppLinkManager manager = ExternalAppLinkManager.getInstance();
            // link type 1 takes over the pending values before they are cleared
            if (manager.linkMode == 1) {
                manager.selectedApp = manager.pendingApp;
                manager.linkedExecutionId = manager.pendingExecutionId;
                manager.pendingPackageName = manager.pendingMessage;
            }
            // Pending values are cleared on both answers, after the link type 1 copy above has
            // taken what it needs.
            manager.clearPending();
            this.activity.updateExternalLinkBar();
        } else {
            ExternalAppLinkManager.getInstance().clearPending();
        }
        return true;
    }

    private CommonDialog createDeleteBleConnectionDialog(Message2 msg) {
        WifiCredentials cred = null;
        // The credentials come from the message's optional object slot and stay null when none was
        // attached.
        if (msg.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT) != null) {
            cred = (WifiCredentials) msg.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
        }

        // No callback is passed, so the answer reaches the handler only through the message path.
        CommonDialog dialog = new CommonDialog(null);
        DeleteCameraAlertView alertView = new DeleteCameraAlertView(this.activity);
        alertView.setTitle(this.activity.getResources().getString(R.string.str_connect_fail_connect_bluetooth));
        alertView.setNickname(cred.ssid);
        alertView.setCameraSettingMessage(this.activity.getResources().getString(R.string.str_connect_delete_ble_setting_from_camera));
        dialog.showViewDialog(this.activity, alertView, null, null, R.string.str_common_ok, 0, true, false);
        return dialog;
    }

    private boolean handleMovieRecLensBarrelDialog(Message2 msg) {
        if (msg.getResult().equals(DialogResult.OK)) {
            AppPreferences prefs = AppPreferences.instance;
            boolean showAgain = !msg.isChecked();
            SharedPreferences.Editor editor = prefs.editor;
            if (editor != null) {
                editor.putBoolean("DISP_CAPTURE_DC_LENS_ZOOM_MESSAGE", showAgain);
                prefs.editor.commit();
            }
            // Movie mode is turned off before openCaptureScreen is called, and only when the user
            // chose OK.
            CameraSettings.getInstance().isMovieModeAllowed = false;
            this.activity.openCaptureScreen();
        }
        return false;
    }

    private boolean handleRegisterProductAskDialog(Message2 msg) {

        DialogResult result = msg.getResult();

        // An UNKNOWN result changes nothing; every other result, OK, CANCEL or any further value,
        // stores false below.
        if (result != DialogResult.UNKNOWN) {

            AppPreferences prefs = AppPreferences.instance;
            SharedPreferences.Editor editor = prefs.editor;
            if (editor != null) {
                editor.putBoolean("DISP_TOP_RENNERIA_REGISTER_CAMERA_MESSAGE", false);
                prefs.editor.commit();
            }

            // OK jumps to the camera list settings tab; CANCEL shows a hint text instead, and any
            // other result only saves the flag.
            if (result == DialogResult.OK) {
                AppScreen selectedItem = AppScreen.SETTING_CAMERA_LIST;
                this.activity.onTabItemSelected(selectedItem, true);

            } else if (result == DialogResult.CANCEL) {
                this.activity.showErrorMessage(0, R.string.str_register_product_register_from_settings, false);
            }
        }
        return true;
    }

    private boolean handleSettingStoragePermission(Message2 msg) {
        DialogResult result = msg.getResult();

        // Both buttons restore the camera view when a camera is connected in mode 1, but only OK
        // opens the system settings.
        if (result == DialogResult.OK || result == DialogResult.CANCEL) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected && camera.getCameraMode() == 1) {
                this.activity.resumeCameraEvents();
                this.activity.updateCameraStatus();
            }
            if (result == DialogResult.OK) {
                // The application context is used for opening settings, while the resume and
                // status calls above go through the activity.
                Context appContext = CCApp.getInstance().getApplicationContext();
                MultiHelper.getInstance().openSettings(appContext, 1);
            }
        }
        return false;
    }

    private boolean handleConnectionInheritanceResult(Message2 msg) {
        if (msg.getResult() == DialogResult.OK) {
            // This changes only the in-memory field of AppPreferences; nothing is committed to the
            // editor here.
            AppPreferences.instance.showInheritHistory = false;
        }
        return true;
    }

    private boolean handleNfcBleShutter(Message2 msg, CCTopActivity activity) {
        // Cancelling aborts the handover connection, unlocks operation and refreshes the top view;
        // OK leaves the connection running.
        if (msg.getResult() != DialogResult.OK) {
            activity.cameraManager.abortConnection();
            activity.unlockOperation();
            // Dropping the view makes createDialog kind 6 build a fresh ConnectionHandoverView the
            // next time that dialog is shown.
            activity.nfcTagHandler = null;
            activity.refreshTopView();
        }
        return false;
    }

    private boolean handleNfcBlePairing(Message2 msg) {
        if (msg.getResult().equals(DialogResult.OK)) {
            // OK starts NFC watching with a controller that calls back into this handler.
            NfcWriteHandler.instance.startWatching(new CameraCaptureController(1, this));
        }

        EOSCamera camera = EOSCore.instance.camera;

        // Independent of the answer, a connected camera in mode 3 starts a capture session.
        if ((camera != null) && camera.connected && (camera.getCameraMode() == 3)) {
            SceneController.instance.startCaptureSession(2, new GraphClient(19));
        }
        return false;
    }

    @Override
    public void onStart(Message2 msg) {
        // Only kind 8 acts when its message starts, unlocking operation as the activity's wait
        // dialog appears.
        if (this.kind == 8) {
            this.activity.unlockOperation();
        }
    }

    /**
     * Builds the dialog for this handler's kind. Kinds 8 and 10 return dialogs held by the
     * activity instead of new ones, kind 20 its download state. The default case takes its title,
     * text, button ids and cancel flags from the message.
     */
    @Override
    public final Object createDialog(Message2 msg) {
        String title;
        String message;
        int positive;
        int negative;
        boolean cancelOnTouchOutside;
        boolean cancelable;
        View view;
        CommonDialog dialog;

        switch (this.kind) {
            case 0:
                dialog = new CommonDialog(null);
                message = msg.getMessage();
                // A single OK button; the negative id 0 leaves out the second button.
                dialog.showTextDialog(this.activity, message, true, R.string.str_common_ok, 0, true, false);
                return dialog;
            case 1:
                dialog = new CommonDialog(null);
                message = msg.getMessage();
                // Unlike kind 0, the button labels come from the message rather than fixed
                // strings.
                positive = msg.getPositiveTextId();
                negative = msg.getNegativeTextId();
                dialog.showTextDialog(this.activity, message, true, positive, negative, true, false);
                return dialog;
            case 2:
                message = this.activity.getString(R.string.str_cyrerel_stop_func_question);
                dialog = new CommonDialog(null);
                dialog.showTextDialog(this.activity, message, true, R.string.str_common_yes, R.string.str_common_no, true, false);
                return dialog;
            case 3:
                view = LayoutInflater.from(this.activity).inflate(R.layout.connection_inherit_v2_connect_history, null);
                dialog = new CommonDialog(null);
                dialog.showViewDialog(this.activity, view, null, null, R.string.str_common_ok, 0, true, true);
                return dialog;
            case 4:
                // A fixed product name is appended after a blank line to the localized alert text.
                message = CCApp.getInstance().getString(R.string.str_connect_usb_alert_other_app) + "\n\nContent Transfer Professional";
                dialog = new CommonDialog(null);
                dialog.showTextDialog(this.activity, message, true, R.string.str_common_ok, 0, true, true);
                return dialog;
            case 5:
                dialog = new CommonDialog(null);
                dialog.showViewDialog(this.activity, null, null, this.activity.getString(R.string.str_register_product_ready_to_register), R.string.str_register_product_register, R.string.str_nordatra_later, true, true);
                return dialog;
            case 6:
                // The handover view is created lazily and reused across dialogs until
                // handleNfcBleShutter clears it after a cancel.
                if (this.activity.nfcTagHandler == null) {
                    this.activity.nfcTagHandler = new ConnectionHandoverView(this.activity.getApplicationContext());
                }
                dialog = new CommonDialog(null);
                // Cancel is the only button here, since the positive id is 0, and it is drawn
                // without a frame.
                dialog.secondaryButtonNoFrame = true;
                dialog.showViewDialog(this.activity, this.activity.nfcTagHandler, null, null, 0, R.string.str_common_cancel, true, true);
                return dialog;
            case 7:
                view = LayoutInflater.from(this.activity).inflate(R.layout.top_dialog_ble_wait_progress, null);
                dialog = new CommonDialog(null);
                // Both button ids are 0, so this progress dialog has no buttons and closes only by
                // cancel or by code.
                dialog.showViewDialog(this.activity, view, null, null, 0, 0, true, true);
                return dialog;
            case 8:
                // The activity owns this dialog; no new CommonDialog is built, so its state
                // carries over between shows.
                return this.activity.waitDialog;
            case 9:
                dialog = new CommonDialog(null);
                dialog.showTextDialog(this.activity, this.activity.getString(R.string.str_gps_start_add_logdata_question), true, R.string.str_common_yes, R.string.str_common_no, true, false);
                return dialog;
            case 10:
                return this.activity.progressDialog;
            case 11:
                dialog = new CommonDialog(null);
                message = CCApp.getInstance().getString(R.string.str_common_permission_storage_android);
                dialog.showViewDialog(this.activity, null, null, message, R.string.str_common_setting, R.string.str_common_close, true, true);
                return dialog;
            case 12:
                dialog = new CommonDialog(null);
                dialog.showTextDialog(this.activity, this.activity.getString(R.string.str_ble_rc_start_lens_barrel), true, R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return dialog;
            case 13:
                dialog = new CommonDialog(null);
                // Unlike the other dialogs, this one stays open when the user touches outside it,
                // since the first flag is false.
                dialog.showViewDialog(this.activity, null, null, this.activity.getText(R.string.str_ble_rc_start_playback_mode), R.string.str_common_ok, 0, false, true);
                return dialog;
            case 14:
                // The only case that hands a callback to CommonDialog; all the others pass null.
                MultiCallback callback = new MultiCallback(6, this);
                dialog = new CommonDialog(callback);
                dialog.showViewDialog(this.activity, null, null, this.activity.getString(R.string.str_camset_nfc_rewrite_description), R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return dialog;
            case 15:
                return createDeleteBleConnectionDialog(msg);
            case 16:
                CameraSettings captureStatus = CameraSettings.getInstance();
                // The result value 102 is converted to an AccountCheckResult and mapped to a
                // string resource by CameraSettings.
                int resId = captureStatus.getErrorStringResId(AccountCheckResult.fromValue(102));
                dialog = new CommonDialog(null);
                message = this.activity.getResources().getString(resId);
                dialog.showTextDialog(this.activity, message, true, R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return dialog;
            case 17:
                dialog = new CommonDialog(null);
                dialog.showViewDialog(this.activity, null, null, this.activity.getString(R.string.str_external_finish_link_mode_question), R.string.str_common_yes, R.string.str_common_no, true, false);
                return dialog;
            case 18:
                dialog = new CommonDialog(null);
                // The error text comes from ExternalAppLinkManager for result value 113 rather
                // than from a string resource.
                String errorMsg = ExternalAppLinkManager.getInstance().getLinkMessage(AccountCheckResult.fromValue(113));
                dialog.showViewDialog(this.activity, null, null, errorMsg, R.string.str_common_yes, R.string.str_common_no, true, false);
                return dialog;
            case 20:
                // The download state, the home's view-priority message
                return this.activity.downloadStateView;
            default:
                // Kinds 19 and any number without a case here build a generic dialog entirely from
                // the message's fields.
                dialog = new CommonDialog(null);
                title = msg.getTitle();
                message = msg.getMessage();
                positive = msg.getPositiveTextId();
                negative = msg.getNegativeTextId();
                cancelOnTouchOutside = msg.isCancelOnTouchOutside();
                cancelable = msg.isCancelable();
                dialog.showViewDialog(this.activity, null, title, message, positive, negative, cancelOnTouchOutside, cancelable);
                return dialog;
        }
    }
}
