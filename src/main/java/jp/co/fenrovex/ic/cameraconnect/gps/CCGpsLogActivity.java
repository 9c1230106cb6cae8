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


import enums.EnumHelper;

import external.ExternalLaunchManager;

import gpslog.GpsLogCallback;
import gpslog.GpsLogClickListener;
import app.gpslog2.GpsLogManager;
import gpslog.GpsLogUpdateListener;
import gpslog.GpsMessageListener;
import gpslog.HelpGuide;
import gpslog.SendingCheckListener;

import androidx.core.graphics.Insets;

import handlers.ButtonClickHandler;

import app.libversion.MultiHelper;

import app.gpslog.CallbackAdapter;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCErrorInfo;
import jp.co.fenrovex.ic.cameraconnect.common.CCPreferenceStore;

import message.MessageDialogInfo;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import messaging.MessageController;

/**
 * Screen for GPS logging: start/stop button, send button and sending-check switch, all refreshed
 * from GpsLogManager's state by setViewInfo().
 */
public class CCGpsLogActivity extends AppCompatActivity {

    public static final int GPS_LOG_PASS_ERROR_MSG_ID = 0;

    // 画面情報
    public GpsLogManager mGpsManager = null;
    public View mToolbarLayout = null;
    public ScrollView mLogScroll = null;

    // 部品情報
    public Button mGpsLogBtn = null;
    public Button mSendBtn = null;
    public Switch mSendGpsCheckSwitch = null;

    // 端末制御条件
    public boolean mGpsLogRequestState = false;
    public boolean mIsOrientationChanged = false;
    public Insets mScreenDisplayType = Insets.NONE;
    public HelpGuide mHelpGuide = null;
    public final GpsLogCallback mSendCallback = new GpsLogCallback(this, 3);
    public final GpsLogCallback mLogCallback = new GpsLogCallback(this, 0);
    public final GpsLogCallback mStateCallback = new GpsLogCallback(this, 1);
    public final GpsLogCallback mPermissionCallback = new GpsLogCallback(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gpslog_activity);

        /* 表示制御 */
        mToolbarLayout = findViewById(R.id.gps_toolbar_layout);
        mLogScroll = findViewById(R.id.gps_log_scroll_view);

        // The manager is created once, with the application context, and only when its static
        // instance is still null. Later activities reuse it.
        if (GpsLogManager.instance == null) {
            GpsLogManager.getInstance().initialize(getApplicationContext());
        }

        // GPSログメッセージリスナー設定
        GpsLogManager.getInstance().logUpdateListener = new GpsLogUpdateListener(1, this);

        // 説明文を変更
        ((TextView)findViewById(R.id.gpslog_title_description)).setText(R.string.str_gps_log_description);

        // GPSログ開始/停止ボタン
        mGpsLogBtn = findViewById(R.id.gpslog_gps_logging_btn);
        mGpsLogBtn.setOnClickListener(new ButtonClickHandler(this, this, 1));

        // GPS情報送信ボタン
        mSendBtn = findViewById(R.id.gpslog_send_btn);
        mSendBtn.setOnClickListener(new GpsLogClickListener(this, 0));
        mIsOrientationChanged = true;

        // GPSチェック情報スイッチ
        mSendGpsCheckSwitch = findViewById(R.id.gpslog_sending_check_switch);
        mSendGpsCheckSwitch.setOnCheckedChangeListener(new SendingCheckListener());

        // マネージャのインスタンス取得
        if (mGpsManager == null) {
            mGpsManager = GpsLogManager.getInstance();
        }

        // 状態表示の変更
        setViewInfo();

        // 戻るボタン
        ((ImageButton)findViewById(R.id.gps_toolbar_home_back)).setOnClickListener(new GpsLogClickListener(this, 1));

        // The DB layout is always hidden on this screen.
        findViewById(R.id.gpslog_db_layout).setVisibility(View.GONE);

        /* 表示制御 */
        // エッジツーエッジ対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The insets listener is attached only on API 35 and later. Older versions rely on the
            // MultiHelper calls below.
            View view = findViewById(R.id.gps_layout);
            ViewCompat.setOnApplyWindowInsetsListener(view, new CallbackAdapter(21, this));
        }

        MultiHelper.setEdgeToEdge(this, false);
        MultiHelper.setStatusBarColor(this, false, true);

        Intent intent = getIntent();
        // A launch carrying SEND_GPS_START presses the send button as if tapped. The extra is then
        // cleared so a later read of this intent does not send again.
        if (intent.getBooleanExtra("SEND_GPS_START", false)) {
            mSendBtn.callOnClick();
            intent.putExtra("SEND_GPS_START", false);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // The camera setting request is skipped when no camera is active. The manager's update
        // listener set in onCreate is then cleared so it no longer points at this destroyed
        // activity.
        EOSCamera eosCamera = EOSCore.instance.activeCamera;
        if (eosCamera != null) {
            eosCamera.requestCameraSetting(3, 2, true, null);
        }

        // コールバック削除
        GpsLogManager.getInstance().logUpdateListener = null;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When permission request 1002 finishes, the start/stop tap is replayed. grantResults are
        // not checked here.
        if (requestCode == 1002) {
            if (mGpsLogBtn != null) {
                mGpsLogBtn.callOnClick();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // An external-launch error is handled only once. Code 111 shows a dialog, and the external
        // state is reset whether or not a dialog was allowed or shown.
        if (ExternalLaunchManager.getInstance().isLaunchedExternally) {
            CCErrorInfo errInfo = ExternalLaunchManager.getInstance().lastError;
            if ((errInfo != null) && errInfo.code == 111) {
                MessageController controller = MessageController.getInstance();
                CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                MessageId msgId = MessageId.MSG_ID_GPS_EXTERNAL_APP_ERR_IF_NEED;
                GpsMessageListener listener = mMessageListener;

                // If the controller refuses the display request, nothing is shown and the error is
                // still dropped by the reset below.
                if (controller.requestDisplay(msgId, priority, listener)) {
                    MessageDialogInfo msgDlgInfo = new MessageDialogInfo(msgId);
                    msgDlgInfo.setActivity(this);
                    String error_msg = ExternalLaunchManager.getInstance().getErrorMessage(errInfo);
                    msgDlgInfo.setMessage(null, error_msg, R.string.str_common_ok, 0, true, true);
                    MessageController.getInstance().show(msgDlgInfo, false, false, false);
                }
            }
            ExternalLaunchManager.getInstance().reset();
        }
        // Refreshed on every resume because logging state, permissions or preferences may have
        // changed while the screen was hidden.
        setViewInfo();
    }

    // メッセージ表示
    public static void showGpsMessage(CCGpsLogActivity activity, String msg) {
        MessageController controller = MessageController.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        GpsMessageListener listener = activity.mMessageListener;
        MessageId msgId = MessageId.MSG_ID_GPS_MESSAGE_DIALOG;

        if (controller.requestDisplay(msgId, priority, listener)) {
            MessageDialogInfo msgDlgInfo = new MessageDialogInfo(msgId);
            msgDlgInfo.setActivity(activity);
            msgDlgInfo.setMessage(null, msg, R.string.str_common_ok, 0, true, true);
            MessageController.getInstance().show(msgDlgInfo, false, false, true);
        }
    }

    // メッセージ表示
    public final void showMessageDialog(String msg) {
        MessageController controller = MessageController.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        MessageId msgId = MessageId.MSG_ID_GPS_MESSAGE_DIALOG;
        GpsMessageListener listener = mMessageListener;

        if (controller.requestDisplay(msgId, priority, listener)) {
            MessageDialogInfo msgDlgInfo = new MessageDialogInfo(msgId);
            msgDlgInfo.setActivity(this);
            msgDlgInfo.setMessage(null, msg, R.string.str_common_ok, 0, true, false);
            MessageController.getInstance().show(msgDlgInfo, false, false, true);
        }
    }

    // メッセージ表示リスナー
    public final GpsMessageListener mMessageListener = new GpsMessageListener(this, 0);

    // 表示更新
    public final void setViewInfo() {

        // 制御処理
        int state = GpsLogManager.getInstance().getLogState();
        TextView stateValView = (TextView)findViewById(R.id.gpslog_record_status_textView);
        ImageView stateImgView = (ImageView)findViewById(R.id.gpslog_record_mark);
        // For ordinal 2 the labels and mGpsLogRequestState are left as they were. For 3 the screen
        // shows recording, and every other value shows stopped.
        switch (EnumHelper.ordinal(state)) {
            case 2:
                // 状態表示は変更しない
                break;
            case 3:
                stateValView.setText(R.string.str_gps_log_logging_status_item_value_recorging);
                stateValView.setTextColor(getColor(R.color.gps_state_value_color_active));
                stateValView.setVisibility(View.VISIBLE);
                stateImgView.setVisibility(View.VISIBLE);
                mGpsLogBtn.setText(R.string.str_gps_log_btn_stop);
                mGpsLogRequestState = true;
                break;
            default:
                stateValView.setText(R.string.str_gps_location_status_item_value_stop);
                stateValView.setTextColor(getColor(R.color.gps_state_value_color_normal));
                stateValView.setVisibility(View.VISIBLE);
                stateImgView.setVisibility(View.GONE);
                mGpsLogBtn.setText(R.string.str_gps_log_btn_start);
                mGpsLogRequestState = false;
                break;
        }

        MultiHelper helper = MultiHelper.getInstance();
        // Without permissions 3 the button always reads start and mGpsLogRequestState is false,
        // even in state 3. The status text and mark keep whatever the switch set.
        if (!helper.hasPermissions(3)) {
            mGpsLogBtn.setText(R.string.str_gps_log_btn_start);
            mGpsLogRequestState = false;
        }
        SharedPreferences preferences = CCPreferenceStore.INSTANCE.preferences;
        // Defaults to checked when the key was never stored, and to unchecked when the preference
        // store is not available.
        mSendGpsCheckSwitch.setChecked(preferences != null ? preferences.getBoolean("CHECK_SENDING_GPS", true) : false);
    }
}
