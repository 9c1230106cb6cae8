/*
 * Static screen and image helpers: scaling by the display's scaled density, bitmap and JPEG
 * resizing done in a native library, and a tablet flag read from a layout tag. init must run
 * before any scrDPI call, and analyzeDevice before isTabletDevice, because both read static fields
 * that those methods fill.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import jp.co.fenrovex.ic.camcomapp.cw.rc.RC4CW;

public class ForDC_MyUtilLib {

    private static final String DEF_SMARTDEVICE_DIPLAYTYPE_TABLET = "tablet";
    private static boolean g_bTablet = false;

    static
    {
        // Runs once, when the class is first used, so a missing native library fails at that
        // point, before any resize call.
        System.loadLibrary("MyJniUtil");
    }

    /**
     * Stays 0 until init runs, so every scrDPI result before then is 0.
     */
    static float mScaledDensity = 0.0f;

    public static void init(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScaledDensity = dm.scaledDensity;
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

    // ネイティブ側のメソッドを呼び出す
    static native int resizeBitmapJNI( Bitmap bitmap, String strFilePath, int dwi
            , int dhi
            , int swi
            , int shi
            ,int rot
    );
    static native int resizeJpegJNI( String strSrcFilePath,String strDistFilePath,
                                     int dwi,
                                     int dhi,
                                     int rot
    );
    public static int scrDPI( int val)
    {
        // The product is cut toward zero: 3 at density 1.5 gives 4.5 and returns 4.
        return (int)(val*mScaledDensity);
    }
    public static void scrDPI_intArray( int[] io_arr )
    {
        // The array is scaled in place, and a null array is ignored.
        if( io_arr != null )
        {
            int nLen = io_arr.length;
            for (int i = 0; i < nLen; i++)
            {
                io_arr[i] = (int) (io_arr[i] * mScaledDensity);
            }
        }
    }

    public static float scrDPI( float val)
    {
        return val*mScaledDensity;
    }

    public static void analyzeDevice(jp.co.fenrovex.ic.camcomapp.cw.rc.CaptureActivity in_act)
    {
        View tv = in_act.findViewById(jp.co.fenrovex.ic.camcomapp.cw.rc.R.id.rctopactivitylayout);
        // The layout view must exist and have a tag, since toString is called on the tag. Any tag
        // other than "tablet" marks the device as not a tablet.
        String strTag = tv.getTag().toString();
        g_bTablet = DEF_SMARTDEVICE_DIPLAYTYPE_TABLET.equals(strTag);
        if(RC4CW.isDEBUG())
        {
            String strLog=String.format("MyUtilLib.g_bTablet=%b\n",g_bTablet);
            RC4CW.putLogCat(strLog);
        }
    }
    public static boolean isTabletDevice(){return g_bTablet;}

}
