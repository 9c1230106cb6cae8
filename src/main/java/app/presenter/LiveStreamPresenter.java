package app.presenter;

import java.util.ArrayList;
import java.util.HashMap;

import com.facebook.AccessToken;

import facebook.FacebookLoginHelper;
import fbcore.AccessTokenStore;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import video.upload.model.PrivacySetting;

/**
 * The Facebook side of the live-stream screen: the login (FacebookLoginHelper; the session of a
 * successful login is graphSession), the user's name (userInfo) and pages (pages), the privacy
 * setting of the stream being set up, and the screens waiting for each request's answer.
 */
public class LiveStreamPresenter extends FacebookLoginHelper {
    public AccessToken graphSession;
    public HashMap userInfo = new HashMap();
    public ArrayList pages = new ArrayList();
    public PrivacySetting selectedSetting;
    public CCLiveStreamActivity userInfoListener;
    public ActivityHandle pageAccountsHandle;
    public CCLiveStreamActivity liveVideoActivity;

    public final boolean hasSession() {
        return graphSession != null && isLoggedIn();
    }

    /** Ends the Facebook session and forgets what it brought. */
    public final void logout() {
        AccessTokenStore.Companion.getInstance().setCurrentToken(null, true);
        graphSession = null;
        userInfo.clear();
        pages.clear();
        selectedSetting = null;
        loggedIn = false;
    }

    /**
     * The end of a login: its session is kept, and the live-stream screen that started it goes
     * on (or shows the login error).
     */
    @Override
    public void onLoggedIn(final boolean loggedIn) {
        super.onLoggedIn(loggedIn);
        graphSession = loggedIn ? AccessTokenStore.Companion.getInstance().currentToken : null;
        if (activity instanceof CCLiveStreamActivity) {
            final CCLiveStreamActivity screen = (CCLiveStreamActivity) activity;
            screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screen.handleServiceLogin(loggedIn);
                }
            });
        }
    }
}
