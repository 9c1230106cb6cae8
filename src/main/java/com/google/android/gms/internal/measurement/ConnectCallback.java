package com.google.android.gms.internal.measurement;

/**
 * The connect callback stored on a BLE camera while a connection runs: it keeps the camera
 * manager, the camera, whether the connection was forced, and its kind.
 */
public final class ConnectCallback {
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
}
