/*
 * Runs two confirmation dialogs from the settings screen, picked by the mode fixed at
 * construction. Mode 0 sets every listed DISP_ flag to true and clears the notified versions
 * stored with each camera in the connection history. Any other mode dumps the system log to a
 * file. createDialog builds the dialog and handle acts on the answer. In the dump mode the two
 * share dumpLogFileName, so handle writes the file named in the prompt when createDialog ran
 * first.
 */
package app.setting.listeners;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingView;

import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;

import audio.AudioLevelMapper;

import org.json.JSONObject;

/**
 * 設定画面用アクションハンドラ
 */
public final class SettingActionHandler extends AbstractMessageHandler {

    /**
     * 0 selects the reset flow; every other value selects the log-dump flow in both createDialog
     * and handle.
     */
    public final int mode;

    public final CCAppSettingView settingView;

    /**
     * Set by createDialog in the dump mode and read back by handle, so the saved file matches the
     * name shown in the dialog.
     */
    private String dumpLogFileName;

    public SettingActionHandler(CCAppSettingView settingView, int mode) {
        this.mode = mode;
        this.settingView = settingView;
    }

    @Override
    public final Object createDialog(Message2 message2) {
        // Mode 0 shows the reset description; any other mode shows the log-dump prompt with its
        // fixed title.
        switch (mode) {
            case 0:
                // The reset description is the message, with OK and Cancel buttons.
                CommonDialog commonDialog0 = new CommonDialog(null);
                commonDialog0.showViewDialog(
                        settingView.getContext(), null, null,
                        settingView.getResources().getString(R.string.str_appset_setting_message_reset_description),
                        R.string.str_common_ok, R.string.str_common_cancel, true, true);
                return commonDialog0;
            default:
                // A new log file name is made each time the dialog is built and is appended to the
                // prompt, so the user sees exactly the file that will be written.
                String createLogFileName = AppLog.createLogFileName();
                dumpLogFileName = createLogFileName;
                CommonDialog commonDialog1 = new CommonDialog(null);
                // The prompt asks whether to dump the log, explains how to see the file from a PC
                // over USB, and ends with the file name.
                String p2 = AudioLevelMapper.concat(
                        "ログをダンプしますか（内部ストレージ＞CCV2 以下に保存）？ \n\n USBでPCとスマホを接続し、スマホ再起動で保存したログファイルがPCで見えるようになります。\n\n ファイル名：",
                        createLogFileName);
                commonDialog1.showViewDialog(
                        settingView.getContext(), null, "デバッグログの保存", p2,
                        R.string.str_common_ok, R.string.str_common_cancel, true, true);
                return commonDialog1;
        }
    }

    @Override
    public final boolean handle(Message2 message2) {
        switch (mode) {
            case 0:
                // The answer arrives as message2.getResult(); only DialogResult.OK changes
                // anything, and any other result goes straight to the return.
                if (message2.getResult().equals(DialogResult.OK)) {
                    AppPreferences appPreferences = AppPreferences.instance;
                    // Each DISP_ key is set to true through the shared AppPreferences editor and
                    // committed at once, one commit per key. For example, DISP_IMAGE_MESSAGE reads
                    // true after OK whatever it held before. When the editor is null every block
                    // is skipped and none of these keys is written.
                    SharedPreferences.Editor editor = appPreferences.editor;
                    if (editor != null) {
                        editor.putBoolean("DISP_IMAGE_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor2 = appPreferences.editor;
                    if (editor2 != null) {
                        editor2.putBoolean("DISP_IMAGE_ORIGINAL_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor3 = appPreferences.editor;
                    if (editor3 != null) {
                        editor3.putBoolean("DISP_IMAGE_ORIGINAL_SAVE_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor4 = appPreferences.editor;
                    if (editor4 != null) {
                        editor4.putBoolean("DISP_CAPTURE_DC_LENS_ZOOM_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor5 = appPreferences.editor;
                    if (editor5 != null) {
                        editor5.putBoolean("DISP_CAPTURE_MOV_MOVIE_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor6 = appPreferences.editor;
                    if (editor6 != null) {
                        editor6.putBoolean("DISP_CAPTURE_8K_MOVIE_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor7 = appPreferences.editor;
                    if (editor7 != null) {
                        editor7.putBoolean("DISP_CAPTURE_RAW_MOVIE_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor8 = appPreferences.editor;
                    if (editor8 != null) {
                        editor8.putBoolean("DISP_CAPTURE_CANON_LOG_MOVIE_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor9 = appPreferences.editor;
                    if (editor9 != null) {
                        editor9.putBoolean("DISP_CAPTURE_HDRPQ_MOVIE_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor10 = appPreferences.editor;
                    if (editor10 != null) {
                        editor10.putBoolean("DISP_CAPTURE_XF_AVC_S_422_10BIT_MOVIE_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor11 = appPreferences.editor;
                    if (editor11 != null) {
                        editor11.putBoolean("DISP_CAPTURE_XF_HEVC_S_MOVIE_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor12 = appPreferences.editor;
                    if (editor12 != null) {
                        editor12.putBoolean("DISP_BLE_REMOCON_DC_LENS_ZOOM_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor13 = appPreferences.editor;
                    if (editor13 != null) {
                        editor13.putBoolean("DISP_GPS_LOG_START_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor14 = appPreferences.editor;
                    if (editor14 != null) {
                        editor14.putBoolean("DISP_GPS_LOG_STOP_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor15 = appPreferences.editor;
                    if (editor15 != null) {
                        editor15.putBoolean("DISP_IMAGE_MOVIE_PREVIEW_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor16 = appPreferences.editor;
                    if (editor16 != null) {
                        editor16.putBoolean("DISP_EXTERNAL_START_LINK_MODE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor17 = appPreferences.editor;
                    if (editor17 != null) {
                        editor17.putBoolean("DISP_CYREREL_IS_ON_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor18 = appPreferences.editor;
                    if (editor18 != null) {
                        editor18.putBoolean("DISP_STORAGE_PERMISSION_DIALOG_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor19 = appPreferences.editor;
                    if (editor19 != null) {
                        editor19.putBoolean("DISP_TOP_LOCATION_NOT_ACCURACY", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor20 = appPreferences.editor;
                    if (editor20 != null) {
                        editor20.putBoolean("DISP_IMAGE_CASSIST_ASPECT_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    // The coach-select flag goes through its own setter rather than through the
                    // editor directly.
                    appPreferences.setDispImageCoachSelect(true);
                    SharedPreferences.Editor editor21 = appPreferences.editor;
                    if (editor21 != null) {
                        editor21.putBoolean("DISP_IMAGE_SAVE_OPTION_SETTING", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor22 = appPreferences.editor;
                    if (editor22 != null) {
                        editor22.putBoolean("DISP_LIVESTREAM_QUALITY_CAUTION", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor23 = appPreferences.editor;
                    if (editor23 != null) {
                        editor23.putBoolean("DISP_FACEBOOK_LOGIN_PRIVACY_CAUTION", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor24 = appPreferences.editor;
                    if (editor24 != null) {
                        editor24.putBoolean("DISP_TOP_USB_ALERT_OTHER_APP", true);
                        appPreferences.editor.commit();
                    }
                    SharedPreferences.Editor editor25 = appPreferences.editor;
                    if (editor25 != null) {
                        editor25.putBoolean("DISP_HANDOVER_5GHZ_GUIDE_MESSAGE", true);
                        appPreferences.editor.commit();
                    }
                    // After the flags, every saved camera in the connection history has its
                    // notified released and downloaded versions cleared.
                    ConnectHistory connectHistory = ConnectHistory.instance;
                    // The history list is loaded lazily: it is filled from storage here if nothing
                    // has read it yet.
                    if (connectHistory.historyList == null) {
                        connectHistory.historyList = ConnectHistory.loadHistory();
                    }
                    JSONObject jSONObject = ConnectHistory.loadPrefsJson();
                    // Each entry is cleared in memory, and its JSON is passed with its index to
                    // replaceHistoryEntry, whose result feeds the next pass. With an empty
                    // history, the loaded JSON is saved unchanged.
                    for (int i = 0; i < connectHistory.historyList.size(); i++) {
                        CameraInfo cameraInfo = connectHistory.historyList.get(i);
                        // Both notified versions become null, so the entry no longer records any
                        // version as already notified.
                        cameraInfo.notifiedReleasedVersion = null;
                        cameraInfo.notifiedDownloadedVersion = null;
                        connectHistory.historyList.set(i, cameraInfo);
                        jSONObject = ConnectHistory.replaceHistoryEntry(jSONObject, ConnectHistory.toJson(cameraInfo), i);
                    }
                    // A null JSON result skips saving and leaves the stored history as it was.
                    if (jSONObject != null) {
                        AppPreferences.instance.setCameraConnectionHistory(jSONObject.toString());
                    }
                }
                // Mode 0 returns false whether or not OK was chosen, while the dump mode returns
                // true.
                return false;
            default:
                // The dump path needs the message target to be the settings view; with a null
                // target nothing is written or refreshed.
                CCAppSettingView cCAppSettingView1 = (CCAppSettingView) message2.getTarget();
                if (cCAppSettingView1 != null) {
                    if (message2.getResult().equals(DialogResult.OK)) {
                        // Falls back to a freshly made name when createDialog did not run, so the
                        // file name is never null.
                        cCAppSettingView1.setDumpDebugLogfileName(
                                dumpLogFileName != null ? dumpLogFileName : AppLog.createLogFileName());
                        AppLog appLog1 = AppLog.instance;
                        String dumpDebugLog1 = cCAppSettingView1.getDumpDebugLogfileName();
                        // The dump runs only when external storage is in the mounted state;
                        // otherwise nothing is written and the view is just refreshed.
                        if ("mounted".equals(Environment.getExternalStorageState())) {
                            // AppLog.instance.lastMessage is used as the directory path. mkdir
                            // creates only its last level, so the parent must already exist.
                            File file1 = new File(appLog1.lastMessage);
                            // The log file sits directly inside that directory under the chosen
                            // name.
                            File file2 = new File(file1, dumpDebugLog1);
                            if (!file1.exists()) {
                                file1.mkdir();
                            }
                            try {
                                ArrayList arrayList = new ArrayList();
                                arrayList.add("logcat");
                                arrayList.add("-d");
                                arrayList.add("-v");
                                arrayList.add("time");
                                arrayList.add("-f");
                                arrayList.add(file2.toString());
                                // Runs logcat with -d to dump the current buffer and exit, -v time
                                // to prefix each line with its timestamp, and -f to write into the
                                // chosen file. The process is started but not waited for, so the
                                // file may still be growing when this method returns.
                                Process process = Runtime.getRuntime().exec((String[]) arrayList.toArray(new String[arrayList.size()]));
                                // All three process streams are closed at once because the output
                                // goes to the file, not to this app.
                                process.getOutputStream().close();
                                process.getInputStream().close();
                                process.getErrorStream().close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String externalStorageState1 = Environment.getExternalStorageState();
                            if (!"mounted".equals(externalStorageState1)) {
                                "mounted_ro".equals(externalStorageState1);
                            }
                        }
                    }
                    // The refresh happens for both OK and Cancel.
                    cCAppSettingView1.refresh();
                }
                return true;
        }
    }
}
