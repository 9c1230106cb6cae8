package com.fenrovex.eos;

import android.graphics.Rect;

/**
 * Mutable holder for one live view frame. Rectangles start empty and non-null, data starts null
 * and scale starts at 1.
 */
public final class LiveViewFrameBuilder {
    public byte[] jpegData = null;
    public byte[] thumbnailData = null;
    public Rect clipRect = new Rect(0, 0, 0, 0);
    public Rect sourceRect = new Rect(0, 0, 0, 0);
    public SettingValueSyncer syncer = null;
    public int scale = 1;
    public EOSData.EOSFocusInfoData focusInfo = null;
    public int width = 0;
    public int height = 0;
    public int rotation = 0;
    public ConditionMask mask = null;
    public Rect visibleRect = new Rect(0, 0, 0, 0);
    public Rect displayRect = new Rect(0, 0, 0, 0);
    public int focusState = 0;
    public int frameCount = 0;
    public EOSData.EOSVRLensData lensData = null;
    public int aperture = 0;
    public int sequence = 0;

    public LiveViewFrameBuilder() {
    }
}
