package com.fenrovex.eos;

import java.util.EventListener;

/**
 * Listener that receives camera events together with the object that sent each one.
 */
public interface CameraEventListener2 extends EventListener {
    void onCameraEvent(Object obj, CameraEventTask2 deviceEvent);
}
