/*
 * Keeps decoded bitmaps in memory under integer keys and evicts the least recently used once their
 * total size passes an eighth of the VM heap. Both the limit and each entry's size are counted in
 * kilobytes.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import jp.co.fenrovex.ic.cameraconnect.common.CCLog;

public final class CCBitmapCache {

    private LruCache<Integer, Bitmap> mCache = null;

    private final int K_BYTE = 1024;

    public CCBitmapCache () {
        // maxMemory/8 : VMヒープの1/8をキャッシュサイズ(KB単位)とする
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / K_BYTE) / 8;

        mCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                if (bitmap == null || bitmap.isRecycled()) {
                    return 0;
                }

                // Because of integer division, a bitmap under 1024 bytes counts as 0 KB, the same
                // as a null or recycled bitmap.
                return (bitmap.getByteCount() / K_BYTE);
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key,
                                        Bitmap oldValue, Bitmap newValue) {
                // LruCacheでのイメージの解放はGCまかせ。

                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    public void put(Integer key , Bitmap bitmap) {
        mCache.put(key, bitmap);
    }

    public Bitmap get(Integer key) {
        Bitmap result = mCache.get(key);
        return result;
    }

    public void remove(Integer key) {
        mCache.remove(key);
    }

    public void removeAll() {
        try {
            // LruCache throws IllegalStateException when sizeOf gives a different size at removal
            // than at insertion, such as for a bitmap recycled while cached. The exception is
            // logged here rather than rethrown.
            mCache.evictAll();
        } catch (IllegalStateException e) {
            CCLog.out(CCLog.TYPE.FATAL, CCLog.TAG.IMG,
                "Cache removeAll -> IllegalStateException");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        mCache.evictAll();
        super.finalize();
    }

}
