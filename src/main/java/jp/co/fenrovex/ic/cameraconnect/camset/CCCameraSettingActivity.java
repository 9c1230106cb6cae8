/*
 * Hosts the camera settings screen and its date setting view, and closes it when the camera goes
 * away. onCreate finishes at once without a connected camera. The on-screen back button and system
 * back, through backCallback, both go to handleBack, which asks for confirmation while the date
 * view has unsent changes. Camera and core events are subscribed in onResume and dropped in
 * onPause, and an event mapping to 2 closes the screen.
 */
package jp.co.fenrovex.ic.cameraconnect.camset;

import app.analytics.ConnectivityCheck;
import app.callback.DateSettingTask;
import app.callback.DialogFactory;
import app.externallink.ExternalAppLinkManager;
import app.gpslog.CallbackAdapter;
import app.gpslog.CallbackHolder;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.util.EventCodeMapper;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;

import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

/**
 * Camera Setup: Camera Settings Screen Class
 *
 */
public class CCCameraSettingActivity extends AppCompatActivity implements CameraEventListener2 {

    public static final int INITIAL_STATE;

    public CCCameraDateSettingView dateSettingView;

    public Insets viewInsets = Insets.NONE;

    public final DialogFactory dialogFactory = new DialogFactory(this, 0);

    public final CallbackHolder backCallback = new CallbackHolder(this, 4);

    static {
        INITIAL_STATE = 0;
    }

    // Leaves the screen, asking first when the date setting has changes not yet sent to the camera
    public static void handleBack(CCCameraSettingActivity activity) {
        // A null view (no camera at creation) finishes at once. Otherwise the view's callback is
        // set first; with pending changes, a confirmation message is queued with the view's dialog
        // task and the screen stays open, and without them the screen finishes.
        CCCameraDateSettingView view = activity.dateSettingView;
        if (view != null) {
            view.dateSettingCallback = new MultiHelper(25, activity);
            if (view.sendValid) {
                TaskHolder holder = TaskHolder.getInstance();
                CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                DateSettingTask task = view.dialogTask;
                MessageId msgId = MessageId.MSG_ID_CAMSET_SETTING_DIALOG;
                // The message is shown only when TaskHolder accepts the entry; if it refuses,
                // nothing appears and the screen still stays open.
                if (holder.addEntry(msgId, priority, task) && !ConnectivityCheck.showMessage(new Message2(msgId), false, false, false)) {
                    AppLog logger = AppLog.instance;
                }
                return;
            }
        }
        activity.finish();
    }

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers backCallback so the system back gesture takes the same path as the back
        // button.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        setContentView(R.layout.camset_activity);

        EOSCamera camera = EOSCore.instance.camera;
        // dateSettingView stays null without a connected camera, which makes handleBack finish
        // directly.
        if(null != camera && camera.connected) {
            dateSettingView = findViewById(R.id.camset_date_setting_view);
        } else {
            finish();
        }

        findViewById( R.id.camset_back_btn ).setOnClickListener( v -> handleBack(this) );

        // The insets listener is installed only on API 35 and later, where apps draw edge-to-edge
        // by default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.camset_navi_bar_layout), new CallbackAdapter(12, this));
        }
        MultiHelper.setStatusBarLight(this, false);
        MultiHelper.setSystemBarsStyle(this, false, true);
    } /* onCreate */

    @Override
    public final void onCameraEvent(final Object eventObj, final CameraEventTask2 tag) {
        // Only events whose code maps to 2 end the screen; all others are ignored.
        if (EventCodeMapper.mapCode(tag.value) != 2) {
            return;
        }
        finish();
    } /* onCameraEvent */

    @Override
    public final void onPause() {
        super.onPause();

        // With the listener removed while paused, camera events close the screen only while it is
        // in the foreground; onResume adds it back.
        EventBus.instance.removeListener(this);
    } /* onPause */

    /**
     * OnResume
     */
    @Override
    public final void onResume() {
        super.onResume();

        final EOSCamera camera = EOSCore.instance.camera;
        if((null == camera || !camera.connected)) {
            finish();
        }

        EventBus eventBus = EventBus.instance;

        eventBus.addListener(EventType.EOS_CORE_EVENT, this);

        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
        // 外部アプリ連携状態を確認
        ExternalAppLinkManager mgr;
        // The error dialog is queued only while an external app link is connecting and its last
        // result code is 111; in that case the link state is reset even if the dialog entry is
        // refused.
        mgr = ExternalAppLinkManager.getInstance();
        if ( mgr.connecting ) {
            AccountCheckResult ret;
            ret = mgr.lastResult;
            if ( (ret != null) && (ret.resultCode == 111) ) {
                String message;

                TaskHolder mgr2 = TaskHolder.getInstance();
                MessageId msgId = MessageId.MSG_ID_COMMON_EXTERNAL_ERR;
                if ( mgr2.addEntry(msgId, CCMessagePriority.PRIORITY_LOW, dialogFactory) ) {
                    Message2 dialogMsg = new Message2( msgId );
                    message = getString( R.string.str_external_disable_link_mode_back_top );
                    dialogMsg.setContent(null, message, R.string.str_common_ok, 0, true, true);
                    TaskHolder.getInstance().enqueueMessage(dialogMsg, false, false, false);
                }

                // 連携状態の変更
                mgr.resetLinkState();
            }
        }
    }

} /* CCCameraSettingActivity */
