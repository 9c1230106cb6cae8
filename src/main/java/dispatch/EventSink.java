package dispatch;

import events.EventData;

/** Takes the events published on an event bus. */
public interface EventSink {
    void dispatch(EventData event);
}
