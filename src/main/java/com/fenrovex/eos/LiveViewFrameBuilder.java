package com.fenrovex.eos;

import android.graphics.Rect;

/**
 * Mutable holder for one live view frame, filled by LiveViewDownloader and copied by
 * LiveViewFrame. Rectangles start empty and non-null, data starts null.
 */
public final class LiveViewFrameBuilder {
    public byte[] jpegData = null;
    public byte[] rawPixels = null;
    public Rect zoomRect = new Rect(0, 0, 0, 0);
    public Rect imageRect = new Rect(0, 0, 0, 0);
    public EOSData.EOSSize imageSize = null;
    public int zoomLevel = 1;
    public EOSData.EOSFocusInfoData focusInfo = null;
    public int imageFormat = 0;
    public int afStatus = 0;
    public int imageIndex = 0;
    public ConditionMask exposureInfo = null;
    public Rect focusRect = new Rect(0, 0, 0, 0);
    public Rect trimRect = new Rect(0, 0, 0, 0);
    public int rotation = 0;
    public int quality = 0;
    public EOSData.EOSVRLensData vrLens = null;
    public int rawWidth = 0;
    public int rawHeight = 0;

    public LiveViewFrameBuilder() {
    }
}
