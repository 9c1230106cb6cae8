/*
 * Stores operation as the session's import settings and then announces it as camera event 45 on
 * the EventBus, with this task as the source.
 */
package com.fenrovex.eos;

public final class PostOperationEventTask implements Runnable {
    public final EventListener2 target;
    public final ImageTarget operation;

    /**
     * listener supplies the session, and target is the ImageTarget stored in it.
     */
    public PostOperationEventTask(EventListener2 listener, ImageTarget target) {
        this.target = listener;
        this.operation = target;
    }

    @Override
    public final void run() {
        // The session is updated before dispatching event 45, so listeners already see the new
        // importSettings.
        ImageLinkCamera session = target.session;
        session.importSettings = operation;

        CameraEventTask2 event = new CameraEventTask2(
                45,
                1,
                operation
        );
        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, this, event);
    }
}
