package presenters;

import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import video.upload.model.TextValue;

/**
 * The Twitch side of the live-stream screen: the app's client id and redirect URI, the state of
 * the running browser login, its outcome (accessToken and loggedIn, or errorCode: -1 the browser
 * is too old, -2 it can't be opened), the user's profile ("id", "login", "display_name"), the
 * stream title and key, and the screens waiting for the user-info and stream requests.
 */
public final class TwitchPresenter {
    /**
     * The app's registration with Twitch, which can't be had here: a stand-in client id, and the
     * address that the platform sends the browser back to, which TwitchLaunchActivity takes.
     */
    public static final String CLIENT_ID = "cameraconnect-stand-in";
    public static final String REDIRECT_URI = "https://livestream.example/twitch/redirect";

    public String clientId;
    public String redirectUri;
    public String state;
    public String authCode;
    public String accessToken;
    public boolean loggedIn;
    public int errorCode;
    public final HashMap profile = new HashMap();
    public String streamKey;
    public TextValue selectedKey;
    public CCLiveStreamActivity userInfoListener;
    public CCLiveStreamActivity activity;
}
