/*
 * Runs a Bluetooth LE remote-control screen for a camera with two overlays, a play surface and a
 * rec surface. A top radio group switches between them, and setSurface shows one at a time
 * according to mRemoteMode. A user radio tap sends a session-start request, and its completion
 * callback sets mRemoteMode. Session, play-button, shoot-status, error and disconnect events from
 * EOSEventBroadcaster reach handleEvent, which updates the surfaces, the status marks and the
 * photo/movie slider. The radio group's tag tells programmatic checks apart from user taps.
 * onCreate needs a camera in BleCameraInfo or the activity finishes, and the screen also ends on
 * session OFF, on disconnect, or when Bluetooth turns off.
 */
package jp.co.fenrovex.ic.cameraconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSBLERemoteControlService;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BleCameraInfo;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BleErrorChecker;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BlePairingManager;
import jp.co.fenrovex.ic.cameraconnect.camlist.CameraListManager;
import jp.co.fenrovex.ic.cameraconnect.ui.surface.BlePlaySurface;
import jp.co.fenrovex.ic.cameraconnect.ui.surface.BleRecSurface;
import jp.co.fenrovex.ic.eos.eosremote.MyUtilLib;

/**
 * BLE リモートアクティビティ
 */
public class BleRemoteActivity extends Activity implements EOSEventListener, BlePairingManager.BleSessionStatusCallback {

    /**
     * Read once from CmnUtil.getLogStatus(). It gates the logs and the developer toasts. The
     * separate BlePairingManager.getBleCameraDebugToast(this) check gates the state and error
     * toasts.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "BleRemoteActivity";

    /** BLE無線ON/OFF切替待ち時間（ミリ秒） */
    private static final long BLE_STATE_CHANGE_WAIT_TIME = 200;

    /**
     * The two screens. PLAY shows overlayPlayFrame and RECODE shows overlayRecFrame, as chosen in
     * setSurface. mRemoteMode holds the current one.
     */
    public static enum remoteMode {
        PLAY,
        RECODE
    };

    /** ハンドラ */
    private final Handler mHandlerUI = new Handler();

    /** リモート動作モード */
    private remoteMode mRemoteMode = remoteMode.PLAY;

    /** プレイ系インターフェース */
    private BlePlaySurface mPlaySurface;
    /** 撮影系インターフェース */
    private BleRecSurface mRecSurface;

    /**
     * Status marks over the rec screen. onCreate hides them, and updateShootStatus shows them:
     * hold on REL_ON_HOLD, self-timer on either countdown, bulb on REL_BULB_ON, and rec on MOV_ON.
     */
    private View mHoldMark;
    private View mSelfTimerMark;
    private View mBulbMark;
    private View mRecMark;

    /** カメラ接続情報 */
    private EOSBLECamera mBleCamera = null;

    /** 再生ボタン状態 */
    private EOSBLERemoteControlService.RemoconPlayBtnList mPlayBtnList = null;

    /**
     * Set when the power-off dialog is shown and cleared only by dismissAlertPowerOffDialog. While
     * it is set, showAlertPowerOff builds no second dialog.
     */
    private DialogManager mAlertPowerOffDialog;

    /**
     * Plays the same role for the USB shooting dialog. Its OK button clears it, so a later USB
     * error can show the dialog again.
     */
    private DialogManager mRecNgForUsbDialog;

    /**
     * ライフサイクル
     */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if ( DEBUG ) {
            Log.v( TAG, "onCreate()" );
        }

        setContentView(R.layout.ble_remote_activity);

        // Setup goes on only when the shared BleCameraInfo holds a camera. Otherwise the activity
        // finishes, and nothing below runs, because every later step sits inside the else
        // branches.
        if ( BleCameraInfo.getInstance() == null ) {
            finish();
        } else {
            mBleCamera = BleCameraInfo.getInstance().getBleCamera();
            if (mBleCamera == null) {
                finish();
            } else {
                // The initial play-button state. The PLAY_BUTTON_CHANGED case in handleEvent
                // replaces it later.
                mPlayBtnList = BleCameraInfo.getInstance().getPlayBtnList();

                mHoldMark = findViewById(R.id.hold_mark_textView);
                mHoldMark.setVisibility(View.INVISIBLE);
                mSelfTimerMark = findViewById(R.id.selftimer_mark_textView);
                mSelfTimerMark.setVisibility(View.INVISIBLE);
                mBulbMark = findViewById(R.id.bulb_mark_imageView);
                mBulbMark.setVisibility(View.INVISIBLE);
                mRecMark = findViewById(R.id.rec_mark_imageLayout);
                mRecMark.setVisibility(View.INVISIBLE);

                // タブレット対応
                CmnInfo cmnInfo = CmnInfo.getInstance();
                // Phones are fixed to portrait and only tablets rotate. This is why
                // onConfigurationChanged resizes anything only on tablets.
                if (!cmnInfo.isTabletDevice()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                mPlaySurface = (BlePlaySurface) findViewById(R.id.overlayPlaySurfaceView);
                mRecSurface = (BleRecSurface) findViewById(R.id.overlayRecSurfaceView);

                // Both overlays get the same camera so their controls can send commands.
                // doPostPowerOffDialog later sets these to null to stop further input.
                mPlaySurface.setBleCamera(mBleCamera);
                mPlaySurface.setPlayBtnList(mPlayBtnList);
                mRecSurface.setBleCamera(mBleCamera);

                ViewTreeObserver vto1 = findViewById(R.id.overlayPlaySurfaceView).getViewTreeObserver();
                // The listener is never removed, so setCanvas runs after every layout pass. Each
                // surface gets its frame view once sizes are known and again on each re-layout,
                // such as a tablet rotation.
                vto1.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        mPlaySurface.setCanvas( findViewById(R.id.overlayPlayFrame) );
                    }
                });

                ViewTreeObserver vto2 = findViewById(R.id.overlayRecSurfaceView).getViewTreeObserver();
                vto2.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        mRecSurface.setCanvas( findViewById(R.id.overlayRecFrame) );
                    }
                });

                if ( DEBUG ) {
                    Log.d( TAG, "onCreate : RemoconMode Buff --> " + mBleCamera.getRemoconMode() +
                            " / CameraListManager Last receive : " + CameraListManager.getSessionState() );
                }

                // The session state last seen by CameraListManager must not be OFF. If it is OFF,
                // the else branch at the end finishes the activity.
                if (CameraListManager.getSessionState() != EOSBLERemoteControlService.REMOCON_SESSION_STATE.OFF) {

                    // The camera's current remote mode picks the first screen.
                    // changeRemoteControlMode(..., true) sets mRemoteMode and checks the matching
                    // radio button before the listener is attached, so no command is sent. Any
                    // mode other than REC or PLAY finishes, and the return stops the rest of
                    // setup.
                    EOSBLERemoteControlService.RemoconMode reqMode = mBleCamera.getRemoconMode();

                    if (reqMode == EOSBLERemoteControlService.RemoconMode.REC) {
                        changeRemoteControlMode(remoteMode.RECODE, true);
                    } else if (reqMode == EOSBLERemoteControlService.RemoconMode.PLAY) {
                        changeRemoteControlMode(remoteMode.PLAY, true);
                    } else {
                        finish();
                        return;
                    }

                    // タブの切替無し
                    findViewById(R.id.topbar_button).setVisibility(View.INVISIBLE);
                    // The tab button is swapped for the home button. onBack answers clicks on this
                    // id by opening the power-off dialog.
                    findViewById(R.id.topbar_home_button).setVisibility(View.VISIBLE);
                    // タイトル非表示
                    findViewById(R.id.topbar_text).setVisibility(View.INVISIBLE);
                    // 撮影再生モード変更 有効
                    RadioGroup rg = (RadioGroup) findViewById(R.id.topbar_remote_select);
                    rg.setVisibility(View.VISIBLE);

                    // ラジオボタン設定
                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        // The group tag tells user taps from programmatic checks. A null tag means
                        // a user tap: a startRemoteSeeeion request goes out, and mRemoteMode is
                        // left to its completion callback. A non-null tag, set by
                        // changeRemoteControlMode, means no command is sent. In that case, only if
                        // the checked button disagrees with mRemoteMode is the other button
                        // re-checked so the two agree again. Either way the tag is cleared at the
                        // end.
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                            RadioButton playRadioButton = (RadioButton) findViewById(R.id.left_radioButton);
                            RadioButton recRadioButton = (RadioButton) findViewById(R.id.right_radioButton);

                            // 接続ステータス チェック
                            if ((mBleCamera != null && mBleCamera.getBleConnectState() != 2))
                            {
                                // Any camera connect state other than 2 ends the screen instead of
                                // switching. A null mBleCamera skips this check.
                                finish();
                                return;
                            }
                            else if( playRadioButton.isChecked() )
                            {
                                // Play cannot be picked while the camera is shooting or the rec
                                // surface awaits a shoot-status reply. In RECODE the rec button is
                                // re-checked with a false tag. The nested listener call treats
                                // that as programmatic, so no command goes out, and the tag is
                                // cleared before returning.
                                if( isRemoteShootingState() ) {
                                    // 撮影中は動作モード変更が出来ない
                                    if( mRemoteMode == remoteMode.RECODE ) {
                                        changeRemoteControlMode( remoteMode.RECODE, false );
                                    }

                                    group.setTag(null);
                                    return;
                                }

                                // A null tag means a user tap. Touch on both overlays stays off
                                // until handleEvent receives a session status change, whatever the
                                // reply.
                                if( group.getTag() == null ) {
                                    if (mPlaySurface != null && mRecSurface != null) {
                                        // レスポンス待ちの為、UI回りのタッチ処理を一時的に無効にする
                                        mPlaySurface.setNoMoreTouch(true);
                                        mRecSurface.setNoMoreTouch(true);
                                    }

                                    // 再生に移行
                                    if (DEBUG) Log.d(TAG, "startRemoteSeeeion(PLAY_START)");
                                    // Both buttons stay unclickable until the completion callback
                                    // runs, so a second tap cannot start another request in the
                                    // meantime.
                                    playRadioButton.setClickable(false);
                                    recRadioButton.setClickable(false);
                                    // Requests the play session. The screen does not change here,
                                    // only in the callback below.
                                    mBleCamera.startRemoteSeeeion(
                                            EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL.PLAY_START,
                                            new EOSBLECamera.EOSBLERemoteControlComplete() {

                                                @Override
                                                public int completeRemoconCommand(EOSError eosError, Object object) {
                                                    if (DEBUG) {
                                                        Log.v(TAG, "startRemoteSeeeion(PLAY_START) --> completeRemoconCommand");
                                                    }
                                                    // Clickability comes back on any reply, whether it
                                                    // is a success or an error.
                                                    playRadioButton.setClickable(true);
                                                    recRadioButton.setClickable(true);

                                                    // Only error ID 0 switches the screen. The rec
                                                    // surface's shoot controls are force-cleared,
                                                    // mRemoteMode becomes PLAY and setSurface shows the
                                                    // play frame. Any other ID keeps mRemoteMode and the
                                                    // checked radio button as they are and only logs in
                                                    // DEBUG.
                                                    if (eosError.getErrorID() == 0) {
                                                        // 撮影Surfaceを初期化する
                                                        if (mRecSurface != null) {
                                                            mRecSurface.forcedClearShootControl();
                                                        }
                                                        mRemoteMode = remoteMode.PLAY;
                                                        setSurface();
                                                    } else {
                                                        // エラー表示
                                                        if (DEBUG) Log.v(TAG, "completeRemoconCommand : ERROR[ " + eosError + " ]");
                                                    }

                                                    if (DEBUG) {
                                                        // The toast is posted through mHandlerUI, so it is
                                                        // shown on the main thread whichever thread runs
                                                        // this callback.
                                                        mHandlerUI.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(BleRemoteActivity.this, "startRemoteSeeeion(PLAY_START) --> completeRemoconCommand : Type = " + eosError.getErrorType() + " / id = " + eosError.getErrorID(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }

                                                    return 0;
                                                }
                                            });

                                } else {
                                    // A non-null tag means a programmatic check. For example,
                                    // changeRemoteControlMode(PLAY, false) from the rec branch
                                    // leaves mRemoteMode at PLAY, so nothing more happens here.
                                    // With mRemoteMode at RECODE, the rec button is checked again.
                                    if( DEBUG ) Log.w( TAG, "PLAY_START ROUTE >> group.getTag : " + group.getTag() );

                                    if( mRemoteMode == remoteMode.RECODE ) {
                                        changeRemoteControlMode( remoteMode.RECODE, false );
                                    }
                                }
                            } else if( recRadioButton.isChecked() ) {
                                // Rec is requested without the shooting-state check that guards
                                // the play branch. The same touch and click locks apply until the
                                // reply.
                                if( group.getTag() == null ) {
                                    if (mPlaySurface != null && mRecSurface != null) {
                                        // レスポンス待ちの為、UIのタッチ処理を一時的に無効にする
                                        mPlaySurface.setNoMoreTouch(true);
                                        mRecSurface.setNoMoreTouch(true);
                                    }

                                    // 撮影に移行
                                    if (DEBUG) Log.d(TAG, "startRemoteSeeeion(REC_START)");
                                    playRadioButton.setClickable(false);
                                    recRadioButton.setClickable(false);
                                    mBleCamera.startRemoteSeeeion(
                                            EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL.REC_START,
                                            new EOSBLECamera.EOSBLERemoteControlComplete() {
                                                @Override
                                                public int completeRemoconCommand(EOSError eosError, Object object) {
                                                    if (DEBUG) {
                                                        Log.v(TAG, "startRemoteSeeeion(REC_START) --> completeRemoconCommand");
                                                    }
                                                    playRadioButton.setClickable(true);
                                                    recRadioButton.setClickable(true);

                                                    // On success only mRemoteMode and the shown frame
                                                    // change. Unlike the play branch, the other surface
                                                    // is not cleared.
                                                    if (eosError.getErrorID() == 0) {
                                                        mRemoteMode = remoteMode.RECODE;
                                                        setSurface();
                                                    } else {
                                                        // エラー表示
                                                        if (DEBUG) Log.v(TAG, "completeRemoconCommand : ERROR[ " + eosError + " ]");
                                                    }

                                                    if (DEBUG) {
                                                        mHandlerUI.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(BleRemoteActivity.this, "startRemoteSeeeion(REC_START) --> completeRemoconCommand : Type = " + eosError.getErrorType() + " / id = " + eosError.getErrorID(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }

                                                    return 0;
                                                }
                                            });
                                } else {
                                    if( DEBUG ) Log.w( TAG, "REC_START ROUTE >> group.getTag : " + group.getTag() );

                                    // For example, a session event REC while in PLAY calls
                                    // changeRemoteControlMode(RECODE, true). That sets mRemoteMode
                                    // to RECODE before checking rec, so this test fails and
                                    // nothing is re-checked. A false tag with mRemoteMode still
                                    // PLAY puts the play button back.
                                    if( mRemoteMode == remoteMode.PLAY ) {
                                        changeRemoteControlMode( remoteMode.PLAY, false );
                                    }
                                }
                            }

                            // Runs after every branch except the early returns. It shows the frame
                            // for the current mRemoteMode, which has not changed yet when a
                            // request was just sent. Clearing the tag makes the next change count
                            // as a user tap.
                            setSurface();
                            group.setTag(null);
                            if (DEBUG) Log.d(TAG, "onCheckedChanged --- checkedId : " + checkedId);
                        }

                    });

                    // The initial changeRemoteControlMode call set the tag before this listener
                    // existed, so it is cleared here. If it were left set, the first user tap
                    // would be taken as programmatic and would send no command.
                    rg.setTag(null);

                    // 静止画、動画モード変更
                    SeekBar modeSeekBar = (SeekBar) findViewById(R.id.rec_mode_seekBar);
                    modeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        // Only the release of the slider acts. Nothing changes while the rec
                        // surface waits for a shoot-status reply. Progress 0 picks PICTURE only
                        // from MOVIE, so BULB and HOLD stay as they are. Any other progress picks
                        // MOVIE unless it is already set.
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            if( mRecSurface == null ) return;

                            if( !mRecSurface.isWaitReplyShootStatusChanged() ) {
                                if(seekBar.getProgress() == 0){
                                    if( mRecSurface.getShootMode() == BleRecSurface.ShootMode.MOVIE ) {
                                        // 動画モードの場合に静止画モードにする
                                        mRecSurface.setShootMode(BleRecSurface.ShootMode.PICTURE);
                                        if( DEBUG ){
                                            Toast.makeText(BleRemoteActivity.this, "\u9759\u6b62\u753b\u30e2\u30fc\u30c9\u9078\u629e", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    if (mRecSurface.getShootMode() != BleRecSurface.ShootMode.MOVIE) {
                                        mRecSurface.setShootMode(BleRecSurface.ShootMode.MOVIE);
                                        if( DEBUG ){
                                            Toast.makeText(BleRemoteActivity.this, "\u9332\u753b\u30e2\u30fc\u30c9\u9078\u629e", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }

                    });

                    // 最新の情報で画面を更新する
                    EOSBLERemoteControlService.RemoconShootStateList remoteShootState;
                    // The camera's stored shoot state fills in the marks, the slider and the shoot
                    // mode before any SHOOT_STATUS_CHANGED event arrives.
                    remoteShootState = mBleCamera.getRemoteShootState();
                    updateShootStatus(remoteShootState);

                    // Events are subscribed only after setup succeeds. onDestroy unsubscribes on
                    // every path.
                    EOSEventBroadcaster.getInstance().addEventListener( EOSEvent.EventType.EOS_CORE_EVENT, this );
                    EOSEventBroadcaster.getInstance().addEventListener( EOSEvent.EventType.EOS_CAMERA_EVENT, this);

                    // Touch is enabled only once the screen, the listeners and the initial state
                    // are in place.
                    if (mPlaySurface != null && mRecSurface != null) {
                        // UIのタッチ処理の有効化
                        mPlaySurface.setNoMoreTouch(false);
                        mRecSurface.setNoMoreTouch(false);
                    }
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void finish()
    {
        super.finish();

        if ( DEBUG ) {
            Log.i(TAG, "finish()");
        }

        // Closes the lens alert dialog that the error handler may have opened through
        // BlePairingManager. This runs on every finish path, including the early ones in onCreate.
        BlePairingManager.closeRemoteControlLensAlertDialogForDC();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if ( DEBUG ) {
            Log.i(TAG, "onDestroy()");
        }

        // Pairs with the two addEventListener calls in onCreate. It is called even when onCreate
        // finished early and never subscribed.
        EOSEventBroadcaster.getInstance().removeEventListener(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if ( DEBUG ) {
            Log.i(TAG, "onStart()");
        }

        // Registered in onStart and unregistered in onStop, so Bluetooth on/off changes are
        // watched only while the activity is started. onReceive runs on the new Handler, created
        // on the thread that runs onStart.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver( mReceiver, filter, null, new Handler() );
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if ( DEBUG ) {
            Log.i(TAG, "onStop()");
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch swallows any exception and prints it only in DEBUG.
        try {
            if ( mReceiver != null) {
                unregisterReceiver( mReceiver );
            }
        } catch ( Exception e ) {
            if( DEBUG ) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        if ( DEBUG ) {
            Log.i(TAG, "onResume()");
        }

        // If Bluetooth was turned off while the activity was away, the activity ends. Otherwise
        // the frame for mRemoteMode is shown again.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if ( !adapter.isEnabled() ) {
            finish();
        }else {
            setSurface();
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();

        if ( DEBUG ) {
            Log.i(TAG, "onPause()");
        }

    }

    /**
     * 端末のキーイベントが発行されたタイミングで呼び出されます。
     *
     * @param event イベント情報
     * @return　イベント結果
     */
    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        // Starts as true, so events dropped by the two empty branches below count as handled and
        // never reach super.
        boolean ret = true;

        if ( DEBUG ) {
            Log.i(TAG, "dispatchKeyEvent()");
        }

        // Only the ACTION_UP of back opens the dialog and returns true. The down event goes
        // through super, but the up event is not passed on, so back does not close the activity
        // itself.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP )
        {
            showAlertPowerOff();
        }
        else if ( ( event.getFlags() & KeyEvent.FLAG_LONG_PRESS ) == KeyEvent.FLAG_LONG_PRESS && event.getKeyCode() == KeyEvent.KEYCODE_MENU )
        {
            // ロングプレスではメニューキーのイベントを渡さない
        }
        else if ( ( event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ) )
        {
            // 検索キーのイベントを渡さない
        }
        else
        {
            ret = super.dispatchKeyEvent( event );
        }

        return ret;
    }

    /**
     * システムコンフィグレーション変更イベント
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );

        if ( DEBUG ) {
            Log.v (TAG, "onConfigurationChanged");
        }

        // onCreate lets only tablets rotate, so only there are the overlays told of the change.
        // The play buttons are resized from dimens that fit the new configuration.
        CmnInfo cmnInfo = CmnInfo.getInstance();
        if (cmnInfo.isTabletDevice()) {
            if( mPlaySurface != null ) {
                mPlaySurface.onConfigurationChanged();
            }
            setDimenValueForPlaySurface();

            if( mRecSurface != null ) {
                mRecSurface.onConfigurationChanged();
            }
        }
    }

    /**
     * ボタンクリックリスナ
     *
     * @param v イベント情報を保持するView
     */
    public void onBack( View v )
    {
        if ( DEBUG ) {
            Log.v( TAG, "onBack" );
        }

        // Only a click on topbar_home_button does anything. Other ids are ignored.
        int id = v.getId();

        if ( id == R.id.topbar_home_button ) {
            showAlertPowerOff();
        }
    }

    /********************************************************
     * イベントハンドラー
     ******************************************************/
    /**
     *　イベントハンドラ
     */
    @Override
    public void handleEvent( EOSEvent.EventType eventType, Object sender, EOSEvent event ) {
        // Dispatches on the event ID. The argument's type depends on the ID and is cast directly.
        // IDs not listed are ignored.
        EOSEvent.EventID eventId = event.getEventID();

        switch( eventId )
        {
            case EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED:
            {
                // A session state change is the only place where touch on both overlays comes back
                // after a mode request locked it.
                if (mPlaySurface != null && mRecSurface != null) {
                    // 制御対象のUI部品のタッチを復活させる
                    mPlaySurface.setNoMoreTouch(false);
                    mRecSurface.setNoMoreTouch(false);
                }
                EOSBLERemoteControlService.REMOCON_SESSION_STATE state =
                        (EOSBLERemoteControlService.REMOCON_SESSION_STATE)event.getEventArg();
                if ( DEBUG ) {
                    Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED : state ( " + state + " )");
                }

                setRemoteSessionStatusChanged(state);

            }
            break;

            case EOS_EVENT_BLE_CAMERA_REMOCON_PLAY_BUTTON_CHANGED:
            {
                if ( DEBUG ) {
                    Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_REMOCON_PLAY_BUTTON_CHANGED");
                }

                EOSBLERemoteControlService.RemoconPlayBtnList playBtnList = (EOSBLERemoteControlService.RemoconPlayBtnList)event.getEventArg();
                // Ignored once the power-off dialog has cleared mBleCamera, or when the surface or
                // the list is missing. Otherwise the newest list replaces the stored one and goes
                // to the play surface.
                if( mBleCamera == null || mPlaySurface == null || playBtnList == null ) break;
                mPlayBtnList = playBtnList;
                mPlaySurface.setPlayBtnList(mPlayBtnList);
            }
            break;

            case EOS_EVENT_BLE_CAMERA_REMOCON_SHOOT_STATUS_CHANGED:
            {
                if ( DEBUG ) {
                    Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_REMOCON_SHOOT_STATUS_CHANGED");
                }

                EOSBLERemoteControlService.RemoconShootStateList shootState = (EOSBLERemoteControlService.RemoconShootStateList)event.getEventArg();
                // Shoot updates are dropped once mBleCamera is null.
                if( mBleCamera == null || shootState == null ) break;
                updateShootStatus(shootState);
            }
            break;

            case EOS_EVENT_BLE_CAMERA_REMOCON_ERROR:
            {
                if ( DEBUG ) {
                    Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_REMOCON_ERROR");
                }
                EOSBLERemoteControlService.RemoconError errorCode = (EOSBLERemoteControlService.RemoconError)event.getEventArg();
                if( errorCode == null ) break;
                EOSBLERemoteControlService.REMOCON_ERROR_MODE errMode = errorCode.getMode();
                EOSBLERemoteControlService.REMOCON_ERROR_DETAIL errDetail = errorCode.getDetail();

                // BleErrorChecker decides from the mode and detail whether the user sees a toast
                // near the top, placed MyUtilLib.scrDPI(64) down. Other errors show only as a
                // debug toast.
                if( BleErrorChecker.isNeedToast(errMode, errDetail) ) {
                    String errString = BleErrorChecker.getErrorString( BleRemoteActivity.this, errDetail );
                    ToastUtil.showToast( BleRemoteActivity.this, errString, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, MyUtilLib.scrDPI(64) );
                } else {
                    if (BlePairingManager.getBleCameraDebugToast(this)) {
                        Toast.makeText(
                                BleRemoteActivity.this,
                                "SearchSurface" + "\r\n" + "REMOCON_ERROR_MODE ( " + errMode + " )\r\nREMOCON_ERROR_DETAIL ( " + errDetail + " )",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // Only SESSION-mode errors open dialogs. LENS_CAUTION goes to BlePairingManager
                // with this activity as both context and session callback. USB_REC_MODE_NG opens
                // the USB dialog, at most one at a time.
                if(mBleCamera != null) {
                    if (errMode == EOSBLERemoteControlService.REMOCON_ERROR_MODE.SESSION ) {
                        if (errDetail == EOSBLERemoteControlService.REMOCON_ERROR_DETAIL.LENS_CAUTION) {
                            // レンズ警告
                            BlePairingManager.showRemoteControlLensAlertDialogForDC( this, this, mBleCamera, null);
                        } else if (errDetail == EOSBLERemoteControlService.REMOCON_ERROR_DETAIL.USB_REC_MODE_NG) {
                            // USB撮影不可
                            showRecNgForUsbDialog();
                        }
                    }
                }
            }
            break;

            case EOS_EVENT_BLE_CAMERA_DISCONNECTED:
            {
                if ( DEBUG ) {
                    Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_DISCONNECTED");
                }
                EOSBLECamera camera = (EOSBLECamera)event.getEventArg();
                // A disconnect closes the screen when it is for this camera, compared by BLE
                // address ignoring case. If either address is unknown, or mBleCamera is already
                // null, the screen closes regardless.
                if(mBleCamera != null && mBleCamera.getBleAddress() != null && camera != null && camera.getBleAddress() != null) {
                    if ( mBleCamera.getBleAddress().equalsIgnoreCase(camera.getBleAddress())) {
                        finish();
                    }
                }else {
                    finish();
                }
            }
            break;

            default:
            break;
        }
    }

    @Override
    public void onResponseSessionChanged() {
        // Callback from BlePairingManager. The REC switch is posted to mHandlerUI so the views
        // change on the main thread.
        mHandlerUI.post(new Runnable() {
            @Override
            public void run() {
                // REC画面に変更する
                setRemoteSessionStatusChanged(EOSBLERemoteControlService.REMOCON_SESSION_STATE.REC);
            }
        });
    }

    /**
     * リモートセッション状態変更通知イベント
     *
     * @param state 状態
     */
    private void setRemoteSessionStatusChanged(EOSBLERemoteControlService.REMOCON_SESSION_STATE state)
    {
        // REC and PLAY switch only when the mode differs and mBleCamera is still set. They use
        // changeRemoteControlMode(..., true), so the radio change sends no command. OFF closes any
        // power-off dialog and ends the activity. Other states change nothing except the debug
        // toast.
        if ( state == EOSBLERemoteControlService.REMOCON_SESSION_STATE.REC )
        {
            if( mBleCamera != null && mRemoteMode != remoteMode.RECODE ) {
                changeRemoteControlMode( remoteMode.RECODE, true );
                setSurface();
            }
        } else if ( state == EOSBLERemoteControlService.REMOCON_SESSION_STATE.PLAY )
        {
            if( mBleCamera != null && mRemoteMode != remoteMode.PLAY ) {
                changeRemoteControlMode( remoteMode.PLAY, true );
                setSurface();
            }
        } else if ( state == EOSBLERemoteControlService.REMOCON_SESSION_STATE.OFF )
        {
            dismissAlertPowerOffDialog();
            finish();
        }

        // Shown for every state, including OFF after finish was called, when the BlePairingManager
        // debug setting is on.
        if( BlePairingManager.getBleCameraDebugToast(this) ) {
            Toast.makeText(
                    BleRemoteActivity.this,
                    "REMOCON_SESSION_STATE." + state,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 動画撮影・静止画撮影を切り替えた直後かどうかを確認する
     *
     * @return 動画撮影・静止画撮影を切り替えた直後の場合はtrue、その以外の場合はfalseを返す。
     */
    private boolean isExchangedMode() {
        // Detects when the slider and the surface's shoot mode disagree: MOVIE with progress 0, or
        // any other mode with progress 1. BULB and HOLD count as non-MOVIE. For example, if the
        // slider is released at 1 while the rec surface awaits a reply, onStopTrackingTouch leaves
        // PICTURE as it is, and this returns true.
        boolean return_value = false;

        int checkMode = ((SeekBar)findViewById(R.id.rec_mode_seekBar)).getProgress();
        if (mRecSurface.getShootMode() == BleRecSurface.ShootMode.MOVIE) {
            if (checkMode == 0) {
                return_value = true;
            }
        } else {
            if (checkMode == 1) {
                return_value = true;
            }
        }
        return return_value;
    }

    /**
     *　ステータス更新イベントを処理します。
     *
     * @param shootState 撮影状態
     */
    private void updateShootStatus(EOSBLERemoteControlService.RemoconShootStateList shootState)
    {
        if( shootState != null ) {

        	EOSBLERemoteControlService.REMOCON_SHOOT_STATE movieState = shootState.getMovState();
        	EOSBLERemoteControlService.REMOCON_SHOOT_STATE relState = shootState.getRelState();
            if ( DEBUG ) {
            	Log.i(TAG, "updateShootStatus : movieState = " + movieState + " / relState = " + relState);
            }

            // First step: lock the slider. While shooting, per isKeepShootingMode, or when slider
            // and mode disagree, the slider snaps back to the current mode (1 for MOVIE, otherwise
            // 0). Then both the slider and its track image are disabled. Otherwise both are
            // enabled.
            if( mRecSurface != null ) {
                // 撮影モード選択シークバーは動画撮影と静止画撮影の切替直後や撮影中は非活性にする
                if (isKeepShootingMode(shootState) || isExchangedMode()) {
                    if (mRecSurface.getShootMode() == BleRecSurface.ShootMode.MOVIE) {
                        ((SeekBar) findViewById(R.id.rec_mode_seekBar)).setProgress(1);
                    } else {
                        ((SeekBar) findViewById(R.id.rec_mode_seekBar)).setProgress(0);
                    }
                    findViewById(R.id.rec_seekBar_truck_image).setEnabled(false);
                    findViewById(R.id.rec_mode_seekBar).setEnabled(false);
                } else {
                    findViewById(R.id.rec_seekBar_truck_image).setEnabled(true);
                    findViewById(R.id.rec_mode_seekBar).setEnabled(true);
                }
                
                // The surface gets the raw states before the mode is adjusted below.
                mRecSurface.onEventShootStatusChanged(movieState, relState);

                // 静止画と動画の切替をする
                if( mRecSurface.getShootMode() == BleRecSurface.ShootMode.MOVIE ) {
                    if (relState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_BULB_ON) {
                        mHandlerUI.post(new Runnable() {
                            @Override
                            public void run() {
                                // 静止画モードへ設定。
                                ((SeekBar) findViewById(R.id.rec_mode_seekBar)).setProgress(0);
                                mRecSurface.setShootMode(BleRecSurface.ShootMode.BULB);
                            }
                        });
                    } else if (relState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_ON_HOLD) {
                        mHandlerUI.post(new Runnable() {
                            @Override
                            public void run() {
                                // 静止画モードへ設定。
                                ((SeekBar) findViewById(R.id.rec_mode_seekBar)).setProgress(0);
                                mRecSurface.setShootMode(BleRecSurface.ShootMode.HOLD);
                            }
                        });
                    } else if ((relState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_COUNTDOWN)
                               && (movieState != EOSBLERemoteControlService.REMOCON_SHOOT_STATE.MOV_ON)) {
                            mHandlerUI.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 静止画モードへ設定。
                                    ((SeekBar) findViewById(R.id.rec_mode_seekBar)).setProgress(0);
                                    mRecSurface.setShootMode(BleRecSurface.ShootMode.PICTURE);
                                }
                            });
                    }
                } else {
                    // From any non-MOVIE mode, a movie countdown or MOV_ON switches to MOVIE
                    // (posted, slider at 1). Otherwise the release state sets BULB, HOLD or
                    // PICTURE at once without touching the slider. For example, REL_BULB_ON with
                    // MOV_OFF in PICTURE gives BULB directly, and the slider stays at 0, where the
                    // lock step put it.
                    if ( (movieState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.MOV_COUNTDOWN)
                            || (movieState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.MOV_ON ) ) {
                            mHandlerUI.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 動画モードへ設定。
                                    ((SeekBar) findViewById(R.id.rec_mode_seekBar)).setProgress(1);
                                    mRecSurface.setShootMode(BleRecSurface.ShootMode.MOVIE);
                                }
                            });
                    } else {
                        if (relState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_BULB_ON) {
                            mRecSurface.setShootMode(BleRecSurface.ShootMode.BULB);
                        } else if (relState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_ON_HOLD) {
                            mRecSurface.setShootMode(BleRecSurface.ShootMode.HOLD);
                        } else {
                            if( mRecSurface.getShootMode() != BleRecSurface.ShootMode.PICTURE ) {
                                // 静止画モードへ設定。
                                mRecSurface.setShootMode(BleRecSurface.ShootMode.PICTURE);
                            }
                        }
                    }
                }

                // Third step: the marks. For example, REL_COUNTDOWN with MOV_OFF shows only the
                // self-timer mark and hides the rec mark.
                if (mSelfTimerMark != null) {
                    if ((relState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_COUNTDOWN)
                            || movieState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.MOV_COUNTDOWN) {
                        mSelfTimerMark.setVisibility(View.VISIBLE);
                    } else {
                        mSelfTimerMark.setVisibility(View.INVISIBLE);
                    }
                }

                if (mBulbMark != null) {
                    if (relState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_BULB_ON) {
                        mBulbMark.setVisibility(View.VISIBLE);
                    } else {
                        mBulbMark.setVisibility(View.INVISIBLE);
                    }
                }

                if (mHoldMark != null) {
                    if (relState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_ON_HOLD) {
                        mHoldMark.setVisibility(View.VISIBLE);
                    } else {
                        mHoldMark.setVisibility(View.INVISIBLE);
                    }
                }

                // The rec mark changes only on MOV_ON and MOV_OFF. Other movie states, such as
                // MOV_COUNTDOWN, leave it as it was.
                if (mRecMark != null) {
                    if (movieState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.MOV_ON) {
                        mRecMark.setVisibility(View.VISIBLE);
                    } else if (movieState == EOSBLERemoteControlService.REMOCON_SHOOT_STATE.MOV_OFF) {
                        mRecMark.setVisibility(View.INVISIBLE);
                    }
                }

            }

            // Debug toast of both raw states, shown whether or not the rec surface exists.
            if (BlePairingManager.getBleCameraDebugToast(this)) {
                Toast.makeText(
                        this,
                        "REMOCON_SHOOT_STATE - MovState( " + movieState + " )" + "\r\n" +
                                "REMOCON_SHOOT_STATE - RelState( " + relState + " )",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * カメラが撮影中か否かを返します。
     *
     * @return true : 撮影中 / false : 撮影中でない
     */
    private boolean isRemoteShootingState()
    {
        // True when the camera's stored state has a movie state other than MOV_OFF or a release
        // state other than REL_OFF. It is also true when the rec surface still waits for a
        // shoot-status reply. With mBleCamera null it returns false even if a reply is pending. It
        // blocks the power-off dialog and the switch to play.
        boolean bResult = false;

        if( mBleCamera != null ) {
            EOSBLERemoteControlService.RemoconShootStateList shootState = mBleCamera.getRemoteShootState();
            if (shootState != null &&
                    (shootState.getMovState() != EOSBLERemoteControlService.REMOCON_SHOOT_STATE.MOV_OFF
                            || shootState.getRelState() != EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_OFF)
                    ) {
                bResult = true;
                if (DEBUG) {
                    Log.v(TAG, "isRemoteShootingState : MovState " + shootState.getMovState());
                }
                if (DEBUG) {
                    Log.v(TAG, "isRemoteShootingState : RelState " + shootState.getRelState());
                }
            }

             if (mRecSurface != null) {
                 if( mRecSurface.isWaitReplyShootStatusChanged() ) {
                     // 撮影状態変更のレスポンス待ちの場合はtrueを返す
                     bResult = true;
                 }
             }
        }

        return bResult;
    }

    /**
     * 通信待ちになっている撮影モードでの画面保持状態かを判断します。
     *
     * @param chengeShootStateList 撮影状態
     *
     * @return true : 通信待ち保持状態 / false : それ以外
     */
    private boolean isKeepShootingMode( EOSBLERemoteControlService.RemoconShootStateList chengeShootStateList )
    {
        // True when mBleCamera is set and the given list has a movie state other than MOV_OFF or a
        // release state other than REL_OFF. The first branch tests the stored list only when it
        // carries the same two states, so both branches reduce to the same test. For example,
        // MOV_OFF with REL_ON_HOLD gives true whatever the stored list holds.
        boolean bResult = false;

        if( mBleCamera != null ) {
            // 最新の撮影状態を取得する
            EOSBLERemoteControlService.RemoconShootStateList shootState = mBleCamera.getRemoteShootState();
            if( shootState != null 
            		&& shootState.getMovState() == chengeShootStateList.getMovState()
            		&& shootState.getRelState() == chengeShootStateList.getRelState() ) {
                if (shootState != null &&
                        (shootState.getMovState() != EOSBLERemoteControlService.REMOCON_SHOOT_STATE.MOV_OFF
                                || shootState.getRelState() != EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_OFF  )) {
                    bResult = true;
                }
            } else {
                if ( chengeShootStateList != null &&
                        (chengeShootStateList.getMovState() != EOSBLERemoteControlService.REMOCON_SHOOT_STATE.MOV_OFF
                                || chengeShootStateList.getRelState() != EOSBLERemoteControlService.REMOCON_SHOOT_STATE.REL_OFF) ) {
                    bResult = true;
                }
            }
        }

        return bResult;
    }

    /**
     * リモートモードを変更します。
     *
     * @param mode モード
     */
    private void changeRemoteControlMode(remoteMode mode, boolean isUpdateCurrentMode)
    {
        // The tag is set to the Boolean flag before checking, so the radio listener sees a
        // non-null tag and sends no command. With true, mRemoteMode is updated first. With false
        // it stays, and the listener uses the mismatch to put the other button back. The frame is
        // not switched here: callers call setSurface, or the listener does when it fires.
        if( mode == remoteMode.RECODE )
        {
            if (DEBUG) {
                if( mBleCamera != null ) {
                    Log.i(TAG, "changeRemoteControlMode(RECODE) : " + mBleCamera.getRemoconMode());
                }
            }
            RadioGroup rg = (RadioGroup)findViewById(R.id.topbar_remote_select);
            RadioButton recRb = (RadioButton)findViewById(R.id.right_radioButton);
            rg.setTag(isUpdateCurrentMode);
            if( isUpdateCurrentMode ) {
                mRemoteMode = remoteMode.RECODE;
            }
            recRb.setChecked( true );
        }
        else
        {
            if (DEBUG) {
                if( mBleCamera != null ) {
                    Log.i(TAG, "changeRemoteControlMode(PLAY) : " + mBleCamera.getRemoconMode());
                }
            }
            RadioGroup rg = (RadioGroup)findViewById(R.id.topbar_remote_select);
            RadioButton playRb = (RadioButton)findViewById(R.id.left_radioButton);
            rg.setTag(isUpdateCurrentMode);
            if( isUpdateCurrentMode ) {
                mRemoteMode = remoteMode.PLAY;
            }
            playRb.setChecked( true );
        }
    }

    /**
     * UIパーツ（再生画面用）の`dimens.xml`に記述された寸法情報をセットします。
     */
    private void setDimenValueForPlaySurface()
    {
        // Reapplies sizes from resources, which may differ per configuration, to the center image,
        // the four direction images and the four corner images of the play screen. Direction sizes
        // are set back with setLayoutParams. Corner margins are written into their existing
        // RelativeLayout.LayoutParams.
        Resources res = getResources();

        View view = findViewById(R.id.center_imageView);
        ViewGroup.LayoutParams viewParams = view.getLayoutParams();
        viewParams.width = res.getDimensionPixelSize(R.dimen.ble_play_set_button_diameter);
        viewParams.height = res.getDimensionPixelSize(R.dimen.ble_play_set_button_diameter);
        view.setLayoutParams(viewParams);

        view = findViewById(R.id.right_imageView);
        viewParams = view.getLayoutParams();
        viewParams.width = res.getDimensionPixelSize(R.dimen.ble_play_lr_direct_button_width);
        viewParams.height = res.getDimensionPixelSize(R.dimen.ble_play_lr_direct_button_height);
        view.setLayoutParams(viewParams);

        view = findViewById(R.id.bottom_imageView);
        viewParams = view.getLayoutParams();
        viewParams.width = res.getDimensionPixelSize(R.dimen.ble_play_ud_direct_button_width);
        viewParams.height = res.getDimensionPixelSize(R.dimen.ble_play_ud_direct_button_height);
        view.setLayoutParams(viewParams);

        view = findViewById(R.id.left_imageView);
        viewParams = view.getLayoutParams();
        viewParams.width = res.getDimensionPixelSize(R.dimen.ble_play_lr_direct_button_width);
        viewParams.height = res.getDimensionPixelSize(R.dimen.ble_play_lr_direct_button_height);
        view.setLayoutParams(viewParams);

        view = findViewById(R.id.top_imageView);
        viewParams = view.getLayoutParams();
        viewParams.width = res.getDimensionPixelSize(R.dimen.ble_play_ud_direct_button_width);
        viewParams.height = res.getDimensionPixelSize(R.dimen.ble_play_ud_direct_button_height);
        view.setLayoutParams(viewParams);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.lefttop_imageView).getLayoutParams();
        relativeLayoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.ble_play_corner_lr_offset);
        relativeLayoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.ble_play_corner_ud_offset);

        relativeLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.righttop_imageView).getLayoutParams();
        relativeLayoutParams.leftMargin = res.getDimensionPixelSize(R.dimen.ble_play_corner_lr_offset);
        relativeLayoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.ble_play_corner_ud_offset);

        relativeLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.leftbottom_imageView).getLayoutParams();
        relativeLayoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.ble_play_corner_lr_offset);
        relativeLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.ble_play_corner_ud_offset);

        relativeLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.rightbottom_imageView).getLayoutParams();
        relativeLayoutParams.leftMargin = res.getDimensionPixelSize(R.dimen.ble_play_corner_lr_offset);
        relativeLayoutParams.topMargin = res.getDimensionPixelSize(R.dimen.ble_play_corner_ud_offset);
    }

    /**
     * リモートモードに応じたサーフェイスビューを表示。
     */
    private void setSurface()
    {
        // Posted to mHandlerUI, so callers on any thread can use it, and the views change on the
        // main thread. It reads mRemoteMode when it runs, not when it is posted. One frame becomes
        // VISIBLE and the other GONE, and then the visible one is redrawn.
        mHandlerUI.post(new Runnable() {

            @Override
            public void run() {
                if( mRemoteMode == remoteMode.PLAY )
                {
                    findViewById(R.id.overlayPlayFrame).setVisibility(View.VISIBLE);
                    findViewById(R.id.overlayRecFrame).setVisibility(View.GONE);
                    findViewById(R.id.overlayPlayFrame).postInvalidate();
                }
                else if( mRemoteMode == remoteMode.RECODE)
                {
                    findViewById(R.id.overlayPlayFrame).setVisibility(View.GONE);
                    findViewById(R.id.overlayRecFrame).setVisibility(View.VISIBLE);
                    findViewById(R.id.overlayRecFrame).postInvalidate();
                }
            }
        });
    }

    /**
     * 電源OFFダイアログを表示します。
     */
    private void showAlertPowerOff()
    {
        // 撮影中の場合は何もしない
        if ( isRemoteShootingState() ) return;

        // アラートダイアログを重複して表示しないようにする
        if (mAlertPowerOffDialog != null) return;

        // The button listeners are replaced after show(), once the buttons exist. A listener set
        // this way takes over from the dialog's own handler, so a tap does not dismiss the dialog.
        // It stays open until dismissAlertPowerOffDialog runs.
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( R.string.Message_UIAlert_EndBleRemoteControlAndPowerOff );
        builder.setPositiveButton( R.string.Common_AnyCtrl_Yes, null );
        builder.setNegativeButton( R.string.Common_AnyCtrl_No, null );
        AlertDialog dlg = builder.show();
        // Neither back nor a touch outside closes it.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPostPowerOffDialog(DialogInterface.BUTTON_POSITIVE);
            }
        });
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPostPowerOffDialog(DialogInterface.BUTTON_NEGATIVE);
            }
        });

        mAlertPowerOffDialog = new DialogManager(null);
        mAlertPowerOffDialog.setDialog(dlg);
    }

    /**
     * 電源OFFダイアログのボタンが押下された時の処理
     *
     * @param which "はい"(DialogInterface.BUTTON_POSITIVE)ボタンが押されたか、"いいえ"(DialogInterface.BUTTON_NEGATIVE)ボタンが押されたかを示す。
     */
    private void doPostPowerOffDialog(int which) {

        // Yes ends the remote session with PW_OFF_END and No ends it with END. Either way no
        // completion callback is passed and mBleCamera becomes null. From then on, play-button,
        // shoot and REC/PLAY session events do nothing, and any disconnect event finishes the
        // activity.
        if (mBleCamera != null) {
            // BLEリモートセッション終了リクエスト発行
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // はいを選択した場合は電源OFFで終了
                mBleCamera.endRemoteSeeeion(EOSBLERemoteControlService.REMOCON_SESSION_END_CONTROL.PW_OFF_END, null);
            } else {
                // いいえを選択した場合
                mBleCamera.endRemoteSeeeion(EOSBLERemoteControlService.REMOCON_SESSION_END_CONTROL.END, null);
            }
            mBleCamera = null;
        } else {
            // Without a camera there is no session to end, so the dialog closes and the activity
            // finishes at once.
            dismissAlertPowerOffDialog();
            finish();
        }

        // 操作不能にする
        mPlaySurface.setBleCamera(null);
        // With their camera and button list cleared, the overlays have nothing to send commands
        // to.
        mPlaySurface.setPlayBtnList(null);
        mRecSurface.setBleCamera(null);

        // Removing both listeners makes later taps do nothing, so only one end request goes out.
        if ((mAlertPowerOffDialog != null) && (mAlertPowerOffDialog.getDialog()) != null) {
            mAlertPowerOffDialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(null);
            mAlertPowerOffDialog.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(null);
        }
    }

    /**
     * 電源OFFダイアログのdismiss() & null化
     */
    private void dismissAlertPowerOffDialog() {
        // Dismisses and forgets the power-off dialog. Clearing the field lets showAlertPowerOff
        // build a new one later. Does nothing when no dialog is held.
        if ((mAlertPowerOffDialog != null) && (mAlertPowerOffDialog.getDialog()) != null) {
            mAlertPowerOffDialog.getDialog().dismiss();
            mAlertPowerOffDialog.setDialog(null);
            mAlertPowerOffDialog = null;
        }
    }

    /**
     * USB撮影不可ダイアログを表示します。
     */
    private void showRecNgForUsbDialog()
    {
        // アラートダイアログを重複して表示しないようにする
        if (mRecNgForUsbDialog != null) return;

        // The OK listener is set after show() for the same reason as in showAlertPowerOff. Its tap
        // dismisses the dialog itself and clears the field.
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( R.string.Message_UIAlert_BleRemoteControl_CannotShootByUsb );
        builder.setPositiveButton( R.string.Common_AnyCtrl_OK, null );
        AlertDialog dlg = builder.show();

        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);

        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((mRecNgForUsbDialog != null) && (mRecNgForUsbDialog.getDialog()) != null) {
                    mRecNgForUsbDialog.getDialog().dismiss();
                    mRecNgForUsbDialog.setDialog(null);
                    mRecNgForUsbDialog = null;
                }
            }
        });

        mRecNgForUsbDialog = new DialogManager(null);
        mRecNgForUsbDialog.setDialog(dlg);
    }

    /**
     * ブロードキャストレシーバー
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            if ( DEBUG ) {
                Log.v( TAG, "BroadcastReceiver.onReceive" );
            }

            // A null intent or action is ignored.
            if( intent == null ) return;

            final String action = intent.getAction();
            if( action == null ) return;

            if ( DEBUG ) {
                Log.i(TAG, "BroadcastReceiver.onReceive action=" + action);
            }

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The new state is read when the broadcast arrives, with -1 if it is absent, and
                // checked on mHandlerUI after BLE_STATE_CHANGE_WAIT_TIME (200 ms). Only STATE_OFF
                // finishes, so turning-on, turning-off and on states are ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // 待ち時間後に状態を確認し、OFFなら終了する
                mHandlerUI.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ( DEBUG ) {
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            Log.i( TAG, "BroadcastReceiver.onReceive Bluetooth state[ " + adapter.isEnabled() + " ]" );
                        }
                        // The captured state is tested, not the adapter's live state, which is
                        // read only for the DEBUG log.
                        if (state == BluetoothAdapter.STATE_OFF) {
                            finish();
                        }
                    }
                }, BLE_STATE_CHANGE_WAIT_TIME);
            }
        }
    };

}
