package com.fenrovex.eos;

/**
 * Retries EOSCamera.releaseAfterDownload until the camera has its volume list.
 */
public final class ReleaseRunnable implements Runnable {
    public final EOSCamera camera;
    public final long ref;

    public ReleaseRunnable(EOSCamera camera, long ref) {
        this.camera = camera;
        this.ref = ref;
    }

    @Override
    public void run() {
        EOSCamera.releaseAfterDownload(camera, ref);
    }
}
