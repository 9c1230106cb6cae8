/*
 * Callback that receives a block of bytes tagged with an integer data type.
 */
package com.fenrovex.eos;

public interface DataListener {
    void onDataReceived(int dataType, byte[] byDataBlock);
}
