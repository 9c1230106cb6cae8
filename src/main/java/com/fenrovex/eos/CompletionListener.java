package com.fenrovex.eos;

/**
 * Callback that receives an error code and a result object once an operation has completed.
 */
public interface CompletionListener {
    void onCompleted(CameraErrorCode error, Object result);
}
