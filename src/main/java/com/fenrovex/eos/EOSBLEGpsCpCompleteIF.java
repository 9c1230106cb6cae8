/*
 * Callback for GPS control-point writes, given an error, the camera and a result.
 */
package com.fenrovex.eos;

interface EOSBLEGpsCpCompleteIF {
    int completeHoCommand(EOSError error, EOSBLECamera camera, Object result);
}
