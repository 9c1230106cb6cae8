package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.g1_2;

/**
 * Stand-in for Firebase Analytics (firebase-analytics), which needs Google Play services and
 * Google's servers and can't run here. Nothing leaves the device: the events and user properties
 * that the app's own analytics code logs go to the measurement client {@link #a}, which keeps them
 * in this process while collection is enabled.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The measurement client that runs the operations handed to it. */
    public final g1_2 a;

    private FirebaseAnalytics(g1_2 client) {
        this.a = client;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(new g1_2());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        a.logEvent(name, params);
    }

    /** logEvent with the arguments the other way round; a null bundle logs an event without parameters. */
    public void a(Bundle params, String name) {
        a.logEvent(name, params);
    }

    public void logEvent(Bundle params, String name) {
        a.logEvent(name, params);
    }

    public void sendEvent(Bundle params, String name) {
        a.logEvent(name, params);
    }

    public void setUserProperty(String name, String value) {
        a.setUserProperty(name, value);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        a.setCollectionEnabled(enabled);
    }
}
