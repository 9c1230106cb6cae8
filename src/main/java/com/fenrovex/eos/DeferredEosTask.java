package com.fenrovex.eos;

/**
 * Repeats EOSCore.checkCameraEvent for a camera ref after a delay (the SDK answered -1, so the
 * event is not there yet).
 */
public final class DeferredEosTask implements Runnable {
    public final int kind;
    public final long cameraRef;
    public final EOSCore core;

    public DeferredEosTask(int kind, long cameraRef, EOSCore core) {
        this.kind = kind;
        this.cameraRef = cameraRef;
        this.core = core;
    }

    @Override
    public void run() {
        EOSCore.checkCameraEvent(core, cameraRef);
    }
}
