package com.google.android.gms.internal.measurement;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.ResultListener;

import app.connect.BleCameraManager;
import app.connect.EventCallback;

/**
 * The connect callback stored on a BLE camera while a connection runs: it keeps the camera
 * manager, the camera, whether the connection was forced, and its kind. Kind 5: the result of the
 * connect that BleCameraManager.connect started goes to the callback connect() stored for the
 * camera, and that entry is dropped.
 */
public final class ConnectCallback implements ResultListener {
    public final Object manager;
    public final Object camera;
    public final boolean forced;
    public final int kind;

    public ConnectCallback(Object manager, Object camera, boolean forced, int kind) {
        this.manager = manager;
        this.camera = camera;
        this.forced = forced;
        this.kind = kind;
    }

    @Override
    public void onResult(CameraErrorCode error, Object result) {
        BleCameraManager m = (BleCameraManager) manager;
        BleConnection2 c = (BleConnection2) camera;
        EventCallback cb = (EventCallback) m.cameraMap.remove(c.address);
        if (cb != null) {
            cb.onResult(error);
        }
    }
}
