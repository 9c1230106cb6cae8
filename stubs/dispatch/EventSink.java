// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package dispatch;

import events.EventData;

/** Takes the events published on an event bus. */
public interface EventSink {
    void dispatch(EventData event);
}
