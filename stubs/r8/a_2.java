// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package r8;

import clock.Clock;

/**
 * Kind 12: the wall clock (System.currentTimeMillis) of the event store. q is the feature set of
 * the location-settings call.
 */
public final class a_2 implements Clock {
    public static final a_2 q = new a_2(0);

    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
