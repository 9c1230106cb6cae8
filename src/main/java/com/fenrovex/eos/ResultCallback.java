/*
 * Receives a ByteMatrixHolder result, one per call to onResult.
 */
package com.fenrovex.eos;

public interface ResultCallback {
    void onResult(ByteMatrixHolder data);
}
