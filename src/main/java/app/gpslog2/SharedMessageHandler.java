/*
 * Routes message-queue callbacks for three screens by mode: 0 for the GPS log activity, 1 for the
 * image activity and any other value for the app settings view. Mode 0 sets the GPS screen's
 * isReady flag again when message ordinal 59 is handled. Mode 1 finishes the image activity on
 * ordinal 76 and supplies the download view as the dialog for the download-state message. The
 * default mode builds a debug-log confirmation dialog in createDialog; an OK result then starts
 * logcat writing to a file, and Cancel clears the file name.
 */
package app.gpslog2;

import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListView;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingView;
import app.core.message.Message2;
import app.core.message.MessageHandler;
import app.core.message.MessageId;

// Message handler shared by several screens; the mode selects the owner.
public final class SharedMessageHandler implements MessageHandler {
    /**
     * Each mode casts target to its own screen class, so target must match the mode it is given
     * with.
     */
    public final int mode;
    public final KeyEvent.Callback target;

    public SharedMessageHandler(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private void afterEvent(Message2 event) {}

    private void beforeEvent(Message2 event) {}

    @Override
    public final boolean isEnabled(Message2 event) {
        // Every mode accepts every message.
        switch (mode) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return true;
        }
    }

    @Override
    public final boolean handle(Message2 event) {
        switch (mode) {
            case 0: {
                MessageId id = event.getId();
                // Message ids are compared by their position in MessageId.
                if (id != null && id.ordinal() == 59) {
                    CCGpsLogActivity activity = (CCGpsLogActivity) target;
                    activity.isReady = true;
                }
                return false;
            }
            case 1: {
                MessageId id = event.getId();
                if (id != null && id.ordinal() == 76) {
                    CCImageActivity activity = (CCImageActivity) target;
                    activity.pendingFinish = true;
                    activity.finish();
                }
                return true;
            }
            default: {
                // The settings view comes from the event rather than from target; when it is null
                // nothing happens and true is still returned.
                SettingListView view = (CCAppSettingView) event.getTarget();
                if (view != null) {
                    DialogResult dialogResult = event.getResult();
                    if (dialogResult.equals(DialogResult.OK)) {
                        AppLog instance = AppLog.instance;
                        String prefix = instance.prefix;
                        String state = Environment.getExternalStorageState();
                        // Logging starts only when external storage is mounted writable; any other
                        // state just leads to the refresh below.
                        if ("mounted".equals(state)) {
                            String lastMessage = instance.lastMessage;
                            // The file goes in the directory named by AppLog.lastMessage under the
                            // name that createDialog stored in prefix, so createDialog must run
                            // first.
                            File dir = new File(lastMessage);
                            File file = new File(dir, prefix);

                            // mkdir creates only the last directory level; if it fails, the logcat
                            // command still runs.
                            if (!dir.exists()) {
                                dir.mkdir();
                            }

                            try {
                                // The buffer is cleared first, so the file starts with entries
                                // logged after the user confirmed.
                                Runtime.getRuntime().exec("logcat -c");
                                ArrayList<String> cmd = new ArrayList<>();
                                cmd.add("logcat");
                                cmd.add("-v");
                                cmd.add("time");
                                cmd.add("-f");
                                cmd.add(file.toString());
                                // Starts a separate logcat process that writes time-stamped lines
                                // to the file; it is not waited on and keeps running after handle
                                // returns.
                                Runtime.getRuntime().exec(cmd.toArray(new String[ cmd.size()]));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            state = Environment.getExternalStorageState();

                            if (!"mounted".equals(state)) {
                                "mounted_ro".equals(state);
                            }
                        }
                    } else if (dialogResult.equals(DialogResult.CANCEL)) {
                        AppLog instance = AppLog.instance;
                        // Cancel clears the file name that createDialog set.
                        instance.prefix = "";
                    }

                    // The view is refreshed after OK, Cancel or any other result.
                    view.refresh();
                }

                return true;
            }
        }
    }

    @Override
    public final void onStart(Message2 event) {
        switch (mode) {
            case 0:
                MessageId id = event.getId();
                if (id != null) {
                    id.ordinal();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final Object createDialog(Message2 event) {
        switch (mode) {
            case 0: {
                return null;
            }
            case 1: {
                // Images' download state is its view-priority message: the view, which stays in
                // the queue under the dialogs that it opens.
                return event.getId() == MessageId.MSG_ID_IMAGE_DOWNLOAD_STATE ? ((CCImageActivity) target).downloadView : null;
            }
            default: {
                // Each dialog creation makes a new file name and stores it in AppLog.prefix for
                // handle to use.
                String s = AppLog.createLogFileName();
                AppLog instance = AppLog.instance;
                instance.prefix = s;

                // The dialog body joins fixed Japanese text with the new file name.
                CommonDialog commonDialog = new CommonDialog(null);
                String name = instance.prefix;
                String nline = "\n";
                String space = " ";
                String v2 = "CCV2 以下に保存";
                String limit = "、アプリを終了するまでログを出力し続けます）";
                String line = "（内部ストレージ＞";
                String f1 = "USBでスマートフォンと接続し、スマホ再起動で保存したログファイルが見えるようになります。";
                String f2 = "ログを出力しますか";
                String f3 = "？";
                String complete = f1 + nline + nline + space + "ファイル名：" + name;
                String full = f2 + line + v2 + limit + f3 + space + nline + nline + space + complete;
                Context data = ((CCAppSettingView) target).getContext();
                String title = "デバッグログの出力";
                // The dialog offers OK and Cancel buttons, whose result comes back to handle's
                // default branch.
                commonDialog.showViewDialog(data, null, title, full, R.string.str_common_ok, R.string.str_common_cancel, true, true);
                return commonDialog;
            }
        }
    }

}
