/*
 * Runnable that, when run, posts an EOS_CORE_EVENT carrying eventId and payload on the shared
 * EventBus, naming source as the sender.
 */
package com.fenrovex.eos;

public final class EventPostRunnable implements Runnable {
    public final int selector;
    public final int eventId;
    public final Object payload;
    public final Object source;

    /**
     * Argument order differs from field order: payload comes first and selector last, so call
     * sites must follow this signature.
     */
    public EventPostRunnable(Object payload, int eventId, Object source, int selector) {
        this.selector = selector;
        this.eventId = eventId;
        this.payload = payload;
        this.source = source;
    }

    /**
     * Every selector value posts the same CameraEventTask2(eventId, 1, payload) on EOS_CORE_EVENT, with
     * source as the sender.
     */
    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                CameraEventTask2 event = new CameraEventTask2(this.eventId, 1, this.payload);
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, this.source, event);
                return;
            default:
                CameraEventTask2 event2 = new CameraEventTask2(this.eventId, 1, this.payload);
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, this.source, event2);
                return;
        }
    }
}
