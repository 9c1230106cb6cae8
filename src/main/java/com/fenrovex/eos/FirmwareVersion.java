package com.fenrovex.eos;

/**
 * A movie recording parameter (property 16778275) as the camera packs it in one int.
 */
public final class FirmwareVersion
{
    public final int sizeVariant;
    public final int sizeSubField;
    public final int size;
    public final int format;
    public final int frameRate;
    public final int structure;
    public final int structureVariant;

    /**
     * Splits the top byte and six nibbles. For example, 0x01234567 gives sizeVariant 1,
     * sizeSubField 2, size 3, format 4, frameRate 5, structure 6 and structureVariant 7.
     */
    public FirmwareVersion(int version)
    {
        this.sizeVariant = (version & 0xff000000) >>> 0x18;
        this.sizeSubField = (version & 0xf00000) >> 0x14;
        this.size = (version & 0xf0000) >> 0x10;
        this.format = (version & 0xf000) >> 0xc;
        this.frameRate = (version & 0xf00) >> 0x8;
        this.structure = (version & 0xf0) >> 0x4;
        this.structureVariant = version & 0xf;
    }

    // The old API's names for the movie recording parameter (EOSData.EOSMovieParam): the mode byte,
    // crop (zoom), size, file format (container), frame rate, frame structure and its variant
    // (quality, e.g. IPB light).
    public int getMode()
    {
        return sizeVariant;
    }

    public int getZoom()
    {
        return sizeSubField;
    }

    public int getSize()
    {
        return size;
    }

    public int getContainer()
    {
        return format;
    }

    public int getFramerate()
    {
        return frameRate;
    }

    public int getStructure()
    {
        return structure;
    }

    public int getQuality()
    {
        return structureVariant;
    }
}
