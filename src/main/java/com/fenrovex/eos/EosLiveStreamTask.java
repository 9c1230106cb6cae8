package com.fenrovex.eos;

/**
 * Completion of a request whose result only needs checking: a BLE write (kind names the request,
 * e.g. 1 and 2 hand-over start, 5 to 8 live stream, 9 to 11 remote control, 13 and 14 Wi-Fi)
 * whose failure is logged, or a camera command (built with its camera) whose failure is reported
 * as the camera's error event.
 */
public final class EosLiveStreamTask implements DataListener, ResponseCallback {
    public final EOSCamera camera;
    public final int kind;

    public EosLiveStreamTask(int kind) {
        this(null, kind);
    }

    public EosLiveStreamTask(EOSCamera camera, int kind) {
        this.camera = camera;
        this.kind = kind;
    }

    @Override
    public void onDataReceived(int status, byte[] data) {
        if (status != 0) {
            BleCameraManager.log(String.format("write request %d failed: %d(%s)", kind, status, BleConnection2.statusName(status)));
        }
    }

    @Override
    public void onResponse(AsyncCommand command) {
        if (command.status.code != 0 && command instanceof BaseCameraCommand) {
            EOSCamera.notifyErrorIfNeeded(command.status, (BaseCameraCommand) command);
        }
    }
}
