/*
 * Read-only iterator over the keys of an AppLog's entries map, with each key returned as a String.
 */
package app.analytics;

import java.util.Iterator;

public final class KeyIterator implements Iterator {
    public final Iterator keys;

    public KeyIterator(AppLog appLog) {
        // The key-set iterator is taken once, at construction.
        this.keys = appLog.entries.keySet().iterator();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.keys.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        return (String) this.keys.next();
    }

    @Override // java.util.Iterator
    public final void remove() {
        // Removal is always refused, so the log's entries cannot be changed through this iterator.
        throw new UnsupportedOperationException("Remove not supported");
    }
}
