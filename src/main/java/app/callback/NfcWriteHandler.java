/*
 * Checks whether the connected camera's NFC tag needs rewriting, sends the rewrite and reports
 * success on the top screen. isNfcReady and writeNfcTag both require a connected camera in model
 * group 3 as judged by getModelGroup. startWatching registers the shared instance for core and
 * camera events before writing, and unregisters at once if nothing is sent. onCameraEvent waits
 * for the completion of the NFC property, shows the success message through the stored controller
 * and unregisters. The listener field carries the controller from the first step to the second.
 */
package app.callback;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;
import jp.co.fenrovex.ic.cameraconnect.top.TopDialogHandler;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;

import app.util.EventCodeMapper;

/**
 * NFCのReWriteリクエストを送る処理
 */
public final class NfcWriteHandler implements CameraEventListener2 {
    /**
     * Set by startWatching and cleared when the completion event arrives or the write is not sent;
     * while null, completion shows no message.
     */
    public CameraCaptureController listener;

    /** インスタンス */
    public static final NfcWriteHandler instance = new NfcWriteHandler();

    /** The URI that marks a tag written for this app. */
    public static final String APP_TAG_URI = "canon-a01";

    /**
     * NFCのReWriteが必要か判定
     *
     * @return true:NFCのURIが一致しない場合、false:それ以外の場合
     */
    public static boolean isNfcReady() {
        // True only with an NFC adapter, a connected camera in mode 0, model group 3 and NFC data
        // whose URI differs from APP_TAG_URI; null NFC data gives false.
        if (CameraConnectManager.INSTANCE.nfcState.nfcAdapter != null) {
            EOSCamera camera = EOSCore.INSTANCE.camera;
            if (camera != null && camera.connected) {
                if (camera.getCameraMode() == 0) {
                    if (NfcWriteHandler.getModelGroup() == 3) {
                        EOSData.EOSNfcData data = (EOSData.EOSNfcData) camera.nfcData.getValue();
                        if (data != null && !APP_TAG_URI.equals(data.getURI())) {
                            // URIが一致しない場合
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * NFCのReWriteを送信
     *
     * @param packageName パッケージ名
     * @param uri URI
     * @return true:NFC情報を送信した場合、false:NFC情報を送信しなかった場合
     */
    public static boolean writeNfcTag(String packageName, String uri) {
        EOSCore eosCore = EOSCore.INSTANCE;
        EOSCamera camera = eosCore.camera;
        // Unlike isNfcReady, this checks neither the NFC adapter nor the camera mode, only a
        // connected group 3 camera.
        if (camera != null && camera.connected) {
            if (NfcWriteHandler.getModelGroup() == 3) {
                // NFC情報クラスに設定情報を格納
                EOSData.EOSNfcData data = (EOSData.EOSNfcData) eosCore.camera.nfcData.getValue();

                // パッケージ名を格納
                data.aar = packageName;

                // URIを格納
                data.uri = uri;

                // NFC情報設定
                if (camera.setProperty(
                        AsyncResult.create(16780931, 10, data), true, null).code == 0) {
                    // 成功
                    return true;
                }
            }
        }
        // A non-zero result code, a disconnected camera or another model group all return false.
        return false;
    }

    /**
     * カメラモデル判定
     *
     * @return モデル区分
     */
    public static int getModelGroup() {
        // Sorts the connected camera by model ID into group 2 or 3; an unlisted ID, no camera or a
        // disconnected camera gives 1.
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (camera != null && camera.connected) {
            if (camera.modelId == 56688640 ||
                    camera.modelId == 56885248 ||
                    camera.modelId == 57016320 ||
                    camera.modelId == 57081856 ||
                    camera.modelId == 57671680) {
                return 2;
            } else if (camera.modelId == 57933824 ||
                    camera.modelId == 57999360 ||
                    camera.modelId == 58195968 ||
                    camera.modelId == 58261504 ||
                    camera.modelId == 58720256) {
                return 3;
            }
        }
        return 1;
    }

    /**
     * 監視開始
     *
     * @param listener コールバック
     */
    public void startWatching(CameraCaptureController listener) {
        // Registering before the write lets a completion event raised during the write still reach
        // onCameraEvent.
        EventBus eventBus = EventBus.INSTANCE;
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
        // A later call replaces any controller stored by an earlier one.
        this.listener = listener;

        // パッケージ名を取得
        String packageName = CCApp.getInstance().getPackageName();

        // Logged on every call, even when the write is then not sent.
        CameraAnalytics.INSTANCE.logEvent("cc_top_nfc_rewrite");

        // NFCのReWriteを送信
        if (!writeNfcTag(packageName, APP_TAG_URI)) {
            this.listener = null;
            eventBus.removeListener(this);
        }
    }

    @Override
    public void onCameraEvent(Object source, CameraEventTask2 event) {
        // Only event code 37 carrying an AsyncResult for the property ID written in writeNfcTag
        // ends the wait; other events are ignored.
        if (EventCodeMapper.toCode(event.value) == 37) {
            AsyncResult result = (AsyncResult) event.target;
            if (result.kind == 16780931) {
                // NFC情報送信終了通知
                if (listener != null) {
                    // For kind 0 the controller's target is a MultiCallback wrapping the
                    // TopDialogHandler; for any other kind it is the TopDialogHandler itself. Both
                    // show the same success message.
                    switch (listener.kind) {
                        case 0 -> {
                            CCTopActivity activity = ((TopDialogHandler) ((MultiCallback) listener.target).target).activity;
                            activity.showErrorMessage(0, R.string.str_camset_nfc_success_rewrite, false);
                        }
                        default -> {
                            CCTopActivity activity = ((TopDialogHandler) listener.target).activity;
                            activity.showErrorMessage(0, R.string.str_camset_nfc_success_rewrite, false);
                        }
                    }
                }
                // Clears and unregisters even with no controller set, so one completion event ends
                // the watch.
                listener = null;
                EventBus.INSTANCE.removeListener(this);
            }
        }
    }

    @Override
    public final void finalize() {
        EventBus.INSTANCE.removeListener(this);
    }
}
