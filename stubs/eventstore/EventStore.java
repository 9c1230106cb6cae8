// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package eventstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.Supplier;

import clock.Clock;
import encoding.Encoding;
import guard.CriticalSection;
import metrics.DropReason;
import sync.SynchronizationGuard;
import transport.EncodedPayload;
import transport.TransportContext;
import transport.TransportEvent;

/**
 * The store of events waiting for upload, on the SQLite database that storage.EventDatabase
 * creates (tables events, event_metadata, transport_contexts, log_event_dropped and
 * global_log_event_state). Work on it runs in one transaction: a CriticalSection, or a Function
 * that is given the database.
 */
public class EventStore implements SynchronizationGuard {
    public final Clock wallClock;
    public final Clock uptimeClock;
    public final EventStoreConfig config;
    private final SQLiteOpenHelper database;
    /** Gives the app's package name, the namespace of the client metrics. */
    public final Supplier packageName;

    public EventStore(Clock wallClock, Clock uptimeClock, EventStoreConfig config, SQLiteOpenHelper database, Supplier packageName) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.config = config;
        this.database = database;
        this.packageName = packageName;
    }

    public SQLiteDatabase getDb() {
        return database.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return getDb();
    }

    /** Runs the work in a transaction that is committed only when the work returns normally. */
    public Object runCriticalSection(CriticalSection work) {
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            Object result = work.execute();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public Object runInTransaction(CriticalSection work) {
        return runCriticalSection(work);
    }

    /** Hands the database to the function in a transaction. */
    public Object inTransaction(Function function) {
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Hands the cursor to the function and closes it afterwards. */
    public static Object tryWithCursor(Cursor cursor, Function function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** The ids of the persisted events as an SQL list, e.g. "(7,9)". */
    public static String toIdList(Iterable events) {
        StringBuilder builder = new StringBuilder("(");
        Iterator iterator = events.iterator();
        while (iterator.hasNext()) {
            builder.append(((PersistedEvent) iterator.next()).id);
            if (iterator.hasNext()) {
                builder.append(',');
            }
        }
        return builder.append(')').toString();
    }

    /** Adds count to the events of logSource dropped for reason. */
    public void recordLogEventDropped(long count, DropReason reason, String logSource) {
        SQLiteDatabase db = getDb();
        String[] key = {logSource, String.valueOf(reason.number)};
        Cursor cursor = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", key);
        boolean known;
        try {
            known = cursor.moveToNext();
        } finally {
            cursor.close();
        }
        if (known) {
            db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                    new Object[]{count, logSource, reason.number});
        } else {
            ContentValues values = new ContentValues();
            values.put("log_source", logSource);
            values.put("reason", reason.number);
            values.put("events_dropped_count", count);
            db.insert("log_event_dropped", null, values);
        }
    }

    /** Keeps the event for upload to the context's backend; gives its row id. */
    public long persist(TransportContext context, TransportEvent event) {
        SQLiteDatabase db = getDb();
        Long contextId = findContextId(db, context);
        if (contextId == null) {
            ContentValues row = new ContentValues();
            row.put("backend_name", context.backendName);
            row.put("priority", context.priority.ordinal());
            row.put("next_request_ms", 0);
            if (context.extras != null) {
                row.put("extras", Base64.encodeToString(context.extras, Base64.DEFAULT));
            }
            contextId = db.insert("transport_contexts", null, row);
        }
        ContentValues values = new ContentValues();
        values.put("context_id", contextId);
        values.put("transport_name", event.transportName);
        values.put("timestamp_ms", event.eventMillis);
        values.put("uptime_ms", event.uptimeMillis);
        values.put("payload_encoding", event.payload.encoding.name);
        values.put("payload", event.payload.bytes);
        values.put("code", event.code);
        values.put("num_attempts", 0);
        long id = db.insert("events", null, values);
        for (java.util.Map.Entry<String, String> entry : event.metadata.entrySet()) {
            ContentValues metadata = new ContentValues();
            metadata.put("event_id", id);
            metadata.put("name", entry.getKey());
            metadata.put("value", entry.getValue());
            db.insert("event_metadata", null, metadata);
        }
        return id;
    }

    /** Whether any event waits for the context. */
    public boolean hasPendingEventsFor(TransportContext context) {
        SQLiteDatabase db = getDb();
        Long contextId = findContextId(db, context);
        if (contextId == null) {
            return false;
        }
        Cursor cursor = db.rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    /** Counts one more failed upload attempt for each of the persisted events. */
    public void recordFailure(Iterable events) {
        ArrayList<String> ids = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        for (Object event : events) {
            ids.add(String.valueOf(((PersistedEvent) event).id));
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        if (ids.isEmpty()) {
            return;
        }
        getDb().execSQL("UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in (" + marks + ")", ids.toArray());
    }

    /** When the next upload for the context may start (ms). */
    public void recordNextCallTime(TransportContext context, long timestampMs) {
        SQLiteDatabase db = getDb();
        Long contextId = findContextId(db, context);
        if (contextId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("next_request_ms", timestampMs);
        db.update("transport_contexts", values, "_id = ?", new String[]{contextId.toString()});
    }

    /** Up to limit events of the context, oldest first. */
    public ArrayList loadEvents(SQLiteDatabase db, TransportContext context, int limit) {
        ArrayList events = new ArrayList();
        Long contextId = findContextId(db, context);
        if (contextId == null) {
            return events;
        }
        Cursor cursor = db.query("events",
                new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code"},
                "context_id = ?", new String[]{contextId.toString()}, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                String encoding = cursor.isNull(4) ? "proto" : cursor.getString(4);
                Integer code = cursor.isNull(6) ? null : cursor.getInt(6);
                TransportEvent event = new TransportEvent(cursor.getString(1),
                        new EncodedPayload(new Encoding(encoding), cursor.getBlob(5)),
                        cursor.getLong(2), cursor.getLong(3), new HashMap<String, String>(), code);
                events.add(new PersistedEvent(cursor.getLong(0), context, event));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    private static Long findContextId(SQLiteDatabase db, TransportContext context) {
        String extras = context.extras == null ? "" : Base64.encodeToString(context.extras, Base64.DEFAULT);
        Cursor cursor = db.query("transport_contexts", new String[]{"_id"},
                "backend_name = ? AND priority = ? AND IFNULL(extras, '') = ?",
                new String[]{context.backendName, String.valueOf(context.priority.ordinal()), extras},
                null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }
}
