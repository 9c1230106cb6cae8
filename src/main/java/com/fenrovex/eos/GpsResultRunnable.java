/*
 * Holds a result code and a list of GPS tag objects until run, then hands both to one callback;
 * whoever posts the runnable decides which thread the callback runs on.
 */
package com.fenrovex.eos;

import java.util.List;

/**
 * Hands the result of requestGpsTagObjectList to its callback on the main thread.
 */
public final class GpsResultRunnable implements Runnable {
    public final EOSCamera camera;
    public final EOSCamera.GpsTagCallback<VersionedStamp> callback;
    public final CameraErrorCode result;
    /**
     * The reference given to the constructor is kept, not copied.
     */
    public final List<VersionedStamp> objects;

    public GpsResultRunnable(EOSCamera camera, EOSCamera.GpsTagCallback<VersionedStamp> callback, CameraErrorCode result,
            List<VersionedStamp> objects) {
        this.camera = camera;
        this.callback = callback;
        this.result = result;
        this.objects = objects;
    }

    @Override
    public void run() {
        callback.onResult(result, objects);
    }
}
