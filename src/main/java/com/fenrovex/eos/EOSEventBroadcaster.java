/*
 * Keeps one process-wide registry of listeners for each event type and passes each fired event to
 * every listener registered for that type. Listeners register per type but are removed from all
 * types at once. Dispatch runs on the calling thread, in HashSet iteration order.
 */
package com.fenrovex.eos;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;

public class EOSEventBroadcaster {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static EOSEventBroadcaster sInstance = new EOSEventBroadcaster();

    public static EOSEventBroadcaster getInstance() { return sInstance; }

    /**
     * A key is only added together with a non-empty set, so every key present maps to a set.
     */
    private EnumMap<EOSEvent.EventType, HashSet<EOSEventListener> > mListeners;

    private EOSEventBroadcaster() {
        mListeners = new EnumMap<EOSEvent.EventType, HashSet<EOSEventListener> >(EOSEvent.EventType.class);
    }

    /**
     * Because each type holds a set, registering the same listener twice for one type keeps a
     * single entry, and it is notified once per event.
     */
    public void addEventListener(EOSEvent.EventType eventType, EOSEventListener listener) {
        HashSet<EOSEventListener> ls = mListeners.get(eventType);
        if (ls != null) {
            if (!ls.contains(listener)) {
                ls.add(listener);
            }
        } else {
            ls = new HashSet<EOSEventListener>();
            ls.add(listener);
            mListeners.put(eventType, ls);
        }
    }

    /**
     * Relies on every key having a set, so get never returns null here. Emptied sets stay in the
     * map, and firing their type then notifies nobody.
     */
    public void removeEventListener(EOSEventListener listener) {
        Iterator<EOSEvent.EventType> iterator = mListeners.keySet().iterator();
        while (iterator.hasNext()) {
            EOSEvent.EventType eventType = iterator.next();
            mListeners.get(eventType).remove(listener);
        }
    }

    public void removeAllEventListener() {
        mListeners.clear();
    }

    /**
     * Firing a type with no registered listener does nothing. Each listener receives the same
     * type, owner and event objects.
     */
    public void fireEvent(EOSEvent.EventType eventType, Object owner, EOSEvent event) {
        HashSet<EOSEventListener> ls = mListeners.get(eventType);
        if (ls != null) {
            // iterate over a copy so listeners may unregister while being notified
            Iterator iterator = ((HashSet<EOSEventListener>) ls.clone()).iterator();
            while (iterator.hasNext()) {
                EOSEventListener listener = (EOSEventListener) iterator.next();
                listener.handleEvent(eventType, owner, event);
            }                    
        }
    }

}; /* EOSEventBroadcaster */
