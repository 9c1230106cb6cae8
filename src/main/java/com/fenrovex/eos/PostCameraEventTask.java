/*
 * Dispatches camera event 70 with the fixed value 536870914 on the EventBus, with this task as the
 * source.
 */
package com.fenrovex.eos;

public final class PostCameraEventTask implements Runnable {
    @Override
    public final void run() {
        CameraEventTask2 event = new CameraEventTask2(
                70,
                1,
                Integer.valueOf(536870914)
        );
        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, this, event);
    }
}
