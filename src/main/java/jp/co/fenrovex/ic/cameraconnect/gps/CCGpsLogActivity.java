/*
 * Drives a screen that shows whether GPS logging is recording, starts or stops it, and sends the
 * logs. onCreate builds the layout, registers an AppCallbackHub as the shared GpsLogManager's
 * stateCallback, attaches listener objects to the buttons and switch, and paints the state through
 * updateRecordingUi, which onResume runs again; onDestroy removes that callback. Dialogs go
 * through the TaskHolder queue with dialogCallback as their handler. The listener objects receive
 * this activity, and its public fields and flags are left open for them to read and change. An
 * intent extra can start a send as soon as the screen opens.
 */
package jp.co.fenrovex.ic.cameraconnect.gps;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;


import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import androidx.core.graphics.Insets;

import app.core.message.Message2;
import app.core.message.MessageId;
import app.externallink.ExternalAppLinkManager;
import app.gpslog.CallbackAdapter;
import app.gpslog2.AppCallbackHub;
import app.gpslog2.CheckSendingGpsListener;
import app.gpslog2.SharedMessageHandler;
import app.gpslog2.GpsAttachView;
import app.gpslog2.GpsLogClickListener;
import app.gpslog2.GpsLogDialogHandler;
import app.gpslog2.GpsLogManager;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.util.EventCodeMapper;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

public class CCGpsLogActivity extends AppCompatActivity {

    public static final int defaultCode = 0;

    // 画面情報
    public GpsLogManager logManager = null;
    public View toolbarLayout = null;
    public ScrollView logScrollView = null;

    // 部品情報
    public Button mGpsLogBtn = null;
    public Button mSendBtn = null;
    public Switch mSendGpsCheckSwitch = null;

    // 端末制御条件
    public boolean mIsGpsRec = false;
    /** A send may start; cleared by each accepted tap on send, set again when its message ends. */
    public boolean isReady = false;
    public Insets currentMode = Insets.NONE;
    /** The attach progress view while the logs are being sent (GpsLogDialogHandler mode 3). */
    public GpsAttachView pendingTask = null;
    /**
     * Each handler is bound to this activity, and the number picks its mode inside
     * GpsLogDialogHandler.
     */
    public final GpsLogDialogHandler logListener = new GpsLogDialogHandler(this, 3);
    public final GpsLogDialogHandler sendListener = new GpsLogDialogHandler(this, 0);
    public final GpsLogDialogHandler statusListener = new GpsLogDialogHandler(this, 1);
    public final GpsLogDialogHandler resultListener = new GpsLogDialogHandler(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gpslog_activity);

        /* 表示制御 */
        toolbarLayout = findViewById(R.id.gps_toolbar_layout);
        logScrollView = findViewById(R.id.gps_log_scroll_view);

        // The shared manager is initialised only when no instance exists yet, so reopening the
        // screen keeps its state; it gets the application context rather than this activity.
        if (GpsLogManager.instance == null) {
            GpsLogManager.getInstance().init(getApplicationContext());
        }

        // GPSログメッセージリスナー設定
        GpsLogManager.getInstance().stateCallback = new AppCallbackHub(1, this);

        // 説明文を変更
        ((TextView)findViewById(R.id.gpslog_title_description)).setText(R.string.str_gps_log_description);

        // GPSログ開始/停止ボタン
        mGpsLogBtn = findViewById(R.id.gpslog_gps_logging_btn);
        // The logging button uses the GpsLogClickListener from app.transfer with mode 1, not the
        // app.gpslog2 class that the send and back buttons use.
        mGpsLogBtn.setOnClickListener(new app.transfer.GpsLogClickListener(this, this, 1));

        // GPS情報送信ボタン
        mSendBtn = findViewById(R.id.gpslog_send_btn);
        mSendBtn.setOnClickListener(new GpsLogClickListener(this, 0));
        // Set only after the send listener is attached, so the first tap, including the one fired
        // from the intent extra below, may start a send.
        isReady = true;

        // GPSチェック情報スイッチ
        mSendGpsCheckSwitch = findViewById(R.id.gpslog_sending_check_switch);
        mSendGpsCheckSwitch.setOnCheckedChangeListener(new CheckSendingGpsListener());

        // マネージャのインスタンス取得
        if (logManager == null) {
            // On a new activity the field is still null here, so it always ends up holding the
            // shared manager.
            logManager = GpsLogManager.getInstance();
        }

        // 状態表示の変更
        updateRecordingUi();

        // 戻るボタン
        ((ImageButton)findViewById(R.id.gps_toolbar_home_back)).setOnClickListener(new GpsLogClickListener(this, 1));

        findViewById(R.id.gpslog_db_layout).setVisibility(View.GONE);

        /* 表示制御 */
        // エッジツーエッジ対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View view = findViewById(R.id.gps_layout);
            // The inset listener is installed only from Android 15 upward, where edge-to-edge
            // display is enforced; CallbackAdapter mode 21 applies the insets to this layout.
            ViewCompat.setOnApplyWindowInsetsListener(view, new CallbackAdapter(21, this));
        }

        MultiHelper.setEdgeToEdge(this, false);
        MultiHelper.setStatusBarColor(this, false, true);

        Intent intent = getIntent();
        // A true extra makes the screen send at once: callOnClick runs the send listener as if
        // tapped. The extra is then set to false on the held intent, so later reads of it in this
        // instance do not trigger a second send.
        if (intent.getBooleanExtra("SEND_GPS_START", false)) {
            mSendBtn.callOnClick();
            intent.putExtra("SEND_GPS_START", false);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // If a camera object exists, its remote mode is set with fixed arguments before the
        // manager callback is dropped.
        EOSCamera eosCamera = EOSCore.instance.camera;
        if (eosCamera != null) {
            eosCamera.setRemoteMode(3, 2, true, null);
        }

        // コールバック削除
        GpsLogManager.getInstance().stateCallback = null;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After the permission dialog for request 1002 closes, the logging button is tapped again
        // so it retries with the new permission state; the grant results are not checked here.
        if (requestCode == 1002) {
            if (mGpsLogBtn != null) {
                mGpsLogBtn.callOnClick();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A link to an external app that ended with result code 111 shows a dialog once; the link
        // state is reset whether or not the dialog is queued, so the same result is not reported
        // on the next resume.
        if (ExternalAppLinkManager.getInstance().connecting) {
            AccountCheckResult errInfo = ExternalAppLinkManager.getInstance().lastResult;
            if ((errInfo != null) && errInfo.code == 111) {
                TaskHolder controller = TaskHolder.getInstance();
                CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                MessageId msgId = MessageId.MSG_ID_GPS_EXTERNAL_APP_ERR_IF_NEED;
                SharedMessageHandler listener = dialogCallback;

                // The dialog is built and queued only when TaskHolder accepts an entry for this
                // id, priority and handler.
                if (controller.addEntry(msgId, priority, listener)) {
                    Message2 msgDlgInfo = new Message2(msgId);
                    msgDlgInfo.setContext(this);
                    String error_msg = getString(R.string.str_external_disable_link_mode_back_top);
                    msgDlgInfo.setDialogInfo(null, error_msg, R.string.str_common_ok, 0, true, true);
                    TaskHolder.getInstance().enqueueMessage(msgDlgInfo, false, false, false);
                }
            }
            ExternalAppLinkManager.getInstance().resetLinkState();
        }
        updateRecordingUi();
    }

    // メッセージ表示
    public static void showResultMessage(CCGpsLogActivity activity, String msg) {
        TaskHolder controller = TaskHolder.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        SharedMessageHandler listener = activity.dialogCallback;
        MessageId msgId = MessageId.MSG_ID_GPS_MESSAGE_DIALOG;

        if (controller.addEntry(msgId, priority, listener)) {
            Message2 msgDlgInfo = new Message2(msgId);
            msgDlgInfo.setContext(activity);
            msgDlgInfo.setDialogInfo(null, msg, R.string.str_common_ok, 0, true, true);
            TaskHolder.getInstance().enqueueMessage(msgDlgInfo, false, false, true);
        }
    }

    // メッセージ表示
    public final void showMessageDialog(String msg) {
        TaskHolder controller = TaskHolder.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        MessageId msgId = MessageId.MSG_ID_GPS_MESSAGE_DIALOG;
        SharedMessageHandler listener = dialogCallback;

        if (controller.addEntry(msgId, priority, listener)) {
            Message2 msgDlgInfo = new Message2(msgId);
            msgDlgInfo.setContext(this);
            msgDlgInfo.setDialogInfo(null, msg, R.string.str_common_ok, 0, true, false);
            TaskHolder.getInstance().enqueueMessage(msgDlgInfo, false, false, true);
        }
    }

    // メッセージ表示リスナー
    public final SharedMessageHandler dialogCallback = new SharedMessageHandler(this, 0);

    // 表示更新
    public final void updateRecordingUi() {

        // 制御処理
        int state = GpsLogManager.getInstance().computeStatusCode();
        TextView stateValView = (TextView)findViewById(R.id.gpslog_record_status_textView);
        ImageView stateImgView = (ImageView)findViewById(R.id.gpslog_record_mark);
        // For ordinal 2 the labels and mIsGpsRec are left as they were. For 3 the screen
        // shows recording, and every other value shows stopped.
        switch (EventCodeMapper.ordinal(state)) {
            case 2:
                // 状態表示は変更しない
                break;
            case 3:
                stateValView.setText(R.string.str_gps_log_logging_status_item_value_recorging);
                stateValView.setTextColor(getColor(R.color.gps_state_value_color_active));
                stateValView.setVisibility(View.VISIBLE);
                stateImgView.setVisibility(View.VISIBLE);
                mGpsLogBtn.setText(R.string.str_gps_log_btn_stop);
                mIsGpsRec = true;
                break;
            default:
                stateValView.setText(R.string.str_gps_location_status_item_value_stop);
                stateValView.setTextColor(getColor(R.color.gps_state_value_color_normal));
                stateValView.setVisibility(View.VISIBLE);
                stateImgView.setVisibility(View.GONE);
                mGpsLogBtn.setText(R.string.str_gps_log_btn_start);
                mIsGpsRec = false;
                break;
        }

        MultiHelper helper = MultiHelper.getInstance();
        // Without permissions 3 the button always reads start and mIsGpsRec is false,
        // even in state 3. The status text and mark keep whatever the switch set.
        if (!helper.hasPermissions(3)) {
            mGpsLogBtn.setText(R.string.str_gps_log_btn_start);
            mIsGpsRec = false;
        }
        SharedPreferences preferences = AppPreferences.instance.preferences;
        // The switch shows the saved CHECK_SENDING_GPS value, true if never saved, and off when
        // preferences are not loaded; a change here fires the CheckSendingGpsListener attached in
        // onCreate.
        mSendGpsCheckSwitch.setChecked(preferences != null ? preferences.getBoolean("CHECK_SENDING_GPS", true) : false);
    }
}
