/*
 * Builds and answers the live stream screen's dialogs, with one handler per dialog kind fixed at
 * construction. createDialog shows a CommonDialog for that kind and returns it. handle later
 * receives the same kind's Message2 and acts on its result against the shared activity. handle
 * returns true for kinds 0 and 2 to 7, with kind 6 doing nothing. Kind 1 and any other kind go to
 * the superclass there, while createDialog treats an unlisted kind like kind 7.
 */
package app.livestream.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraState;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.core.message.MessageId;
import app.rules.RuleCallback;

import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

/** 共通ダイアログ制御 */
public final class StreamDialogHandler extends AbstractMessageHandler {
    /**
     * Selects the branch in both methods, so one instance builds and answers one kind of dialog.
     */
    public final int kind;
    public final CCLiveStreamActivity activity;

    public StreamDialogHandler(CCLiveStreamActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object createDialog(Message2 message) {
        switch (kind) {
            case 0: {
                // Two strings are joined, and the camera's SSID is added after a blank line only
                // when both camera and SSID are non-null.
                String msg = activity.getString(R.string.str_livestream_confirm_connect_camera_wifi_message) +
                        activity.getString(R.string.str_livestream_notice_connect_camera_wifi_message);
                BleConnection2 camera = activity.connectedCamera;
                if (camera != null && camera.getSsid() != null) {
                    msg = EventCodeMapper.append(msg, "\n\n").append(activity.connectedCamera.getSsid()).toString();
                }
                CommonDialog d = new CommonDialog(null);
                d.showViewDialog(activity, null, null, msg, R.string.str_common_yes, R.string.str_common_no, true, false);
                return d;
            }
            case 1: {
                // A progress layout whose text and button labels all come from the incoming
                // message.
                View content = LayoutInflater.from(activity).inflate(R.layout.top_dialog_ble_wait_progress, null);
                ((TextView) content.findViewById(R.id.top_dialog_ble_wait_progress_text)).setText(message.getTitle());
                CommonDialog d = new CommonDialog(null);
                d.showViewDialog(activity, content, null, null, message.getPositiveButtonText(), message.getNegativeButtonText(), true, true);
                return d;
            }
            case 2: {
                // 169: 配信停止の確認, 170: 終了してホームへ戻る確認
                int ordinal = message.getId().ordinal();
                // Any other id leaves msg null, so the dialog shows no message text.
                String msg = null;
                if (ordinal == 169) {
                    msg = activity.getResources().getString(R.string.str_livestream_confirm_stop_live_streaming_message);
                } else if (ordinal == 170) {
                    msg = activity.getResources().getString(R.string.str_livestream_confirm_finish_and_back_home_message);
                }
                CommonDialog d = new CommonDialog(null);
                d.showViewDialog(activity, null, null, msg, R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return d;
            }
            case 3: {
                Context b = activity;
                String msg = b.getString(R.string.str_livestream_privacy_facebook_message);
                CommonDialog d = new CommonDialog(null);
                d.showTextDialog(b, msg, true, R.string.str_common_ok, 0, true, false);
                return d;
            }
            case 4: {
                CommonDialog d = new CommonDialog(null);
                // Every text and both cancel flags come from the message itself.
                d.showViewDialog(activity, null, message.getTitle(), message.getMessage(),
                        message.getPositiveButtonText(), message.getNegativeButtonText(),
                        message.isCancelOnTouchOutside(), message.isCancelable());
                return d;
            }
            case 5: {
                CommonDialog d = new CommonDialog(null);
                String msg = activity.getString(R.string.str_livestream_caution_quality_setting_down_message);
                d.showTextDialog(activity, msg, true, R.string.str_common_ok,
                        R.string.str_common_cancel, false, true);
                return d;
            }
            case 6: {
                View content = LayoutInflater.from(activity).inflate(R.layout.livestream_camera_heat_caution, null);
                CommonDialog d = new CommonDialog(null);
                // Shows the heat caution layout with an OK button and 0 for the second button id.
                d.showViewDialog(activity, content, null, null, R.string.str_common_ok, 0, true, true);
                return d;
            }
            case 7:
            default: {
                CommonDialog d = new CommonDialog(null);
                // Web addresses in the terms text become tappable links.
                d.autoLinkMask = Linkify.WEB_URLS;
                d.showResDialog(activity, R.string.str_livestream_youtube_terms_title,
                        R.string.str_livestream_youtube_terms_message,
                        R.string.str_eula_agree, R.string.str_eula_not_agree, false);
                return d;
            }
        }
    }

    @Override
    public boolean handle(Message2 message) {
        // Kinds 0, 2, 3 and 5 compare the result with equals, kind 7 by identity.
        DialogResult result = DialogResult.OK;
        switch (kind) {
            case 0:
                if (message.getResult().equals(result)) {
                    BleConnection2 camera = activity.connectedCamera;
                    // The connection starts only on OK with camera, address and SSID all present;
                    // otherwise the dialog closes with nothing done.
                    if (camera != null && camera.getAddress() != null && activity.connectedCamera.getSsid() != null) {
                        CCLiveStreamActivity.startCameraConnection(activity, activity.connectedCamera.getAddress(),
                                activity.connectedCamera.getSsid(), false);
                    }
                }
                break;
            case 2:
                if (message.getResult().equals(result)) {
                    int ordinal = message.getId().ordinal();
                    if (ordinal == 169) {
                        BleConnection2 camera = activity.connectedCamera;
                        if (camera != null) {
                            // Progress appears only when a camera exists; RuleCallback(2, this)
                            // hands the state change's outcome back to this handler.
                            activity.showProcessingProgress();
                            camera.changeState(CameraState.STOPPING, new RuleCallback(2, this));
                        }
                    } else if (ordinal == 170) {
                        activity.finish();
                    }
                }
                break;
            case 3: {
                // Login starts only on OK while connectCallback is set.
                if (message.getResult().equals(result) && activity.connectCallback != null) {
                    activity.connectCallback.startFacebookLogin();
                }
                AppPreferences instance = AppPreferences.instance;
                // The stored flag is the negated checkbox, so checking it turns the caution off;
                // it is written on either answer and skipped when editor is null.
                boolean b = !message.isChecked();
                SharedPreferences.Editor editor = instance.editor;
                if (editor != null) {
                    editor.putBoolean("DISP_FACEBOOK_LOGIN_PRIVACY_CAUTION", b);
                    instance.editor.commit();
                }
                // Cleared after every answer, so a later dialog starts login only if a new
                // callback was set first.
                activity.connectCallback = null;
                break;
            }
            case 5:
                if (message.getResult().equals(result)) {
                    // チェック時は次回から表示しない
                    boolean b = !message.isChecked();
                    AppPreferences instance = AppPreferences.instance;
                    SharedPreferences.Editor editor = instance.editor;
                    if (editor != null) {
                        editor.putBoolean("DISP_LIVESTREAM_QUALITY_CAUTION", b);
                        instance.editor.commit();
                    }
                    // On OK the flag is set before the URL request; on cancel neither the flag,
                    // the preference nor the request happens.
                    activity.qualityCautionShown = true;
                    activity.requestBroadcastUrl();
                }
                break;
            case 7:
                if (result == message.getResult()) {
                    activity.startServiceAuth(false);
                }
                break;
            case 4:
                // Only the close message finishes the activity; other kind 4 messages simply
                // close.
                if (message.getId() == MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE) {
                    activity.finish();
                }
                break;
            // Nothing to do, but the message still counts as handled.
            case 6:
                break;
            default:
                // Kind 1 and any unlisted kind go to AbstractMessageHandler.
                return super.handle(message);

        }
        return true;
    }
}
