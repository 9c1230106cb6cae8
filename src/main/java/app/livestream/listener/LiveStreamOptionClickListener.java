/*
 * Handles taps on the live-stream settings screen, and the action code fixed at construction picks
 * what a tap does. Code 0 copies the stream URL to the clipboard. Code 1 checks location, a
 * permission and the phone's current Wi-Fi against the connected camera, then either starts a
 * camera connection or shows a prompt. Any other code asks the camera to enter the starting state.
 * Each branch reads the activity through the layout's controller when the tap happens, and does
 * nothing while that controller is null.
 */
package app.livestream.listener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraState;

import app.connect.WifiConnectionManager;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.gpslog2.GpsLogManager;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.rules.RuleCallback;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import app.util.StringUtil;

/**
 * クリック処理
 */
public final class LiveStreamOptionClickListener implements View.OnClickListener {

    /** 処理 */
    public final int action;

    /**
     * The controller is read from this layout on each tap, not when the listener is built, so a
     * controller assigned later is still used.
     */
    @NonNull
    public final LiveStreamSettingsLayout view;

    /**
     * コンストラクタ
     * @param view 対象View
     * @param action    処理
     */
    public LiveStreamOptionClickListener(@NonNull final LiveStreamSettingsLayout view, final int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // This message id is used by both the copy notice and the not-connected dialog below. The
        // Wi-Fi prompt and the stop flow use their own ids.
        final MessageId msgId = MessageId.MSG_ID_LIVESTREAM_MESSAGE;
        switch (action) {
            case 0:
                final ActivityBinding screenState = view.controller;
                if (screenState != null) {
                    final CCLiveStreamActivity activity = screenState.activity;

                    // クリップボードにURLを追加
                    final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip has an empty label, and its text is whatever streamUrlText holds at
                    // the moment of the tap.
                    final ClipData clip = ClipData.newPlainText("", activity.streamUrlText);
                    clipboard.setPrimaryClip(clip);

                    // クリップボードにコピーしたことを通知
                    activity.showMessageResource( R.string.str_livestream_streaming_copy_url_message, msgId);
                }
                return;

            case 1:
                final ActivityBinding controller = view.controller;
                if (controller != null) {
                    final CCLiveStreamActivity selectCallback = controller.activity;
                    final Context applicationContext = selectCallback.getApplicationContext();
                    // The SSID comes from the application context and is compared below with the
                    // SSID reported by the connected camera.
                    final String connectedSsid = WifiConnectionManager.getCurrentSsid(applicationContext);
                    final GpsLogManager manager = GpsLogManager.getInstance();
                    final boolean locationOk = manager.isLocationEnabled();

                    // If location is off or checkPermissions(2) returns false, no return is
                    // reached, so control falls through to the Wi-Fi prompt after this block.
                    if (locationOk) {
                        final MultiHelper playVersionHelper = MultiHelper.getInstance();
                        if (playVersionHelper.checkPermissions(2)) {
                            final String cameraSsid = selectCallback.connectedCamera != null ? selectCallback.connectedCamera.getSsid() : null;
                            // A match needs a non-null camera SSID equal to the phone's SSID. A
                            // null connectedCamera gives a null cameraSsid, which leads to the
                            // else branch with the notice text only.
                            if (cameraSsid != null && cameraSsid.equals(connectedSsid)) {
                                // 接続している
                                final BleConnection2 camera2 = selectCallback.connectedCamera;
                                // When the camera has no address, no connection starts, but the
                                // return below still skips the Wi-Fi prompt.
                                if (camera2 != null && camera2.getAddress() != null) {
                                    // 接続中のカメラで配信開始
                                    CCLiveStreamActivity.startCameraConnection(selectCallback, selectCallback.connectedCamera.getAddress(), cameraSsid, true);
                                }
                                return;
                            } else {
                                // カメラと接続していない
                                String message = selectCallback.getString(R.string.str_livestream_notice_connect_camera_wifi_message);
                                // With a known camera SSID, the dialog text becomes the notice, a
                                // blank line, and then the SSID. For example, notice "Connect" and
                                // SSID "CAM01" give "Connect\n\nCAM01".
                                if (cameraSsid != null) {
                                    message = StringUtil.concat(message, "\n\n", cameraSsid);
                                }
                                selectCallback.showMessageDialog(null, message, msgId);
                                return;
                            }
                        }
                    }
                    // カメラのWi-Fiへの接続を促すメッセージを表示
                    TaskHolder taskHolder = TaskHolder.getInstance();
                    // The message is enqueued only when addEntry accepts the id with stopCallback.
                    // If the entry is refused, nothing is shown.
                    if (taskHolder.addEntry(MessageId.MSG_ID_LIVESTREAM_CONNECT_WIFI_CAMERA, CCMessagePriority.PRIORITY_MID, selectCallback.stopCallback)) {
                        final Message2 message = new Message2(MessageId.MSG_ID_LIVESTREAM_CONNECT_WIFI_CAMERA);
                        TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                    }
                }
                return;

            default:
                final ActivityBinding stateController = view.controller;
                if (stateController != null) {
                    // カメラを配信開始状態に変更
                    final CCLiveStreamActivity activity = stateController.activity;
                    // Progress is shown before the state change is requested. The outcome goes to
                    // the RuleCallback built with 3 and the controller. Without a camera the tap
                    // does nothing.
                    final BleConnection2 bleConnection = activity.connectedCamera;
                    if (bleConnection != null) {
                        // The progress indicator appears before changeState is called. Only the
                        // RuleCallback reacts to the result.
                        activity.showProcessingProgress();
                        // カメラ側を開始状態に変更
                        final RuleCallback cameraStateCallback = new RuleCallback(3, stateController);
                        bleConnection.changeState(CameraState.STARTING, cameraStateCallback);
                    }
                }
        }
    }
}
