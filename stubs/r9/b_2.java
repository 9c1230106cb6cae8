// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package r9;

import android.os.SystemClock;

import clock.Clock;

/** The uptime clock (ms since boot, deep sleep included) of the event store. */
public final class b_2 implements Clock {
    @Override
    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
