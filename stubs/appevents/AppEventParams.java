// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package appevents;

/** Whom app events are logged for: the Facebook app id. */
public final class AppEventParams {
    public final String appId;

    public AppEventParams(String appId) {
        this.appId = appId;
    }
}
