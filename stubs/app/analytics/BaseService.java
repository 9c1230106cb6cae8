// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

/** A part of the measurement code that is set up with the analytics context (owner). */
public abstract class BaseService {
    public final AppContext owner;

    public BaseService(AppContext owner) {
        this.owner = owner;
    }

    /** Whether the part sets itself up (false: the context sets it up). */
    public abstract boolean initializesSelf();

    public void reset() {
        ImageShowingOwner showing = owner.imageShowingOwner;
        AppContext.checkInitialized(showing);
        showing.reset();
    }
}
