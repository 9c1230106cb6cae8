package auth;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import app.connect.ConnectionListener;
import app.connect.ConnectionPhase;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

/**
 * The end of the live-stream screen's Wi-Fi connection to the camera (startCameraConnection):
 * the connection attempt is over, so the BLE connection resumes and the wait ends. A failure asks
 * the user to join the camera's network (ssid) when the stream was started from the options
 * (optionMode), and shows the camera error otherwise.
 */
public final class ConnectResultCallback implements ConnectionListener {
    public final CCLiveStreamActivity activity;
    public final boolean optionMode;
    public final String ssid;

    public ConnectResultCallback(CCLiveStreamActivity activity, boolean optionMode, String ssid) {
        this.activity = activity;
        this.optionMode = optionMode;
        this.ssid = ssid;
    }

    @Override
    public void onStateChanged(ConnectionPhase state) {
    }

    @Override
    public void onError(AccountCheckResult error) {
        CameraConnectManager.INSTANCE.resumeBleConnect();
        CameraAnalytics.INSTANCE.wifiReconnecting = false;
        CCLiveStreamActivity.hideWaitProgress();
        if (AccountCheckResult.isSuccess(error)) {
            return;
        }
        if (optionMode && ssid != null) {
            activity.showMessageDialog(null, activity.getString(R.string.str_livestream_notice_connect_camera_wifi_message)
                    + "\n\n" + ssid, MessageId.MSG_ID_LIVESTREAM_MESSAGE);
        } else {
            activity.showMessageResource(R.string.str_livestream_error_camera_wifi_connect_message, MessageId.MSG_ID_LIVESTREAM_MESSAGE);
        }
    }
}
