/*
 * Runs the steps that close the camera link or pick the next screen, with stepId choosing one.
 * Step 1, which LiveStreamCallback starts on its own thread, disconnects a connected camera and
 * resumes the BLE link, then posts step 0 to the UI thread to hide the wait progress and show the
 * activity's pending message. Any other step value sends the screen to CONFIG with selectedService
 * 2 when ConnectivityCheck.isConnected() is true, or to SELECT when not.
 */
package app.livestream.listener;

import com.fenrovex.eos.CameraMap;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.analytics.ConnectivityCheck;
import app.connect.CameraConnectManager;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

public final class LiveStreamStepRunnable implements Runnable {
    public final int stepId;
   public final CCLiveStreamActivity activity;

    public LiveStreamStepRunnable(CCLiveStreamActivity activity, int stepId) {
        this.stepId = stepId;
        this.activity = activity;
    }

    @Override
    public final void run() {

        CameraMap labels;

        switch (this.stepId) {

            case 0:
                CCLiveStreamActivity activity = this.activity;
                CCLiveStreamActivity.hideWaitProgress();
                activity.showMessageResource(activity.pendingErrorMessageId, MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE);
                activity.pendingErrorMessageId = 0;
                return;

            case 1:

                labels = CCLiveStreamActivity.youtubePrivacyLabels;

                EOSCamera camera = EOSCore.instance.camera;

                if (camera != null &&

                        (camera.connected)) {
                    camera.disconnect();
                }

                // The BLE link is resumed whether or not a camera was connected.
                CameraConnectManager.INSTANCE.resumeBleConnect();

                activity =this.activity;
                activity.runOnUiThread(new LiveStreamStepRunnable(activity, 0));

                return;
            default:
                labels = CCLiveStreamActivity.youtubePrivacyLabels;
                activity = this.activity;

                if (ConnectivityCheck.isConnected()) {
                    // selectedService is overwritten with 2 whatever it held, before CONFIG is
                    // shown.
                    activity.selectedService = 2;
                    activity.setScreenState(StreamState.CONFIG);
                } else {
                    activity.setScreenState(StreamState.SELECT);
                }
                return;
        }
    }
}
