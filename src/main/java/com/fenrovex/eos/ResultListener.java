package com.fenrovex.eos;

/**
 * Callback that receives an error code and a result object.
 */
public interface ResultListener {
    public void onResult(CameraErrorCode error, Object result);
}
