// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package b8;

import android.os.Bundle;

import androidx.collection.ArrayMap;

/**
 * A received push message: the raw extras, and the data entries and notification part that the
 * messaging service fills in from them on first use.
 */
public final class y_2 {
    public final Bundle p;
    public ArrayMap<String, String> q;
    public i_2 r;

    public y_2(Bundle bundle) {
        this.p = bundle;
    }
}
