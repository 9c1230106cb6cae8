package presenters;

import auth.TopicInfoCallback;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

/**
 * The YouTube side of the live-stream screen: the Google account credential, the chosen account
 * name, whether the account is verified for live streaming (authorized), the broadcast being set
 * up, and the screen waiting for the answer.
 */
public final class YoutubeAuthState {
    public static final String[] SCOPES = {"https://www.googleapis.com/auth/youtube"};

    public TopicInfoCallback credential;
    public String accountName;
    public boolean authorized;
    public Object broadcast;
    public CCLiveStreamActivity listener;
}
