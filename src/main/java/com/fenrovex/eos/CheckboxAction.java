package com.fenrovex.eos;

/**
 * Callback that receives an error code and a result object when an action ends.
 */
public interface CheckboxAction {
    void onAction(CameraErrorCode error, Object result);
}
