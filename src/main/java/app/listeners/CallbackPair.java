/*
 * Bundles a ResultCallback with a CameraSettings object in two final fields, so both can be passed
 * around as one value.
 */
package app.listeners;

import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;

public final class CallbackPair {

    public final ResultCallback callback;
    public final CameraSettings listener;

    public CallbackPair(ResultCallback callback, CameraSettings listener) {
        this.callback = callback;
        this.listener = listener;
    }
}
