package app.analytics;

import android.os.Bundle;

/** The parameters of one logged analytics event, by name. */
public final class AppLog {
    public final Bundle entries;

    public AppLog(Bundle entries) {
        this.entries = entries;
    }
}
