/*
 * Static helpers for image resizing and screen-dependent values. The two resize methods forward
 * their arguments to native code and return its status, where 0 means success. scrDPI scales a
 * value by the system's scaled density. analyzeDevice stores whether the screen counts as a tablet
 * in a static flag, which setTabletDevice can override and isTabletDevice reads.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;

public class MyUtilLib {

    private static boolean g_bTablet = false;

    /**
     * The static block runs the first time the class is used, so the native library is loaded
     * before either JNI method can be called.
     */
    static
    {
        // Both native resize methods live in this library.
        System.loadLibrary("MyJniUtil");
    }

    public static int resizeBitmap( Bitmap bitmap, String strFilePath, int dwi, int dhi,
                                    int swi, int shi,int rot)
    {
        return resizeBitmapJNI(bitmap, strFilePath, dwi, dhi,  swi,  shi,rot);
    }

    public static int resizeJpeg( String strSrcFilePath,String strDistFilePath,
                                  int dwi, int dhi,int rot)
    {
        return resizeJpegJNI(strSrcFilePath,strDistFilePath, dwi, dhi,rot);
    }

    // ネイティブ側のメソッドを呼び出す (0 = success)
    public static native int resizeBitmapJNI( Bitmap bitmap, String strFilePath, int dwi, int dhi,
                                              int swi, int shi, int rot);
    public static native int resizeJpegJNI( String strSrcFilePath,String strDistFilePath,
                                            int dwi, int dhi, int rot);

    public static int scrDPI( int val)
    {
        // Truncates toward zero after scaling: 10 at density 1.5 gives 15, and 3 at density 1.5
        // gives 4.5, which becomes 4.
        return (int)(val*Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    public static float scrDPI( float val)
    {
        return val*Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    public static void analyzeDevice(Activity in_act)
    {
        // Masks screenLayout down to its size bits. Large and xlarge screens compare at or above
        // SCREENLAYOUT_SIZE_LARGE, so both count as tablets.
        int size = in_act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        g_bTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setTabletDevice(boolean bTablet){g_bTablet = bTablet;}

    public static boolean isTabletDevice(){return g_bTablet;}

}
