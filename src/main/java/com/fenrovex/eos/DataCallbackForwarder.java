/*
 * Passes data received for a BleGpsController to the controller's pendingRequest, wrapping the
 * integer error code in a CameraErrorCode. Every mode branch runs identical code, so the mode
 * chosen at construction does not change the behaviour. pendingRequest is read fresh on each call,
 * and when it is null the data is dropped.
 */
package com.fenrovex.eos;

public final class DataCallbackForwarder implements DataListener {
    public final int mode;
    public final BleGpsController owner;

    public DataCallbackForwarder(BleGpsController owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(int errorCode, byte[] data) {
        switch (this.mode) {
            case 0: {
                // Reading the field into a local once means the null check and the call use the
                // same router even if another thread replaces pendingRequest.
                CameraCallbackRouter listener = this.owner.pendingRequest;
                if (listener != null) {
                    listener.onResult(new CameraErrorCode(errorCode), data);
                }
                return;
            }
            case 1: {
                CameraCallbackRouter listener = this.owner.pendingRequest;
                if (listener != null) {
                    listener.onResult(new CameraErrorCode(errorCode), data);
                }
                return;
            }
            case 2: {
                CameraCallbackRouter listener = this.owner.pendingRequest;
                if (listener != null) {
                    listener.onResult(new CameraErrorCode(errorCode), data);
                }
                return;
            }
            default: {
                CameraCallbackRouter listener = this.owner.pendingRequest;
                if (listener != null) {
                    listener.onResult(new CameraErrorCode(errorCode), data);
                }
                return;
            }
        }
    }
}
