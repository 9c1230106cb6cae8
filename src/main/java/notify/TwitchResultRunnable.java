package notify;

import android.net.Uri;

import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import presenters.TwitchPresenter;
import presenters.TwitchPresenterHolder;

/**
 * The end of the Twitch browser login (kind 1), posted by the login screen: the redirect URI
 * carries the access token and the state in its fragment; a token whose state matches the one
 * the login started with logs the user in. Otherwise the screen's result code (-1 browser too old,
 * -2 browser not usable, 0 cancelled) is kept, and the live-stream screen is told either way.
 */
public final class TwitchResultRunnable implements Runnable {
    public final int resultCode;
    public final int kind;
    public final Uri uri;

    public TwitchResultRunnable(int resultCode, int kind, Uri uri) {
        this.resultCode = resultCode;
        this.kind = kind;
        this.uri = uri;
    }

    @Override
    public void run() {
        TwitchPresenter presenter = TwitchPresenterHolder.instance;
        String token = null;
        String state = null;
        String fragment = uri != null ? uri.getFragment() : null;
        if (fragment != null) {
            for (String part : fragment.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    String key = part.substring(0, eq);
                    String value = Uri.decode(part.substring(eq + 1));
                    if (key.equals("access_token")) {
                        token = value;
                    } else if (key.equals("state")) {
                        state = value;
                    }
                }
            }
        }
        boolean ok = token != null && state != null && state.equals(presenter.state);
        presenter.loggedIn = ok;
        presenter.accessToken = ok ? token : null;
        presenter.errorCode = ok ? 0 : resultCode;
        CCLiveStreamActivity activity = presenter.userInfoListener;
        if (activity != null) {
            activity.handleServiceLogin(ok);
        }
    }
}
