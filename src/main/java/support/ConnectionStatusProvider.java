package support;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.core.message.MessageId;
import app.image.TaskHolder;

/** Small helpers: a one-entry map, a read-only view of a map, and the id of the message shown now. */
public final class ConnectionStatusProvider {
    private ConnectionStatusProvider() {
    }

    public static <K, V> Map<K, V> mapOf(K key, V value) {
        HashMap<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static <K, V> Map<K, V> unmodifiable(Map<K, V> map) {
        return Collections.unmodifiableMap(map);
    }

    /** Id of the message at the head of the message queue, MSG_ID_INVALID_VALUE when none. */
    public static MessageId topMessageId() {
        return TaskHolder.currentMessageId();
    }
}
