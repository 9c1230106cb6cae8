/*
 * Callback that receives a characteristic request's error code and response bytes and returns an
 * int.
 */
package com.fenrovex.eos;

interface CompleteCommandIF {
    int completeCommand(int errorid, byte[] data);
}
