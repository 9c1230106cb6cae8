/*
 * Attaches position data from stored GPS log files to images on a connected camera, from a
 * confirmation prompt through a progress dialog to a result alert and the pull or push-mode step
 * that follows. checkAutoSendGpsInfo picks the log files numbered above the last stored number and
 * asks the user. sendGpsInfo then either drives the camera directly through the EOS library or
 * hands the job to the image-link service. On the direct path a chain of completion callbacks
 * walks the log files and their objects one at a time, reporting through
 * gpsSendResultMessageForPTP to the handler, which owns the progress dialog and turns the outcome
 * into the result field. The shared CmnUtil block flag is raised while any dialog of this flow is
 * open and lowered when it ends, and setPushTransferMode holds back its write while the flag is
 * raised. Instance fields hold the walk's cursors and counts, so two sends on one instance would
 * share them.
 */
package jp.co.fenrovex.ic.camcomapp.cw.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.EOSStorageInfo;
import com.fenrovex.eos.VersionedStamp;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PtpEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;

//
//位置情報関連機能クラス
//
public class GpsInfoSendFunction {
    private final static String TAG = "GpsInfoSendFunction";

    /**
     * Read once when the class loads; every Log call in this class is wrapped in a check of it.
     */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    // 保持値
    private int result = 0;     // 前回処理の結果
    /**
     * Number of the newest log file in the current send, taken from the head of the list in
     * checkAutoSendGpsInfo and sendGpsInfo; the progress dialog's onDismiss stores it through
     * CmnUtil.setLastLogNo so the next check skips files up to it, then clears it to 0.
     */
    private long mLastFileNo = 0;
    /**
     * Parsed from the part of the first file name before its first dot, and passed on as arg2 of
     * DIALOG_SHOW.
     */
    private int lastFileNo;     // 送信対象の先頭ログファイルNo

    /**
     * Replaced each time showConfirmSendDialog builds a new prompt.
     */
    private DialogManager mConfirmSendDlg = null; //位置情報付加実行確認ダイアログ

    // ProgressDialogの状態
    public static final String PROGRESS = "GpsInfoProgress";
    /**
     * gpsSendResultMessageForPTP maps these keys to DIALOG_* codes; OBJ_COUNT, PROGRESS, COMPLETE,
     * CANCEL and CARDLOCK each have their own code, while ERROR or any other key falls through to
     * DIALOG_CLOSE.
     */
    public static final String COMPLETE = "GpsInfoComplete";
    public static final String CANCEL = "GpsInfoCancel";
    public static final String OBJ_COUNT = "GpsInfoObejctCount";
    public static final String CARDLOCK = "GpsInfoCardLockError";
    public static final String ERROR = "GpsInfoError";

    // 結果（result）
    public static final int GPS_CLEAR_SUCCESS = 0; //成功
    /**
     * Values of 0 and below are outcome codes; the direct path also sends a positive count of
     * failed attaches as a COMPLETE value, which the handler turns into A_FEW_FAULTS or leaves as
     * it is.
     */
    public static final int GPS_CLEAR_FAILED_STOP = -1; //失敗（処理中止）
    private static final int A_FEW_FAULTS = -2; //失敗（一部未選択）
    private static final int CARD_LOCK = -3; //カード保護
    private static final int NO_IMAGE = -4; //撮影済み画像なし

    //追加
    public static final int SET_PUSH_TRANSFER_CHANG_DELAY_TIME = 20;

    /**
     * 呼び出し元のContext
     */
    public Context context = null;

    // インスタンスの状態
    private boolean ignoreDismissReset = false;     // 開閉状態でonDismissを待たずにリセットするか

    // 終了後のメッセージ表示位置
    private boolean mMessage = false;           // true:アプリ上に表示する

    // 成功時のpull開始フラグ
    private boolean mStartPullWhenDone = false;

    /**
     * Shared camera state; only CameraStatusType.RUN lets the prompt's send, sendGpsInfo and
     * postProcess do their camera work.
     */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Keeps the context for dialogs and string lookups until ignoreGpsInfoSendFunction clears it;
     * after that most methods return early and the handler drops every message.
     */
    public GpsInfoSendFunction(Context context) {
        this.context = context;
    }

    /**
     *  GPS App_ライフサイクル対応
     */
    // GpsInfoSendFunctionの結果がもう必要ない
    public void ignoreGpsInfoSendFunction() {
        // 元のActivityをcontextに持っていたので参照を切っておく
        context = null;
    }

    /**
     * ファイルNo取得
     *
     * @param file ファイル
     * @return ファイルNo
     */
    public static long getFileNo(File file) {
        long fileNo = 0;

        // Reads the first nine characters of the name as a number, so 000001234.LOG gives 1234; a
        // null file or a shorter name gives 0, and a non-digit among those nine characters throws
        // NumberFormatException.
        if (file != null && file.getName() != null && file.getName().length() >= 9) {
            fileNo = Long.parseLong(file.getName().substring(0, 9));
        }

        return fileNo;
    }

    /**
     * GPS情報自動送信
     *
     * @param requestSrc 呼び出し元Activity
     * @return GPS情報自動送信実行有無
     */
    public boolean checkAutoSendGpsInfo(Activity requestSrc, RequestCommand.RequestSrcType requestCode) {
        boolean ret = false;

        if (DEBUG) {
            Log.v(TAG, "checkAutoSendGpsInfo");
        }

        // The loop below stops at the first file whose number is not above the stored one, so it
        // expects this list ordered with higher numbers first; for stored number 5 and files 8, 7,
        // 5, 3 the prompt gets 8 and 7.
        ArrayList<File> fileList = GpsLogFileAnalizer.getLogFilePathList();

        // No files, a released context or the user's earlier choice to hide the prompt all end
        // here with false and no dialog.
        if (fileList.isEmpty() || context == null) {
            return ret;
        }
        else if (CmnUtil.getConfirmSendLogNodisplay(context)) {
            return ret;
        }

        // Taken before filtering, so it is the head of the full list, which is also the head of
        // any filtered list.
        mLastFileNo = getFileNo(fileList.get(0));

        long lastLogNo = CmnUtil.getLastLogNo(context);
        if (DEBUG) {
            Log.i(TAG, "mLastFileNo=" + mLastFileNo + ", lastNo=" + lastLogNo);
        }

        // A stored number of 0 or less means nothing has been recorded yet, so the whole list is
        // offered.
        if (lastLogNo > 0) {
            // ファイルリストの先頭から前回以降のものを抽出
            ArrayList<File> newList = new ArrayList<File>();

            for (int i = 0; i < fileList.size(); i++) {
                long fileNo = getFileNo(fileList.get(i));
                if (fileNo > lastLogNo) {
                    newList.add(fileList.get(i));
                }
                else {
                    // 前回送信済みのNoに達したら以降は対象外
                    break;
                }
            }

            // 新しいログがあれば
            if (!newList.isEmpty()) {
                showConfirmSendDialog(newList, requestSrc, requestCode);

                // True means the prompt was requested; showConfirmSendDialog can still return
                // without showing one when the block flag is set or the context is gone.
                ret = true;
            }
        }
        else {
            showConfirmSendDialog(fileList, requestSrc, requestCode);

            ret = true;
        }

        return ret;
    }

    /**
     * 位置情報付加実行確認ダイアログ表示
     *
     * @param list ログファイルリスト
     * @param requestSrc 呼び出し元Activity
     * @param requestCode リクエスト種別
     */
    private void showConfirmSendDialog(final ArrayList<File> list, final Activity requestSrc, final RequestCommand.RequestSrcType requestCode) {

        // Nothing opens while another flow holds CmnUtil's block flag.
        if (context == null) {
            return;
        }
        else if (CmnUtil.getBlockCameraStatus()) {  // 新しい中断系処理の開始はしない
            return;
        }

        String message = context.getString(R.string.Message_UILabel_Alert_ConfirmSendLog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dlgView = inflater.inflate(R.layout.nodisplay_dialog, null);
        // Ticking this box makes checkAutoSendGpsInfo return early from then on, through
        // CmnUtil.setConfirmSendLogNodisplay.
        final CheckBox check = (CheckBox)dlgView.findViewById(R.id.check);

        mConfirmSendDlg = new DialogManager(new DialogManager.DialogListener() {
            @Override
            public void onOpenDialog() {
                // Push mode is set to 0 before the block flag goes up, so setPushTransferMode
                // writes it at once instead of queuing a retry.
                setPushTransferMode(0);

                CmnUtil.setBlockCameraStatus(true);
            }

            @Override
            public boolean onCloseDialog(DialogManager.DialogResult result) {
                boolean resetBusy = true; // 状態のリセット

                if (check.isChecked()) {
                    CmnUtil.setConfirmSendLogNodisplay(context, true);
                }

                // Off RUN the answer only affects the checkbox setting and, on CANCEL, the push
                // mode.
                if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                    // カメラと接続している場合

                    boolean isGpsSend = false;

                    if (result == DialogManager.DialogResult.OK) {
                        // When the send starts, the block flag stays raised so the progress flow
                        // that follows keeps other camera actions out.
                        if (sendGpsInfo(list, requestSrc, requestCode)) {
                            resetBusy = false;      //位置情報付加
                            isGpsSend = true;       //位置情報付加実行
                        }
                    }

                    // A refused prompt or a send that did not start is reported through
                    // GpsEventNotifier, with a pull request added when setStartPullWhenDone asked
                    // for one.
                    if (!isGpsSend) {
                        GpsEventNotifier gen = GpsEventNotifier.getInstance();

                        gen.cancelSendGps();

                        if (mStartPullWhenDone) {
                            gen.setNeedsStartPull();
                        }
                    }
                }

                // The block flag is still raised from onOpenDialog here, so setPushTransferMode
                // queues 20 ms retries; CANCEL never starts a send, so the next step lowers the
                // flag and a retry then writes mode 1.
                if (result == DialogManager.DialogResult.CANCEL) {
                    setPushTransferMode(1);
                }

                // Lowered unless the send started; the returned value carries the same choice.
                CmnUtil.setBlockCameraStatus(!resetBusy);

                return resetBusy;
            }
        });

        TextView text = (TextView)dlgView.findViewById(R.id.text);
        text.setText(message);

        // The dialog uses the inflated view with Yes and No buttons; the listener above runs when
        // it opens and when it closes.
        mConfirmSendDlg.create(context,
                dlgView,
                null,
                null,
                R.string.Common_AnyCtrl_Yes,
                R.string.Common_AnyCtrl_No,
                true);
    }

    /**
     * GPS情報送信
     *
     * @param list ログファイルリスト
     * @param requestSrc 呼び出し元Activity
     * @param requestCode リクエスト種別
     * @return 送信処理を開始した場合true
     */
    public boolean sendGpsInfo(ArrayList<File> list, Activity requestSrc, RequestCommand.RequestSrcType requestCode) {
        if (DEBUG) {
            Log.v(TAG, "sendGpsInfo");
        }

        boolean ret = false;

        // The handler is handed over before the empty-list check, so this happens even when
        // nothing is sent.
        GpsFunctionResultReceiver.getInstance().setHandler(handler);

        if (list.size() == 0) {
            return ret;
        }

        // Replaces the number chosen in checkAutoSendGpsInfo with the head of the list actually
        // sent, and sets it for callers that skip that check.
        mLastFileNo = getFileNo(list.get(0));

        // Reset for this run; showAlertResult sets it to true when it defers the result alert.
        mMessage = false;

        ImageLinkUtil.setGpsLogFilePath(list);

        int fileno = 0;
        int listsize = 0;

        // Uses the text before the first dot, so 000001234.LOG gives 1234; a name whose part
        // before the dot is not a number throws NumberFormatException here, before any camera
        // work.
        fileno = Integer.parseInt(list.get(0).getName().split("\\.")[0]);
        listsize = list.size();
        // The file count and index in CmnUtil drive the per-file share of the progress bar in
        // attachGpsInfo and nextLoggingFileCheck; the index restarts at 0 for each send.
        CmnUtil.setGpsfileCount(listsize);
        CmnUtil.setGpsfileIndex(0);

        if (DEBUG) {
            Log.v(TAG, "sendGpsInfo CameraStatus = " + cameraInfo.getStatus());
        }
        // Off RUN nothing is sent and false is returned.
        if (cameraInfo.getStatus() == CameraStatusType.RUN) {
            lastFileNo = fileno;
            ret = true;

            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            // A connected EOS camera takes the direct path: cancel state and cached per-file data
            // are reset, then listItemCountGet starts the chain and its result becomes the return
            // value.
            if (camera != null && camera.isConnected()) {
                mGpsInfoDataListForPTP = null;
                mIsCancel = false;

                ret = listItemCountGet();
            }
            else {
                // Otherwise the image-link service does the work, asked through its messenger with
                // this request code and arg1 1.
                Messenger messenger = ImageLinkUtil.getServiceMessenger();
                Message request = Message.obtain();
                request.what = ImageLinkUtil.SET_USECASE_STATUS_FOR_GPS_SET;
                request.arg1 = 1;

                try {
                    // The camera is marked busy before the request and ready again if sending
                    // throws, so a failed request does not leave it busy.
                    ImageLinkUtil.onCameraBusy();
                    RequestManager.sendRequestForImageLink(messenger, requestSrc, requestCode, request);
                } catch (Exception e) {
                    e.printStackTrace();

                    if (DEBUG) {
                        Log.e(TAG, "sendGpsInfo " + e.getMessage());
                    }
                    ImageLinkUtil.onCameraReady();
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Copy of the objects the camera returned for the current log file's time range.
     */
    private List<VersionedStamp> mGpsTagObjList;
    /**
     * Index into the current file's attach list; nextSendDataCheck advances it after each attach
     * completes.
     */
    private int mSendDataPos;

    private int mCheckLoggingFilePos;               // 処理中のログファイル位置
    private int mTotalTargetFiles;                  // 対象ログファイル数
    /**
     * Accumulates over all files; if it is still 0 at the end, COMPLETE carries
     * GPS_CLEAR_FAILED_STOP instead of a failure count, and DIALOG_COMPLETE compares a failure
     * count against it on the direct path.
     */
    private int mTotalTargetObects;                 // 全体対象データ数
    /**
     * Incremented once per failed attach completion and sent as the COMPLETE value, so 0 reads as
     * success.
     */
    private int mAttachFailedCnt;                   // 全体失敗数
    private int mGpsProgressStatus;                 // Progress情報
    /**
     * Fixed when a file's attach list is ready; nextSendDataCheck stops when the index reaches it.
     */
    private int mAttachReqTotalCnt;                 // 送信依頼数

    /**
     * Set to null at the start of a send and between files; loggingFileAnalyze fetches it from the
     * analyzer again for each file.
     */
    private GpsLogFileAnalizer.GpsInfomationDataForPTP mGpsInfoDataListForPTP;
    GpsLogFileAnalizer mLogFileAnalizer;
    ArrayList<File> mLogFileList;
    /**
     * Size of the list the camera returned for the current file, taken before analizeExecuteForPTP
     * runs.
     */
    private int mGpsTagObjListCnt;

    /**
     * Written by the completion in listItemCountGet and read right after the call that triggers
     * it.
     */
    private boolean mCameraDisconnect;
    private boolean mCameraObjectExist;
    /**
     * Raised by the progress dialog's Cancel button when an EOS camera is connected; each step of
     * the chain checks it before and after its camera call and then ends with COMPLETE.
     */
    private boolean mIsCancel;

    /**
     * Fields go in year, month, day, hour, minute, second order so the string parses with the
     * yyyy-MM-dd HH:mm:ss pattern used in loggingFileAnalyze.
     */
    private static final String PARAM_FORMAT = "%04d-%02d-%02d %02d:%02d:%02d";
    private static final String TIME_ZONE = "UTC";                      // 基本UTC

    /**
     * Asks whether the current in-camera storage holds any object and posts OBJ_COUNT with 1 or 0,
     * which the handler turns into the progress dialog or the NO_IMAGE alert; returns false only
     * when no camera is connected or the completion reported the device gone.
     */
    private boolean listItemCountGet() {

        boolean result = false;

        // Both flags are cleared first because the completion only ever sets them.
        mCameraDisconnect = false;
        mCameraObjectExist = false;

        EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
        if(eosCamera != null) {
            EOSStorageInfo currentStorage = eosCamera.getCurrentStorageInfo();
            // With no current storage, or storage outside the camera, the query is skipped; both
            // flags stay false and OBJ_COUNT 0 leads to the NO_IMAGE alert.
            if(currentStorage != null && currentStorage.isStorageInCamera()) {
                eosCamera.cameraObjectExistInStorage( currentStorage, true , new EOSCamera.EOSCompleteOperationObject<Boolean>() {
                    @Override
                    public void handleComplete(EOSError err, Boolean isExist) {
                        if(err.getErrorID() == EOSError.EOS_ERR_DEVICE_NOT_FOUND) {
                            //カメラが抜かれている
                            mCameraDisconnect = true;
                        }
                        if (isExist.booleanValue()) {
                            mCameraObjectExist = true;
                        }
                    }
                });
            }

            // The flags are read as soon as cameraObjectExistInStorage returns, so the outcome
            // reflects whatever its completion has set by then.
            if (!mCameraDisconnect) {
                if (mCameraObjectExist == true) {
                    // The value 1 is not an object count; it only has to be above 0 for the
                    // handler to open the progress dialog.
                    gpsSendResultMessageForPTP(GpsInfoSendFunction.OBJ_COUNT, 1, 0);
                }
                else {
                    gpsSendResultMessageForPTP(GpsInfoSendFunction.OBJ_COUNT, 0, 0);
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Runs from the progress dialog's onShow. It stops on cancel or a read-only card, then reads
     * the camera's UTC time, saves its offset in a new GpsLogFileAnalizer so log times can be
     * matched to camera time, and starts the walk at the first log file.
     */
    private void timeLayingUpon() {
        // カメラ時刻を取得してログファイルの解析を開始する
        if (mIsCancel == true) {
            gpsSendResultMessageForPTP(COMPLETE, GPS_CLEAR_FAILED_STOP, 0);
            return;
        }
        else {
            EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
            if(eosCamera != null) {
                EOSStorageInfo currentStorage = eosCamera.getCurrentStorageInfo();
                if(currentStorage != null && currentStorage.isStorageInCamera()) {
                    EOSStorageInfo.EOSAccessType access = currentStorage.getAccess();
                    // A read-only card ends the run with CARDLOCK; the handler shows the
                    // locked-card alert, and onDismiss does not store a last log number for it.
                    if (access == EOSStorageInfo.EOSAccessType.EOS_ACCESS_READ) {
                        gpsSendResultMessageForPTP(CARDLOCK, GPS_CLEAR_FAILED_STOP, 0);
                        return;
                    }
                }
            }

            // The time property is requested first, then read back through getUtcDate inside the
            // completion.
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

            //カメラの日付取得
            camera.getPropertyData(EOSProperty.EOS_PropID_UTCTime,true,new EOSCamera.EOSCompleteOperation() {
                @Override
                public void handleComplete(EOSError err) {

                    Date cameraUTC;

                    if (mIsCancel == true) {
                        gpsSendResultMessageForPTP(COMPLETE, GPS_CLEAR_FAILED_STOP, 0);
                        return;
                    }
                    else {
                        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                        cameraUTC = camera.getUtcDate();
                        // A fresh analyzer per run holds the offset saved below.
                        mLogFileAnalizer = new GpsLogFileAnalizer();
                        // カメラの日付とログファイルの日付を合わせる処理
                        SimpleDateFormat transTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        // The formatter has no zone set, so the camera Date is written in the
                        // device's default zone and without an offset.
                        String utcString = transTime.format(cameraUTC);
                        boolean ret = mLogFileAnalizer.saveCameraDiffTime(utcString);
                        // On failure only a debug line is written, and the walk below does not
                        // start.
                        if(ret == false) {
                            // 時刻合わせ例外エラー
                            if(DEBUG) Log.v(TAG, "EOS_PropID_UTCTime 時刻合わせ例外エラー: " + cameraUTC);
                        }
                        else {

                            loggingFileCreate();

                            // Counters are zeroed after loggingFileCreate and before the first
                            // file, so the totals cover this run only.
                            mTotalTargetObects = 0;
                            mAttachFailedCnt = 0;

                            // 初期設定
                            mCheckLoggingFilePos = 0; //最初のファイル
                            loggingFileAnalyze();
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the log file list from ImageLinkUtil and its size for the walk; an empty or missing
     * list posts COMPLETE with GPS_CLEAR_FAILED_STOP.
     */
    private void loggingFileCreate() {
        ArrayList<File> fileList = ImageLinkUtil.getGpsLogFilePathList();
        if (fileList == null || fileList.size() == 0) {
            //ログファイル無し
            gpsSendResultMessageForPTP(COMPLETE, GPS_CLEAR_FAILED_STOP, 0);
            return;
        }
        else {
            mLogFileList = fileList;
            mTotalTargetFiles = ImageLinkUtil.getGpsLogFilePathList().size(); // ログファイル数
        }
    }

    /**
     * Handles the log file at mCheckLoggingFilePos: asks the camera for objects in the file's time
     * range, lets the analyzer match them, then starts attaching or moves on. A file the analyzer
     * cannot load, a request error other than a lost device, or a failed analysis skips to the
     * next file through nextLoggingFileCheck instead of ending the run.
     */
    private void loggingFileAnalyze() {

        if (mIsCancel == true) {
            // A cancel before any targets were counted reports GPS_CLEAR_FAILED_STOP, otherwise
            // the failure count so far; the same check repeats in each callback of the chain.
            if (mTotalTargetObects == 0) {
                gpsSendResultMessageForPTP(COMPLETE, GPS_CLEAR_FAILED_STOP, 0);
                return;
            }
            else {
                gpsSendResultMessageForPTP(COMPLETE, mAttachFailedCnt, 0);
                return;
            }
        }
        else {
            if(mLogFileAnalizer.setLogFile(mLogFileList.get(mCheckLoggingFilePos)) == false) {
                nextLoggingFileCheck();
            }
            else {
                // Cleared so the previous file's objects are not reused; the send status flag goes
                // back to true only after the last file.
                mGpsTagObjList = null;
                CmnUtil.setGpsListSendStatus(false);
                // 開始時
                Time startTime = new Time();
                // Time.month counts from 0, hence the +1 below; the fields are read after
                // switching to UTC, so the string holds UTC wall-clock values.
                startTime.set(mLogFileAnalizer.getStartTime());
                startTime.switchTimezone(TIME_ZONE);
                String startParam = String.format(PARAM_FORMAT, startTime.year,
                        startTime.month + 1, startTime.monthDay,
                        startTime.hour, startTime.minute, startTime.second);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date startDate = null;

                try {
                    // The parser uses the device's default zone, so the Date holds the UTC
                    // wall-clock fields read as local time; on a device at UTC+9, 03:00 UTC
                    // becomes the instant of 03:00 at UTC+9. A parse failure leaves the Date null
                    // and the request still goes out.
                    startDate = sdf.parse(startParam);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 終了時
                Time endTime = new Time();
                endTime.set(mLogFileAnalizer.getEndTime());
                endTime.switchTimezone(TIME_ZONE);
                String endParam = String.format(PARAM_FORMAT, endTime.year,
                        endTime.month + 1, endTime.monthDay,
                        endTime.hour, endTime.minute, endTime.second);

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date endDate = null;

                try {
                    endDate = sdf1.parse(endParam);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The analyzer's PTP data is reset and fetched again, so this file's data is
                // tagged with its own path.
                mLogFileAnalizer.setGpsInfoDataListForPTP(null);
                mGpsInfoDataListForPTP = mLogFileAnalizer.getGpsInfoDataListForPTP();
                mGpsInfoDataListForPTP.setLogFilePath(mLogFileList.get(mCheckLoggingFilePos).getAbsolutePath());

                if (DEBUG) {
                    Log.d(TAG, "GPSCaptureTimeList startParam = " + startDate);
                }
                if (DEBUG) {
                    Log.d(TAG, "GPSCaptureTimeList endParam = " + endDate);
                }

                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

                camera.requestGpsTagObjectList(startDate,endDate,false,new EOSCamera.EOSCompleteOperationArray<VersionedStamp>() {
                    @Override
                    public void handleComplete(EOSError err, List<VersionedStamp> eosGpsTagObjectArray) {

                        if (mIsCancel == true) {
                            if (mTotalTargetObects == 0) {
                                gpsSendResultMessageForPTP(COMPLETE, GPS_CLEAR_FAILED_STOP, 0);
                                return;
                            }
                            else {
                                gpsSendResultMessageForPTP(COMPLETE, mAttachFailedCnt, 0);
                                return;
                            }
                        }
                        else {
                            // A lost device ends the run with ERROR, which the handler treats as
                            // DIALOG_CLOSE; any other error only skips this file.
                            if(err.getErrorID() != EOSError.EOS_ERR_OK) {
                                //エラー
                                if(err.getErrorID() == EOSError.EOS_ERR_DEVICE_NOT_FOUND) {
                                    //カメラが抜かれている
                                    gpsSendResultMessageForPTP(ERROR, GPS_CLEAR_FAILED_STOP, GPS_CLEAR_FAILED_STOP);
                                }
                                else {
                                    nextLoggingFileCheck();
                                }
                            }
                            else {
                                // The returned objects and their count are copied into the
                                // analyzer's data before analizeExecuteForPTP runs; a false result
                                // skips the file.
                                mGpsTagObjList = new ArrayList<VersionedStamp>();
                                mGpsTagObjList.addAll(eosGpsTagObjectArray);
                                mGpsTagObjListCnt = eosGpsTagObjectArray.size();
                                GpsLogFileAnalizer.GpsInfomationDataForPTP gpsInfoDataForPTP = mLogFileAnalizer.getGpsInfoDataListForPTP();
                                gpsInfoDataForPTP.setListCount(mGpsTagObjListCnt);
                                gpsInfoDataForPTP.getObjectIDList().addAll(mGpsTagObjList);
                                if(mLogFileAnalizer.analizeExecuteForPTP() == false) {
                                    nextLoggingFileCheck();
                                }
                                else {
                                    // The size after analysis is what counts as targets, both for
                                    // the run total and for the per-file progress divisor set
                                    // through setGpsTargetCount.
                                    mTotalTargetObects += mGpsInfoDataListForPTP.getObjectIDList().size();

                                    mGpsProgressStatus = 0;
                                    mLogFileAnalizer.setGpsTargetCount(mGpsInfoDataListForPTP.getObjectIDList().size());
                                    ArrayList<VersionedStamp> gpsSendRequestList = mLogFileAnalizer.getGpsInfoDataListForPTP().getObjectIDList();

                                    mAttachReqTotalCnt = gpsSendRequestList.size(); //送信依頼数
                                    mSendDataPos = 0; //最初

                                    // A file whose analysis leaves no objects moves straight on,
                                    // without a progress update.
                                    if(mAttachReqTotalCnt > 0) {
                                        // 送信
                                        attachGpsInfo();
                                    }
                                    else {
                                        // 送信対象なし、次のログファイルへ
                                        nextLoggingFileCheck();

                                    }
                                }
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Attaches position data to the object at mSendDataPos and, from its completion, posts
     * progress and calls nextSendDataCheck, so objects go out one at a time, each waiting for the
     * previous completion.
     */
    private void attachGpsInfo() {

        if (mIsCancel == true) {
            if (mTotalTargetObects == 0) {
                gpsSendResultMessageForPTP(COMPLETE, GPS_CLEAR_FAILED_STOP, 0);
                return;
            }
            else {
                gpsSendResultMessageForPTP(COMPLETE, mAttachFailedCnt, 0);
                return;
            }
        }
        else {

            VersionedStamp requestGpsTag = mGpsInfoDataListForPTP.getObjectIDList().get(mSendDataPos);

            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

            camera.attachGpsTagInfo( requestGpsTag, false, new EOSCamera.EOSCompleteOperation() {
                @Override
                public void handleComplete(EOSError err) {
                    if (DEBUG) {
                        Log.w(TAG, "attachGpsTagInfo #err = " + err.getErrorID());
                    }
                    if (mIsCancel == true) {
                        if (mTotalTargetObects == 0) {
                            gpsSendResultMessageForPTP(COMPLETE, GPS_CLEAR_FAILED_STOP, 0);
                            return;
                        }
                        else {
                            gpsSendResultMessageForPTP(COMPLETE, mAttachFailedCnt, 0);
                            return;
                        }
                    }
                    else {
                        // A failed attach is counted and the walk goes on with the next object,
                        // except when the device is gone, which ends the run with ERROR.
                        if(err.getErrorID() != EOSError.EOS_ERR_OK) {
                            //エラー
                            mAttachFailedCnt ++;
                            if(err.getErrorID() == EOSError.EOS_ERR_DEVICE_NOT_FOUND) {
                                //カメラが抜かれている
                                gpsSendResultMessageForPTP(ERROR, GPS_CLEAR_FAILED_STOP, GPS_CLEAR_FAILED_STOP);
                                return;
                            }
                        }

                        // Progress mixes finished files with this file's share: with 4 files, file
                        // index 1, 10 targets and mSendDataPos 4, finished files give 25, this
                        // file is 5 of 10 = 50.0 percent, its share is 25, so 25 + (int)(25 * 50 /
                        // 100) = 25 + 12 = 37.
                        int gpsProgress = 0;
                        double gpsIndexStatus = 0;
                        int fileAllProgress = 0;

                        // 処理済みファイル分の進捗
                        gpsProgress = getPercentage(CmnUtil.getGpsfileIndex(), mTotalTargetFiles);

                        mGpsProgressStatus = mSendDataPos + 1;
                        gpsIndexStatus = ((double)mGpsProgressStatus / (double)(mLogFileAnalizer.getGpsTargetCount())) * 100.0d; //1ファイル内の進捗
                        //全ログファイルを対象とした総合進捗率中、1ファイル分
                        fileAllProgress = getPercentage(1, mTotalTargetFiles);
                        gpsProgress += (int)((double)fileAllProgress * gpsIndexStatus / 100.0d);

                        if (DEBUG) {
                            Log.v(TAG, "GPS_LIST_SEND Progress gpsProgress = " + gpsProgress);
                        }
                        if (DEBUG) {
                            Log.v(TAG, "GPS_LIST_SEND Progress mGpsProgressStatus = " + mGpsProgressStatus);
                        }
                        if (DEBUG) {
                            Log.v(TAG, "GPS_LIST_SEND Progress gpsIndexStatus = " + gpsIndexStatus);
                        }
                        gpsSendResultMessageForPTP(PROGRESS, gpsProgress, 0);
                        nextSendDataCheck();
                    }
                }
            });
        }
    }

    /**
     * Advances to the next object while one remains; after the last one it moves on to the next
     * log file. Each step runs from an attach completion, so the loop proceeds as callbacks rather
     * than as a Java loop.
     */
    private void nextSendDataCheck() {
        if(mSendDataPos + 1 < mAttachReqTotalCnt) {
            mSendDataPos ++;
            attachGpsInfo();
        }
        else {
            if(mSendDataPos + 1 > mAttachReqTotalCnt){
                //ERROR
            }
            else {
                //この観測ログの処理終了
                nextLoggingFileCheck();
            }
        }

    }

    /**
     * Moves the walk to the next log file, posting the share of files done so far, or after the
     * last file posts COMPLETE. For 4 files, leaving index 0 gives getPercentage(1, 4) = 25 and
     * stores 1 as the CmnUtil file index that attachGpsInfo reads.
     */
    private void nextLoggingFileCheck() {
        if(mCheckLoggingFilePos + 1 < mTotalTargetFiles) {
            // Dropped so loggingFileAnalyze fetches the next file's data afresh.
            mGpsInfoDataListForPTP = null;

            int gpsProgress = 0;
            int gpsIndex;

            //(gps_fileno / gps_filetotal) * 100
            gpsIndex = CmnUtil.getGpsfileIndex() + 1;
            gpsProgress = getPercentage(gpsIndex, mTotalTargetFiles);

            gpsSendResultMessageForPTP(PROGRESS, gpsProgress, 0);

            // The CmnUtil index and mCheckLoggingFilePos move together, the first feeding progress
            // and the second the list position.
            CmnUtil.setGpsfileIndex(gpsIndex);

            mCheckLoggingFilePos ++;
            loggingFileAnalyze();
        }
        else {
            if(mCheckLoggingFilePos + 1 > mTotalTargetFiles){
                //ERROR
            }
            else {
                //全ログファイルの処理終了
                CmnUtil.setGpsListSendStatus(true);
                // No targets in any file is reported as GPS_CLEAR_FAILED_STOP; otherwise the
                // number of failed attaches, where 0 means success.
                if (mTotalTargetObects == 0) {
                    gpsSendResultMessageForPTP(COMPLETE, GPS_CLEAR_FAILED_STOP, 0);
                }
                else {
                    gpsSendResultMessageForPTP(COMPLETE, mAttachFailedCnt, 0);
                }
            }
        }
    }

    //UI thread のHandler
    private final Handler mHandlerUI = new Handler();
    /**
     * True after showAlertResult deferred its alert because CmnUtil.getAppStatus() returned false;
     * sendGpsInfo and a shown alert reset it.
     */
    public boolean getNeedMessage() {
        return mMessage;
    }

    public void setNeedMessage(boolean mMessage) {
        this.mMessage = mMessage;
    }

    /**
     * When true, postProcess still starts a pull after a result other than success or partial
     * failure, unless it is NO_IMAGE, and a refused prompt asks GpsEventNotifier for a pull.
     */
    public void setStartPullWhenDone(boolean startPull) {
        mStartPullWhenDone = startPull;
    }

    /**
     * アラート表示（結果）
     */
    public boolean showAlertResult() {
        // Returns true when the alert was created or deferred, and false only when the context is
        // gone or DialogManager.create returned null; callers then run postProcess themselves.
        boolean ret = false;

        if (context == null) {
            return ret;
        }
        else if (!CmnUtil.getAppStatus()) {
            // Deferred: the flag tells the caller to show it later, and the handler then lowers
            // the block flag because no dialog will do it.
            mMessage = true;
            return true;
        }

        // Only the five named codes get their own message; every other value, including any
        // positive count, uses the last one.
        String message;

        // 結果によってメッセージを分岐
        if (result == GPS_CLEAR_SUCCESS) {
            // 成功時メッセージ
            message = context.getString(R.string.Message_UILabel_Alert_AddLocationSucceeded);
        }
        else if (result == GPS_CLEAR_FAILED_STOP) {
            // 失敗時メッセージ（処理中止）
            message = context.getString(R.string.Message_UILabel_Alert_AddLocationNone);
        }
        else if (result == A_FEW_FAULTS) {
            // 失敗時メッセージ（一部未選択）
            message = context.getString(R.string.Message_UILabel_Alert_AddLocationFailedParts);
        }
        else if (result == CARD_LOCK) {
            // カード保護時メッセージ
            message = context.getString(R.string.Message_UIAlert_LockedCard);
        }
        else if (result == NO_IMAGE) {
            // 撮影済み画像なし時メッセージ
            message = context.getString(R.string.Message_UIAlert_NoImage);
        }
        else {
            // 失敗時メッセージ（未選択）
            message = context.getString(R.string.Message_UILabel_Alert_AddLocationFailedAll);
        }

        // Cleared because the alert is being shown now.
        mMessage = false;

        DialogManager alertDlg = new DialogManager(new DialogManager.DialogListener() {
            @Override
            public void onOpenDialog() {
                CmnUtil.setBlockCameraStatus(true);
            }

            @Override
            public boolean onCloseDialog(DialogManager.DialogResult result) {
                boolean resetBlock = true;   // 状態のリセット

                // カメラ接続中の場合
                if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                    // When CmnUtil reports a time difference, a second alert about the camera
                    // clock follows, and postProcess waits until that one closes.
                    if (CmnUtil.getDiffTimeStatus()) {
                        if (showAlertTimeSetting()) {
                            // ダイアログが開いた場合は状態維持
                            resetBlock = false;
                        }
                    }
                }

                // postProcess lowers the block flag itself before changing pull or push state, and
                // the next step keeps it lowered.
                if (resetBlock) {
                    postProcess();
                }

                // ブロック準備完了(開いたダイアログで実行)
                CmnUtil.setBlockCameraStatus(!resetBlock);

                return resetBlock;
            }
        });

        if (alertDlg.create(context,
                null,
                null,
                message,
                R.string.Common_AnyCtrl_OK,
                0,
                true) != null) {
            ret = true;
        }

        return ret;
    }

    /**
     * 時刻設定確認
     */
    private boolean showAlertTimeSetting() {
        // Shows the camera-time alert; closing it always runs postProcess and lowers the block
        // flag. Returns false when the context is gone or creation fails, and the caller then runs
        // postProcess itself.
        boolean ret = false;

        if (context == null) {
            return ret;
        }

        String message = context.getString(R.string.Message_UILabel_Alert_TimeSetting);

        DialogManager alertTimeDlg = new DialogManager(new DialogManager.DialogListener() {
            @Override
            public void onOpenDialog() {
                CmnUtil.setBlockCameraStatus(true);
            }

            @Override
            public boolean onCloseDialog(DialogManager.DialogResult result) {
                postProcess();

                // ブロック準備完了
                CmnUtil.setBlockCameraStatus(false);

                return true;
            }
        });

        if (alertTimeDlg.create(context,
                null,
                null,
                message,
                R.string.Common_AnyCtrl_OK,
                0,
                true) != null) {
            ret = true;
        }

        return ret;
    }

    /**
     * 後処理
     */
    private void postProcess() {
        // Decides what follows a finished send once the result alerts are closed. On success or
        // partial failure the pull list and cache folder are cleared and a pull starts; otherwise,
        // unless the context's class name ends with the string below, a pull starts only if
        // setStartPullWhenDone asked for it and images exist, and if not, push mode goes back to 1
        // on the direct path or a force-pull stop goes to the service.
        if (DEBUG) {
            Log.v(TAG, "postProcess");
        }

        if (context == null) {
            return;
        }

        try {
            // Lowered first so that setPushTransferMode(1) below writes at once instead of queuing
            // a retry.
            CmnUtil.setBlockCameraStatus(false);

            if (cameraInfo.getStatus() == CameraStatusType.RUN) {

                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                // The direct EOS connection and the service connection use different pull
                // triggers, PtpEventNotifier and PullEventNotifier.
                if(camera != null && camera.isConnected()) {
                    // PTP接続

                    if (result == GPS_CLEAR_SUCCESS || result == A_FEW_FAULTS) {
                        DataManager.getInstance().clearPullList();
                        CmnUtil.initializeCacheFolder();

                        pullERStart();
                    }
                    else if (context != null && !context.getClass().getName().endsWith("jp.co.fenrovex.ic.cameraconnect.LocationActivity")) {

                        // The class-name check uses endsWith on the full name string, so only a
                        // context whose class name ends that way skips this branch.
                        if (mStartPullWhenDone && result != NO_IMAGE)  {
                            pullERStart();
                        }
                        else {
                            setPushTransferMode(1);
                        }
                    }

                } else {
                    // PTP以外の接続

                    if (result == GPS_CLEAR_SUCCESS || result == A_FEW_FAULTS) {
                        DataManager.getInstance().clearPullList();
                        CmnUtil.initializeCacheFolder();

                        // Pull段階
                        setPullStart();
                    }
                    else if (context != null && !context.getClass().getName().endsWith("jp.co.fenrovex.ic.cameraconnect.LocationActivity")) {

                        if (mStartPullWhenDone && result != NO_IMAGE)  {

                            setPullStart();
                        }
                        else {
                            //フォースPull停止リクエスト
                            sendFourcePullStop(null, RequestCommand.RequestSrcType.OTHERS);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, with the block flag already lowered above.
            e.printStackTrace();

            if (DEBUG) {
                Log.e(TAG, "progressDialog.onDismiss exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     *  PTPモードの終了
     */
    private void setPullStart() {
        // Used by postProcess when no direct EOS camera is connected.
        if (DEBUG) {
            Log.v(TAG, "setPullStart");
        }

        // 一覧表示へ Pullを促す
        PullEventNotifier gen = PullEventNotifier.getInstance();
        gen.setPullStart(null);
    }

    /**
     * PTPモードの継続
     */
    private void pullERStart() {
        // Used by postProcess on the direct EOS connection.
        if (DEBUG) {
            Log.v(TAG, "pullStartForPTP");
        }
        // 一覧表示へ Pullを促す
        PtpEventNotifier ptpEventNotifier = PtpEventNotifier.getInstance();
        ptpEventNotifier.pullStartERNotify(null);
    }

    /**
     * フォースPull停止リクエスト送信
     *
     * @param requestSrc 呼び出し元Activity
     * @param requestCode リクエスト種別
     */
    private void sendFourcePullStop(Activity requestSrc, RequestCommand.RequestSrcType requestCode) {
        // Sends SET_USECASE_STATUS with arg1 2 through the service messenger, and only logs a
        // failure; postProcess calls it with no Activity and the OTHERS request type.
        if (DEBUG) {
            Log.v(TAG, "sendFourcePullStop");
        }

        Messenger messenger = ImageLinkUtil.getServiceMessenger();
        Message request = new Message();
        request.what = ImageLinkUtil.SET_USECASE_STATUS;
        request.arg1 = 2;

        try {
            RequestManager.sendRequestForImageLink(messenger, requestSrc, requestCode, request);
        } catch (Exception e) {
            e.printStackTrace();

            if (DEBUG) {
                Log.v(TAG, "sendFourcePullStop " + e.getMessage());
            }
        }
    }

    /**
     * Runs the UI side of a send on the thread that created this instance. OBJ_COUNT leads to
     * DIALOG_SHOW, whose dialog starts timeLayingUpon when shown; PROGRESS moves the bar; COMPLETE
     * sets result, fills the bar and closes 1.5 s later; CLOSE, CARDLOCK and empty storage show
     * the result alert. Every message is dropped while context is null.
     */
    private Handler handler = new Handler() {
        // Kept across messages, so a new DIALOG_SHOW first dismisses any dialog still open.
        private HorizontalProgressDialog progressDialog = null;
        // Target total from OBJ_COUNT or DIALOG_SHOW, compared in DIALOG_COMPLETE when no EOS
        // camera is connected.
        private int totalNum = 0;

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                if (msg.what == GpsInfoSendFunction.DIALOG_PROGRESS_OBJ_COUNT) {
                    // 照合件数更新
                    if (msg.arg1 > 0) {
                        totalNum = msg.arg1;

                        // The dialog is opened through a second message rather than directly, with
                        // the total in arg1.
                        Message request = Message.obtain();
                        request.what = GpsInfoSendFunction.DIALOG_SHOW;
                        request.arg1 = totalNum;
                        request.arg2 = lastFileNo;

                        handler.sendMessage(request);
                    }
                    else {
                        // No objects: the run ends before any dialog, with the NO_IMAGE alert and
                        // the camera marked ready.
                        result = NO_IMAGE;
                        ImageLinkUtil.onCameraReady();
                        // Set as in DIALOG_CLOSE, so a dismiss listener does not lower the block
                        // flag while the alert holds it.
                        ignoreDismissReset = true;
                        boolean shown = showAlertResult();
                        if (!shown) {
                            postProcess();
                            CmnUtil.setBlockCameraStatus(false);
                        }

                        if (mMessage) {
                            CmnUtil.setBlockCameraStatus(false);
                        }
                    }
                }
                else if (msg.what == GpsInfoSendFunction.DIALOG_SHOW) {
                    if (DEBUG) Log.v(TAG, "DIALOG_SHOW totalNum=" + msg.arg1);
                    try {
                        // Clears the time-difference flag that showAlertResult checks later and
                        // starts result at GPS_CLEAR_FAILED_STOP, so a run closed without COMPLETE
                        // counts as stopped.
                        CmnUtil.setDiffTimeStatus(false);
                        result = -1;

                        totalNum = msg.arg1;

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        progressDialog = new HorizontalProgressDialog(context);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMessage(context.getString(R.string.LocLog_UILabel_Progress));
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMax(100);
                        progressDialog.setProgress(0);
                        progressDialog.setTextVisibility(View.INVISIBLE);   // 上のテキストを消す
                        // Back and outside touch do not close it; the Cancel button below is the
                        // user's way out.
                        progressDialog.setCancelable(false);
                        progressDialog.setButton(
                                DialogInterface.BUTTON_NEGATIVE,
                                context.getString(R.string.Common_AnyCtrl_Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On RUN the dismiss listener is told to leave the block
                                        // flag alone, since the result path releases it.
                                        if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                                            ignoreDismissReset = true;
                                        }

                                        // プログレスバーを消さない
                                        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                                        // Without an EOS camera the service request is cancelled;
                                        // with one, mIsCancel makes the next step of the chain
                                        // post COMPLETE.
                                        if(camera == null) {
                                            // 照合件数の取得中断に相当
                                            RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
                                        } else {
                                            mIsCancel = true;
                                        }
                                    }
                                }
                        );
                        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // 初期状態
                                ignoreDismissReset = false;

                                // The block flag goes up when the dialog appears, and the direct
                                // walk starts only from here, after the dialog exists.
                                CmnUtil.setBlockCameraStatus(true);

                                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                                if(camera != null) {
                                    timeLayingUpon();
                                }
                            }
                        });
                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (context != null) {
                                    // Only a success or a stopped run records the last log number,
                                    // so after a card lock or a partial or total failure the same
                                    // files stay above the stored number and are offered again.
                                    if (result == GPS_CLEAR_SUCCESS || result == GPS_CLEAR_FAILED_STOP) {
                                        if (mLastFileNo > 0) {
                                            // When CmnUtil reports the GPS service status, its
                                            // last file name number replaces the one taken from
                                            // the list.
                                            if (CmnUtil.getGpsServiceStatus()) {
                                                mLastFileNo = CmnUtil.getGpsLastFileName();
                                            }

                                            if (DEBUG) {
                                                Log.i(TAG, "last log no=" + mLastFileNo);
                                            }

                                            CmnUtil.setLastLogNo(context, mLastFileNo);
                                        }
                                    }
                                    // Cleared whenever the context is still set, so the next run
                                    // starts without a number.
                                    mLastFileNo = 0;
                                }

                                // リセット抑止が指定されていなければリセット
                                if (!ignoreDismissReset) {
                                    CmnUtil.setBlockCameraStatus(false);
                                }
                            }
                        });
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (DEBUG) {
                            Log.e(TAG, "DIALOG_SHOW exception message=" + e.getLocalizedMessage());
                        }

                        // If building or showing the dialog throws, the block flag is lowered so
                        // the camera is not left blocked.
                        CmnUtil.setBlockCameraStatus(false);
                    }
                }
                else if (msg.what == GpsInfoSendFunction.DIALOG_CLOSE) {
                    if (DEBUG) Log.v(TAG, "DIALOG_CLOSE");

                    // Runs 1.5 s after DIALOG_COMPLETE, or at once for ERROR; the dismiss below
                    // sees ignoreDismissReset already set, so the alert path owns the block flag.
                    ImageLinkUtil.onCameraReady();
                    ignoreDismissReset = true;

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    boolean shown = showAlertResult();
                    if (!shown) {
                        postProcess();
                        CmnUtil.setBlockCameraStatus(false);
                    }

                    if (mMessage) {
                        CmnUtil.setBlockCameraStatus(false);
                    }
                }
                else if (msg.what == GpsInfoSendFunction.DIALOG_PROGRESS) {
                    if (progressDialog != null) {
                        if (DEBUG) Log.v(TAG, "DIALOG_PROGRESS setProgress=" + msg.arg1);

                        progressDialog.setProgress(msg.arg1);
                    }

                }
                else if (msg.what == GpsInfoSendFunction.DIALOG_COMPLETE) {
                    if (DEBUG) Log.v(TAG, "DIALOG_COMPLETE result=" + msg.arg1);

                    // Ignored when no dialog is open, so a COMPLETE that arrives after the dialog
                    // is gone leaves result unchanged.
                    if (progressDialog != null) {
                        result = msg.arg1;

                        // COMPLETE carries either a code of 0 or below or the count of failed
                        // attaches. It is compared with the target total: mTotalTargetObects on a
                        // PTP connection, otherwise totalNum that OBJ_COUNT delivered. A count
                        // below the total becomes A_FEW_FAULTS. A count equal to it stays, and
                        // showAlertResult then falls through to the "failed all" message. A count
                        // of 0 is GPS_CLEAR_SUCCESS.
                        int targetTotal = (EOSCore.getInstance().getConnectedCamera() != null) ? mTotalTargetObects : totalNum;
                        if (result > GPS_CLEAR_SUCCESS && result != targetTotal) {
                            result = A_FEW_FAULTS;
                        }

                        // The bar is set to 100 and the close follows 1500 ms later.
                        progressDialog.setProgress(100);

                        Message request = new Message();
                        request.what = GpsInfoSendFunction.DIALOG_CLOSE;

                        handler.sendMessageDelayed(request, 1500L);
                    }

                }
                else if (msg.what == GpsInfoSendFunction.DIALOG_CANCEL) {
                    if (DEBUG) Log.v(TAG, "DIALOG_CANCEL");

                    // Marks the camera ready and lowers the block flag without touching the
                    // progress dialog.
                    ImageLinkUtil.onCameraReady();

                    CmnUtil.setBlockCameraStatus(false);

                }
                else if (msg.what == GpsInfoSendFunction.DIALOG_CARDLOCK) {
                    if (DEBUG) Log.v(TAG, "DIALOG_CARDLOCK");

                    // Set before the dismiss, so onDismiss does not store the last log number.
                    result = CARD_LOCK;

                    ImageLinkUtil.onCameraReady();
                    ignoreDismissReset = true;

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    try {
                        boolean shown = showAlertResult();
                        if (!shown) {
                            postProcess();
                            CmnUtil.setBlockCameraStatus(false);
                        }

                        if (mMessage) {
                            CmnUtil.setBlockCameraStatus(false);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        CmnUtil.setBlockCameraStatus(false);
                    }
                }
                else {
                    if (DEBUG) Log.v(TAG, "DIALOG_*");

                }
            }
        }
    };

    /**
     * The what codes the handler switches on; gpsSendResultMessageForPTP produces them from the
     * string keys, and the handler posts DIALOG_SHOW and DIALOG_CLOSE to itself.
     */
    static final int DIALOG_PROGRESS_OBJ_COUNT = 1007;
    static final int DIALOG_SHOW = 1001;
    static final int DIALOG_CLOSE = 1002;
    static final int DIALOG_PROGRESS = 1003;
    static final int DIALOG_COMPLETE = 1004;
    static final int DIALOG_CANCEL = 1005;
    static final int DIALOG_CARDLOCK = 1006;

    /**
     * Whole percentage, truncated: 1 of 3 gives 33.33 and returns 33, and a current above the
     * total gives more than 100.
     */
    private int getPercentage(int current, int total) {
        if (DEBUG) Log.v(TAG, "getPercentage current: " + current);
        if (DEBUG) Log.v(TAG, "getPercentage total: " + total);

        double wariai = ((double)current / total) * 100.0d;

        if (DEBUG) Log.v(TAG, "getPercentage result: " + wariai);

        return (int)wariai;
    }

    /**
     * Turns a string key and two values into a handler message; PROGRESS and COMPLETE carry both
     * values as arg1 and arg2, OBJ_COUNT only arg1, and CANCEL, CARDLOCK and the fall-through
     * DIALOG_CLOSE neither.
     */
    private void gpsSendResultMessageForPTP(String message, Integer progresscnt, Integer nextact) {
        if (DEBUG) Log.v(TAG, "onReceive");

        String messeage = message;
        Integer value = progresscnt;
        Integer failed = nextact;

        Message request = Message.obtain();
        if (messeage.equals(GpsInfoSendFunction.OBJ_COUNT)) {
            request.what = GpsInfoSendFunction.DIALOG_PROGRESS_OBJ_COUNT;
            request.arg1 = value; // totalNum

        }
        else if (messeage.equals(GpsInfoSendFunction.PROGRESS)) {
            request.what = GpsInfoSendFunction.DIALOG_PROGRESS;
            request.arg1 = value;
            request.arg2 = failed;

        }
        else if (messeage.equals(GpsInfoSendFunction.COMPLETE)) {
            request.what = GpsInfoSendFunction.DIALOG_COMPLETE;
            request.arg1 = value;
            request.arg2 = failed;
        }
        else if (messeage.equals(GpsInfoSendFunction.CANCEL)) {
            request.what = GpsInfoSendFunction.DIALOG_CANCEL;
        }
        else if (messeage.equals(GpsInfoSendFunction.CARDLOCK)) {
            request.what = GpsInfoSendFunction.DIALOG_CARDLOCK;
        }
        else {
            request.what = GpsInfoSendFunction.DIALOG_CLOSE;
        }

        try {
            // Going through the handler puts all dialog work on the handler's thread, whichever
            // thread the camera completion ran on.
            handler.sendMessage(request);
        } catch (Exception e) {
            e.printStackTrace();

            if (DEBUG) {
                Log.v(TAG, "gpsSendResult " + e.getMessage());
            }
        }
    }

    //環境設定
    protected void setPushTransferMode(final int pushTransferProperty) {

        // Writes the camera's push mode property, which this class sets to 0 while the prompt is
        // open and 1 afterwards; does nothing without a camera or push-transfer support.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            if (camera.getIsSupportPushTransfer() == true) {

                // The current value is read only for the debug log.
                EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();
                if (DEBUG) {
                    Log.v(TAG, "====== カメラあり！ ====== getData: " + (Integer)property.getData() + " (pushTransferProperty: " + pushTransferProperty + " )");
                }

                if (DEBUG) Log.v(TAG, "====== GpsInfoSendFunction: setPushTransferMode() -> " + pushTransferProperty + "======");

                // While the block flag is up, the write is re-posted on mHandlerUI every
                // SET_PUSH_TRANSFER_CHANG_DELAY_TIME ms (20) until the flag drops.
                if (!CmnUtil.getBlockCameraStatus()) {
                    camera.setPropertyData(EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_PushMode, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, pushTransferProperty),true,null);
                }
                else {
                    // ブロック中は時間をおいて再試行
                    mHandlerUI.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPushTransferMode(pushTransferProperty);
                        }
                    }, SET_PUSH_TRANSFER_CHANG_DELAY_TIME);
                }
            }
        }
        if (DEBUG) {
            Log.v(TAG, "====== カメラなし... ======");
        }
    }
}
