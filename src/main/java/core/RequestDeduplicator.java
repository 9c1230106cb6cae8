package core;

import androidx.collection.ArrayMap;

/** Requests still running, by key, so a second request for a key joins the first (pending). */
public final class RequestDeduplicator {
    public final ArrayMap pending = new ArrayMap();
}
