/*
 * Posts a camera event for the camera link and then tells the session's start callback that the
 * step succeeded, passing along the session's current state. A mode of 0 selects event 19 and any
 * other value selects event 20. The camera object is both the dispatch source and the event
 * payload.
 */
package com.fenrovex.eos;

public final class CompletionNotifier implements Runnable {
    public final BleConnection session;
    public final BleConnection2 camera;
    /**
     * Any value other than 0, negative ones included, takes the default branch.
     */
    public final int mode; // 0=event 19, otherwise event 20

    public CompletionNotifier(BleConnection session, BleConnection2 camera, int mode) {
        this.mode = mode;
        this.session = session;
        this.camera = camera;
    }

    @Override
    public final void run() {
        // The two modes differ only in event id. Both report NO_ERROR to startCallback, if set, after
        // the event is dispatched.
        switch (mode) {
            case 0: {
                BleConnection2 camera = this.camera;
                CameraEventTask2 event = new CameraEventTask2(19, 1, camera);
                // The event goes out before the callback runs, so bus listeners see it first.
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, camera, event);

                CameraCallbackRouter callback = this.session.startCallback;
                if (callback != null) {
                    BleConnection session = this.session;
                    CameraErrorCode result = CameraErrorCode.NO_ERROR;
                    // The state is read when this runs, not when the notifier was built.
                    Integer state = session.state;
                    callback.onResult(result, state);
                }
                break;
            }

            default: {
                BleConnection2 camera = this.camera;
                CameraEventTask2 event = new CameraEventTask2(20, 1, camera);
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, camera, event);

                // startCallback is read from the session at run time, so a callback set or cleared
                // after construction is honoured.
                CameraCallbackRouter callback = this.session.startCallback;
                if (callback != null) {
                    BleConnection session = this.session;
                    CameraErrorCode result = CameraErrorCode.NO_ERROR;
                    Integer state = session.state;
                    callback.onResult(result, state);
                }
                break;
            }
        }
    }
}
