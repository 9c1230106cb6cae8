// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

import android.content.Context;

import app.heartbeat.ResourceProvider;
import app.holder.ContextHolder;

/** What a part of the measurement code takes from its surroundings. */
public interface ContextProvider {
    Context getContext();

    ContextHolder getContextHolder();

    ResourceProvider getResourceProvider();

    TaskDiagnostics getLogger();

    ImageShowingOwner getImageShowingOwner();
}
