// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package clocks;

import time.TimeSource;

/** The wall clock (System.currentTimeMillis) that scheduling settings measure delays against. */
public final class TimeProvider implements TimeSource {
    public final int kind;

    public TimeProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
