// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package scheduling;

import java.util.Set;

/** How long uploads of one priority wait (delta, at most maxAllowedDelay) and the conditions they need. */
public final class PriorityConfig {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set<ScheduleFlag> flags;

    public PriorityConfig(long delta, long maxAllowedDelay, Set<ScheduleFlag> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
