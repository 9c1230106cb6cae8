/*
 * Reacts to Wi-Fi events and starts the next step of connecting to the camera. When Wi-Fi turns
 * on, it reports PREPARED and starts a join, choosing between connection info built by nfcState
 * and the info held by bleController according to nfcState's state. When the camera access point
 * is joined, it binds the process to that network and starts a camera session through EOSCore once
 * per connect. A cancel is reported as error code 74.
 */
package app.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.fenrovex.eos.EOSCore;

import app.camera.ui.RemoteWorker;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;
import app.util.EventCodeMapper;

/**
 * Wi-Fi状態変化リスナー
 */
public final class WifiStateListener implements TimeoutListener {
    public final CameraConnectManager connectManager;  // アプリ接続管理クラス

    public WifiStateListener(CameraConnectManager connectManager) {
        this.connectManager = connectManager;
    }
    /**
     * Wi-Fi 状態変化通知
     * @param event　検出イベント
     * @param target 変化内容
     */
    public void onWifiEvent(WifiEvent event, Object target) {
        switch (event) {
            case WIFI_ON:
            {
                WifiStatusListener callback = connectManager.connectCallback;
                ConnectionManager connection = connectManager.nfcState;
                // 準備完了状態を通知
                if (callback != null) {
                    callback.onStateChanged(ConnectionPhase.PREPARED);
                }
                // nfcState states 2 and 4 use info built by nfcState; any other state, including
                // 0, uses bleController's connectionInfo.
                if (EventCodeMapper.matches(connection.state, 2)) {
                    // WiFi接続実行（NFC接続情報で接続）
                    connectManager.startWifiConnect(connection.createConnectionInfo(), false);
                } else {
                    if (connection.state != 0 && EventCodeMapper.matches(connection.state, 4)) {
                        // WiFi接続実行（NFC接続情報で接続）
                        connectManager.startWifiConnect(connection.createConnectionInfo(), false);
                    } else {
                        // WiFi接続実行（受信済みの接続情報で接続）
                        connectManager.startWifiConnect(connectManager.bleController.connectionInfo, false);
                    }
                }
                // 接続情報の更新を通知
                androidx.emoji2.text.s_2.B(connectManager.topActivity, null, "CC_NOTIFY_CONNECTION_INFO");
            }
            break;
            case WIFI_CHANGED_STATUS:
            case WIFI_JOINED:
                androidx.emoji2.text.s_2.B(connectManager.topActivity, null, "CC_NOTIFY_CONNECTION_INFO");
                break;
            case WIFI_CAMERA_AP_JOINED:
                // Only events that carry a Network act. A missing wifiController or activity ends
                // the handling without binding.
                if (target instanceof Network) {
                    if (connectManager.wifiController == null) {
                        break;
                    }
                    Context context = connectManager.topActivity;
                    if (context == null) {
                        break;
                    }
                    ConnectivityManager connectivityManager = (ConnectivityManager)(context.getSystemService(Context.CONNECTIVITY_SERVICE));
                    if (connectivityManager != null) {
                        // 接続したNetworkをプロセスにバインド
                        connectivityManager.bindProcessToNetwork((Network)target);
                        // カメラAPに接続したらカメラに接続する
                        WifiConnectionManager connection = connectManager.wifiController;
                        // cameraWifiConnected is reset by WifiConnectionManager.connect. It lets
                        // only the first join after each connect start a camera session.
                        if (!connection.cameraWifiConnected) {
                            connection.cameraWifiConnected = true;
                            EOSCore core = EOSCore.instance;
                            // No session starts while EOSCore already has a camera, or when
                            // disconnect has cleared the target.
                            if (core.camera == null && connection.target != null) {
                                EOSCore.applySetting(268435461, Boolean.TRUE);
                                String cameraId = connection.target.hostAddress;
                                // The worker is kept on the manager as connectFuture and passed as
                                // the callback of core.connect. Ids that start with iml: suspend
                                // the core before connecting.
                                connection.connectFuture = new RemoteWorker(14, connection, cameraId, false);
                                if (cameraId.startsWith("iml:")) {
                                    core.setSuspended(true);
                                }
                                core.connect(cameraId, false, connection.connectFuture);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCancel() {
        // Cancellation is reported as an error through connectManager; onTimeout does nothing.
        connectManager.notifyConnectError(AccountCheckResult.fromCode(74));
    }

    @Override
    public void onTimeout() {
    }
}
