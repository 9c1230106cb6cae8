package jp.co.fenrovex.ic.openglui.helper;

import android.graphics.Bitmap;
import androidx.annotation.Nullable;
import android.view.View;

public class GUViewConverter {
    /**
     * Create bitmap image from view.
     * @param view [in] View.
     * @return Bitmap if success, null otherwise.
     */
    @Nullable
    public static Bitmap createImage(@Nullable View view) {
        Bitmap viewCapture = null;

        if (view == null) {
            return null;
        }

        // Save cache settings.
        boolean cacheSaved = view.isDrawingCacheEnabled();
        // Enable drawing cache.
        if (!cacheSaved) {
            view.setDrawingCacheEnabled(true);
        }
        // The old cache is dropped so getDrawingCache rebuilds it from the layout below.
        view.destroyDrawingCache();
        // Measure view size.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measuredWidth, measuredHeight);
        // View position.
        view.layout(0, 0,
                view.getMeasuredWidth(),
                view.getMeasuredHeight());
        // Get cache.
        Bitmap cache = view.getDrawingCache();
        if (cache != null) {
            // Catch because a OutOfMemoryError may occur; null is returned then.
            // Create bitmap from cache.
            if (viewCapture == null) {
                try {
                    // A copy is kept because the cache bitmap is released once caching is turned
                    // back off below.
                    viewCapture = Bitmap.createBitmap(cache);
                } catch (Throwable e) {
                    System.gc();
                }
            }
        }
        // Restore the setting of cache.
        if (!cacheSaved) {
            view.setDrawingCacheEnabled(false);
        }
        return viewCapture;
    }
}
