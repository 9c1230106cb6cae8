// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fblogin;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the steps of Facebook logins as analytics events: facebookVersion is the installed Facebook
 * app's version (null when it is not installed), firebaseAnalytics the event sink.
 */
public final class LoginLogger {
    public final String facebookVersion;
    public final FirebaseAnalytics firebaseAnalytics;

    public LoginLogger(Context context, String facebookVersion) {
        this.facebookVersion = facebookVersion;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /** Logs the end of a login: result 1 success, 2 cancel, 3 error. */
    public void logCompleteLogin(String authId, int result, Exception error) {
        Bundle bundle = LoginLoggerProvider.newAuthBundle(authId);
        bundle.putString("2_result", result == 1 ? "success" : result == 2 ? "cancel" : "error");
        if (error != null && error.getMessage() != null) {
            bundle.putString("5_error_message", error.getMessage());
        }
        firebaseAnalytics.a(bundle, "fb_mobile_login_complete");
    }
}
