/*
 * Publishes a GPS event with owner.gattClient as the source. Type 0 sends event 29 with
 * owner.gpsState, and any other type sends event 30 with owner.gpsSelectValue. Both values are
 * read when run executes, not when the task is created.
 */
package com.fenrovex.eos;

public final class PostEventTask implements Runnable {
    public final int type;
    public final BleGpsController owner;

    public PostEventTask(BleGpsController owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        CameraEventTask2 event;
        switch (type)
        {
            case 0:
            {
                event = new CameraEventTask2(
                        29,
                        1,
                        owner.gpsState
                );
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, owner.gattClient, event);
                return;
            }
            default:
            {
                event = new CameraEventTask2(
                        30,
                        1,
                        Integer.valueOf(owner.gpsSelectValue)
                );
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, owner.gattClient, event);
            }
        }
    }
}
