// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package transport;

import priority.Priority;

/**
 * Where a batch of events goes: the backend by name, with the backend's extras (its address and
 * key), at a priority. builder() makes one step by step (androidx.emoji2.text.s_2: C(name) the
 * backend, r the extras, s the priority, g() the context).
 */
public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public TransportContext(String backendName, byte[] extras) {
        this(backendName, extras, Priority.DEFAULT);
    }

    public TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public static androidx.emoji2.text.s_2 builder() {
        return new androidx.emoji2.text.s_2(0, null, null, Priority.DEFAULT, false);
    }
}
