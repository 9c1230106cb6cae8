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
