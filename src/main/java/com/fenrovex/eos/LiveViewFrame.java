/*
 * One live view frame, copied field by field from a LiveViewFrameBuilder, together with the
 * decoding of its picture into a Bitmap. decodeImage prefers raw ARGB pixels, then a native JPEG
 * decoder that writes into one shared cachedBitmap. Once the native path throws a LinkageError, it
 * switches every later frame to BitmapFactory. All JPEG decoding goes through the static
 * jpegBuffer under that buffer's lock, so frames decoded on several threads take turns.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public final class LiveViewFrame
{
    public final byte[] jpegData;
    public final Rect imageRect;
    public final Rect zoomRect;
    public final EOSData.EOSSize imageSize;
    public final int zoomLevel;
    public final EOSData.EOSFocusInfoData focusInfo;
    public final int afStatus;
    public final int imageFormat;
    public final int imageIndex;
    public final ConditionMask exposureInfo;
    public final Rect focusRect;
    public final Rect trimRect;
    public final int rotation;
    public final int quality;
    public final EOSData.EOSVRLensData vrLens;
    public final byte[] rawPixels;
    public final int rawWidth;
    public final int rawHeight;
    /**
     * 2097152 bytes is 2 MiB. A jpegData longer than that makes System.arraycopy throw
     * IndexOutOfBoundsException, in the constructor as well as during decoding. Bytes past the
     * current frame's length still hold data from earlier frames.
     */
    public static final byte[] jpegBuffer = new byte[2097152];
    public static final MyUtilLibSDK.ObjectContainer headerWidth = new MyUtilLibSDK.ObjectContainer();
    public static final MyUtilLibSDK.ObjectContainer headerHeight = new MyUtilLibSDK.ObjectContainer();
    public static Bitmap cachedBitmap;
    public static boolean useFallbackDecoder = false;

    public LiveViewFrame(LiveViewFrameBuilder builder)
    {
        this.jpegData = builder.jpegData;
        this.imageRect = builder.imageRect;
        this.zoomRect = builder.zoomRect;
        this.imageSize = builder.imageSize;
        this.zoomLevel = builder.zoomLevel;
        this.focusInfo = builder.focusInfo;
        this.afStatus = builder.afStatus;
        this.imageFormat = builder.imageFormat;
        this.imageIndex = builder.imageIndex;
        this.exposureInfo = builder.exposureInfo;
        this.focusRect = builder.focusRect;
        this.trimRect = builder.trimRect;
        this.rotation = builder.rotation;
        this.quality = builder.quality;
        this.vrLens = builder.vrLens;
        this.rawPixels = builder.rawPixels;
        this.rawWidth = builder.rawWidth;
        this.rawHeight = builder.rawHeight;

        if (this.jpegData != null) {
            synchronized (jpegBuffer) {
                System.arraycopy(this.jpegData, 0, jpegBuffer, 0, this.jpegData.length);
            }
        }
    }

    public final Bitmap decodeImage() {
        try {
            // Raw pixels take precedence over jpegData. With a width or height that is not
            // positive, the result is null even if JPEG data exists.
            if (rawPixels != null) {
                if (rawWidth > 0 && rawHeight > 0) {
                    Bitmap bmp = Bitmap.createBitmap(rawWidth, rawHeight, Bitmap.Config.ARGB_8888);
                    ByteBuffer buffer = ByteBuffer.wrap(rawPixels);
                    // copyPixelsFromBuffer needs at least rawWidth × rawHeight × 4 bytes, e.g. 16
                    // for a 2 × 2 frame. Otherwise it throws, and that exception propagates
                    // because only LinkageError is caught.
                    bmp.copyPixelsFromBuffer(buffer);
                    return bmp;
                }
                return null;
            }
            if (!useFallbackDecoder) {
                return decodeJpeg();
            }
            if (jpegData != null) {
                synchronized (jpegBuffer) {
                    System.arraycopy(jpegData, 0, jpegBuffer, 0, jpegData.length);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPurgeable = true;
                    opts.inPreferQualityOverSpeed = false;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // The whole 2 MiB buffer is passed, not just jpegData.length bytes, so the
                    // decoder also sees leftover bytes from older frames after this one.
                    return BitmapFactory.decodeByteArray(jpegBuffer, 0, jpegBuffer.length, opts);
                }
            }
        }
        catch (LinkageError e) {
            // For example, an UnsatisfiedLinkError when the native methods can't be linked. This
            // call then returns null, and because the flag is static and is not reset here, later
            // calls use BitmapFactory.
            useFallbackDecoder = true;
        }
        return null;
    }

    /**
     * Returns null when there is no JPEG data, when the native code rejects the header, or when
     * decompression fails. On success it returns the shared cachedBitmap, so a caller still
     * holding the previous frame's Bitmap sees its pixels replaced by the next decode of the same
     * size.
     */
    public final Bitmap decodeJpeg() {
        if (jpegData != null) {
            synchronized (jpegBuffer) {
                System.arraycopy(jpegData, 0, jpegBuffer, 0, jpegData.length);
                // The header read stores width and height in the static headerWidth and
                // headerHeight, so it has to stay inside the jpegBuffer lock.
                int err = MyUtilLibSDK.tjDecompressHeaderJNI(jpegBuffer, jpegBuffer.length, headerWidth, headerHeight);
                if (err == 0) {
                    Bitmap bmp2 = cachedBitmap;
                    // Recreate the cached bitmap when it is missing, recycled or of another size
                    if (bmp2 == null || bmp2.isRecycled() || bmp2.getWidth() != headerWidth.getValue() || bmp2.getHeight() != headerHeight.getValue())
                    {
                        bmp2 = Bitmap.createBitmap(headerWidth.getValue(), headerHeight.getValue(), Bitmap.Config.ARGB_8888);
                        cachedBitmap = bmp2;
                    }
                    if (bmp2 != null) {
                        synchronized (bmp2)
                        {
                            // Decompression runs under the bitmap's own lock, so code that also
                            // locks the bitmap while reading it does not see a half-written frame.
                            if (MyUtilLibSDK.tjDecompressJNI(jpegBuffer, jpegBuffer.length, bmp2) == 0) {
                                return bmp2;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
