package com.fenrovex.eos;

import java.util.concurrent.atomic.AtomicInteger;

public final class BitFlagsDecoder
{
    public final int flags;
    public final int mode;
    public final int hasLowBit;
    public final boolean nonZero;
    public final AtomicInteger counter;

    /**
     * value must be an Integer. mode keeps only the first set bit, checked in the order 0x2, 0x4,
     * 0x8. For example, flags 0xC gives mode 0x4, and none of them set gives 0.
     */
    public BitFlagsDecoder(Object value)
    {
        this.flags = (Integer) value;
        int m = 0;
        if ((this.flags & 0x2) == 0x2) m = 0x2;
        else if ((this.flags & 0x4) == 0x4) m = 0x4;
        else if ((this.flags & 0x8) == 0x8) m = 0x8;
        this.mode = m;
        this.hasLowBit = ((this.flags & 0x1) == 0x1) ? 1 : 0;
        this.nonZero = (this.flags != 0);
        this.counter = new AtomicInteger(0);
    }
}
