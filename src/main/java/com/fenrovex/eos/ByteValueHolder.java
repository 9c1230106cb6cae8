/*
 * Holds one byte in a public field that any code given the holder can read and overwrite.
 */
package com.fenrovex.eos;

public final class ByteValueHolder
{
    public byte value;

    public ByteValueHolder()
    {
        super();
    }
}
