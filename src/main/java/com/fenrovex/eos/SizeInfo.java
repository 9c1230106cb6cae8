package com.fenrovex.eos;

/**
 * A size the camera reported for one size type (1, 2, 3, 5, 7 or 8), kept per type by EOSCamera
 * and posted with event 67. The object is updated in place, so holders see later sizes.
 */
public final class SizeInfo {
    public final int type;
    public int width;
    public int height;

    public SizeInfo(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public synchronized void setWidth(int width) {
        this.width = width;
    }

    public synchronized void setHeight(int height) {
        this.height = height;
    }
}
