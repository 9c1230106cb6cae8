// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package sdkinternal;

import fbinternal.AppSettings;

/** The settings fetched for one app id (history: the fetched app settings). */
public final class WifiSettings {
    public final AppSettings history;

    public WifiSettings(AppSettings history) {
        this.history = history;
    }
}
