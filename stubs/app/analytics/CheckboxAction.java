// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

import java.util.HashMap;

/** The measurement settings of the app, by key. */
public final class CheckboxAction {
    public final HashMap<String, Object> values = new HashMap<>();

    public Object lookup(String key) {
        return values.get(key);
    }
}
