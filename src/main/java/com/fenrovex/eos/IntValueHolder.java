/*
 * Wraps one int that is set once when the holder is built.
 */
package com.fenrovex.eos;

public final class IntValueHolder
{
    public final int value;

    public IntValueHolder(final int value) {
        super();
        this.value = value;
    }
}
