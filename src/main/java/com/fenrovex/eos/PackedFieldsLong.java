package com.fenrovex.eos;

/**
 * An extended movie recording parameter (property 17827014) as the camera packs it in one long:
 * the fields of FirmwareVersion, with a byte each for the size, the frame rate and the slow/fast
 * frame rate.
 */
public final class PackedFieldsLong
{
    public final int sizeVariant;
    public final int slowFastFrameRate;
    public final int sizeSubField;
    public final int size;
    public final int format;
    public final int frameRate;
    public final int structure;
    public final int structureVariant;

    /**
     * Bits 48 to 63 are dropped, and every field is non-negative. For example, 0x123456789ABC
     * gives sizeVariant 0x12, slowFastFrameRate 0x34, sizeSubField 0x5, size 0x67, format 0x8,
     * frameRate 0x9A, structure 0xB and structureVariant 0xC.
     */
    public PackedFieldsLong(long value)
    {
        this.sizeVariant = (int)((value & 0xFF0000000000L) >> 40);
        this.slowFastFrameRate = (int)((value & 0xFF00000000L) >> 32);
        this.sizeSubField = (int)((value & 0xF0000000L) >> 28);
        this.size = (int)((value & 0xFF00000L) >> 20);
        this.format = (int)((value & 0xF0000L) >> 16);
        this.frameRate = (int)((value & 0xFF00L) >> 8);
        this.structure = (int)((value & 0xF0L) >> 4);
        this.structureVariant = (int)(value & 0xF);
    }

    /**
     * The packed value as the camera takes it back; exact whenever its bits 48 to 63 were zero.
     */
    public final long toData()
    {
        long result = 0;
        result |= (long)sizeVariant << 40;
        result |= (long)slowFastFrameRate << 32;
        result |= (long)sizeSubField << 28;
        result |= (long)size << 20;
        result |= (long)format << 16;
        result |= (long)frameRate << 8;
        result |= (long)structure << 4;
        result |= (long)structureVariant;
        return result;
    }

    // The old API's names for the movie recording parameter, as FirmwareVersion has them for the
    // short form (property 16778275).
    public int getMode() {
        return sizeVariant;
    }

    public int getZoom() {
        return sizeSubField;
    }

    public int getSize() {
        return size;
    }

    public int getContainer() {
        return format;
    }

    public int getFramerate() {
        return frameRate;
    }

    public int getStructure() {
        return structure;
    }

    public int getQuality() {
        return structureVariant;
    }
}
