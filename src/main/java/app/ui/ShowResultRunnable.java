package app.ui;

import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

/**
 * Brings a streaming service's answer to a broadcast request back to the live-stream screen (on
 * its UI thread): with code 1 the ingest URL goes to the camera and the viewing URL is kept for the
 * screen; code 2 (the request was replaced) just ends the wait; any other code clears the login
 * and closes with the service error.
 */
public final class ShowResultRunnable implements Runnable {
    public final CCLiveStreamActivity activity;
    public final int code;
    public final String streamUrl;
    public final String viewUrl;

    public ShowResultRunnable(CCLiveStreamActivity activity, int code, String streamUrl, String viewUrl) {
        this.activity = activity;
        this.code = code;
        this.streamUrl = streamUrl;
        this.viewUrl = viewUrl;
    }

    @Override
    public void run() {
        if (code == 1) {
            activity.streamRtmpUrl = streamUrl;
            activity.streamUrlText = viewUrl;
            activity.applyCameraStreamSettings();
            return;
        }
        CCLiveStreamActivity.hideWaitProgress();
        if (code == 2) {
            return;
        }
        activity.resetServiceState();
        activity.showMessageResource(R.string.str_livestream_error_service_other_message, MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE);
    }
}
