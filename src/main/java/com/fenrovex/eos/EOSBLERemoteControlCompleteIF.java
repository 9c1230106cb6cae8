/*
 * Callback that reports an error, the camera and a result object, returning an int.
 */
package com.fenrovex.eos;

interface EOSBLERemoteControlCompleteIF {
    int completeHoCommand(EOSError error, EOSBLECamera camera, Object result);
}
