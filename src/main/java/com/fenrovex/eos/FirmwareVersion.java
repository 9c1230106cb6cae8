package com.fenrovex.eos;

public final class FirmwareVersion
{
    public final int major;
    public final int minor;
    public final int patch;
    public final int build;
    public final int stepA;
    public final int stepB;
    public final int stepC;

    /**
     * Splits the top byte and six nibbles. For example, 0x01234567 gives major 1, minor 2, patch
     * 3, build 4, stepA 5, stepB 6 and stepC 7.
     */
    public FirmwareVersion(int version)
    {
        this.major = (version & 0xff000000) >> 0x18;
        this.minor = (version & 0xf00000) >> 0x14;
        this.patch = (version & 0xf0000) >> 0x10;
        this.build = (version & 0xf000) >> 0xc;
        this.stepA = (version & 0xf00) >> 0x8;
        this.stepB = (version & 0xf0) >> 0x4;
        this.stepC = version & 0xf;
    }
}
