// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package iap;

import fbcore.UserSettings;
import fbinternal.AppSettings;

/** Whether purchases are logged as app events by themselves: the fetched app settings allow it and automatic logging is on. */
public final class IapLogging {
    private IapLogging() {
    }

    public static boolean isImplicitLoggingEnabled() {
        AppSettings settings = AppSettings.current;
        return settings != null && settings.iapLoggingEnabled && UserSettings.autoLogEnabled.getValue();
    }
}
