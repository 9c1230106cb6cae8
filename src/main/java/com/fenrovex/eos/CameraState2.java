package com.fenrovex.eos;

/**
 * Callback that reports the end of an operation with only its error code.
 */
public interface CameraState2 {
    void onComplete(CameraErrorCode error);
}
