/*
 * Checks that shared external storage is mounted for writing and has room for a requested number
 * of bytes plus a fixed 20 MB reserve. The outcome is mapped to CCError values. checkStorage and
 * checkStorageSize are built on the public predicates and the free-space query below.
 */
package jp.co.fenrovex.ic.cameraconnect.io;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import jp.co.fenrovex.ic.cameraconnect.common.CCError;

public class CCStorage {

    // メモリ最小容量
    private static final int REQUIRED_MEMORY_MINSIZE = 1024 * 1024 * 20; // 20MB

    public static CCError checkStorage() {
        return checkStorageSize(0);
    }

    /**
     * Mount state is tested first, so an unmounted volume reports STORAGE_NOT_EXIST rather than
     * STORAGE_LOW; ERROR_OK remains only if both tests pass.
     */
    public static CCError checkStorageSize(long length) {
        CCError ccError = CCError.ERROR_OK;
        if (!isExternalStorageWritable()) {
            ccError = CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_NOT_EXIST);
        } else if (!isExternalStorageAvailableSizeOverRequiredSize(length)) {
            ccError = CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_LOW);
        }

        return ccError;
    }

    /**
     * The reserve is 1024 * 1024 * 20 = 20,971,520 bytes. For example, len = 5 MB passes only when
     * at least 25 MB (26,214,400 bytes) is available, and len = 0 needs just the reserve.
     */
    public static boolean isExternalStorageAvailableSizeOverRequiredSize(long len) {
        return (isExternalStorageWritable()
             && ((len + REQUIRED_MEMORY_MINSIZE) <= getExternalStorageAvailableSize()));
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the exact "mounted" state counts, so a read-only mount fails this check.
        return (state != null && state.compareToIgnoreCase(Environment.MEDIA_MOUNTED) == 0);
    }

    public static long getExternalStorageAvailableSize() {
        File file = Environment.getExternalStorageDirectory();
        String dir = file.getAbsolutePath();
        StatFs stat = new StatFs(dir);
        // Both factors are widened to long before multiplying, so the product for a large volume
        // does not overflow int.
        return (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
    }
}
