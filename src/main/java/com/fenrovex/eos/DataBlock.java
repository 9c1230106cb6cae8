/*
 * Holds a one-byte type tag and its byte payload.
 */
package com.fenrovex.eos;

public final class DataBlock {
    public byte type;
    public byte[] payload;
}
