/*
 * Runs one of four deliveries chosen by mode. These are a transcode progress event plus its
 * callback, a command error event, a command-timeout event that also fails the connection's
 * pending request, or a plain result callback. arg1 and arg2 are untyped and cast per mode, so
 * each caller must pass the types its mode expects.
 */
package com.fenrovex.eos;

public final class TimeoutOrPushRunnable implements Runnable {
    public final Object arg2;
    public final Object arg1;
    public final int mode; // 0=transcode progress, 1=command error, 2=command timeout, other=result callback

    public TimeoutOrPushRunnable(Object arg2, int mode, Object arg1) {
        this.mode = mode;
        this.arg2 = arg2;
        this.arg1 = arg1;
    }

    public TimeoutOrPushRunnable(CameraErrorCode result2, BleConnection2 camera) {
        // Maps to mode 1, with the camera in arg2 and the error in arg1.
        this(camera, 1, result2);
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ByteMatrixHolder holder = (ByteMatrixHolder) arg1;
                CameraEventTask2 event = new CameraEventTask2(74, 1, holder);
                EventBus eb = EventBus.instance;
                // The camera comes from the transcode command in arg2; getTranscodeCallback is
                // read once for the check and once more for the call.
                EOSCamera camera = ((IMLStartTranscodeCommand) arg2).camera;
                eb.dispatch(EventType.EOS_CAMERA_EVENT, camera, event);

                if (camera.getTranscodeCallback() != null) {
                    camera.getTranscodeCallback().onResult(holder);
                }
                break;
            }

            case 1: {
                CameraErrorCode result = (CameraErrorCode) arg1;
                CameraEventTask2 event = new CameraEventTask2(34, 1, result);
                EventBus eb = EventBus.instance;
                BleConnection2 camera = (BleConnection2) arg2;
                eb.dispatch(EventType.EOS_CAMERA_EVENT, camera, event);
                break;
            }

            case 2: {
                BleCameraManager.log(" <<<< ------ Error!! Command Timeout ------ >>>");
                // The same error object goes into the event and to the pending request.
                CameraErrorCode result = new CameraErrorCode(268436484);
                CameraEventTask2 event = new CameraEventTask2(34, 1, result);
                EventBus eb = EventBus.instance;
                BleConnection2 camera = (BleConnection2) arg1;
                eb.dispatch(EventType.EOS_CAMERA_EVENT, camera, event);

                BleConnection2 connection = (BleConnection2) arg2;
                if (connection.pendingRequest != null) {
                    connection.pendingRequest.onResult(result, connection);
                    // Cleared after its callback runs, so a later timeout does not report to the
                    // same request again.
                    connection.pendingRequest = null;
                }
                break;
            }

            default: {
                ByteMatrixHolder holder = (ByteMatrixHolder) arg1;
                ResultCallback callback = (ResultCallback) arg2;
                callback.onResult(holder);
                break;
            }
        }
    }
}
