package app.rules;

import app.prefs.MutablePrefs;
import app.prefs.PrefKey;

public final class TaskUtils {
    private TaskUtils() {
    }

    /** The stored value of key, or fallback when there is none. */
    public static Object getOrDefault(MutablePrefs prefs, PrefKey key, Object fallback) {
        Object value = prefs.get(key);
        return value != null ? value : fallback;
    }
}
