/*
 * Fixed per-channel bit depths for requesting an EGL colour buffer, read through one getter per
 * channel.
 */
package jp.co.fenrovex.ic.openglui.common.support;

/**
 * Bits per channel of a requested EGL colour buffer.
 */
public enum GUColor {
    /**
     * The single constant asks for 8 bits in each of red, green, blue and alpha.
     */
    RGBA8(8, 8, 8, 8);

    private final int mRed;
    private final int mGreen;
    private final int mBlue;
    private final int mAlpha;

    GUColor(int red, int green, int blue, int alpha) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        mAlpha = alpha;
    }

    public int getRed() {
        return mRed;
    }

    public int getGreen() {
        return mGreen;
    }

    public int getBlue() {
        return mBlue;
    }

    public int getAlpha() {
        return mAlpha;
    }
}
