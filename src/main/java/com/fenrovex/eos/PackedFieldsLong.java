package com.fenrovex.eos;

public final class PackedFieldsLong
{
    public final int byte5;
    public final int byte4;
    public final int nibble3;
    public final int byte2;
    public final int nibble2;
    public final int byte1;
    public final int nibble1;
    public final int nibble0;

    /**
     * Bits 48 to 63 are dropped, and every field is non-negative. For example, 0x123456789ABC
     * gives byte5 0x12, byte4 0x34, nibble3 0x5, byte2 0x67, nibble2 0x8, byte1 0x9A, nibble1 0xB
     * and nibble0 0xC.
     */
    public PackedFieldsLong(long value)
    {
        this.byte5 = (int)((value & 0xFF0000000000L) >> 40);
        this.byte4 = (int)((value & 0xFF00000000L) >> 32);
        this.nibble3 = (int)((value & 0xF0000000L) >> 28);
        this.byte2 = (int)((value & 0xFF00000L) >> 20);
        this.nibble2 = (int)((value & 0xF0000L) >> 16);
        this.byte1 = (int)((value & 0xFF00L) >> 8);
        this.nibble1 = (int)((value & 0xF0L) >> 4);
        this.nibble0 = (int)(value & 0xF);
    }

    /**
     * Rebuilds the value exactly whenever its bits 48 to 63 were zero.
     */
    public final long toPackedValue()
    {
        long result = 0;
        result |= (long)byte5 << 40;
        result |= (long)byte4 << 32;
        result |= (long)nibble3 << 28;
        result |= (long)byte2 << 20;
        result |= (long)nibble2 << 16;
        result |= (long)byte1 << 8;
        result |= (long)nibble1 << 4;
        result |= (long)nibble0;
        return result;
    }
}
