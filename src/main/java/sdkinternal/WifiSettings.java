package sdkinternal;

import fbinternal.AppSettings;

/** The settings fetched for one app id (history: the fetched app settings). */
public final class WifiSettings {
    public final AppSettings history;

    public WifiSettings(AppSettings history) {
        this.history = history;
    }
}
