// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fblogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import java.util.Map;

import bridges.CallbackBridge;
import fbcore.AccessTokenStore;
import fbcore.SdkConfig;

/**
 * The Facebook login: its preferences and the handling of the login activity's result. The
 * login activity answers RESULT_OK with the extras "access_token" and "user_id" on success;
 * RESULT_CANCELED is a cancelled login.
 */
public final class LoginController {
    private static LoginController instance;

    public final SharedPreferences preferences;

    private LoginController(Context context) {
        this.preferences = context.getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);
    }

    public static synchronized LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController(SdkConfig.getContext());
        }
        return instance;
    }

    /** Logs the end of a login; result 1 success, 2 cancel, 3 error. */
    public static void logCompleteLogin(Activity activity, int result, Map loggingExtras, Exception error,
                                        boolean wasLoginActivityTried, LoginRequest request) {
        LoginLogger logger = LoginLoggerProvider.INSTANCE.getLogger(activity);
        if (logger != null && request != null) {
            logger.logCompleteLogin(request.authId, result, error);
        }
    }

    /** Finishes the login from the activity result and tells callback (a CallbackBridge) the outcome. */
    public boolean onActivityResult(int resultCode, Intent data, Object callback) {
        CallbackBridge bridge = (CallbackBridge) callback;
        if (resultCode == Activity.RESULT_CANCELED) {
            if (bridge != null) {
                bridge.onCancel();
            }
            return true;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK || token == null) {
            if (bridge != null) {
                bridge.onError(new FacebookException("Unexpected login result"));
            }
            return true;
        }
        AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"));
        AccessTokenStore.Companion.getInstance().setCurrentToken(accessToken, true);
        if (bridge != null) {
            bridge.onSuccess(accessToken);
        }
        return true;
    }
}
