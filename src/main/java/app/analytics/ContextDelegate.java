/*
 * Abstract base for delegates tied to an AppContext: each subclass gives a name and a dispatch
 * step that receives a BatchLoader, and reset forwards to the image-showing owner of the
 * AppContext held in owner. Of the three constructors, only the AppContext one stores a context,
 * after Checks.checkNotNull; the other two store a LinkedHashMap or leave owner null.
 */
package app.analytics;

import android.content.Context;

import app.batch.BatchLoader;
import app.heartbeat.ResourceProvider;
import app.holder.ContextHolder;
import support.Checks;

import java.util.LinkedHashMap;

public abstract class ContextDelegate implements ContextProvider {
    public Object owner;

    public ContextDelegate(AppContext appContext) {
        Checks.checkNotNull(appContext);
        this.owner = appContext;
    }

    public abstract String getName();

    public abstract void dispatch(BatchLoader loader);

    public void reset() {
        // The cast requires owner to hold an AppContext, which only the AppContext constructor
        // sets, and the owner is passed to AppContext.checkInitialized before its reset is called.
        ImageShowingOwner showing = ((AppContext) this.owner).imageShowingOwner;
        AppContext.checkInitialized(showing);
        showing.reset();
    }

    @Override // app.analytics.ContextProvider
    public Context getContext() {
        throw null;
    }

    @Override // app.analytics.ContextProvider
    public ContextHolder getContextHolder() {
        throw null;
    }

    @Override // app.analytics.ContextProvider
    public ResourceProvider getResourceProvider() {
        throw null;
    }

    @Override // app.analytics.ContextProvider
    public TaskDiagnostics getLogger() {
        throw null;
    }

    @Override // app.analytics.ContextProvider
    public ImageShowingOwner getImageShowingOwner() {
        throw null;
    }

    public ContextDelegate() {
        this.owner = new LinkedHashMap<>();
    }

    // Leaves the owner unset.
    public ContextDelegate(int i) {}
}
