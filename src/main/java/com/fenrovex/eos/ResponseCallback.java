/*
 * Callback invoked with a finished AsyncCommand, whose status carries the outcome.
 */
package com.fenrovex.eos;

public interface ResponseCallback {
    void onResponse(AsyncCommand task);
}
