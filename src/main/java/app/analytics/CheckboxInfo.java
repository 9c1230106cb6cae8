package app.analytics;

/** The data fetched for one app id. */
public final class CheckboxInfo {
    public final Object data;

    public CheckboxInfo(Object data) {
        this.data = data;
    }
}
