package com.fenrovex.eos;

/**
 * Dispatches a fixed event of type 70, with this task as the sender.
 */
public final class PostCameraEventTask implements Runnable {
    @Override
    public final void run() {
        DeviceEvent event = new DeviceEvent(
                70,
                1,
                Integer.valueOf(536870914)
        );
        EventBus.instance.dispatch(CoreEvent.EOS_CAMERA_EVENT, this, event);
    }
}
