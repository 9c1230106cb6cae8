// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package filter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.util.ArrayList;

import eventstore.Function;
import priority.Priority;
import transport.TransportContext;

/** Kind 23: the transport contexts kept in the event database, each one once. */
public final class ItemFilter implements Function {
    public final int kind;

    public ItemFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        SQLiteDatabase db = (SQLiteDatabase) input;
        ArrayList contexts = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT distinct backend_name, priority, extras FROM transport_contexts", new String[0]);
        try {
            while (cursor.moveToNext()) {
                byte[] extras = cursor.isNull(2) ? null : Base64.decode(cursor.getString(2), Base64.DEFAULT);
                contexts.add(new TransportContext(cursor.getString(0), extras, Priority.values()[cursor.getInt(1)]));
            }
        } finally {
            cursor.close();
        }
        return contexts;
    }
}
