package facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

import fbcore.AccessTokenStore;
import fbinternal.CallbackRegistryImpl;

/**
 * The app's Facebook sign-in for live streaming: the screen it reports to (activity), the result
 * callbacks of the running login (callbackManager) and the permissions it asks for. loggedIn is the
 * outcome of the last login.
 */
public class FacebookLoginHelper {
    public static final ArrayList PERMISSIONS = new ArrayList(Arrays.asList("public_profile", "publish_video"));

    public Activity activity;
    public CallbackRegistryImpl callbackManager;
    public boolean loggedIn;

    public boolean isLoggedIn() {
        return AccessTokenStore.Companion.getInstance().currentToken != null;
    }

    public void onLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
