package connection;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Chains analytics events: each call logs one event with the bundle given (null: no parameters)
 * and returns a fresh bundle for the next event, optionally holding one string parameter.
 */
public final class AnalyticsBundles {
    private AnalyticsBundles() {
    }

    public static Bundle logAndNewBundle(FirebaseAnalytics analytics, String event, Bundle params) {
        analytics.logEvent(event, params);
        return new Bundle();
    }

    public static Bundle logAndNewBundleWithString(FirebaseAnalytics analytics, String event, Bundle params,
                                                   String key, String value) {
        Bundle next = logAndNewBundle(analytics, event, params);
        next.putString(key, value);
        return next;
    }
}
