package appevents;

/** Whom app events are logged for: the Facebook app id. */
public final class AppEventParams {
    public final String appId;

    public AppEventParams(String appId) {
        this.appId = appId;
    }
}
