// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.prefs;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An in-memory copy of a preferences file that edits change freely; {@link #writeTo} stores the
 * whole copy back. Values are Long, String or Set of String.
 */
public final class MutablePrefs {
    public final HashMap<PrefKey, Object> values = new HashMap<>();

    /** Copies every Long, String and String-set entry of the file. */
    public static MutablePrefs readFrom(SharedPreferences preferences) {
        MutablePrefs prefs = new MutablePrefs();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Set) {
                value = new HashSet<>((Set) value);
            } else if (value instanceof Integer) {
                value = Long.valueOf((Integer) value);
            }
            if (value != null) {
                prefs.values.put(new PrefKey(entry.getKey()), value);
            }
        }
        return prefs;
    }

    /** Replaces the file's content with this copy (commit, so it is on disk when this returns). */
    public final void writeTo(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Map.Entry<PrefKey, Object> entry : this.values.entrySet()) {
            Object value = entry.getValue();
            String name = entry.getKey().name;
            if (value instanceof Long) {
                editor.putLong(name, (Long) value);
            } else if (value instanceof String) {
                editor.putString(name, (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(name, new HashSet<String>((Set<String>) value));
            } else if (value instanceof Boolean) {
                editor.putBoolean(name, (Boolean) value);
            }
        }
        editor.commit();
    }

    public final Object get(PrefKey key) {
        return this.values.get(key);
    }

    public final void put(PrefKey key, Object value) {
        if (value == null) {
            this.values.remove(key);
        } else {
            this.values.put(key, value);
        }
    }

    /** An empty set removes the key. */
    public final void putSet(PrefKey key, Set value) {
        if (value == null || value.isEmpty()) {
            this.values.remove(key);
        } else {
            this.values.put(key, new HashSet<>(value));
        }
    }

    public final void remove(PrefKey key) {
        this.values.remove(key);
    }

    /** The live map: key to value. */
    public final Map<PrefKey, Object> asMap() {
        return this.values;
    }
}
