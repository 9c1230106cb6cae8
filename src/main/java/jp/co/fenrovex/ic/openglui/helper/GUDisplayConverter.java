package jp.co.fenrovex.ic.openglui.helper;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class GUDisplayConverter {

    /**
     * Density
     */
    private static float mDensity = -1f;
    private static int mScreenWidth    = -1;
    private static int mScreenHeight   = -1;

    /**
     * Calculate pixel from dp
     * @param context [in] context
     * @param dp [in] dp
     * @return pixel
     */
    public static float calcPxFromDp(@NonNull Context context, float dp) {
        // Density is read once and reused, so a value cached from an earlier Context is returned
        // for later ones.
        initIfNeed(context);
        return dp * mDensity;
    }

    /**
     * Calculate pixel(int) from dp
     * @param context [in] context
     * @param dp [in] dp
     * @return pixel
     */
    public static int calcPxIntFromDp(@NonNull Context context, float dp) {
        // The cast truncates toward zero: 10dp at density 2.625 is 26.25px, returned as 26.
        return (int) calcPxFromDp(context, dp);
    }

    /**
     * Get Screen width
     * @param context [in] context
     * @return Screen width
     */
    public static int getScreenWidth(@NonNull Context context) {
        initIfNeed(context);
        return mScreenWidth;
    }

    /**
     * Get Screen height
     * @param context [in] context
     * @return Screen height
     */
    public static int getScreenHeight(@NonNull Context context) {
        initIfNeed(context);
        return mScreenHeight;
    }

    /**
     * Init if need
     * @param context [in] context
     */
    private static void initIfNeed(@NonNull Context context) {
        // Already init, do nothing
        if(mDensity > 0f && mScreenWidth > 0 && mScreenHeight > 0) {
            return;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        mDensity = dm.density;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }
}
