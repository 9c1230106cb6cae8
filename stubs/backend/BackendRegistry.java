// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package backend;

import java.util.HashMap;
import java.util.Map;

/** The backends the uploader knows, by name; an unknown name gives null. */
public final class BackendRegistry {
    private final Map<String, TransportBackend> backends = new HashMap<>();

    public TransportBackend get(String name) {
        return backends.get(name);
    }
}
