// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fblogin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Gives the login logger of an activity's app, and the bundle every login event starts from. */
public final class LoginLoggerProvider {
    public static final LoginLoggerProvider INSTANCE = new LoginLoggerProvider();

    private LoginLogger logger;

    private LoginLoggerProvider() {
    }

    /** The logger, or null without a context to log from. */
    public synchronized LoginLogger getLogger(Context context) {
        if (context == null) {
            return null;
        }
        if (logger == null) {
            String version = null;
            try {
                version = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // the Facebook app is not installed
            }
            logger = new LoginLogger(context.getApplicationContext(), version);
        }
        return logger;
    }

    /** The event bundle of the login authId: its id and the time. */
    public static Bundle newAuthBundle(String authId) {
        Bundle bundle = new Bundle();
        bundle.putLong("1_timestamp_ms", System.currentTimeMillis());
        bundle.putString("0_auth_logger_id", authId);
        bundle.putString("3_method", "");
        bundle.putString("2_result", "");
        bundle.putString("5_error_message", "");
        bundle.putString("4_error_code", "");
        bundle.putString("6_extras", "");
        return bundle;
    }
}
