// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package events;

/** An event published on an event bus: its type and its payload. */
public final class EventData {
    public final Class type;
    public final Object payload;

    public EventData(Class type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
