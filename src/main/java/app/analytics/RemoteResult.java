package app.analytics;

import android.os.Bundle;

/** What a bound service call hands back: its values by name. */
public final class RemoteResult {
    public final Bundle values;

    public RemoteResult(Bundle values) {
        this.values = values;
    }
}
