// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package app.scheduling;

import java.util.logging.Logger;

import backend.BackendRegistry;
import sync.SynchronizationGuard;
import work.JobHelper;

/**
 * Takes logged events: each is decorated by its backend and kept in the event store (guard) inside
 * its critical section, and an upload is scheduled (workScheduler).
 */
public final class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(EventScheduler.class.getName());

    public final BackendRegistry backendRegistry;
    public final SynchronizationGuard guard;
    public final JobHelper workScheduler;

    public EventScheduler(BackendRegistry backendRegistry, SynchronizationGuard guard, JobHelper workScheduler) {
        this.backendRegistry = backendRegistry;
        this.guard = guard;
        this.workScheduler = workScheduler;
    }
}
