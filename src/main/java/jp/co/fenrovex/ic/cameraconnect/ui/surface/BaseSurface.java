/*
 * Base class for the screen surfaces hosted by SplashActivity. It supplies empty lifecycle and
 * hook methods for subclasses to override, and one shared message dialog whose id decides what
 * happens when it closes. It also sets top-menu visibility from the saved camera flag bits, fills
 * the bottom status bar for surface types 2, 3 and 4, and switches the camera's push transfer
 * mode. Opening the shared dialog sets push mode 0 and blocks the camera. Closing it unblocks the
 * camera, unless a follow-up dialog opened, and then sets mode 1; while the camera is blocked the
 * mode change is retried on a timer. getActivity() returns null until onAttach stores the
 * activity, so onAttach must run before any method that touches views or resources.
 */
package jp.co.fenrovex.ic.cameraconnect.ui.surface;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSProperty;

import java.io.File;
import java.util.ArrayList;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoSendFunction;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogerService;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DismissDelayedDialog;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.util.SupportUtil;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.SplashActivity;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BleCameraInfo;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BlePairingManager;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus;

/**
 *  サーフェス共通クラス
 *
 */
public class BaseSurface {

    /**
     * Read once when the class loads; every Log call in this class is gated on it.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "BaseSurface";

    /**
     * Joins the Wi-Fi label and the SSID in the bottom bar, for example "<Wi-Fi label> : MYNET".
     */
    private static final String SSID_SEP = " : ";
    private static final String LF = "\n" ;

    /**
     * Dialog ids set on mClickedMessageDlg through setId; onCloseDialog branches on them. After
     * most closes the id is reset to 0, which matches none of them.
     */
    private static final int CLICKED_MESSAGE_DLG_ID_STARTLOG    = 1 ;
    private static final int CLICKED_MESSAGE_DLG_ID_CONFIRMEND  = 2 ;
    protected static final int CLICKED_MESSAGE_DLG_ID_ERR_OK     = 3 ;
    protected static final int MESSAGE_DLG_ID_WIFI_DISABLE               = 4 ;
    protected static final int MESSAGE_DLG_ID_WIFI_REWRITE_FOR_CW       = 5 ;
    protected static final int MESSAGE_DLG_ID_WIFI_REWRITE_FOR_CW_RSP   = 6 ;
    protected static final int MESSAGE_DLG_ID_WIFI_REWRITE_FOR_ER       = 7 ;
    protected static final int MESSAGE_DLG_ID_WIFI_REWRITE_FOR_ER_RSP   = 8 ;

    protected static final int CONNECTED_TO_PULL_BLOCK_MS = 1200 ;

    protected static final int STOP_SERVICE_WAIT_MS = 800;
    protected static final int START_PULL_WAIT_MS   = 150;

    private static final int BLE_LIST_BUTTON_TEXT_PADDING = 5 ;

    // カメラロック中にPush転送モードを変更する際、再設定を行うまでの待ち時間(ms)
    public static final int SET_PUSH_TRANSFER_CHANG_DELAY_TIME = 20 ;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the surface; push-mode
     * retries are posted here.
     */
    protected final Handler mHandlerUI = new Handler();

    /**
     * Not changed in this class; it is exposed through isTranslatingSearchSurface().
     */
    protected boolean isTranslatingSearchSurface = false;
    private SplashActivity mActivity = null;
    /**
     * Stays -1 until onAttach stores the previous surface type.
     */
    private int mOldSurfaceType = -1;

    /**
     * True only between onResume and the next onPause, onAttach or onDetach.
     */
    protected boolean isForeground = false;
    /**
     * Cleared when the ER rewrite dialog is cancelled and when the ER response dialog closes; the
     * OK path leaves it set while updateNfcData4ER runs.
     */
    protected boolean mIsRewritingNfcDataViaWifi = false ;

    protected DialogManager mPermissionDeniedDlg = null;

    // ＧＰＳログ取得終了時の問い合わせダイアログ表示データ
    private DialogManager mHasFileDlg = null ;
    /**
     * Both file dialogs are created anew each time the stop-logging confirmation is accepted, and
     * isDialogShowing checks them.
     */
    private DialogManager mNoFileDlg = null ;
    protected DialogManager mAgainCameraRegisterDlg = null ;

    /**
     * Baseline for setPushTransferMode. onResume fills it from the camera, and each write updates
     * it; a request equal to it is not written. It is 0 until first set.
     */
    private int   mLastSetPushTransferMode;

    protected DialogManager mBleCameraAlarmDlg = null;
    protected DialogManager mBlePairingManagerDlg = null;

    protected DialogManager mBlePairingCancelDlg = null;

    protected DialogManager mBleHandOverErrorDialog = null;

    protected DialogManager mBleRecNgForUsbDialog = null;

    protected DialogManager mBleRemoteControlStartNgDialog = null;
    protected DialogManager mGpsWaitDialog;
    /**
     * Static, so one value is shared by every surface instance. It is not assigned in this class,
     * so it keeps its value across surfaces when the log number comparison runs.
     */
    private static long mStartLogNo = 0 ;

    /**
     * BaseSurface
     * 各種ダイアログでOKまたはCancelがクリックされた情報を表す。
     */
    protected boolean mClickedFlg = false ;

    /**
     * BaseSurface
     * 各種ダイアログでOKまたはCancelがクリックされた時のメッセージダイアログ。
     */
    protected DialogManager mClickedMessageDlg = new DialogManager(new DialogManager.DialogListener() {
        // The return value is blockState. The same value, inverted, decides the camera block at
        // the end. The CW response OK branch returns early, so the id reset, mClickedFlg clear,
        // onDialogClose and the push-mode write are not run on that path.
        @Override
        public boolean onCloseDialog(DialogManager.DialogResult result) {
            if (DEBUG) {
                Log.v(TAG, "DialogManager.onCloseDialog(result:"+result+")");
            }
            // Stays true unless a follow-up file dialog is created. The camera is then left
            // blocked (block = !blockState) until that dialog's own close handler unblocks it.
            boolean blockState = true;
            if (mClickedMessageDlg.getId() == CLICKED_MESSAGE_DLG_ID_STARTLOG) {
                if (result == DialogManager.DialogResult.OK) {
                    // 「次から表示しない」チェック状態を更新
                    CheckBox check = (CheckBox)mClickedMessageDlg.getDialog().findViewById(R.id.check);
                    // Looks up the checkbox inside the shown dialog, so the dialog content must
                    // contain R.id.check.
                    CmnUtil.setStartLogNodisplay(getActivity(), check.isChecked());
                }
            }
            else if (mClickedMessageDlg.getId() == CLICKED_MESSAGE_DLG_ID_CONFIRMEND) {
                if (result == DialogManager.DialogResult.OK) {
                    // OKボタン時の処理
                    // GPSロガーの停止
                    if (DEBUG) {
                        Log.i(TAG, "stopService - GpsLogerService");
                    }
                    Intent intentStop = new Intent(getActivity(), GpsLogerService.class);
                    // The logger service is stopped first; then the log directory is scanned for
                    // the newest file number.
                    getActivity().stopService(intentStop);

                    // アプリのログファイルディレクトリを検索し、
                    // ファイルが１つ以上存在するか調べる
                    long lastNo = 0;
                    ArrayList<File> files = GpsLogFileAnalizer.getLogFilePathList();
                    if ((files != null) && !files.isEmpty()) {
                        // Only the first list entry is read, so the order returned by
                        // getLogFilePathList decides which file counts as the latest.
                        lastNo = GpsInfoSendFunction.getFileNo(files.get(0));
                    }
                    // Example: mStartLogNo 5 and newest file 6 gives a new file. An empty or null
                    // list leaves lastNo 0, so the no-file dialog shows unless mStartLogNo is
                    // negative.
                    if (mStartLogNo < lastNo) {
                        // 新しいtxtファイルがあった場合
                        if (CmnUtil.getStopLogNodisplay(getActivity()) == false) {
                            // 「次から表示しない」チェック状態でない場合、
                            // 完了メッセージの表示
                            String message = getActivity().getString(R.string.Message_UILabel_Alert_StopExplanationLocation);
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View view = inflater.inflate(R.layout.nodisplay_dialog, null);
                            TextView text = (TextView) view.findViewById(R.id.text);
                            text.setText(message);
                            final CheckBox check = (CheckBox) view.findViewById(R.id.check);
                            mHasFileDlg = new DialogManager(new DialogManager.DialogListener() {
                                @Override
                                public void onOpenDialog() {
                                    // The follow-up dialog keeps the camera blocked while open and
                                    // releases it on close, whatever the result.
                                    CmnUtil.setBlockCameraStatus(true);
                                }

                                @Override
                                public boolean onCloseDialog(DialogManager.DialogResult result) {
                                    if (result == DialogManager.DialogResult.OK) {
                                        CmnUtil.setStopLogNodisplay(getActivity(), check.isChecked());
                                    }
                                    CmnUtil.setBlockCameraStatus(false);
                                    return true;
                                }
                            });
                            // A non-null result means the dialog was created. Clearing blockState
                            // then stops the outer handler from unblocking the camera under this
                            // dialog.
                            if (mHasFileDlg.create(getActivity(), view, null, null, R.string.Common_AnyCtrl_OK, 0, true) != null  )    {
                                blockState = false;
                            }
                            // Passes the new dialog to the same CmnUtil call onAttach uses for the
                            // shared dialog.
                            CmnUtil.setDialogOnSearchSurface(mHasFileDlg);
                        }

                    } else {
                        // 新しいtxtファイルが無かった場合
                        // エラーメッセージの表示
                        mNoFileDlg = new DialogManager(new DialogManager.DialogListener() {
                            @Override
                            public void onOpenDialog() {
                                CmnUtil.setBlockCameraStatus(true);
                            }

                            @Override
                            public boolean onCloseDialog(DialogManager.DialogResult result) {
                                CmnUtil.setBlockCameraStatus(false);
                                return true;
                            }
                        });
                        // No "do not show again" check here; this error message is shown every
                        // time no newer file exists.
                        String message = getActivity().getString(R.string.Message_UILabel_Alert_StopNoLocation);
                        if (mNoFileDlg.create(getActivity(), null, null, message, R.string.Common_AnyCtrl_OK, 0, true) != null ) {
                            blockState = false;
                        }
                        CmnUtil.setDialogOnSearchSurface(mNoFileDlg);
                    }
                }
            }
            else if (mClickedMessageDlg.getId() == CLICKED_MESSAGE_DLG_ID_ERR_OK) {
                // エラーメッセージ(OKのみ)のダイアログからの復帰時
                if (DEBUG) {
                    Log.e(TAG, "clicked!!!");
                }
                // Calls a hook that is empty here; a subclass decides how the NFC touch connection
                // ends.
                finishNfcTouchConnection();
            }
            else if (mClickedMessageDlg.getId() == MESSAGE_DLG_ID_WIFI_DISABLE) {
                if (result == DialogManager.DialogResult.OK) {
                    WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                    // OK turns Wi-Fi on. Both OK and Cancel set the "WaitForWifiOn" event, so
                    // anything waiting on it is released either way.
                    wm.setWifiEnabled(true);
                    MyManualResetEventWithName.getInstance().set("WaitForWifiOn");
                } else if (result == DialogManager.DialogResult.CANCEL) {
                    // Cancel undoes the touch connection: it ends the NFC action, stops the Wi-Fi
                    // task, resets Wi-Fi status to WAITING and calls the alarm hook with execute
                    // false.
                    NfcConnectionManager.getInstance().finishNFCAction();
                    WifiConnectionManager.getInstance().stopWifiConnectionTask();
                    CmnInfo.TouchConnectionStatus.wifiStatus = CmnInfo.TouchConnectionStatus.Status.WAITING;
                    cancelAndExecuteAlarm(getActivity(), false);
                    MyManualResetEventWithName.getInstance().set("WaitForWifiOn");

                    if (SupportUtil.isSupportBleRemote(getActivity())) {
                        // BLE monitoring restarts only when BLE remote is supported, a manager
                        // exists and the camera function is not NONE. getBleCallback returns null
                        // in this class, so nothing starts unless a subclass supplies a callback.
                        if ((BlePairingManager.getInstance() != null) && (BleCameraInfo.getInstance().getFunction() != BleCameraInfo.Function.NONE)) {
                            // カメラ接続リモコン 監視画面
                            CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.ALL_WATCHING);

                            BlePairingManager.getInstance().clearInfo();
                            BlePairingManager.BleWifiHandoverCallback callback = getBleCallback();
                            BlePairingManager bleManager = BlePairingManager.getInstance(getActivity());
                            if (bleManager != null && callback != null) {
                                bleManager.setListener(callback);
                                bleManager.start();
                                SplashActivity.showSplashBaseActivity(getActivity(), 2);
                            }
                        }
                    }
                }
            }
            else if ( mClickedMessageDlg.getId() == MESSAGE_DLG_ID_WIFI_REWRITE_FOR_CW ) {
                if ( result == DialogManager.DialogResult.OK ) {
                    updateNfcData4CW();
                } else if ( result == DialogManager.DialogResult.CANCEL ) {

                }
            } else if ( mClickedMessageDlg.getId() == MESSAGE_DLG_ID_WIFI_REWRITE_FOR_CW_RSP ) {
                if ( result == DialogManager.DialogResult.OK ) {

                    // Sends the request through ImageLinkUtil's service messenger with PUSHWAIT as
                    // source. The what and arg1 values are passed through unchanged.
                    Messenger serviceMessenger = ImageLinkUtil.getServiceMessenger();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = 2;
                    RequestManager.sendRequestForImageLink(serviceMessenger, getActivity(), RequestCommand.RequestSrcType.PUSHWAIT, msg);

                    //終了後の復帰処理を行う
                    CmnUtil.setBlockCameraStatus(false);

                    // Returns before the common tail. The dialog id stays 6, mClickedFlg stays
                    // set, and push mode is not set back to 1 here.
                    return true;
                }
            }
            else if ( mClickedMessageDlg.getId() == MESSAGE_DLG_ID_WIFI_REWRITE_FOR_ER ) {
                if ( result == DialogManager.DialogResult.OK ) {
                    updateNfcData4ER();
                } else if ( result == DialogManager.DialogResult.CANCEL ) {
                    mIsRewritingNfcDataViaWifi = false;
                }
            } else if ( mClickedMessageDlg.getId() == MESSAGE_DLG_ID_WIFI_REWRITE_FOR_ER_RSP ) {
                mIsRewritingNfcDataViaWifi = false;
            }

            // Resetting to 0 keeps a later close from running this dialog's branch again.
            mClickedMessageDlg.setId(0);
            mClickedFlg = false;
            onDialogClose();
            // ダイアログを閉じた際に転送モード設定を有効にする
            CmnUtil.setBlockCameraStatus(!blockState);
            // Push転送モード設定
            setPushTransferMode(1) ;
            
            return blockState;
        }

        // Push mode 0 is requested before the camera is blocked. setPushTransferMode writes only
        // while unblocked, so the reverse order would defer the write to a retry.
        @Override
        public void onOpenDialog() {
            if (DEBUG) {
                Log.v(TAG, "DialogManager.onOpenDialog");
            }
            // Push転送をストップ
            setPushTransferMode(0) ;
            CmnUtil.setBlockCameraStatus(true);
        }
    });

    /**
     * サーフェスが開始する時に呼び出されます。
     * ライフサイクルメソッドです。
     *
     * @param activity サーフェスで使用するアクティビティ
     * @param oldSurfaceType
     *            古いサーフェスのタイプ
     * @param savedInstanceState
     *            前の状態を含んでいるオブジェクト
     */
    public void onAttach(SplashActivity activity, int oldSurfaceType, Bundle savedInstanceState) {
        // Registers the shared dialog with CmnUtil, clears both flags and stores the activity that
        // getActivity() returns from now on.
        CmnUtil.setDialogOnSearchSurface(mClickedMessageDlg);
        isForeground = false;
        mClickedFlg = false;
        mActivity = activity;
        mOldSurfaceType = oldSurfaceType;
    }

    /**
     * サーフェスが破棄される時に呼び出されます。
     * ライフサイクルメソッドです。
     */
    public void onDetach() {
        // Clears the dialog registration and flags. The activity reference is kept.
        CmnUtil.setDialogOnSearchSurface(null);
        isForeground = false;
        mClickedFlg = false;
    }

    /**
     * サーフェスが動作開始しようとする時に呼び出されます。
     * ライフサイクルメソッドです。
     */
    public void onResume() {
        //サーフェスの開始時に転送モードを保持しておく
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Baselines mLastSetPushTransferMode from the camera, so later calls compare against the
        // camera's real mode. The cast assumes the property data is an Integer.
        if (camera != null && camera.getIsSupportPushTransfer()) {
            EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();
            this.mLastSetPushTransferMode = (Integer)property.getData();
        }

        // Clearing mClickedFlg on resume reopens the bottom-bar tap, even if a tap was pending
        // when the surface paused.
        isForeground = true;
        mClickedFlg = false;
        
    }

    /**
     * サーフェスが停止する時に呼び出されます。
     * ライフサイクルメソッドです。
     *
     * @param isNextRun
     *            次に動かす画面の種類
     * @param isHome
     *            ホーム画面表示に戻るかどうかのフラグ
     */
    public void onPause(SplashActivity.SplashNextRunStatus isNextRun, boolean isHome) {
        // Only the foreground flag changes; both arguments are ignored in this class.
        isForeground = false;
    }

    /**
     * オンスクリーンダイアログを生成する時に呼び出されます。
     * ライフサイクルメソッドです。
     *
     * @param id
     *            ダイアログを識別するID
     * @param args
     *            ダイアログの属性
     *
     * @return クリエイトしたダイアログを返します
     */
    public Dialog onCreateDialog(int id, Bundle args) {
        // Base returns null; subclasses that build on-screen dialogs override this.
        return null;
    }

    /**
     * ダイアログが閉じられたときに呼び出されます。
     * ライフサイクルメソッドです。
     */
    public void onDialogClose() {
    }

    /**
     * アクティビティの状態を保存するときに呼び出されます。
     * ライフサイクルメソッドです。
     *
     * @param outState
     *            自動状態の実体
     */
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * 保存されたインスタンスの状態を復元する呼び出されます。
     * ライフサイクルメソッドです。
     *
     * @param savedInstanceState
     *            自動状態の実体
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * サーフェスがクリックされた時に呼び出されます。
     *
     * @param view
     *            クリックしたビュー
     */
    public void onClickView(View view) {

    }

    /**
     * サーフェスのタイプ番号を取得します。
     *
     * @return サーフェスのタイプ番号
     */
    public int getSurfaceType() {
        // -1 matches none of the types 2, 3 and 4 that updateBottomBar handles, so for the base
        // class that method changes nothing.
        return -1;
    }

    /**
     * 接続先検索サーフェスへの遷移処理中かどうか
     * @return true: 処理中 , false: 処理中以外
     */
    public boolean isTranslatingSearchSurface() {
        return isTranslatingSearchSurface;
    }

    /**
     * BaseSurface.isDialogShowing
     * 全てのダイアログ処理に対して表示中の状態か否かを確認する。
     * mClickedFlgはこのメソッドには使用しない。
     *
     * @return true いずれかのダイアログが表示中の場合。false どのダイアログも表示中では無い場合。
     */
    public boolean isDialogShowing() {
        if (DEBUG) {
            Log.w(TAG, "mClickedMessageDlg.isShowing(): " + mClickedMessageDlg.isShowing());
        }

        // True when any of the eleven listed dialogs exists and is showing. A pending click
        // (mClickedFlg) is not counted.
        return (((mClickedMessageDlg != null) && mClickedMessageDlg.isShowing()) ||
                ((mHasFileDlg != null) && mHasFileDlg.isShowing()) ||
                ((mNoFileDlg != null) && mNoFileDlg.isShowing()) ||
                ((mAgainCameraRegisterDlg != null) && mAgainCameraRegisterDlg.isShowing()) ||
                ((mPermissionDeniedDlg != null) && mPermissionDeniedDlg.isShowing()) ||
                ((mBleCameraAlarmDlg != null) && mBleCameraAlarmDlg.isShowing()) ||
                ((mBlePairingManagerDlg != null) && mBlePairingManagerDlg.isShowing()) ||
                ((mBlePairingCancelDlg != null) && mBlePairingCancelDlg.isShowing()) ||
                ((mBleHandOverErrorDialog != null) && mBleHandOverErrorDialog.isShowing()) ||
                ((mBleRecNgForUsbDialog != null) && mBleRecNgForUsbDialog.isShowing()) ||
                ((mBleRemoteControlStartNgDialog != null) && mBleRemoteControlStartNgDialog.isShowing()));
    }

    /**
     * This method and the hooks below are empty or return defaults here; subclasses override the
     * ones they need.
     */
    public void showConnectionErrDialog(CmnInfo.TouchConnectionStatus.ErrorCode component) {
    }

    public void closeBLECameraListDialogForNfcTouch() {
    }

    protected void closeNwProgressDialog() {
    }

    protected void finishNfcTouchConnection() {
    }

    protected void updateNfcData4CW() {
    }

    protected void updateNfcData4ER() {
    }

    protected void cancelAndExecuteAlarm(Context context, boolean execute) {
    }

    /**
     * The null return makes the Wi-Fi-cancel path skip restarting BLE monitoring.
     */
    protected BlePairingManager.BleWifiHandoverCallback getBleCallback() {
        return null;
    }

    protected void startTimer() {

    }

    protected int getOldSurfaceType() {
        return mOldSurfaceType;
    }

    /**
     * Final, so subclasses cannot swap the activity; it is null before onAttach.
     */
    protected final SplashActivity getActivity() {
        return mActivity;
    }

    @Override
    public String toString() {
        return "Surface {mOldSurfaceType:" + mOldSurfaceType + ", mClickedFlg:" + mClickedFlg + "}";
    }

    /**
     * BaseSurface.updateTopMenu
     * トップメニューボタンを再表示する。
     */
    protected void updateTopMenu() {

        // Flag bits as used below: 1 pull, 2 GPS and send, 4 remote capture, 8 camera settings,
        // 0x10 BLE; 0 hides the whole menu. Example: flag 3 on a non-EOS camera shows pull, GPS
        // and send, and hides settings.
        int saveCameraFlag = CmnUtil.getSaveCameraFlag(getActivity());

        if (saveCameraFlag == 0) {
            getActivity().findViewById(R.id.menu_layout).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);
            Button pullButton = (Button)getActivity().findViewById(R.id.topmenu_pull);
            Button rcButton = (Button)getActivity().findViewById(R.id.topmenu_rc);
            Button sendButton = (Button)getActivity().findViewById(R.id.topmenu_send);
            Button settingButton = (Button)getActivity().findViewById(R.id.topmenu_camera_settings);
            Button bleButton = (Button)getActivity().findViewById(R.id.topmenu_remote);
            View menuGps = getActivity().findViewById(R.id.topmenu_gps);

            // 取り込み機能
            if ((saveCameraFlag & 1) != 0) {
                pullButton.setVisibility(View.VISIBLE);
            } else {
                pullButton.setVisibility(View.GONE);
            }

            CameraInfo cameraInfo = CameraInfo.getInstance();
            // Compares the parsed version with 1401. The same check, together with an NFC adapter,
            // also decides the settings-button selection further down.
            Boolean isCam1401 = CmnUtil.parseCameraVersion(cameraInfo) == 1401;
            Boolean hasNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity()) != null;

            // On EOS, or on version 1401 with NFC, bits 4 and 8 are forced on. The flag is saved
            // even when it was already set, so flag 3 becomes 15.
            if(CmnUtil.isEOS() || (isCam1401 && hasNfcAdapter)){
                // リモート撮影
                if ((saveCameraFlag & 4) == 0) {
                    saveCameraFlag |= 4;
                }
                // カメラ設定
                if ((saveCameraFlag & 8) == 0) {
                    saveCameraFlag |= 8;
                }
                CmnUtil.setSaveCameraFlag(getActivity(), saveCameraFlag);
            }

            // 保存済のカメラでリモート撮影中の場合リモート撮影可とする
            if (!"TRUE".equals(CameraInfo.getInstance().getInfoStatus("RemoteCapture_Operating")) &&
                    (saveCameraFlag & 4) == 0) {
                rcButton.setVisibility(View.GONE);
            } else {
                rcButton.setVisibility(View.VISIBLE);
            }

            // ＧＰＳボタン
            if ((saveCameraFlag & 2) != 0) {
                menuGps.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
            } else {
                menuGps.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
            }

            // 設定ボタン
            if ((saveCameraFlag & 8) != 0) {
                settingButton.setVisibility(View.VISIBLE);
            } else {
                settingButton.setVisibility(View.GONE);
            }

            // BLEボタン。ペアリング済またはBLE対応の場合は保存済のカメラフラグを立てる
            if ((saveCameraFlag & 0x10) == 0) {
                // Bit 0x10 latches. Once it is saved, later calls show the BLE button without
                // checking pairing or camera support again.
                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                boolean isBleFuncsionSupport = SupportUtil.isSupportBleRemote(getActivity());
                isBleFuncsionSupport &= (camera != null && camera.getIsSupportBLE());
                if (BlePairingManager.hasPairedCamera() || isBleFuncsionSupport) {
                    saveCameraFlag |= 0x10;
                    CmnUtil.setSaveCameraFlag(getActivity(), saveCameraFlag);
                    bleButton.setVisibility(View.VISIBLE);
                } else {
                    bleButton.setVisibility(View.GONE);
                }
            } else {
                bleButton.setVisibility(View.VISIBLE);
            }
        }

        // トップメニューの利用可否判断
        // カメラ接続リモコンとして起動されたかを判断
        if(CameraConnectModeStatus.getStatus() == CameraConnectModeStatus.ConnectMode.CONNECTED_IML){
            getActivity().findViewById(R.id.topmenu_pull).setSelected(false);         // 取り込み
            if (CameraInfo.getInstance().getInfoStatus("RemoteCapture_Operating") != null) {
                getActivity().findViewById(R.id.topmenu_rc).setSelected(false);     // リモート
            } else {
                getActivity().findViewById(R.id.topmenu_rc).setSelected(true);     // リモート
            }

            CameraInfo cameraInfo = CameraInfo.getInstance();
            Boolean isCam1401 = CmnUtil.parseCameraVersion(cameraInfo) == 1401;
            Boolean hasNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity()) != null;

            if(isCam1401 && hasNfcAdapter){
                getActivity().findViewById(R.id.topmenu_camera_settings).setSelected(false);// カメラ設定変更
            }else{
                getActivity().findViewById(R.id.topmenu_camera_settings).setSelected(true);// カメラ設定変更
            }

            getActivity().findViewById(R.id.topmenu_remote).setSelected(true);        // リモート
        } else if( CameraConnectModeStatus.getStatus() == CameraConnectModeStatus.ConnectMode.CONNECTED_PTP){
            getActivity().findViewById(R.id.topmenu_pull).setSelected(false);         // 取り込み
            getActivity().findViewById(R.id.topmenu_rc).setSelected(false);           // リモート
            getActivity().findViewById(R.id.topmenu_camera_settings).setSelected(false);// カメラ設定変更
            getActivity().findViewById(R.id.topmenu_remote).setSelected(true);        // リモート
        } else if( BlePairingManager.hasPairedCamera()) {
            getActivity().findViewById(R.id.topmenu_pull).setSelected(false);         // 取り込み
            getActivity().findViewById(R.id.topmenu_rc).setSelected(false);           // リモート
            getActivity().findViewById(R.id.topmenu_camera_settings).setSelected(false);// カメラ設定変更
            getActivity().findViewById(R.id.topmenu_remote).setSelected(false);       // リモート
        } else
        {
            getActivity().findViewById(R.id.topmenu_pull).setSelected(true);         // 取り込み
            getActivity().findViewById(R.id.topmenu_rc).setSelected(true);           // リモート
            getActivity().findViewById(R.id.topmenu_camera_settings).setSelected(true);// カメラ設定変更
            getActivity().findViewById(R.id.topmenu_remote).setSelected(true);       // リモート
        }
    }

    /**
     * Writes the status to one of two text views and the name to the SSID view. With
     * canChangeColor and BLE support, the status is replaced by the paired camera's name (one
     * camera) or a generic string (two or more), and the BLE view becomes tappable.
     */
    private void setBottomText(String status, String name, Boolean canChangeColor){
        TextView statusText = (TextView)getActivity().findViewById(R.id.topmain_connect_status_Text);
        TextView statusBleText = (TextView)getActivity().findViewById(R.id.topmain_ble_connect_status_Text);
        TextView nameText = (TextView)getActivity().findViewById(R.id.topmain_ssid_name_Text);

        // ＢＬＥペアリング済のカメラ台数
        int cameraNum = 0;
        if (SupportUtil.isSupportBleRemote(getActivity()) && canChangeColor) {
            cameraNum = BlePairingManager.getPairedCameraCount();
            if (cameraNum == 1) {
                status = BlePairingManager.getTopNameOfPairedList();
            } else if (cameraNum > 1) {
                status = getActivity().getResources().getString(R.string.cc_top_camera_connectedcameras_status);
            }
        }

        // 以下エリアのテキストの文字列を設定
        SpannableStringBuilder statusSb = new SpannableStringBuilder();
        statusSb.append(status);
        if (status.length() > 0) {
            statusSb.setSpan(new StyleSpan(Typeface.NORMAL), 0, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // cameraNum stays 0 when BLE remote is unsupported or canChangeColor is false, so the
        // plain status view is used.
        if (cameraNum == 0) {
            statusText.setText(statusSb);
        } else {
            statusBleText.setText(statusSb);
        }

        SpannableStringBuilder nameSb = new SpannableStringBuilder();
        nameSb.append(name);
        if (name.length() > 0) {
            nameSb.setSpan(new StyleSpan(Typeface.NORMAL), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        nameText.setText(nameSb);

        // cameraNum is nonzero only when canChangeColor held, so this branch matches the
        // statusBleText write above. Example: two paired cameras hide statusText and show the
        // generic string in statusBleText.
        if (canChangeColor && (cameraNum > 0)) {
            statusText.setVisibility(View.GONE);
            statusBleText.setVisibility(View.VISIBLE);

            // 画面下の表示領域のテキスト押下処理を有効化
            statusBleText.setClickable(true);
            // A new listener replaces any earlier one on each call; the else branch removes it.
            statusBleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This ignores taps while a tap is being handled, the shared dialog is showing
                    // or the camera is blocked. mClickedFlg is cleared again by the dialog close
                    // handler, by onAttach, onResume and onDetach, and below when no dialog opens.
                    if (mClickedFlg || mClickedMessageDlg.isShowing() || CmnUtil.getBlockCameraStatus()) {
                        if (DEBUG) {
                            Log.i(TAG, "setBottomText --> onClick() already clicked");
                        }
                        return;
                    }

                    // 選択状態は変えずにBLE接続済み or BLE接続IMLアプリ起動カメラ情報表示
                    mClickedFlg = true;
                    BlePairingManager lBlePairingManager = BlePairingManager.getInstance();
                    boolean isSuccess = false;
                    if (lBlePairingManager != null) {
                        isSuccess = lBlePairingManager.showPairedDialog(false, false);
                    }

                    // If there is no manager or the paired-camera dialog could not be shown, the
                    // bar is refreshed instead. mClickedFlg is cleared in that case.
                    if ((lBlePairingManager == null) || !isSuccess) {
                        mClickedFlg = false;
                        updateBottomBar();
                    }
                }
            });

        } else {
            statusText.setVisibility(View.VISIBLE);
            statusBleText.setVisibility(View.GONE);

            // 画面下の表示領域のテキスト押下処理を無効化
            statusBleText.setClickable(false);
            // Removing the listener as well as clearing clickable means no stale handler can run
            // for the plain status view.
            statusBleText.setOnClickListener(null);
        }
    }

    /**
     * 画面下部のテキスト領域の表示変更。
     */
    protected void updateBottomBar() {
        // Chooses the content by getSurfaceType(): 2 shows the disconnected state, and 3 and 4
        // show the camera name plus Wi-Fi SSID. Other types leave the bar unchanged.
        String message;
        SpannableStringBuilder sb = new SpannableStringBuilder();

        boolean canChangeColor = false;
        // Type 2 always passes the disconnected status. The name is "<Wi-Fi label> : SSID" or the
        // network-disconnected string, and canChangeColor true lets setBottomText show paired
        // cameras instead.
        if (getSurfaceType() == 2) {
            message = getActivity().getString(R.string.cc_top_camera_disconnected_status);


            sb.append(message);
            if (message.length() > 0) {
                sb.setSpan(new StyleSpan(Typeface.NORMAL), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // ＳＳＩＤの有無で表示を判断
            if (! "".equals(CmnUtil.getSsid())) {
                message = "\n" + getActivity().getString(R.string.Common_AnyCtrl_WiFi) + SSID_SEP + CmnUtil.getSsid();
                sb.append(message);
                String status = getActivity().getString(R.string.cc_top_camera_disconnected_status);
                String name = getActivity().getString(R.string.Common_AnyCtrl_WiFi) + SSID_SEP + CmnUtil.getSsid();
                canChangeColor = true;
                setBottomText(status,name,canChangeColor);
            } else {
                message = "\n" + getActivity().getString(R.string.cc_top_network_disconnected_status);
                sb.append(message);
                String status = getActivity().getString(R.string.cc_top_camera_disconnected_status);
                String name = getActivity().getString(R.string.cc_top_network_disconnected_status);
                canChangeColor = true;
                setBottomText(status,name,canChangeColor);
            }

            // The hint under the menu depends only on whether any camera is paired.
            if (SupportUtil.isSupportBleRemote(getActivity())) {
                TextView userMessage = (TextView)getActivity().findViewById(R.id.topmain_message_Text);
                boolean isPairdCamera = BlePairingManager.hasPairedCamera();
                if(isPairdCamera){
                    userMessage.setText(R.string.cc_top_nemu_select_announce);
                } else {
                    userMessage.setText(R.string.Message_UILabel_OnceConnectMesssage);
                }
            }
        } else if (getSurfaceType() == 3) {

            // カメラ名
            String status;
            // After NFC success the stored name becomes a single space. The bar shows a blank
            // status, and later calls take the stored-name branch because it is no longer empty.
            if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {
                CmnUtil.setCameraName(" ");
                message = " \n";
                sb.append(message);
                status = " ";
            } else if ("".equals(CmnUtil.getCameraName())) {

                String name = " ";
                // Takes the host name of the first peer whose target ID equals the CameraInfo name
                // and stores it. With no match, the status stays a single space.
                for (ImageLinkService.PeerDeviceInformation inf : ImageLinkUtil.getRequestInfo()) {
                    // IDが一致したらホスト名を取得
                    if (CameraInfo.getInstance().getName().equals(inf.getTargetID())) {
                        CmnUtil.setCameraName(inf.getHostName());
                        name = CmnUtil.getCameraName();
                        break;
                    }
                }
                message = name + "\n";
                status = name;

                sb.append(message);
            } else {
                message = CmnUtil.getCameraName() + "\n";
                sb.append(message);
                if (message.length() > 0) {
                    sb.setSpan(new StyleSpan(Typeface.NORMAL), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                status = CmnUtil.getCameraName();
            }

            // ＳＳＩＤの有無で表示を判断
            if (! "".equals(CmnUtil.getSsid())) {
                message = getActivity().getString(R.string.Common_AnyCtrl_WiFi) + SSID_SEP + CmnUtil.getSsid();
                sb.append(message);
            } else {
                message = " ";
                sb.append(message);
            }
            // false keeps the status in the plain view. The name is the Wi-Fi line or a single
            // space.
            canChangeColor = false;
            setBottomText(status,message,canChangeColor);

        } else if (getSurfaceType() == 4) {
            // カメラ名
            if ((EOSCore.getInstance().getConnectedCamera() != null) &&
                    EOSCore.getInstance().getConnectedCamera().isConnected() &&
                    EOSCore.getInstance().getConnectedCamera().getIsSupportBLE() &&
                    (EOSCore.getInstance().getConnectedCamera().getCameraNickName() != null) &&
                    (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS) &&
                    ("".equals(CmnUtil.getCameraName())) ) {
                // アプリ側にカメラ名が残っていない場合はカメラのニックネームを設定
                CmnUtil.setCameraName(EOSCore.getInstance().getConnectedCamera().getCameraNickName());
            }

            String status;
            if ("".equals(CmnUtil.getCameraName())) {

                // Starts from the empty stored name. With no matching peer the status is "", and
                // setBottomText then skips the span.
                String name = CmnUtil.getCameraName();
                for (ImageLinkService.PeerDeviceInformation inf : ImageLinkUtil.getRequestInfo()) {
                    // IDが一致したらホスト名を取得
                    if (CameraInfo.getInstance().getName().equals(inf.getTargetID())) {
                        CmnUtil.setCameraName(inf.getHostName());
                        name = CmnUtil.getCameraName();
                        break;
                    }
                }
                message = name + "\n";
                status = name;

                sb.append(message);
            } else {
                message = CmnUtil.getCameraName() + "\n";
                sb.append(message);
                if (message.length() > 0) {
                    sb.setSpan(new StyleSpan(Typeface.NORMAL), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                status = CmnUtil.getCameraName();
            }

            // ＳＳＩＤの有無で表示を判断
            if (! "".equals(CmnUtil.getSsid())) {
                message = getActivity().getString(R.string.Common_AnyCtrl_WiFi) + SSID_SEP + CmnUtil.getSsid();
                sb.append(message);
            } else {
                message = " ";
                sb.append(message);
            }
            canChangeColor = false;
            setBottomText(status,message,canChangeColor);
        }
    }

    /**
     * Static shortcut to CmnUtil.parseCameraVersion for subclasses.
     */
    protected static int parseCameraVersion(CameraInfo cameraInfo) {
        return CmnUtil.parseCameraVersion(cameraInfo);
    }

    /**
     * Does nothing when no camera is connected or push transfer is unsupported. Example: the
     * dialog opens with the camera at 1 and the baseline at 1, so a request for 0 writes 0 and
     * sets the baseline to 0.
     */
    protected void setPushTransferMode(int pushTransferProperty) {
        // モードの設定
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.getIsSupportPushTransfer()) {
            EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();

            // Unboxes the camera's current value; the call stops here when the camera already
            // reports the requested mode.
            if ((Integer)property.getData() != pushTransferProperty) {
                if (DEBUG) {
                    Log.v(TAG, "====== ConnectedERSurfece: setPushTransferMode() -> " + pushTransferProperty +
                            "======");
                }

                // カメラロック中以外なら設定を実行
                if (!CmnUtil.getBlockCameraStatus()) {
                    // A write also needs the request to differ from the baseline. With the camera
                    // at 1, the baseline at 0 and a request for 0, nothing is written.
                    if (this.mLastSetPushTransferMode != pushTransferProperty) {
                        // Writes the mode as a UINT32 property under the literal id. The baseline
                        // is updated whatever the returned error, and the error is only logged.
                        EOSError err = camera.setPropertyData(
                                EOSProperty.newInstanceProperty(16778311, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                                        pushTransferProperty), true, null);
                        this.mLastSetPushTransferMode = pushTransferProperty;
                        if (DEBUG) {
                            Log.w(TAG, "setPushTransferMode --- setPropertyData() error : " + err.getErrorID());
                        }
                    }
                }
                // カメラロック中のため待つ
                else {
                    // While the camera is blocked, the same call is reposted every 20 ms with no
                    // retry limit. Each retry re-reads the camera value and block state, so it
                    // stops once the mode matches or the write runs.
                    mHandlerUI.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 転送モードの(再)セットを行う
                            setPushTransferMode(pushTransferProperty);
                        }
                    }, SET_PUSH_TRANSFER_CHANG_DELAY_TIME);
                }
            }
        }
    }
}
