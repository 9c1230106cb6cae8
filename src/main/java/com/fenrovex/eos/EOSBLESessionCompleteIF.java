/*
 * Callback that reports an error, the camera and whether it is paired.
 */
package com.fenrovex.eos;

interface EOSBLESessionCompleteIF {
    int completePairedCommand(EOSError error, EOSBLECamera camera, boolean paired);
}
