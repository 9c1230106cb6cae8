/*
 * Drives the download state view's dialogs as a message handler whose kind is fixed at
 * construction. createDialog builds the CommonDialog for the message. isEnabled acts on the user's
 * answer for kinds 1, 3 and 4, and handle acts on it for kind 2. Every other case falls back to
 * AbstractMessageHandler. The actions stop and reset the owner view, cancel the camera controller,
 * clear the external link selection, or open an install page.
 */
package app.transfer;

import android.content.Intent;
import android.net.Uri;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.HashMap;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppLinkManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

/**
 * Handles the download view's message dialogs and their results.
 */
public final class DialogHandler extends AbstractMessageHandler {
    // 0 and 2 = message, 1 = cancel-saving question, 3 = cancel-share question,
    // otherwise install-app question
    public final DownloadStateView owner;
    public final int kind;

    public DialogHandler(DownloadStateView owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean handle(Message2 message) {
        boolean result;
        switch (kind) {
            // For kind 2 an OK result stops and resets the view, and the message counts as handled
            // whatever the answer was.
            case 2:
                if (message.getResult() == DialogResult.OK) {
                    owner.stopDownloadAndReset();
                }
                result = true;
                break;
            // Kind 4 returns false instead of deferring to the base class; its answer is acted on
            // in isEnabled.
            case 4:
                result = false;
                break;
            case 0:
            case 1:
            case 3:
            default:
                result = super.handle(message);
                break;
        }
        return result;
    }

    @Override
    public boolean isEnabled(Message2 message) {
        switch (kind) {
            case 1:
                // The result's ordinal is compared to 1 rather than to a named result. Only then
                // is the camera download cancelled, through a CameraCaptureController built with
                // this handler.
                if (message.getResult().ordinal() == 1) {
                    owner.cameraController.cancelDownload(
                            new CameraCaptureController(12, this));
                }
                return true;

            case 3:
                if (message.getResult() == DialogResult.OK) {
                    owner.cameraController.cancel();

                    ExternalAppLinkManager manager = ExternalAppLinkManager.getInstance();
                    // The link selection is kept only in link mode 1; any other mode clears it
                    // before the view is reset.
                    if (manager.linkMode != 1) {
                        ExternalAppLinkManager selMgr = ExternalAppLinkManager.getInstance();
                        selMgr.resetSelection();
                    }
                    owner.stopDownloadAndReset();
                }
                return true;

            case 4:
                if (message.getResult() != DialogResult.OK) {
                    return true;
                }

                // Accepting the install question drops a connected camera unless it is on USB.
                // This matches createDialog, which shows the not-disconnect wording exactly when
                // the camera reports USB.
                EOSCore core = EOSCore.instance;
                EOSCamera camera = core.camera;
                if (camera != null) {
                    boolean isConnected = camera.connected;
                    if (isConnected) {
                        boolean camAvailable = camera.isUsbConnection();
                        if (!camAvailable) {
                            core.disconnectCamera(camera);
                        }
                    }
                }

                HashMap params = message.extras;
                ExternalAppInfo info;
                if (params != null) {
                    info = (ExternalAppInfo) params.get(CCMessageParameter.id.MESSAGE_EXTERNAL_APP_INFO);
                } else {
                    info = null;
                }
                ExternalAppLinkManager.getInstance();
                // flag is 1 when there is no app info or the info has no install URL, and then no
                // intent is built. For example, info with installUrl set gives flag 0 and a VIEW
                // intent on that URI, started from the owner's activity.
                int flag = info == null || info.installUrl == null ? 1 : 0;
                Intent intent = null;
                if (flag == 0) {
                    intent = new Intent("android.intent.action.VIEW");
                    String uri = info.installUrl;
                    Uri parsedUri = Uri.parse(uri);
                    intent.setData(parsedUri);
                    intent.setFlags(0x10000000);
                }
                if (intent != null) {
                    owner.activity.startActivity(intent);
                }
                // The view is reset on every accepted answer, whether or not an install page was
                // opened.
                owner.stopDownloadAndReset();
                return true;

            case 2:
            case 0:
            default:
                return super.isEnabled(message);
        }
    }

    @Override
    public final Object createDialog(Message2 message) {
        CommonDialog dialog;

        switch (kind) {
            // Kinds 2 and 0 build the same dialog: the message's own text with only an OK button.
            case 2: {
                dialog = new CommonDialog(null);
                message.getMessage();
                String message2 = message.getMessage();
                dialog.showViewDialog(owner.activity, null, null, message2, R.string.str_common_ok, 0, false, true);
                return dialog;
            }

            case 0: {
                dialog = new CommonDialog(null);
                String text = message.getMessage();
                dialog.showViewDialog(owner.activity, null, null, text, R.string.str_common_ok, 0, false, true);
                return dialog;
            }

            case 1: {
                dialog = new CommonDialog(null);
                // Questions use yes/no buttons, and their text comes from the view's resources
                // rather than from the message.
                String skipMsg = owner.getResources().getString(R.string.str_image_cancel_saving_question);
                dialog.showViewDialog(owner.activity, null, null, skipMsg, R.string.str_common_yes, R.string.str_common_no, false, true);
                return dialog;
            }

            case 3: {
                dialog = new CommonDialog(null);
                String confirmMsg = owner.getResources().getString(R.string.str_external_cancel_share_question);
                dialog.showViewDialog(owner.activity, null, null, confirmMsg, R.string.str_common_yes, R.string.str_common_no, false, true);
                return dialog;
            }

            default: {
                dialog = new CommonDialog(null);
                String installMsg = owner.getContext().getString(R.string.str_external_install_app_question);
                // The install question switches to its not-disconnect wording only when a camera
                // object exists and reports a USB connection; with no camera the default text
                // stays.
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null) {
                    boolean cc = camera.isUsbConnection();
                    if (cc) {
                        installMsg = owner.getContext().getString(R.string.str_external_install_app_question_not_disconnect);
                    }
                }
                // Unlike the other dialogs, this one passes true, false for the last two flags.
                dialog.showViewDialog(owner.activity, null, null, installMsg, R.string.str_common_yes, R.string.str_common_no, true, false);
                return dialog;
            }
        }
    }
}
