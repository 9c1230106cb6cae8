// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package app.tasks;

import app.scheduling.EventScheduler;
import eventstore.EventStore;
import guard.CriticalSection;
import transport.TransportContext;
import transport.TransportEvent;

/** Kind 1: keeps the event in the scheduler's store and schedules the first upload attempt for its context. */
public final class TaskRunnable implements CriticalSection {
    public final EventScheduler scheduler;
    public final TransportContext context;
    public final TransportEvent event;
    public final int kind;

    public TaskRunnable(EventScheduler scheduler, TransportContext context, TransportEvent event, int kind) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public Object execute() {
        ((EventStore) scheduler.guard).persist(context, event);
        scheduler.workScheduler.schedule(context, 1, false);
        return null;
    }
}
