/*
 * Dispatches a camera event of kind 22 for eventSource on the shared EventBus. Then, if the camera
 * has a start callback, it passes that callback a result derived from eventCode together with the
 * camera's current state.
 */
package com.fenrovex.eos;

public final class CameraEventNotifier implements Runnable {
    public final BleConnection camera;
    public final BleConnection2 eventSource;
    public final byte eventCode;

    public CameraEventNotifier(BleConnection camera, BleConnection2 eventSource, byte eventCode) {
        this.camera = camera;
        this.eventSource = eventSource;
        this.eventCode = eventCode;
    }

    @Override
    public final void run() {
        // The camera event is always dispatched, even when no start callback is set.
        CameraEventTask2 event = new CameraEventTask2(22, 1, eventSource);
        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, eventSource, event);

        // startCallback is read once into a local, so the null check and the call below use the
        // same reference.
        CameraCallbackRouter callback = camera.startCallback;
        if (callback != null) {
            CameraErrorCode status = null;
            // Codes 0x04 to 0x09 each map to a result. Any other code passes a null status to
            // onResult.
            switch (eventCode) {
                case 0x04:
                    status = new CameraErrorCode(268436481);
                    break;
                case 0x05:
                    status = new CameraErrorCode(268436486);
                    break;
                case 0x06:
                    status = new CameraErrorCode(268436487);
                    break;
                case 0x07:
                    status = new CameraErrorCode(268436488);
                    break;
                case 0x08:
                    status = new CameraErrorCode(268436489);
                    break;
                case 0x09:
                    status = new CameraErrorCode(268436496);
                    break;
            }

            // The callback gets the camera's state even when status stays null for an unlisted
            // code.
            callback.onResult(status, camera.state);
        }
    }
}
