// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.prefs;

/**
 * Names one entry of a {@link MutablePrefs}. Two keys with the same name are the same key.
 */
public final class PrefKey {
    public final String name;

    public PrefKey(String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PrefKey && ((PrefKey) obj).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
