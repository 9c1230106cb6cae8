// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package support;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import eventstore.EventStore;
import eventstore.Function;
import metrics.ClientMetrics;

/**
 * Kind 4: reads the rows (log source, reason, count) of the dropped-event table into map (log
 * source to its [reason, count] pairs), keeps the sources in builder.secondary and gives the client
 * metrics.
 */
public final class CursorHandler implements Function {
    public final EventStore store;
    public final HashMap map;
    public final BatchLoader builder;
    public final int kind;

    public CursorHandler(EventStore store, HashMap map, BatchLoader builder, int kind) {
        this.store = store;
        this.map = map;
        this.builder = builder;
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        while (cursor.moveToNext()) {
            String logSource = cursor.getString(0);
            ArrayList drops = (ArrayList) map.get(logSource);
            if (drops == null) {
                drops = new ArrayList();
                map.put(logSource, drops);
            }
            drops.add(new long[]{cursor.getInt(1), cursor.getLong(2)});
        }
        ((ArrayList) builder.secondary).addAll(map.keySet());
        builder.primary = store.wallClock.getTime();
        return new ClientMetrics();
    }
}
