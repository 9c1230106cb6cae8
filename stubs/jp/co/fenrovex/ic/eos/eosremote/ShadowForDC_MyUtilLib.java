package jp.co.fenrovex.ic.eos.eosremote;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library MyJniUtil behind ForDC_MyUtilLib (Robolectric shadow, registered
 * in robolectric.properties): its natives do their work in Java through {@link MyJniUtil}.
 */
@Implements(className = "jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib", isInAndroidSdk = false)
public class ShadowForDC_MyUtilLib {

    @Implementation
    protected static int resizeJpegJNI(String src, String dst, int dstWidth, int dstHeight, int rotation) {
        return MyJniUtil.resizeJpeg(src, dst, dstWidth, dstHeight, rotation);
    }

    @Implementation
    protected static int resizeBitmapJNI(Bitmap bitmap, String dst, int dstWidth, int dstHeight, int srcWidth,
                                         int srcHeight, int rotation) {
        return MyJniUtil.resizeBitmap(bitmap, dst, dstWidth, dstHeight, rotation);
    }
}
