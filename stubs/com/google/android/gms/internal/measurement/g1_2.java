// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The measurement client behind FirebaseAnalytics.a: it runs the operations handed to it
 * (u0_2 sets a user property, v0_2 switches collection) and keeps the logged events and user
 * properties while collection is enabled.
 */
public final class g1_2 {
    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    public final Map<String, Object> userProperties = new HashMap<>();
    public boolean collectionEnabled = true;

    public void a(Runnable operation) {
        operation.run();
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        events.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
        Log.d("Analytics", "event " + name + " " + params);
    }

    public synchronized void setUserProperty(String name, Object value) {
        if (!collectionEnabled) {
            return;
        }
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void setCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
