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
