/*
 * Callback that reports an error, the camera and a result object.
 */
package com.fenrovex.eos;

interface EOSBLEHandOverCompleteIF {
    int completeHoCommand(EOSError error, EOSBLECamera camera, Object result);
}
