package com.fenrovex.eos;

/**
 * Pairs a thumbnail loader with the camera its download runs against.
 */
public class ThumbnailListenerImpl implements EOSCamera.ThumbnailListener {
    public final ThumbnailLoader loader;
    public final EOSCamera camera;

    public ThumbnailListenerImpl(ThumbnailLoader loader, EOSCamera camera) {
        this.loader = loader;
        this.camera = camera;
    }
}
