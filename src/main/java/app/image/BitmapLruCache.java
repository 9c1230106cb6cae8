/*
 * LruCache of Bitmaps keyed by Integer whose entry sizes are counted in kilobytes, so maxSize is a
 * kilobyte budget.
 */
package app.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

public final class BitmapLruCache extends LruCache {
    public final CameraCaptureController owner;

    public BitmapLruCache(CameraCaptureController cameraCaptureController, int maxSize) {
        super(maxSize);
        this.owner = cameraCaptureController;
    }

    @Override
    public final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        // Key and values are cast before the parent call, so a non-Integer key or non-Bitmap value
        // fails here with ClassCastException.
        super.entryRemoved(evicted, (Integer) key, (Bitmap) oldValue, (Bitmap) newValue);
    }

    // Size in kilobytes; recycled bitmaps count as empty.
    @Override
    public final int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        // Example: a 1000 x 500 ARGB_8888 bitmap has 2,000,000 bytes, giving 1953 after integer
        // division; a null bitmap also counts as 0.
        return (bitmap == null || bitmap.isRecycled()) ? 0 : bitmap.getByteCount() / 1024;
    }
}
