package com.fenrovex.eos;

/**
 * Dispatches a camera event with codes 71 and 1 and the payload Integer 1, using this task as the
 * source.
 */
public final class PushStartTask implements Runnable {
    public PushStartTask() {
    }

    @Override
    public final void run() {
        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, this, new CameraEventTask2(71, 1, Integer.valueOf(1)));
    }
}
