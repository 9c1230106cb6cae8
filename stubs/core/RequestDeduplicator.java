// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package core;

import androidx.collection.ArrayMap;

/** Requests still running, by key, so a second request for a key joins the first (pending). */
public final class RequestDeduplicator {
    public final ArrayMap pending = new ArrayMap();
}
