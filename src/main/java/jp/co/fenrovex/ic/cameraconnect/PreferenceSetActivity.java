/*
 * Shows the app's settings screen and keeps the camera-link services and listeners in step with
 * the activity's lifecycle. onCreate builds the preference list, reads the launch mode with
 * checkSurface and sizes the window, and onResume/onPause register and remove preference,
 * ImageLink, push, GPS and camera-list listeners. Two flags from checkSurface (fromCheck,
 * waitCheck) and the static homeFlg decide which cleanup onPause does and where the back key
 * leads. Camera events arrive through handleEvent, which either tears the connection down and
 * returns to the splash screen or reacts to a detected DS camera.
 */
package jp.co.fenrovex.ic.cameraconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SettingBaseActivity;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashBaseActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;
import jp.co.fenrovex.ic.camcomapp.share.util.SupportUtil;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BleCameraInfo;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BlePairingManager;
import jp.co.fenrovex.ic.cameraconnect.camlist.CameraListManager;
import jp.co.fenrovex.ic.cameraconnect.camlist.ICameraItem;
import jp.co.fenrovex.ic.cameraconnect.event.CameraEventInitializer;
import jp.co.fenrovex.ic.cameraconnect.event.CameraEventListener;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus.ConnectMode;
import jp.co.fenrovex.ic.eos.eosremote.ER4CC;

public class PreferenceSetActivity extends SettingBaseActivity
                                        implements CameraEventListener
{
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "PreferenceSetActivity";

    /**
     * Static so other classes can ask through isAlived() whether an instance exists; it is true
     * from onCreate until onDestroy.
     */
    private static boolean isAlived = false;
    /**
     * Set only by onSaveInstanceState and cleared in onResume, so onPause uses it to tell a move
     * to the background from an ordinary pause.
     */
    private static boolean homeFlg  = false;

    /**
     * Example: on a 1280x800 tablet display the settings window becomes 1024x640.
     */
    private final float TABLET_MENU_SCALE = 0.8f; //タブレット時のメニュー画面の表示サイズ(比率)

    private ForLauncher_TheApp m_theApp;

    /**
     * Set by checkSurface when the launching intent's SurfaceType extra is 2; waitCheck is set
     * when it is 3, so at most one of them is true.
     */
    private boolean fromCheck = false;
    private boolean waitCheck = false;

    
    /**
     * Never cleared, so each activity instance reacts to a detected DS camera only once.
     */
    private boolean isAlreadyMessage;
    
    public static boolean isAlived()
    {
        return isAlived;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate so the theme applies to the views the base
        // class creates; tablets keep the default theme.
        if( ! CmnInfo.getInstance().isTabletDevice() ) {
            setTheme( R.style.AppSettengTheme );
        }

        super.onCreate(savedInstanceState);
        isAlived = true;

        // A status of -1 sends the user to the splash screen and skips building the preferences
        // entirely, so m_theApp stays unset in that case.
        if (cameraInfo.getStatus() == -1) {
            if(DEBUG) Log.i( TAG, "onResume() unknown camera status" );

            SplashBaseActivity.showSplashBaseActivity(this, SplashBaseActivity.SurfaceType.SPLASH_VIEW);
        }
        else {
            CmnInfo info = CmnInfo.getInstance();
            if( ! info.isTabletDevice() ) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            }
            mContext = this;

            // TopBarラベル指定
    		((TextView)findViewById(R.id.topbar_text))
            .setText(R.string.Common_AnyCtrl_Setting);
            
            // xmlファイルからアプリケーションの設定をするPreferenceScreenをレイアウト
            addPreferencesFromResource(R.layout.cc_app_prefs_main);
            // The option preferences are appended after the main screen only when the developer
            // flag is on.
            if (CmnUtil.DEVELOPERS_TOOL_FLAG) {
                addPreferencesFromResource(R.layout.cc_app_prefs_option);
            }
            m_theApp = (ForLauncher_TheApp) this.getApplication();

            checkSurface();
            try {
                CmnUtil.setBlockCameraStatus(false);

                // バージョン情報の表示
                String packegeName = getPackageName();
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packegeName, PackageManager.GET_META_DATA);
                String version = packageInfo.versionName + "\n" +
                getString(R.string.Splash_UILabel_Copyright);
                Preference prefVersion;
                prefVersion = findPreference("Version");
                prefVersion.setSummary(version);

            }
            catch (NameNotFoundException nnfe) {
                nnfe.printStackTrace();
                if(DEBUG) Log.e( TAG, "onCreate NameNotFoundException message=" +
                                                            nnfe.getLocalizedMessage() );
            }
            catch(Exception e) {
                e.printStackTrace();
                if(DEBUG) Log.e( TAG, "onCreate exception message=" +
                                                        e.getLocalizedMessage() );
            }

            // The app is marked active only for a normal launch with a camera status of 1; when
            // fromCheck is true, onResume does this instead.
            if( (fromCheck == false) && (cameraInfo.getStatus() == 1) ) {
                CmnUtil.setAppStatus( true );
            }

            setwindowLayout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(DEBUG) Log.v(TAG, "onDestroy");

        // Clears the camera-status block that onCreate also clears, so no block outlives this
        // screen.
        CmnUtil.setBlockCameraStatus( false );
        isAlived = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(DEBUG) Log.v(TAG, "onStart");

        checkSurface();
        try {
            // Refreshes the nickname summary each time the screen becomes visible, so a name
            // changed elsewhere shows here.
            setSummary("NickName");
        }
        catch(Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e( TAG, "onStart exception message=" +
                                                        e.getLocalizedMessage() );
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(DEBUG) Log.v( TAG, "onStop" );
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(DEBUG) Log.v( TAG, "onResume() homeFlg=" + homeFlg );
        CmnUtil.setContext( this );

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( Intent.ACTION_USER_PRESENT );
        // Paired with the unregisterReceiver in onPause; each resume registers it once more.
        registerReceiver( mUserPresentReceiver, intentFilter );

        // While the app is inactive and a push is running or has just ended, the push reception
        // screen takes over and none of the listeners below are registered.
        if( (CmnUtil.getAppStatus() == false) &&
            ((CmnUtil.getDuringPush() == true) || (backPushEndFlg == true)) ) {
            if(DEBUG) Log.i( TAG, "onResume() during push" );

            showPushReceptionActivity(null);
        }
        else {
            CmnUtil.setSettingStatus( false );

            checkSurface();
            try {
                // 設定値リスナー保持
                // ※Preference画面を使用しているのでリスナを使うことでリアルタイムで
                //   値を監視できる(値変更→即getSharedPreferences→変更後の値が反映)
                getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(
                        listener );
                // ImageLink接続リスナー通知先設定
                ImageLinkConnectionNotifier.getInstance().setListener( this );

                PushEventNotifier.getInstance().setPushReceptionListener( this );
                PushEventNotifier.getInstance().setPushStartEndListener( this );

                GpsEventNotifier.getInstance().setGpsEventListener( this );

                // In the fromCheck mode the app is reactivated and, after a trip to the
                // background, the ImageLink service is restarted, undoing what onPause stopped.
                if( fromCheck == true ) {
                    // WiFi接続待機中に設定を表示した場合はReconnect&ActionをStart
                    CmnUtil.setAppStatus( true );

                    if( homeFlg == true ) {
                        if(DEBUG) Log.i( TAG, "startService - ImageLinkThread" );
                        ImageLinkUtil.startServiceContext();
                    }
                }
                else {
                    // Otherwise a camera status other than 1 clears homeFlg and returns early to
                    // the splash screen, skipping the camera-list, event and BLE setup below.
                    if (cameraInfo.getStatus() == 1) {
                        CmnUtil.setAppStatus(true);
                    } else {
                        homeFlg = false;
                        if(DEBUG) Log.v( TAG, "onResume() not run camera status" );

                        SplashBaseActivity.showSplashBaseActivity(this, SplashBaseActivity.SurfaceType.SPLASH_VIEW);
                        return;
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                if(DEBUG) Log.e( TAG, "onResume exception message=" +
                                                        e.getLocalizedMessage() );
            }

            homeFlg = false;

            CameraListManager.getInstance().addEventListener( this );

            // 画像閲覧モード中は相手カメラの切断を監視する
            CameraConnectModeStatus.ConnectMode currentMode = CameraConnectModeStatus.getStatus();
            // Only the two watching modes need the event link set up, so a camera disconnect is
            // reported while images are viewed; onPause tears it down for the same modes.
            if( (currentMode == ConnectMode.PTP_WATCHING) ||
                (currentMode == ConnectMode.ALL_WATCHING) ) {
                CameraEventInitializer.initialER( this );
                ER4CC.getInstance().setMobileDevName( CmnUtil.getNickName( this ) );
            }

            m_theApp.notifyActivityResumed();

            // When BLE remote is supported, any pairing data left over is discarded on every
            // resume.
            if (SupportUtil.isSupportBleRemote(this)) {
                if (BlePairingManager.getInstance() != null) {
                    BlePairingManager.getInstance().clearInfo();
                }
                BleCameraInfo.clearInstance();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(DEBUG) Log.v( TAG, "onPause() homeFlg=" + homeFlg );

        // Cleared on every pause, so a push end is shown by the next onResume only if it is
        // flagged again.
        backPushEndFlg = false;

        unregisterReceiver( mUserPresentReceiver );

        try {
            // After onSaveInstanceState the app is marked inactive; in the fromCheck mode all
            // notifier listeners are also dropped and the ImageLink service is stopped, which
            // onResume restarts.
            if( homeFlg == true ) {
                CmnUtil.setAppStatus( false );
                if( fromCheck == true ) {
                    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
                            listener );

                    ImageLinkConnectionNotifier.getInstance().removeListener();

                    PushEventNotifier.getInstance().removePushReceptionListener();
                    PushEventNotifier.getInstance().removePushStartEndListener();

                    GpsEventNotifier.getInstance().removeGpsEventListener();

                    // WiFi接続待機中に設定を表示した場合はStop
                    if(DEBUG) Log.i( TAG, "stopService - ImageLinkThread" );
                    ImageLinkUtil.stopServiceContext();
                }
            }
            else {
                // In an ordinary pause only the preference listener is removed; the other notifier
                // listeners stay set.
                getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
                        listener );
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e( TAG, "onPause exception message=" +
                                                    e.getLocalizedMessage() );
        }

        // Always removed, whichever branch ran above.
        CameraListManager.getInstance().removeEventListener( this );

        // CameraInitializerのdeinitialER()を呼び出し
        // イベントを終了させておく
        CameraConnectModeStatus.ConnectMode currentMode = CameraConnectModeStatus.getStatus();
        if( (currentMode == ConnectMode.PTP_WATCHING) ||
            (currentMode == ConnectMode.ALL_WATCHING) ) {
            CameraEventInitializer.deinitialER( this );
        }

        m_theApp.notifyActivityPaused();
    }

    /**
     * Activityの状態を保存する.
     * @param  outState Bundle
     * @return なし
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(DEBUG) Log.v( TAG, "onSaveInstanceState" );

        // Marks that the activity may be leaving the foreground; onPause and the next onResume
        // read this static flag.
        homeFlg = true;
    }

    /**
     * 画面の向きが変更された場合に呼び出される.
     * @param  newConfig 画面の向き
     * @return なし
     * @note   なし
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the window size so a tablet keeps its 80% window after rotation.
        setwindowLayout();
    }
    
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean dispatch = true;

        if(DEBUG) {
            Log.v( TAG, "dispatchKeyEvent(keyCode = " + event.getKeyCode() + ")" );
        }
        // Activity kill時に設定を元に戻す
        if( (event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
            (event.getAction() == KeyEvent.ACTION_UP) ) {
            // fromCheck goes back to the search view and marks the settings state; waitCheck goes
            // back to the connected view; in any other mode back is handled normally.
            if (fromCheck == true) {
                // WiFi接続待機中
                CmnUtil.setSettingStatus( true );

                SplashBaseActivity.showSplashBaseActivity(this, SplashBaseActivity.SurfaceType.SEARCH_VIEW);

                return dispatch;
            }
            else if (waitCheck == true) {
                // WiFi設定待機中
                SplashBaseActivity.showSplashBaseActivity(this, SplashBaseActivity.SurfaceType.CONNECTED_VIEW);

                return dispatch;
            }
        }
        // Menuキー長押し無効化
        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS){
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU){
                return dispatch;
            }
        }

        // The search key is always consumed and never reaches the base class.
        if( event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ) {
            // SEARCHキーは無効とする
            return dispatch;
        }

        dispatch = super.dispatchKeyEvent(event);

        return dispatch;
    }

    /**
     * Required by CameraEventListener; this screen does nothing on this notice.
     */
    @Override
    public void noticeConnectTo() {
    }

    /**
     * CameraEventListener.
     *
     * @param  inEventType  : イベント通信が送られてきたInterface種別
     * @param  inObject     : インスタンスデータ
     * @param  inEvent      : 通知されたイベント通信
     * @return -
     * @note   関連が深いActivityでの画面遷移など
     */
    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject,
            EOSEvent inEvent) {

        // イベントIDを取得
        EOSEvent.EventID eventID = inEvent.getEventID();

        // イベント通信種別に応じた処理
        switch (eventID) {
            // Only disconnect and detection events are handled; every other event ID is ignored.
            case EOS_EVENT_CAMERA_DISCONNECTED: {
                checkCameraDisconnected();
                break;
            }
            case EOS_EVENT_CAMERA_DETECTED: { //カメラ検出リスト変更
                checkCameraDetectedList();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * カメラ切断時の終了処理を行い、スプラッシュ画面へ遷移する.
     */
    private void checkCameraDisconnected(){
        // Read before the cleanup so the NFC path can decide whether to remove the Wi-Fi
        // configuration.
        boolean isNeedRemoveWifiConfig = CmnInfo.TouchConnectionStatus.isNeedRemoveWifiConfig;
        // After a successful NFC touch connection both the Wi-Fi and NFC actions are finished;
        // after a BLE handover only Wi-Fi is finished, with its configuration always removed;
        // otherwise neither runs.
        if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {
            WifiConnectionManager.getInstance().finishWiFiAction(isNeedRemoveWifiConfig);
            NfcConnectionManager.getInstance().finishNFCAction();
        }else if (BleCameraInfo.isBleHandover){
            //Bluetoothからの場合はSSIDの削除は必須
            WifiConnectionManager.getInstance().finishWiFiAction(true);
        }

        // The save count and the move to the search view happen whichever connection path was
        // used.
        CmnUtil.resetSaveCount(); // 保存枚数をリセット
        // （遷移先：スプラッシュ画面（画面最上面位置））
        SplashActivity.showSplashBaseActivity(this, SplashBaseActivity.SurfaceType.SEARCH_VIEW);
    }
    
    private void checkCameraDetectedList() {
        // The app's list is refreshed with an empty list (initial capacity 10) before the
        // manager's current list is read.
        m_theApp.refreshCameraList(new ArrayList<ICameraItem>(
                10), null);

        CameraListManager listMgr = CameraListManager.getInstance();
        if (listMgr != null) {
            List<ICameraItem> list = listMgr.getCameraList();
            // An empty or null list does nothing; otherwise the first camera of kind DS decides
            // the outcome, and other kinds are skipped.
            if (list != null && list.size() > 0) {
                Iterator<ICameraItem> itr = list.iterator();
                while (itr.hasNext()) {
                    ICameraItem itfCamItem = itr.next();
                    if (ICameraItem.e_CameraKind.DS == itfCamItem.getCameraKind()) {

                        if (isAlreadyMessage) {
                            return;
                        }
                        // 選択されたデバイスがすでに他の機器と接続されている
                        isAlreadyMessage = true;

                        // On first detection the screen closes unless the camera status is 1;
                        // later detections return at once.
                        if(cameraInfo.getStatus() != 1){
                            finish();
                        }
                        return;
                    }
                }
                return;
            }
        }
    }

    protected void checkSurface() {
        // A missing extra gives -1, which clears both flags; 2 and 3 set fromCheck or waitCheck.
        int topSurface = getIntent().getIntExtra("SurfaceType", -1);

        if( topSurface == 2 ) {
            fromCheck = true;
        }
        else {
            fromCheck = false;
        }

        if( topSurface == 3 ) {
            waitCheck = true;
        }
        else {
            waitCheck = false;
        }
    }

    /**
     * Displayサイズに合わせたレイアウトの設定を行う.
     * (主にタブレット時の表示サイズ・位置変更)
     * @param  なし
     * @return なし
     * @note   なし
     */
    private void setwindowLayout() {
        // Phones keep MATCH_PARENT in both directions; only tablets get a smaller, centred size.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // 通常は全画面表示

        if( CmnInfo.getInstance().isTabletDevice() ) {
            // Windowsマネージャのインスタンス取得
            WindowManager wm = (WindowManager) getSystemService( WINDOW_SERVICE );

            // 大きさを設定
            params.width = (int) (wm.getDefaultDisplay().getWidth() * TABLET_MENU_SCALE);
            // Each side is scaled separately and truncated by the int cast, so 1080 x 0.8 gives
            // 864.
            params.height = (int) (wm.getDefaultDisplay().getHeight() * TABLET_MENU_SCALE);

            // Centring puts the margin left by the 80% size equally on both sides.
            params.gravity = Gravity.CENTER;            // 表示位置
        }

        // レイアウトを設定
        mLayout.setLayoutParams( params );

        // 背景を黒で塗りつぶす
        ColorDrawable color =
                new ColorDrawable(android.graphics.Color.BLACK);
        // A black background is set whether or not the window was shrunk.
        mLayout.setBackgroundDrawable(color);
    }

    /**
     * Registered in onResume and removed in onPause, so it only hears unlock events while the
     * screen is in the foreground.
     */
    protected BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_USER_PRESENT is sent when the user unlocks the device; the filter only admits
            // this action, but the check guards the call anyway.
            if( intent.getAction().equals(Intent.ACTION_USER_PRESENT) ) {
                // スリープからの復帰
                ImageLinkUtil.onActivate(); // ImageLinkAPIに通知
            }
        }
    };
}
