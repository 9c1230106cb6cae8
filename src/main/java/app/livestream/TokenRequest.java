package app.livestream;

import org.json.JSONObject;

import app.concurrent.InterruptibleTask;
import app.livestream.listener.LiveStreamLoginRunnable;
import auth.TopicInfoCallback;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import presenters.YoutubeAuthState;
import youtube.YoutubeLiveTask;

/**
 * Verifies the Google account picked for YouTube: it must give a token and be allowed to stream
 * live. The answer goes to the waiting live-stream screen: 1 verified, 3 live streaming is not
 * enabled for the account, 2 replaced by a newer request, 6 failed.
 */
public final class TokenRequest extends InterruptibleTask {
    public final TopicInfoCallback credential;
    public YoutubeAuthState presenter = null;

    public TokenRequest(TopicInfoCallback credential) {
        this.credential = credential;
    }

    @Override
    public final void run() {
        int code = 6;
        String token = YoutubeLiveTask.getToken(credential);
        if (token != null) {
            try {
                int[] status = new int[1];
                JSONObject answer = YoutubeLiveTask.call("GET", "liveBroadcasts?part=id&broadcastStatus=all&mine=true", token, null, status);
                code = answer != null ? 1 : status[0] == 403 ? 3 : 6;
            } catch (Exception e) {
                code = 6;
            }
        }
        if (checkInterrupted()) {
            code = 2;
        }
        YoutubeAuthState state = this.presenter;
        if (state != null) {
            state.authorized = code == 1;
            CCLiveStreamActivity activity = state.listener;
            if (activity != null) {
                activity.runOnUiThread(new LiveStreamLoginRunnable(activity, code, 1));
            }
        }
    }
}
