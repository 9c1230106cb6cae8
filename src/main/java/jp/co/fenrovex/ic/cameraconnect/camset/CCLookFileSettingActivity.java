package jp.co.fenrovex.ic.cameraconnect.camset;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.io.File;
import java.util.ArrayList;

import app.callback.LookFileCallback;
import app.callback.LookFileClickListener;
import app.callback.LookFileMessageHandler;
import app.callbacks.ActionHandler;
import app.connect.CameraConnectManager;
import app.connect.HandoverController;
import app.core.message.Message2;
import app.core.message.MessageId;
import app.gpslog.TaskDispatcher;
import app.image.TaskHolder;
import app.libversion.MultiHelper;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

/**
 * Picture-style ("look") files: the user picks a .cube file on the phone, and it is sent to the
 * camera, over Wi-Fi, after the Wi-Fi link has been made through BLE when only that is up.
 */
public class CCLookFileSettingActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    public View contentView = null;
    public ScrollView scrollView = null;
    public Insets connectionMode = Insets.NONE;
    /** Wait dialog shown while the file goes to the camera. */
    public Dialog dialog = null;
    /** The picked file, copied into the app's files, until it has been sent. */
    public File pendingFile = null;
    /** The file being sent; deleted once the camera has it. */
    public File lookFile = null;
    public HandoverController wifiConnector = null;
    public Object selectListDialog = null;
    public final LookFileMessageHandler messageHandler = new LookFileMessageHandler(this, 0);
    public final LookFileMessageHandler retryHandler = new LookFileMessageHandler(this, 1);
    public final LookFileMessageHandler closeHandler = new LookFileMessageHandler(this, 2);
    public final ActionHandler webPageHandler = new ActionHandler(this, 2);
    public final LookFileCallback lookFileCallback = new LookFileCallback(this);
    /** The system file picker; LookFileCallback checks and copies what it returns. */
    public final ActivityResultLauncher<Intent> activityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this.lookFileCallback);

    /** Drops the Wi-Fi link to the camera, so that the phone reaches the internet again. */
    public static void disconnectCamera() {
        EOSCore core = EOSCore.instance;
        EOSCamera camera = core.camera;
        if (camera != null && camera.connected) {
            core.disconnectCamera(camera);
        }
    }

    /** True when no camera can take the file over Wi-Fi or USB. */
    public static boolean isCameraUnavailable() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera == null || !camera.connected;
    }

    /**
     * The answer to "send this file?" or "try again?": OK sends, through a new Wi-Fi link when
     * there is none; any other answer drops the file.
     */
    public static void onConnectResult(CCLookFileSettingActivity activity, DialogResult result) {
        if (result != DialogResult.OK || activity.pendingFile == null) {
            activity.dismissWaitDialog();
            activity.pendingFile = null;
            return;
        }
        if (!isCameraUnavailable()) {
            activity.sendLookFile(activity.pendingFile);
            return;
        }
        ArrayList<BleConnection2> cameras = CameraConnectManager.INSTANCE.bleController.getCamerasByFilter(3);
        if (cameras == null || cameras.isEmpty()) {
            activity.showErrorMessage(R.string.str_connect_state_no_connected_camera);
            return;
        }
        activity.connectCamera(cameras.get(0));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.camset_look_file_activity);
        this.contentView = findViewById(R.id.camset_look_file_content_view);
        this.scrollView = (ScrollView) findViewById(R.id.camset_look_file_scroll_view);
        findViewById(R.id.camset_look_file_close_button).setOnClickListener(new LookFileClickListener(this, 0));
        findViewById(R.id.camset_look_file_download_button).setOnClickListener(new LookFileClickListener(this, 1));
        findViewById(R.id.camset_look_file_select_button).setOnClickListener(new LookFileClickListener(this, 2));
        findViewById(R.id.camset_look_file_register_button).setOnClickListener(new LookFileClickListener(this, 3));
        ViewCompat.setOnApplyWindowInsetsListener(this.contentView, this.lookFileCallback);
    }

    @Override
    public void onDestroy() {
        dismissWaitDialog();
        super.onDestroy();
    }

    /** Makes the Wi-Fi link through the camera's BLE link; LookFileCallback sends when it is up. */
    public void connectCamera(BleConnection2 camera) {
        HandoverController controller = new HandoverController();
        this.wifiConnector = controller;
        if (!controller.start(this, camera, false, false, this.lookFileCallback)) {
            this.wifiConnector = null;
            showErrorMessage(R.string.str_connect_fail_connect_camera);
        }
    }

    /** Sends the file to the connected camera; TaskDispatcher reports the camera's answer. */
    public void sendLookFile(File file) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || file == null) {
            runOnUiThread(new app.callback.LookFileTask(this, 8));
            return;
        }
        this.lookFile = file;
        this.pendingFile = null;
        camera.sendLookFile(file.getAbsolutePath(), new TaskDispatcher(this, 10, camera));
    }

    public void dismissWaitDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /** Opens the page in the browser. */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (MultiHelper.canStartActivity(intent)) {
            startActivity(intent);
        } else {
            showErrorMessage(R.string.str_common_browser_setting_error);
        }
    }

    public void openWebPage(String url) {
        openUrl(url);
    }

    /**
     * The phone is on the camera's own network: asks to leave it before the page opens
     * (ActionHandler kind 2).
     */
    public void showMessage(String url) {
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAMSET_MESSAGE, CCMessagePriority.PRIORITY_MID, this.webPageHandler)) {
            Message2 message = new Message2(MessageId.MSG_ID_CAMSET_MESSAGE);
            message.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, url);
            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
        }
    }

    /** Ends the wait and tells the user the outcome. */
    public void showErrorMessage(int resId) {
        dismissWaitDialog();
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAMSET_MESSAGE, CCMessagePriority.PRIORITY_MID, this.messageHandler)) {
            Message2 message = new Message2(MessageId.MSG_ID_CAMSET_MESSAGE);
            message.setButtons(R.string.str_common_ok, 0, null, getString(resId));
            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
        }
    }
}
