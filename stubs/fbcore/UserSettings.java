// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fbcore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The Facebook SDK's user-controlled settings; autoLogEnabled follows the manifest meta-data
 * com.facebook.sdk.AutoLogAppEventsEnabled (true when it is missing) once ensureInitialized ran.
 */
public final class UserSettings {
    public static final UserSettings INSTANCE = new UserSettings();
    public static final Setting autoLogEnabled = new Setting(true);

    private boolean initialized;

    private UserSettings() {
    }

    public synchronized void ensureInitialized() {
        if (initialized) {
            return;
        }
        initialized = true;
        Context context = SdkConfig.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey("com.facebook.sdk.AutoLogAppEventsEnabled")) {
                autoLogEnabled.value = info.metaData.getBoolean("com.facebook.sdk.AutoLogAppEventsEnabled");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the default
        }
    }

    /** One boolean setting. */
    public static final class Setting {
        volatile boolean value;

        Setting(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }
}
