// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package sdkinternal;

import java.util.concurrent.ConcurrentHashMap;

/** The fetched settings by app id; null for an app whose settings were not fetched. */
public final class WifiSettingsManager {
    public static final ConcurrentHashMap<String, WifiSettings> fetched = new ConcurrentHashMap<>();

    private WifiSettingsManager() {
    }

    public static WifiSettings get(String appId) {
        return appId == null ? null : fetched.get(appId);
    }
}
