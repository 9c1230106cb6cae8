/*
 * Screen that lets the user switch location logging on or off and import stored GPS log files into
 * the connected camera. In onCreate it decides once whether to use the plain BaseActivity
 * lifecycle calls or the overloads that pass this; only the second path also runs the watching
 * setup, which starts the ImageLink service, listens for camera-list and event-receiver events,
 * and watches Wi-Fi changes. While resumed it is registered with the pull, GPS and PTP notifiers
 * and with NFC foreground dispatch, and all of these are released in onPause. Pull start and end
 * notifications move the user to another screen and finish this one. The import button runs an
 * ordered chain of checks that ends either in a message id or in a GpsInfoSendFunction send, and
 * the camera block flag stays set on the send path.
 */
package jp.co.fenrovex.ic.cameraconnect;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSStorageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoSendFunction;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.LogerButtonManager;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PtpEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PtpEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand.RequestSrcType;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.BaseActivity;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.PullMultiImageActivity;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashBaseActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.WifiStatusWatcher;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BleCameraInfo;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BlePairingManager;
import jp.co.fenrovex.ic.cameraconnect.camlist.CameraListManager;
import jp.co.fenrovex.ic.cameraconnect.camlist.ICameraItem;
import jp.co.fenrovex.ic.cameraconnect.event.CameraEventInitializer;
import jp.co.fenrovex.ic.cameraconnect.event.CameraEventListener;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus;
import jp.co.fenrovex.ic.eos.eosremote.ER4CC;
import jp.co.fenrovex.ic.eos.eosremote.ThumbViewActivity;

/**
 * Most of the pull callbacks below are empty. Only pull start and end, battery status, flashed log
 * file and camera events change the screen's state.
 */
public class LocationActivity extends BaseActivity implements PullEventListener,
                                                              GpsEventListener,
                                                              View.OnClickListener,
                                                              CameraEventListener,
                                                              WifiStatusWatcher.WifiStatusListener,
                                                              PtpEventListener {

    // ログ出力指定
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "LocationActivity";

    /**
     * Record toggle. onResume sets its text and tag to the ON or OFF label from the GPS service
     * status, and disables it when bit 2 of the saved camera flag is clear.
     */
    private Button mLocationRecordButton;
    /**
     * Import button. It is re-enabled on every resume, and its click runs onClickLocationAdding.
     */
    private Button mLocationAddingButton;

    /**
     * A new manager is built for each record click. It is dismissed and nulled on the next click,
     * on battery status, on a flashed log file and on dialog dismissal, and whether it is non-null
     * feeds isShowDialogForLocation in onResume.
     */
    private LogerButtonManager loggerManager;

    /**
     * Shared singleton. Its getStatus() value 1 and its "TRUE" info strings decide most branches
     * in this class.
     */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Assigned only on the watching path of onCreate, so it stays null when
     * isNeedBaseActivitySetup is true. Uses in onResume and onPause are guarded for that case.
     */
    private ForLauncher_TheApp m_theApp = null;
    
    /**
     * Built at the end of onCreate. onResume reads its pending-message flag, and
     * onClickLocationAdding and showTopMenu drive it.
     */
    private GpsInfoSendFunction mGpsInfoSend;
    
    /**
     * Set only on API level 10 or higher. When no NFC adapter exists, mNfcAdapter stays null and
     * the enable and disable steps do nothing.
     */
    private PendingIntent mPendingIntent = null;
    private NfcAdapter mNfcAdapter = null;

    /**
     * Holds whether the previous camera-detected event found a DS-kind camera, so the back-to-top
     * message appears only when that result turns from false to true.
     */
    private boolean isAlreadyMessage;
    /**
     * Latches to true once GPS_Operating reads "TRUE" or the connected camera supports the GPS
     * mobile link. Nothing in this class resets it.
     */
    private boolean isValidSend;
    
    /**
     * Fixed in onCreate. Every lifecycle callback uses it to pick the same family of super calls,
     * so create, start, resume, pause, stop and destroy stay paired.
     */
    private boolean isNeedBaseActivitySetup;
    
    /**
     * Snapshot taken at entry. Disconnect events are acted on only when it is true, and detect
     * events only when it is false.
     */
    private boolean isConnectedEosAtEnter;
    
    /**
     * Baseline for onWifiStatusChange. It is refreshed in onResumeForWatching and after every
     * Wi-Fi status change.
     */
    private String[] lastHostData;
    private String ssidName;
    /**
     * Created in onResumeForWatching when null, and cleared and nulled in onPauseForWatching, so
     * at most one watcher is active.
     */
    private WifiStatusWatcher watcher;
    
    /**
     * 初期化
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An extra keyed by the package name marks a launch caused by an NFC touch. The message
        // for it is shown before any other setup runs.
        Intent intent = getIntent();
        boolean isCalledNdefDiscovered = intent.getBooleanExtra(getPackageName(), false);
        if(isCalledNdefDiscovered){
            showErrMessage();
        }
        
        // Canonカメラ接続中は通常のBaseActivity初期化を行う
        if(cameraInfo.getStatus() == 1 &&
           CmnUtil.isEOS()==false){
            // Status 1 together with a non-EOS connection selects the plain BaseActivity
            // lifecycle. An EOS connection, or any status other than 1, takes the watching path.
            isNeedBaseActivitySetup = true;
        }
        // Read before super.onCreate, so later event handling reflects the connection as it was
        // when the screen opened.
        isConnectedEosAtEnter = ER4CC.getInstance().isConnectedCamera();

        if( isNeedBaseActivitySetup )
        {
            super.onCreate(savedInstanceState);
        }
        else
        {
            // This overload pairs with the onStart, onResume, onPause, onStop and onDestroy
            // overloads that also pass this. The cast below throws ClassCastException if the
            // application is of another type.
            super.onCreate(savedInstanceState, this);


            m_theApp = (ForLauncher_TheApp) getApplication();        
        }

        // 表示するレイアウト
        setContentView(R.layout.location_main);

        // タブレット判定
        CmnInfo cmninfo = CmnInfo.getInstance();
        // Only phones are locked to portrait; tablets keep free rotation.
        if (cmninfo.isTabletDevice() == false) {
            // タブレットの場合以外は画面の向きを縦向きにする
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // ボタンの取得
        mLocationRecordButton = (Button) findViewById(R.id.location_record_button);
        mLocationAddingButton = (Button) findViewById(R.id.location_adding_button);

        // 初期ボタンテキスト
        mLocationRecordButton.setText(R.string.Location_UILabel_Record_Button_ON);

        // リスナー設定
        mLocationRecordButton.setOnClickListener(this);
        mLocationAddingButton.setOnClickListener(this);
        
        // タイトルボタンの表示
        View button = findViewById(R.id.topbar_button);
        // The generic top-bar button is hidden and the home button is shown in its place.
        button.setVisibility(View.GONE);

        // タイトルボタン(HOME)の表示
        View homeButton = findViewById(R.id.topbar_home_button);
        homeButton.setVisibility(View.VISIBLE);

        // タイトルテキスト
        TextView titleTextView = (TextView)findViewById(R.id.topbar_text);
        titleTextView.setText(R.string.TopMenu_UILabel_SendLocationLog);
        
        // GPS動作中の場合は送信を有効にする
        if("TRUE".equals(cameraInfo.getInfoStatus("GPS_Operating"))){
            // A camera that already reports GPS operating enables sending from the start;
            // otherwise onClickLocationAdding may enable it later.
            isValidSend = true;
        }
        
        // Created after the layout is set because onResume depends on it right away.
        mGpsInfoSend = new GpsInfoSendFunction(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent){
        // With foreground dispatch enabled, the pending intent is SINGLE_TOP, so tag touches reach
        // this method instead of creating a new instance.
        super.onNewIntent(intent);
        
        if(DEBUG) Log.v(TAG, "onNewIntent");
        
        // NFCタッチ時の通知を取得
        if(intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)){
            // Only NDEF discoveries show the message; tech and tag discoveries arrive but are
            // ignored.
            showErrMessage();
        }
    }

    @Override
    protected void onDestroy() {
        // It must use the same overload family as onCreate; the choice made there is reused here.
        if( isNeedBaseActivitySetup )
        {
            super.onDestroy();
        }
        else 
        {
            super.onDestroy(this);
        }
    }

    @Override
    protected void onStart() {
        // Same lifecycle pairing as onDestroy.
        if( isNeedBaseActivitySetup ){
            super.onStart();
        }else{
            super.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        // Same lifecycle pairing as onDestroy.
        if( isNeedBaseActivitySetup ){
            super.onStop();
        }else{
            super.onStop(this);
        }
    }

    /**
     * 復帰処理
     * 
     */
    @Override
    public void onResume() {
        if (DEBUG) Log.i(TAG, "onResume()");

        // Set before the super call so the base class sees whether a logging dialog manager exists
        // at this resume.
        isShowDialogForLocation = (loggerManager != null);

        if( isNeedBaseActivitySetup ){
            super.onResume();
        }else
        {
            super.onResume(this);

            // Watching restarts on every resume on this path and is torn down again in
            // onPauseForWatching.
            onResumeForWatching();
        }

        // アプリ情報を更新
        CmnUtil.setContext(this);
        // The app-active flag is set here and cleared in onPause, so it is true only while this
        // screen is resumed.
        CmnUtil.setAppStatus(true);
        
        // リスナー設定
        PullEventNotifier.getInstance().setPullEventListener(this);
        GpsEventNotifier.getInstance().setGpsEventListener(this);
        // The three notifier registrations are removed in onPause, so pull, GPS and PTP callbacks
        // reach this screen only while it is resumed.
        PtpEventNotifier.getInstance().setPtpEventListener(this);
        
        mLocationAddingButton.setEnabled(true);

        // 保存モードが無ければレコードボタン無効
        if ((CmnUtil.getSaveCameraFlag(this) & 2) != 0) {
            // Bit 2 of the saved camera flag gates the record button. For example, a flag of 3
            // gives 3 & 2 = 2 and enables it, while a flag of 1 gives 0 and disables it.
            if (CmnUtil.getGpsServiceStatus()) {
                // A running GPS service shows the OFF label, and the tag stores the same resource
                // id as the text.
                mLocationRecordButton.setText(R.string.Location_UILabel_Record_Button_OFF);
                mLocationRecordButton.setTag(R.string.Location_UILabel_Record_Button_OFF);
            } else {
                mLocationRecordButton.setText(R.string.Location_UILabel_Record_Button_ON);
                mLocationRecordButton.setTag(R.string.Location_UILabel_Record_Button_ON);
            }
            mLocationRecordButton.setEnabled(true);
        } else {
            mLocationRecordButton.setEnabled(false);
        }

        // ダイアログ表示の判定
        boolean isShow = !CmnUtil.getBlockCameraStatus() 
                && mGpsInfoSend.getNeedMessage();
        // A pending send result is shown only when the camera is not blocked. The need-message
        // flag is cleared in both cases, so a result that arrives while blocked is dropped.
        if(isShow){
            mGpsInfoSend.showAlertResult();
        }
        // メッセージ表示要求をクリア
        mGpsInfoSend.setNeedMessage(false);

        // ImageLinkサービスの使用モードを設定
        if( m_theApp != null ){
            // Informs the application only on the watching path, where m_theApp is set.
            m_theApp.notifyActivityResumed();
        }

        // NFCタッチ時の対応コード
        initializeForegroundDispatch(this);
        // Both steps are repeated on every resume because onPause disables dispatch.
        // Initialization also re-reads the adapter.
        enableForegroundDispatch();
    }
    
    /**
     * 中断時処理
     * 
     */
    @Override
    public void onPause() {
        if (DEBUG) Log.i(TAG, "onPause()");

        if( isNeedBaseActivitySetup ){
            // Mirrors the overload chosen in onResume.
            super.onPause();
        }else
        {
            super.onPause(this);

            // Releases the listeners and the Wi-Fi watcher that onResumeForWatching registered.
            onPauseForWatching();
        }

        // リスナー解放
        PullEventNotifier.getInstance().removePullEventListener();
        // Removing these registrations stops notifications for a screen that is no longer in
        // front.
        GpsEventNotifier.getInstance().removeGpsEventListener();
        PtpEventNotifier.getInstance().removePtpEventListener();
        
        // アプリ情報を更新
        CmnUtil.setAppStatus(false);

        // ImageLinkサービスの使用モードを設定
        if( m_theApp != null ){
            // Counterpart of notifyActivityResumed in onResume; it is skipped when m_theApp is
            // null.
            m_theApp.notifyActivityPaused();
        }
        
        // NFCタッチ時の対応コード
        disableForegroundDispatch();
    }

    /**
     * キーイベント発行を受け取る
     * 
     * \return 実施結果
     * \param [in] event - 発行されたキーイベント
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Defaults to true, so a handled BACK key-up and the skipped menu or search keys are
        // consumed without reaching the super dispatch.
        boolean result = true;
        
        if (DEBUG) Log.i(TAG, "dispatchKeyEvent()");

        // Read on each key event, because pull state can change while the screen is open.
        boolean isPullOpen = "TRUE".equals(cameraInfo.getInfoStatus("Pull_Operating"));
        
        // Acts only on the key-up of BACK while in the foreground. A BACK key-down, or BACK while
        // in the background, falls through to the super dispatch.
        if( isForeground && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ){
            // Canon Camera対応
            if(cameraInfo.getStatus() == 1 &&
                    isPullOpen == true && CmnUtil.isEOS() == false){
                // With status 1, pull open and a non-EOS connection, back asks ImageLink to switch
                // modes instead of simply closing. The same rule is used in onBack.
                showTopMenu();
            }
            else
            {
                finish();
            }
            
        }else if( ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS &&
                    event.getKeyCode() == KeyEvent.KEYCODE_MENU) || 
                    event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ){
            // メニューキー押下のためスルー
            result = true;
        }
        else{

            // All other keys, including a short MENU press, use the default dispatch and its
            // result.
            result = super.dispatchKeyEvent(event);
        }
        
        return result;
    }

    /**
     * クリック処理
     * 
     * \param [in] originalView - オブジェクト
     */
    @Override
    public void onClick(View originalView) {
        // Views are told apart by id; clicks on any other view are ignored.
        if (originalView.getId() == R.id.location_record_button) {
            onClickLocationRecord(originalView);
        } else if (originalView.getId() == R.id.location_adding_button) {
            onClickLocationAdding(originalView);
        }
    }
    
    /**
     * Pull開始通知
     * 
     * \param [in] request - リクエスト情報
     */
    @Override
    public void pullStartNotify(RequestCommand request) {
        // Only a null request starts the multi-image pull screen; a non-null request is ignored.
        if(DEBUG) Log.v(TAG, "pullStartNotify");
        if(request == null){
            if(DEBUG) Log.v(TAG, "pullStartNotify : request is null.");
            
            try{
                // Any failure while launching is caught and logged, and in that case this screen
                // stays open.
                Intent intent = new Intent(LocationActivity.this, PullMultiImageActivity.class);
                startActivity(intent);
                finish();
            }catch(Exception e) {
                e.printStackTrace();
                if(DEBUG) Log.e(TAG, "pullStartNotify exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Pull開始時(EventReceiver)通知
     * 
     * \param [in] request - リクエスト情報
     */
    @Override
    public void pullStartERNotify(RequestCommand request) {
        if (DEBUG)
            Log.v(TAG, "pullStartERNotify");
        
        if (request == null) {
            if (DEBUG)
                Log.v(TAG, "pullStartERNotify : request is null.");
            
            try {
                // Same rule as pullStartNotify, but it opens the event-receiver thumbnail screen.
                Intent intent = new Intent(LocationActivity.this, ThumbViewActivity.class);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG)
                    Log.e(TAG, "pullStartERNotify exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Pull終了通知
     * 
     * \param [in] request - リクエスト情報
     */
    @Override
    public void pullEndNotify(RequestCommand request) {
        if(DEBUG) Log.v(TAG, "pullEndNotify");
        // Only requests from the OTHERS source finish this screen. That source is the one
        // showTopMenu and the GPS send use. Any other source is only logged.
        if(request.getRequestSrc() != RequestSrcType.OTHERS){
            if(DEBUG) Log.e(TAG, "pullEndNotify request src is invalid. : " + request.getRequestSrc());
        }else{
            if(DEBUG) Log.i(TAG, "pullEndNotify :called resetState ");
            // ImageLinkへのリクエストを取消
            RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
            // Any pending ImageLink request is cancelled first, then the connected splash view
            // opens and this screen closes.
            SplashBaseActivity.showSplashBaseActivity(this, SplashBaseActivity.SurfaceType.CONNECTED_VIEW);
            finish();
        }
    }

    /**
     * PullモードNG通知
     * 
     * \param [in] request - リクエスト情報
     */
    @Override
    public void pullModeNGNotify(RequestCommand request){	}

    /**
     * Pull画像数取得通知
     * 
     * \param [in] request - リクエスト情報
     * \param [in] count - 画像数
     */
    @Override
    public void imageCountNotify(RequestCommand request, int count) {	}

    /**
     * IDリスト取得通知
     * 
     * \param [in] request - リクエスト情報
     * \param [in] idtypeList - IDリスト
     * \param [in] startIndex - 開始インデックス
     */
    @Override
    public void idtypeListNotify(RequestCommand request, List<ImageLinkService.ObjectIDType> idtypeList, int startIndex) { }

    /**
     * IDリスト取得完了通知
     * 
     * \param [in] request - リクエスト情報
     */
    @Override
    public void idtypeListEndNotify(RequestCommand request) {	}

    /**
     * サムネイルリスト取得通知
     * 
     * \param [in] request - リクエスト情報
     * \param [in] thumbList - サムネイルリスト
     * \param [in] serialNo - シリアルNo
     * \param [in] idtypeList - サムネイルIDリスト
     * \param [in] rotationList - 回転リスト
     * \param [in] geotagList - GPSタグリスト
     * \param [in] resourceList - リソースリスト
     */
    @Override
    public void thumbnailListNotify(RequestCommand request, ArrayList<String> thumbList,
            int serialNo, ArrayList<Integer> idtypeList,
            ArrayList<Integer> rotationList, ArrayList<Boolean> geotagList,
            ArrayList<Boolean> resourceList) { }

    /**
     * サムネイルデータ通知
     * 
     * \param [in] request - リクエスト情報
     * \param [in] thumbList - サムネイルリスト
     * \param [in] serialNo - シリアルNo
     * \param [in] idtypeList - サムネイルIDリスト
     * \param [in] rotationList - 回転リスト
     * \param [in] geotagList - GPSタグリスト
     * \param [in] resourceList - リソースリスト
     */
    @Override
    public void thumbnailDataNotify(RequestCommand request, ArrayList<String> thumbList,
            int serialNo, ArrayList<Integer> idtypeList,
            ArrayList<Integer> rotationList, ArrayList<Boolean> geotagList,
            ArrayList<Boolean> resourceList) {	}

    /**
     * 大サムネイル通知
     * 
     * \param [in] request - リクエスト情報
     * \param [in] thumbPath - サムネイルパス
     * \param [in] serialNo - サムネイルシリアルNo
     * \param [in] pullImageId - 取得したいPull画像のID
     */
    @Override
    public void largeThumbnailNotify(RequestCommand request, String thumbPath,
            int serialNo, long pullImageId) {	}

    /**
     * 原寸画像通知
     * 
     * \param [in] request - リクエスト情報
     * \param [in] storagePath - 保存パス
     */
    @Override
    public void originalImageNotify(RequestCommand request, String storagePath) {	}

    /**
     * 送信準備中・第１段階完了情報通知
     * 
     * \param [in] state - ステータス
     * \param [in] preparing - フラグ
     * \param [in] progress - 進捗率
     */
    @Override
    public void progressStatusNotify(int status, boolean preparing, int progress) {	}

    /**
     * 切断リクエスト応答通知
     * 
     * \param [in] request - リクエスト情報
     * \param [in] result - 通知結果
     */
    @Override
    public void disconnectRspNotify(RequestCommand request, int result)	{	}
    
    /**
     * グループ画像数取得通知
     */
    @Override
    public void groupedImageCountNotify(RequestCommand request, int cnt) {}

    /**
     * グループIDリスト取得通知
     */
    @Override
    public void groupedIdtypeListNotify(RequestCommand request, List<ImageLinkService.GroupObjectIDType> idtypeList, int serialNo) {
    	
    }


    /**
     * カメラ準備完了通知
     */
    @Override
    public void cameraReadyNotify() {
    }


    /**
     * 他撮影機器接続通知
     *
     * 他機器接続があった場合にメッセージを表示して終了する
     */
    @Override
    public void noticeConnectTo() {
        // メッセージ表示メソッド
        CmnUtil.showMessage(LocationActivity.this, R.string.Message_UILabel_BackToTopMesssage, true, false);
    }

    /**
     * 結果受信通知
     *
     * @param success 処理の成否
     */
    @Override
    public void resultStatusNotify(boolean success) {
    }

    @Override
    public void batteryStatusNotify() {

        // After the base handling, the record button returns to the ON label and is enabled, and
        // any open logging dialog is closed.
        super.batteryStatusNotify();
        
        // Recordボタンの書き換え
        mLocationRecordButton.setText(R.string.Location_UILabel_Record_Button_ON);
        mLocationRecordButton.setTag(R.string.Location_UILabel_Record_Button_ON);
        mLocationRecordButton.setEnabled(true);

        // Manager破棄
        if (loggerManager != null) {
            loggerManager.dismiss();
            // Nulled so that onResume reports no logging dialog.
            loggerManager = null;
        }
    }
    
    /**
     * NFCタッチによる連携ログ送信中止通知
     */
    @Override
    public void cancelSendGpsNotify() {
    }

    @Override
    public void needsStartPullNotify() {
    }

    /**
     * A flushed log file ends logging, so the dialog manager is discarded just as after battery
     * status.
     */
    @Override
    public void flashedLogingFileNotify() {

        // Manager破棄
        if (loggerManager != null) {
            loggerManager.dismiss();
            loggerManager = null;
        }
    }

    @Override
    public void noticeDisconnect() {
    }
    
    /**
     * ImageLink経由のPullを示すリクエスト元を返す
     * \return リクエスト元
     *
     */
    @Override
    public RequestSrcType getRequestSrcType(){
        // Returning null means this screen declares no specific ImageLink request source.
        return null;
    }

    /**
     * PUSHのImageLink起動判定
     * \return PUSHのIamgeLink起動か
     *
     */
    @Override
    protected boolean isPushKeepActivity(){
        // This screen does not keep itself open for an ImageLink push launch.
        return false;
    }

    /**
     * ダイアログを消す処理
     * 削除時はnullにすること
     * 
     */
    @Override
    protected void dissmissDialogForLocation(){
        
        if (loggerManager != null) {
            // Unlike the other dismiss sites, this one cancels the manager's work before
            // dismissing it.
            loggerManager.setCancel();
            loggerManager.dismiss();
            loggerManager = null;
        }
    }
    

    /**
     * カメライベント受信処理
     * 
     * @param inEventType イベントタイプ
     * @param inObject EOSオブジェクト
     * @param inEvent イベント
     */
    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
        // Only camera-disconnected and camera-detected events are handled; all others are ignored.
        switch (inEvent.getEventID()) {
        case EOS_EVENT_CAMERA_DISCONNECTED:
            checkCameraDisconnected();
            break;
        case EOS_EVENT_CAMERA_DETECTED:
            checkCameraDetectedList();
            break;
        default:
            break;
        }
    }
    
    private void checkCameraDisconnected(){
        // Applies only when an EOS camera was connected at entry. Otherwise there is no connection
        // of this screen's to tear down.
        if(isConnectedEosAtEnter){
            CmnInfo.TouchConnectionStatus.Status nfcStatus = CmnInfo.TouchConnectionStatus.nfcStatus;
            // After an NFC connection that succeeded, Wi-Fi is finished with config removal
            // according to the stored flag and NFC is notified. After a BLE handover, the config
            // is always removed.
            if(nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS){
                // 自動接続情報の削除要否
                boolean isDeletedConfig = CmnInfo.TouchConnectionStatus.isNeedRemoveWifiConfig;
                // ＷｉＦｉ切断
                
                WifiConnectionManager.getInstance().finishWiFiAction( isDeletedConfig );
                // 切断通知
                NfcConnectionManager.getInstance().finishNFCAction();
            }else if(BleCameraInfo.isBleHandover){
                WifiConnectionManager.getInstance().finishWiFiAction( true );
            }

            // 切断後のデータ初期化
            CmnUtil.resetSaveCount();
            // Save counts are reset before the search-view splash opens, so the next connection
            // starts from zero.
            SplashActivity.showSplashBaseActivity(this, SplashBaseActivity.SurfaceType.SEARCH_VIEW);
        }
    }
    
    private void checkCameraDetectedList(){
        // Runs only when no EOS camera was connected at entry.
        if(isConnectedEosAtEnter==false){
            // The application's camera lists are refreshed with two empty lists before the list
            // manager is read.
            m_theApp.refreshCameraList(new ArrayList<>(10),
                                     new ArrayList<>(10));
            // Becomes true when at least one listed camera is of DS kind; the loop stops at the
            // first match.
            boolean isRequestKeep = false;
            
            CameraListManager listMgr = CameraListManager.getInstance();
            if( listMgr != null ){

                List<ICameraItem> list = listMgr.getCameraList();

                if((list != null) && (list.size() > 0)) {

                    for (ICameraItem itfCamItem : list) {

                        if (ICameraItem.e_CameraKind.DS == itfCamItem.getCameraKind()) {
                            isRequestKeep = true;
                            break;
                        }
                    }
                }
            }

            //　カメラ認識状態変更時だけメッセージを出す
            // カメラ応答状態でメッセージを出す
            if(!isAlreadyMessage && 
                isRequestKeep && 
                cameraInfo.getStatus() != 1 &&
                !isNeedBaseActivitySetup){
                CmnUtil.showMessage(LocationActivity.this, R.string.Message_UILabel_BackToTopMesssage, true, false);
            }
            
            // For example, a sequence of events with no DS camera, then a DS camera, then a DS
            // camera again, then none shows the message once, at the second event.
            isAlreadyMessage = isRequestKeep;
        }
    }

    public void onBack(View view) {
        // Outside the foreground the tap is ignored. Otherwise it follows the same back rule as
        // the BACK key-up.
        if(isForeground){
            boolean isPullOpen = "TRUE".equals(cameraInfo.getInfoStatus("Pull_Operating"));
            // Canon Camera対応
            if(cameraInfo.getStatus() == 1 && isPullOpen == true
                                                                           && CmnUtil.isEOS() == false){
                showTopMenu();
            }
            else
            {
                finish();
            }
        }
    }
    
    /**
     * 上部選択メニューを呼び出す
     * 
     */
    private void showTopMenu() {
        // Pending GPS info sending is stopped before switching modes.
        if (DEBUG) Log.v(TAG, "showPushWaitActivity");
        if (mGpsInfoSend != null) {
            mGpsInfoSend.ignoreGpsInfoSendFunction();
        }

        // The request goes out only while in the foreground and while this instance is the
        // registered pull and PTP listener. Otherwise it is only logged.
        try{
            // 自身がリスナーとして登録されている場合のみ処理する
            if( isForeground &&
                this == PullEventNotifier.getInstance().getPullEventListener() ){
                if( isForeground &&
                    this == PtpEventNotifier.getInstance().getPtpEventListener() ){

                    // ImageLinkへのリクエストを取消
                    RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());

                    // メッセージ送信
                    Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
                    // Built with what 1 and arg1 2. The send uses source OTHERS, so the matching
                    // pullEndNotify will finish this screen.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = 2;                                  // 起動後のPull処理可否

                    // A failed send is only logged, and the screen stays as it was.
                    if (!RequestManager.sendRequestForImageLink(mServiceMessenger, this, RequestSrcType.OTHERS, msg)) {
                        if (DEBUG) Log.e(TAG, "showPushWaitActivity sendRequestForImageLink error");
                    }
                }else{
                    if(DEBUG) Log.i(TAG, "showPushWaitActivity() : PullMulti is not PtpEventListener or isForeground=" + isForeground);
                }
            }else{
                if(DEBUG) Log.i(TAG, "showPushWaitActivity() : PullMulti is not PullEventListener or isForeground=" + isForeground);
            }
        }catch(Exception e) {
            // Exceptions are caught so that a failure from the ImageLink service cannot end the
            // activity.
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "showPushWaitActivity exception message=" + e.getLocalizedMessage());
        }
    }
    
    /**
     * クリック処理（ログ記録）
     * 
     * \param [in] originalView - オブジェクト
     */
    private void onClickLocationRecord(View originalView) {
        // Clicks are ignored while the camera is blocked.
        if( !CmnUtil.getBlockCameraStatus() )
        {
            // The earlier manager is dismissed before it is replaced, so at most one logging
            // dialog exists.
            if (loggerManager != null) {
                loggerManager.dismiss();
                loggerManager = null;
            }
            loggerManager = new LogerButtonManager(this);

            // クリック
            loggerManager.clicked(originalView);
            // clicked must come before execute, so the manager knows which button started it.
            loggerManager.execute();
        }
    }

    /**
     * クリック処理（ログ取込）
     * 
     * \param [in] originalView - オブジェクト
     */
    private void onClickLocationAdding(View originalView)
    {
        // Zero means no message. Any nonzero id releases the camera block and shows that message.
        int messageId = 0;

        // Camera status lock チェック
        if( !CmnUtil.getBlockCameraStatus() )
        {
            // The block is taken before any check. It is released only when a message is shown, so
            // it remains set when sendGpsInfo starts.
            CmnUtil.setBlockCameraStatus(true);

            // 位置情報Fileの取得
            ArrayList<File> saveFileList = GpsLogFileAnalizer.getLogFilePathList();
            // The camera is fetched once and reused by the checks below, although the limited-mode
            // check asks EOSCore again.
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

            // 未接続時のメッセージ
            if( cameraInfo.getStatus() != 1 )
            {
                // When status is not 1, the wording depends on whether a BLE-paired camera exists.
                if (BlePairingManager.hasPairedCamera()) {
                    // BLE接続時の文言
                    messageId = R.string.Message_UIAlert_SupportedByViaWifi;
                } else {
                    // Wifi接続時(通常)の文言
                    messageId = R.string.WaitCamera_UILabel_OnceConnectMesssage;
                }
                
            } else if (CmnUtil.isEOS() && camera == null) {
                // EOS接続だが接続カメラが取得できない場合
                messageId = R.string.WaitCamera_UILabel_OnceConnectMesssage;            
            } // 接続カメラでGPSログ取込の確認
            else if ( (camera != null) && (!camera.getIsSupportGpsMobileLink()) )
            {
                // カメラの情報が取れている場合: GPS対応機ではない
                messageId = R.string.Message_UILabel_Alert_NotSupportFuncByCamera;
            }
            // 接続カメラでGPSログ取込の確認
            else if( !CmnUtil.getGpsOperatingStatus() )
            {
                // 一時的操作ロック
                messageId = R.string.Message_UILabel_Alert_NotSupportFuncByCamera;
            }
            else if (!CmnUtil.isEOS() &&  // Canon カメラの場合
                     !"TRUE".equals(cameraInfo.getInfoStatus("GPS_Operating"))) {
                // カメラ設定確認中
                messageId = R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting;
            }
            else if (EOSCore.getInstance().getConnectedCamera() != null &&
                     EOSCore.getInstance().getConnectedCamera().getShowLimitedMode() != 0) {
                // In limited mode, DC-type cameras get the camera-setting message and all others
                // get the security message.
                if ((EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC)) {
                    messageId = R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting;                
                } else {
                    messageId = R.string.msg_stat_security; // セキュリティソフト利用中による効果の限定動作メッセージ
                }
            }
            // ログ取込対象のがあるかを確認
            else if( saveFileList == null || saveFileList.isEmpty() )
            {
                // Checks run in order and the first one that matches wins. For example, status 1
                // with EOS, GPS link supported, GPS operating, limited mode 0 and no log files
                // ends here.
                messageId = R.string.Message_UILabel_Alert_AddLocationNoLog;
            }
            else
            {
                // ストレージプロテクトの設定状態確認
                boolean rockStatus = false;
                // With no EOS camera, card protection comes from the "CardProtect" info string. A
                // null value leaves the card unlocked.
                if( camera == null )
                {
                    //------------------------------
                    // Canon Camera
                    //------------------------------
                    // ストレージロックステータス取得
                    String status = cameraInfo.getInfoStatus("CardProtect");
                    if( status != null )
                    {
                        // Only the exact string "TRUE" counts as locked.
                        rockStatus = "TRUE".equals( status );
                    }
                }
                else
                {
                    //------------------------------
                    // EOS Camera
                    //------------------------------
                    // ストレージロックステータス取得 読み取り専用の場合にロック判定
                    EOSStorageInfo storageInfo = camera.getCurrentStorageInfo();
                    // An EOS card counts as locked only when the current storage is in the camera
                    // and its access is read-only.
                    if (storageInfo != null) {
                        if (storageInfo.isStorageInCamera() == true) {
                            if (storageInfo.getAccess() == EOSStorageInfo.EOSAccessType.EOS_ACCESS_READ) {
                                rockStatus = true;
                            }
                        }
                    }
                }

                // プロテクト判定
                if( rockStatus )
                {
                    // A locked card stops the import before any send.
                    messageId = R.string.Message_UIAlert_LockedCard;
                }
                else
                {
                    // GPS対応カメラの場合の特殊処理
                    if( !isValidSend )
                    {
                        // The latch is decided from GPS_Operating when no EOS camera is connected,
                        // and from the camera's GPS mobile link support otherwise.
                        if( camera == null ){
                            if("TRUE".equals(cameraInfo.getInfoStatus("GPS_Operating"))){
                                isValidSend = true;
                            }
                        }else{
                            if (camera.getIsSupportGpsMobileLink()) {
                                isValidSend = true;
                            }
                        }
                    }
                    if( isValidSend )
                    {
                        // 位置情報リスナ停止
                        if (CmnUtil.getGpsServiceStatus()) {
                            // A running GPS service is sent an empty message before the send
                            // starts. A RemoteException is only printed, and the send still goes
                            // ahead.
                            Messenger serviceMessenger = CmnUtil.getServiceMessenger();
                            Message msg = Message.obtain();
                            try {
                                serviceMessenger.send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        if( (saveFileList != null) && !saveFileList.isEmpty()){
                            // Pull is not started after the send, and the send is tagged OTHERS so
                            // that pullEndNotify handles its outcome.
                            mGpsInfoSend.setStartPullWhenDone(false);
                            mGpsInfoSend.sendGpsInfo(saveFileList, this, RequestSrcType.OTHERS);
                        }else{
                            messageId = R.string.Message_UILabel_Alert_AddLocationFailedAll;
                        }
                    }
                    else
                    {
                        // Neither source confirmed GPS support, so the import is refused.
                        messageId = R.string.Message_UILabel_Alert_NotSupportFuncByCamera;
                    }
                }
            }
            
            // メッセージ表示メソッド
            if (messageId != 0) {
                // The block is released before the message appears, so the user can retry after
                // closing it.
                CmnUtil.setBlockCameraStatus(false);
                CmnUtil.showMessage(LocationActivity.this, messageId, true, false);
            } 
        }
    }
    
    /**
     * NFC更新応答通知
     */
    @Override
    public void nfcUpdateRspNotify(RequestCommand request, int executedFunctionNumber, Object NFCResultObj) {
        // 利用しない
    }

    /**
     * wifiのステータス変更時の処理
     * ステータス変更によってマネージャの状態を変更して自動接続を終了する
     */
    @Override
    public void onWifiStatusChange() {

        // A change counts only when both the current and the previous host data exist and the
        // current first element is not empty. For example, first elements "A" then "B" count as a
        // change, the same "A" with a different SSID counts as a change, and an empty current
        // element does not.
        boolean isChenged = false;
        
        // タグの接続情報を取得
        CmnUtil.setHostData(this);
        // The host data is refreshed and then read, so the comparison uses the state after this
        // status change.
        String[] currentData = CmnUtil.getHostData();
        // アクセスポイントを取得
        String currentSsid = CmnUtil.getSsid();

        // スリープや圏外によるステータス変化によるときには変化なしとする
        if(currentData != null && lastHostData != null && 
           currentData[0] != null && !currentData[0].isEmpty() ) {
            // ネットワーク種別で判定
            if(!currentData[0].equals( lastHostData[0])) {
                // 以前の データから変更があった場合
                isChenged = true;
                
            } else if(currentSsid != null && ssidName != null && 
                      !currentSsid.equals(ssidName)) {
                // 以前の データから変更があった場合(Wifiのアクセスポイント判定)
                isChenged = true;
            }
        } 

        // The baseline is always replaced, even with empty data, so the next comparison is made
        // against the latest reading.
        lastHostData = currentData;
        ssidName = currentSsid;

        if(isChenged){
            if(!isNeedBaseActivitySetup){
                // Watching restarts as pause then resume, which re-registers the listeners and,
                // because the watcher was nulled, creates a new Wi-Fi watcher. This happens only
                // on the watching path.
                onPauseForWatching();
                onResumeForWatching();
            }
        }
    }
    
    /**
     * レジューム処理のwithdraw用
     * 
     * onResume内から呼ばれる
     * 
     */
    private void onResumeForWatching(){

        // The connecting status is set before the service starts below.
        ImageLinkUtil.setThrewStatus(ImageLinkUtil.ConnectingThrewStatus.CONNECTING_THERW);
        
        // 接続時のWifi接続情報を取得
        CmnUtil.setHostData(this);
        // The baseline is taken at resume, so onWifiStatusChange compares against the network
        // state from when watching began.
        lastHostData = CmnUtil.getHostData();
        ssidName = CmnUtil.getSsid();
        
        // 切替カメラ以外からの接続に備え、リスナーのセットを行う
        ImageLinkConnectionNotifier.getInstance()
                                   .setListener(this);

        // サービスの起動
        ImageLinkUtil.startServiceContext();
        
        // 通信中の自動復帰対応
        CameraListManager.getInstance().addEventListener(this);

        // Watching接続から生成の画面の場合
        CameraConnectModeStatus.ConnectMode mode = CameraConnectModeStatus.getStatus();
        // Event-receiver setup runs only in the PTP or ALL watching modes. The nickname is set
        // before the search request, so the search uses the current name.
        if(mode == CameraConnectModeStatus.ConnectMode.PTP_WATCHING || mode == CameraConnectModeStatus.ConnectMode.ALL_WATCHING) {
            // EventReceiverのリスナーセットを行う
            CameraEventInitializer.initialER(this);
            
            // ImageLinkサービスの使用モードを設定
            m_theApp.notifyActivityResumed();
            
            // サーチ再開を行う
            ER4CC lib = ER4CC.getInstance();
            // The nickname is read from CmnUtil on every resume, so a renamed device is picked up
            // on the next search.
            lib.setMobileDevName(CmnUtil.getNickName(this));
            
            // EventReceiverのカメラサーチ要求
            lib.searchCamera(true);
        }

        // wifiステータス取得
        if(watcher == null) {
            // setFilter starts delivering Wi-Fi status callbacks to onWifiStatusChange.
            watcher = new WifiStatusWatcher(this, this);
            watcher.setFilter();
        }
    }
    
    /** 
     * 中断時処理（リスナー解放）
     * 
     * onPause内から呼ばれる
     * 
     */
    private void onPauseForWatching(){
        
        // 接続通知リスナーの解除を行う
        ImageLinkConnectionNotifier.getInstance()
                                   .removeListener();
        
        // 通信中の自動復帰対応解除
        CameraListManager.getInstance().removeEventListener(this);

        // Watching接続から生成の画面の場合
        CameraConnectModeStatus.ConnectMode mode = CameraConnectModeStatus.getStatus();
        // Event-receiver teardown checks the same two modes as the setup in onResumeForWatching.
        if(mode == CameraConnectModeStatus.ConnectMode.PTP_WATCHING || mode == CameraConnectModeStatus.ConnectMode.ALL_WATCHING) {
            // EventReceiverのリスナーを解除する
            CameraEventInitializer.deinitialER(this);
        }
        
        // wifiステータス取得を解除
        if(watcher != null) {
            // Nulled so that the next onResumeForWatching builds a fresh watcher.
            watcher.clearFilter();
            watcher = null;
        }
    }
    
    /**
     * NFCタッチ時のインテントフィルタ操作初期化処理
     * 
     * \param [in] activity Frameworkのバージョンチェックのためのコンテキスト
     */
    private void initializeForegroundDispatch(Activity activity){
        // 2.3以上のみ有効
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // The intent targets this same class with SINGLE_TOP, so dispatched tags arrive in
            // onNewIntent of this instance.
            Intent intent = new Intent(LocationActivity.this, this.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            mPendingIntent = PendingIntent.getActivity(LocationActivity.this,
                                                       0, intent, 0);
            // Returns null on devices without NFC, in which case dispatch is never enabled.
            mNfcAdapter = NfcAdapter.getDefaultAdapter(LocationActivity.this);
        }
    }
    
    /**
     * NFCタッチ時のActivity内動作準備処理
     * 
     */
    private void enableForegroundDispatch(){
        // Without an adapter, NFC dispatch is not set up for this screen.
        if(mNfcAdapter != null){
            // intent-filterの必要な対応
            IntentFilter ndefFilter_scheme = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            // The NDEF filter lists three URI schemes; an NDEF intent whose URI uses any one of
            // them matches.
            ndefFilter_scheme.addDataScheme("canon-a01-cw");
            ndefFilter_scheme.addDataScheme("canon-a01-er");
            ndefFilter_scheme.addDataScheme("canon-a01");
            
            // The tech filter matches tags that offer IsoDep or NfcF. Each inner array of
            // techLists must match completely, while the outer array accepts any of its entries.
            IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            
            // 追加
            String[][] techLists = new String[][] { new String[] { IsoDep.class.getName() },new String[] { NfcF.class.getName() } };
            
            // ACTION_TAG_DISCOVEREDの対応
            IntentFilter tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

            // 追加
            IntentFilter[] filters = new IntentFilter[] { ndefFilter_scheme, techFilter, tagFilter };

            if(DEBUG)Log.v(TAG, "enableForegroundDispatch");
            
            // While this is enabled, matching tags go to this activity in place of the
            // manifest-declared handlers.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, filters, techLists);
        }
    }
    
    /**
     * NFCタッチ時のamManifest.xmlで指定しているActivity
     * 本クラスでの動作停止にする
     * 
     */
    public void disableForegroundDispatch(){
        if(mNfcAdapter != null){
            if(DEBUG)Log.v(TAG, "disableForegroundDispatch");
            // Must run in onPause, because foreground dispatch may only stay active while the
            // activity is resumed.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }
    
    private void showErrMessage(){
        // A connected camera (status 1) gets a toast. Otherwise an open message dialog is closed
        // first, so that two dialogs are not stacked.
        if (cameraInfo.getStatus() == 1){

            // Toast show
            String str = getString(R.string.Message_UIAlert_CameraConectedNfcTouch);
            ToastUtil.showToast(this, str, Toast.LENGTH_LONG, true);
            
        }else {
            // ダイアログManager
            DialogManager dlg = CmnUtil.getMessageDlg();
            // An already-shown dialog is dismissed before the NFC back-to-top message is shown.
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
            // カメラ応答状態でメッセージを出す
            CmnUtil.showMessage(LocationActivity.this, R.string.Message_UILabel_BackToTopMesssageNfc, true, false);
        }
    }
}
