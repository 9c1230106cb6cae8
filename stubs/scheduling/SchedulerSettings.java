// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package scheduling;

import java.util.Map;

import time.TimeSource;

/** The upload schedule: the clock it measures with and the configuration of each priority. */
public final class SchedulerSettings {
    public final TimeSource clock;
    public final Map values;

    public SchedulerSettings(TimeSource clock, Map values) {
        this.clock = clock;
        this.values = values;
    }
}
