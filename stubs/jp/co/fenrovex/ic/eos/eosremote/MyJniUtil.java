package jp.co.fenrovex.ic.eos.eosremote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native library MyJniUtil (JPEG decoding and resizing), which can't be had here:
 * the same work done in Java with android.graphics. Its shadows (ShadowMyUtilLib,
 * ShadowForDC_MyUtilLib, com.fenrovex.eos.ShadowMyUtilLibSDK) call it in place of the natives.
 * Every function answers 0 on success and -1 on failure, as the callers test for 0.
 */
public final class MyJniUtil {
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    private static final int JPEG_QUALITY = 95;

    private MyJniUtil() {
    }

    /** Reads the JPEG at src, scales it to dstWidth x dstHeight, turns it clockwise and writes dst. */
    public static int resizeJpeg(String src, String dst, int dstWidth, int dstHeight, int rotation) {
        Bitmap bitmap = src == null ? null : BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return FAILURE;
        }
        return resizeBitmap(bitmap, dst, dstWidth, dstHeight, rotation);
    }

    /** Scales the bitmap to dstWidth x dstHeight, turns it clockwise by rotation degrees and writes dst. */
    public static int resizeBitmap(Bitmap bitmap, String dst, int dstWidth, int dstHeight, int rotation) {
        if (bitmap == null || dst == null || dstWidth <= 0 || dstHeight <= 0 || rotation % 90 != 0) {
            return FAILURE;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
        }
        try (FileOutputStream out = new FileOutputStream(dst)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out) ? SUCCESS : FAILURE;
        } catch (IOException e) {
            return FAILURE;
        }
    }

    /** Width and height of the JPEG in the buffer, or null when it is no image. */
    public static int[] jpegSize(byte[] jpeg, int size) {
        if (jpeg == null || size <= 0 || size > jpeg.length) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, size, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[] {options.outWidth, options.outHeight};
    }

    /** Decodes the JPEG in the buffer into target, which must be mutable and of the image's size. */
    public static int decompress(byte[] jpeg, int size, Bitmap target) {
        int[] dimensions = jpegSize(jpeg, size);
        if (dimensions == null || target == null || !target.isMutable()
                || target.getWidth() != dimensions[0] || target.getHeight() != dimensions[1]) {
            return FAILURE;
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, size);
        if (decoded == null) {
            return FAILURE;
        }
        new Canvas(target).drawBitmap(decoded, 0, 0, null);
        return SUCCESS;
    }
}
