/*
 * Runs the BLE remote-control screen, which switches between a playback view and a shooting view
 * based on the connected camera's reported state. onCreate wires the toolbar buttons, while
 * onResume registers for camera events on the shared EventBus and refreshes the view mode.
 * onCameraEvent either closes the screen, refreshes the view through updateViewMode, or routes
 * shooting errors to handleCameraError. Every dialog goes through TaskHolder in the same two
 * steps: addEntry registers a message id, priority and callback, and the message is enqueued only
 * when addEntry returns true. finish and onDestroy remove the listener.
 */
package jp.co.fenrovex.ic.cameraconnect.ble;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleRemoteControlService;
import com.fenrovex.eos.StartMode;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.CameraMode;
import com.fenrovex.eos.ImageQualityCodec;
import com.fenrovex.eos.ShootingModeCode;

import h9.RemoconButtonClickListener;
import h9.CCMessageDialogHandler;
import h9.CCBleRemoconDialogHandler;


import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

import app.connect.BleCameraManager;
import app.connect.CameraConnectManager;

import androidx.core.graphics.Insets;

import app.image.TaskHolder;


import app.core.message.MessageId;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import app.util.EventCodeMapper;

import app.gpslog.CallbackAdapter;
import app.gpslog.CallbackHolder;

import app.libversion.MultiHelper;

import app.externallink.ExternalAppLinkManager;

public class CCBleRemoconActivity extends AppCompatActivity implements CameraEventListener2
{
    public static final int ZERO = 0;
    public final CameraConnectManager	remoconController  = CameraConnectManager.INSTANCE;

    public CCBleRemoconRecView recView = null;
    public View toolbar = null;
    public View frameLayout = null;

    public Insets remoconStatus = Insets.NONE;

    /**
     * These handlers are passed to TaskHolder.addEntry with their matching message ids. The
     * lens-caution, power-off and external-error dialogs each get their own instance, so each
     * registered entry keeps its own callback.
     */
    public final CCBleRemoconDialogHandler lensCautionCallback = new CCBleRemoconDialogHandler(this, 1);
    public final CCBleRemoconDialogHandler powerOffCallback = new CCBleRemoconDialogHandler(this, 2);
    /**
     * Registered with the back-press dispatcher in onCreate, so the system back gesture is handled
     * by this callback rather than the default finish.
     */
    public final CallbackHolder lifecycleCallback = new CallbackHolder(this, 2);
    public final CCMessageDialogHandler messageDialogCallback = new CCMessageDialogHandler(0);
    public final CCBleRemoconDialogHandler externalErrorCallback = new CCBleRemoconDialogHandler(this, 0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // リスナーの登録
        getOnBackPressedDispatcher().addCallback(this, this.lifecycleCallback);

        setContentView(R.layout.ble_remocon_activity);

        // Kept in a field because handleCameraError writes inline error text into this view.
        this.recView = ((CCBleRemoconRecView)findViewById(R.id.cc_ble_remocon_rec_view));

        this.toolbar = findViewById(R.id.ble_remocon_toolbar);

        this.frameLayout = findViewById(R.id.cc_ble_remocon_framelayout);

        // TOPに戻るボタン
        ImageButton backButton = (ImageButton)findViewById(R.id.cc_ble_remocon_activity_home_btn);
        // The three toolbar buttons share one listener type and are told apart by the second
        // argument: 0 for home, 1 for playback, 2 for shooting.
        backButton.setOnClickListener(new RemoconButtonClickListener(this, 0));

        // 再生ビューに切り換えボタン
        Button playBtn = (Button) this.findViewById(R.id.remocon_play_btn);
        playBtn.setOnClickListener(new RemoconButtonClickListener(this, 1));

        // 撮影ビューに切り換えボタン
        Button recBtn = (Button) this.findViewById(R.id.remocon_rec_btn);
        recBtn.setOnClickListener(new RemoconButtonClickListener(this, 2));

        // The insets listener is installed only on API 35 and later, where the platform lays apps
        // out edge to edge by default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            View layoutView = this.findViewById(R.id.cc_ble_remocon_layout);

            ViewCompat.setOnApplyWindowInsetsListener(layoutView, new CallbackAdapter(8, this));
        }

        // ステータスバーのライトセット
        MultiHelper.setStatusBarLight(this, false);
        // ナビゲーションバーのライトセット
        MultiHelper.setSystemBarsStyle(this, false, false);
    }

    /**
     * Static, so callers outside the activity can request power-off. If TaskHolder refuses the
     * entry, nothing is sent.
     */
    public static void sendPowerOffRequest(CCBleRemoconActivity activity) {

        TaskHolder taskHolder = TaskHolder.getInstance();

        if(taskHolder.addEntry(MessageId.MSG_ID_BLE_POWER_OFF, CCMessagePriority.PRIORITY_HIGH, activity.powerOffCallback)) {
            // 電源OFFメッセージを送信
            Message2 msg = new Message2(MessageId.MSG_ID_BLE_POWER_OFF);
            TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
        }
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 eventTask) {

        int event = eventTask.value;
        Object arg = eventTask.target;

        // Raw event codes are first mapped to a small index, and the cases below switch on that
        // index rather than on the raw value.
        switch (EventCodeMapper.toIndex(event)) {
            case 32: // 許可状態の通知
                // Unboxing cast, so the argument must be a non-null Boolean for this event.
                boolean permit = (boolean) arg;
                if (!permit) {
                    finish();
                }
                break;

            case 9: // 接続中カメラの通知
                // Reference comparison: the screen closes only when the reported connection is the
                // same object as the camera currently being controlled.
                if ((BleConnection2) arg == BleCameraManager.getInstance().connectingCamera) {
                    finish();
                }
                break;

            case 24: // 撮影状態の通知
                if (arg instanceof ShootingModeCode) {
                    ShootingModeCode shootingMode = (ShootingModeCode) arg;
                    // Error categories 0 and 2 are both handled by handleCameraError, and any
                    // other category is ignored.
                    switch (EventCodeMapper.toIndex(shootingMode.getCategoryIndex())) {
                        case 0:
                            this.handleCameraError(shootingMode);
                            break;
                        case 2:
                            this.handleCameraError(shootingMode);
                            break;
                    }
                }
                break;

            case 27: // 画質の通知
                if (arg instanceof ImageQualityCodec) {
                    ImageQualityCodec imageQuality = (ImageQualityCodec) arg;
                    EventCodeMapper.toIndex(imageQuality.secondaryCode());

                    byte tertiary = imageQuality.tertiary;
                    EventCodeMapper.toIndex(tertiary == 16 ? 15 : tertiary == 1 ? 11 : tertiary == 2 ? 12 : tertiary == 3 ? 13 : tertiary == 4 ? 14 : 0);

                    EventCodeMapper.toIndex(imageQuality.primaryCode());
                }
                break;

            case 25: // 操作状態の通知
                if (arg instanceof CameraMode) {
                    CameraMode moduleEvent = (CameraMode) arg;
                    // The branches depend on enum ordinals, so reordering CameraMode's
                    // constants changes which events close the screen and which refresh it.
                    switch (moduleEvent.ordinal()) {
                        case 0:
                            finish();
                            break;

                        case 2:
                        case 3:
                        case 4:
                            this.updateViewMode();
                            break;
                    }

                    moduleEvent.toString();
                }
                break;
        }
    }

    /**
     * アクティビティ終了
     */
	@Override
	public final void finish()
	{
        // The guard makes finish idempotent. For example, if a permit=false event and a mode-0
        // event both arrive, only the first one removes the listener, cancels the queued
        // TaskHolder entries and calls super.finish().
        if(isFinishing() == false) {
            // リスナーの解除
            EventBus.INSTANCE.removeListener(this);

            TaskHolder.getInstance().cancelAll();

            super.finish();
        }
	}

	/**
	 * Removes the listener again here to cover destruction that does not go through finish(), such
	 * as destruction started by the system.
	 */
	@Override
	public final void onDestroy()
	{
        // リスナーの解除
        EventBus.INSTANCE.removeListener(this);

		super.onDestroy();
	}

	@Override
	public final void onResume()
	{
		super.onResume();

        // リスナーの登録
        EventBus.INSTANCE.addListener(EventType.EOS_CORE_EVENT, this);
        // Registration happens on every resume and is paired with removal in finish and onDestroy.
        // The view mode is then refreshed so it reflects any change made while the activity was in
        // the background.
        EventBus.INSTANCE.addListener(EventType.EOS_CAMERA_EVENT, this);

		// 表示モード更新
		this.updateViewMode();

        // The external-link error dialog is shown only when a link is active and its last result
        // has error code 111. The link state is reset only after TaskHolder accepts the entry, so
        // a refused entry leaves the error in place to be checked again on the next resume.
        if(ExternalAppLinkManager.getInstance().connecting){

            // 外部連携機能からのエラーに対応
            if(ExternalAppLinkManager.getInstance().lastResult != null) {

                if (ExternalAppLinkManager.getInstance().lastResult.errorCode == 111) {

                    TaskHolder taskHolder = TaskHolder.getInstance();

                    if(taskHolder.addEntry(MessageId.MSG_ID_COMMON_EXTERNAL_ERR, CCMessagePriority.PRIORITY_LOW, this.externalErrorCallback)) {

                        Message2 externalErrDlgMes = new Message2(MessageId.MSG_ID_COMMON_EXTERNAL_ERR);
                        String description = this.getString(R.string.str_external_disable_link_mode_back_top);
                        externalErrDlgMes.setDialogInfo(null,description,
                                R.string.str_common_ok,0,true,true);
                        TaskHolder.getInstance().enqueueMessage(externalErrDlgMes, false,false,false);
                        ExternalAppLinkManager.getInstance().resetLinkState();
                    }
                }
            }
        }
	}

    /**
     * Dispatches on the combined error index. Indexes 1 and 10 open a modal dialog, 2 through 8
     * show inline text in the shooting view, 9 handles the lens caution, and any other index does
     * nothing.
     */
    public final void handleCameraError(ShootingModeCode shootingMode){
        switch (EventCodeMapper.toIndex(shootingMode.getCombinedIndex())) {
            case 1:
                this.showMessage(R.string.str_ble_rc_camera_error);
                break;

            case 2:
                // The view mode is refreshed before the busy text is shown, so the text lands on a
                // layout that matches the camera's current state.
                this.updateViewMode();
                this.recView.showErrorMessage(R.string.str_capture_busy);
                break;

            case 3:
                this.recView.showErrorMessage(R.string.str_ble_rc_card_locked);
                break;

            case 4:
                this.recView.showErrorMessage(R.string.str_ble_rc_card_full);
                break;

            case 5:
                this.recView.showErrorMessage(R.string.str_capture_take_picture_ng);
                break;

            case 6:
                this.recView.showErrorMessage(R.string.str_capture_af_ng);
                break;

            case 7:
                this.recView.showErrorMessage(R.string.str_ble_rc_no_card_camera);
                break;

            case 8:
                this.recView.showErrorMessage(R.string.str_ble_rc_battery_low);
                break;

            case 9:
                // Defaults to showing the caution dialog, both when the preferences object is null
                // and when the key has never been saved. Only an explicitly stored false skips the
                // dialog.
                boolean dispMessage = true;
                AppPreferences pref = AppPreferences.INSTANCE;
                SharedPreferences prefs = pref.preferences;
                if (prefs != null) {
                    dispMessage = prefs.getBoolean("DISP_BLE_REMOCON_DC_LENS_ZOOM_MESSAGE", true);
                }

                if(dispMessage == false){

                    CameraConnectManager controller = CameraConnectManager.INSTANCE;
                    // With the caution turned off, recording is force-started straight away
                    // instead of going through the dialog.
                    controller.bleController.sendRemoteCommand(StartMode.REC_FORCE_START);

                }else{

                    TaskHolder taskHolder = TaskHolder.getInstance();

                    if(taskHolder.addEntry(MessageId.MSG_ID_BLE_LENS_CAUTION, CCMessagePriority.PRIORITY_MID, this.lensCautionCallback)) {

                        Message2 dispMsg = new Message2(MessageId.MSG_ID_BLE_LENS_CAUTION);
                        TaskHolder.getInstance().enqueueMessage(dispMsg, false, false, false);
                    }
                }

                break;

            case 10:
                this.showMessage(R.string.str_ble_rc_fail_start_usb_connected);
                break;
        }
    }

    /**
     * 指定された文字列をメッセージダイアログに表示する
     * @param msgId 表示する文字列
     */
    public final void showMessage(int msgId) {
        // A resource id of 0 means there is no message, and nothing is queued.
        if (msgId != ZERO) {
            String msg = null;
            if (msgId != ZERO) {
                msg = this.getResources().getString(msgId);
            }
            TaskHolder taskHolder = TaskHolder.getInstance();

            if(taskHolder.addEntry(MessageId.MSG_ID_BLE_MESSAGE_DIALOG, CCMessagePriority.PRIORITY_HIGH, this.messageDialogCallback)) {

                Message2 messageInfo = new Message2(MessageId.MSG_ID_BLE_MESSAGE_DIALOG);

                messageInfo.setContext(this);
                messageInfo.setDialogInfo(null, msg,
                        R.string.str_common_ok,
                        0,
                        true, true);

                TaskHolder.getInstance().enqueueMessage(messageInfo, false, false, false);
            }
        }
    }

    // 表示更新
    public final void updateViewMode() {

        // Assumes a connecting camera exists when this is called, because its connection field is
        // read without a check.
        BleRemoteControlService connectionManager = BleCameraManager.getInstance().connectingCamera.connectionManager;

        // A missing connection manager is treated as state 0, which shows the shooting view.
        int fwMode = (connectionManager != null) ? connectionManager.state : 0;

        // モード2のとき再生ビューを表示する
        boolean isPlay = (fwMode == 2);
        // Both views and both buttons are driven by the same flag, so exactly one view is visible
        // and exactly one toggle button is selected. For example, state 2 shows playback with the
        // playback button selected, and any other state shows the shooting view.
        this.findViewById(R.id.cc_ble_remocon_play_view).setVisibility(isPlay ? View.VISIBLE : View.GONE);

        // 撮影ビューの表示状態を設定する
        this.findViewById(R.id.cc_ble_remocon_rec_view).setVisibility(isPlay ? View.GONE : View.VISIBLE);

        // 再生ビュー切り換えボタン状態設定
        this.findViewById(R.id.remocon_play_btn).setSelected(isPlay);

        // 撮影ビュー切り換えボタン状態設定
        this.findViewById(R.id.remocon_rec_btn).setSelected(!isPlay);
    }
}
