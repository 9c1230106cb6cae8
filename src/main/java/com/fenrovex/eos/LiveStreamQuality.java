package com.fenrovex.eos;

/**
 * One stream quality that a camera supports: size code (1 HD, 2 FHD, 3 4K, 4 8K), frame rate,
 * bit rate in 100 kbps and whether the picture is rotated (vertical).
 */
public final class LiveStreamQuality {
    public final int size;
    public final int frameRate;
    public final int bitRate;
    public final boolean rotated;

    public LiveStreamQuality(int size, byte frameRate, byte bitRate, boolean rotated) {
        this.size = size;
        this.frameRate = frameRate;
        this.bitRate = bitRate & 0xFF;
        this.rotated = rotated;
    }
}
