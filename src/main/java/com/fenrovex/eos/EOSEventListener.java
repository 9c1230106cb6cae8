/*
 * Callback that EOSEventBroadcaster.fireEvent calls with the event type, owner and event.
 */
package com.fenrovex.eos;

import java.util.EventListener;

public interface EOSEventListener extends EventListener {

    public void handleEvent(EOSEvent.EventType eventType, Object owner, EOSEvent event);

}; /* EOSEventListener */
