/*
 * Resolves the storage locations used by the data package: four hidden subfolders under the app's
 * internal files directory and the external storage root, plus capture-time limits and file
 * extensions. The roots are computed once, during class initialisation, so the context from
 * CmnUtil.getContext() is read the first time any member here is touched.
 */
package jp.co.fenrovex.ic.camcomapp.cw.data;

import android.os.Environment;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class DataDefine {
    static final int DATA_BLOCK_SIZE = 1024*1024;
    static final String PATH_CACHE_ROOT = CmnUtil.getContext().getApplicationContext().getFilesDir().getAbsolutePath();
    static final String PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    private final static String PATH_LOG = ".geolog/";
    private final static String PATH_THUMBNAIL = ".thumbcache/";
    private final static String PATH_PREVIEW = ".singlecache/";
    private final static String PATH_ORIGINAL = ".worker/";

    public final static int MAX_SELECT_MOVIECAPTURETIME = 120;    // 120 sec
    public final static int MAX_13S2_DUKE_MOVIECAPTURETIME = 300;     //5m0s
    public static final String MOVIE_EXT = ".MOV";
    public static final String IMAGE_EXT = ".JPG";
    public static final String MP4_EXT = ".MP4";

    private DataDefine() {
    }

    public static String getPathSdcard() {
        return PATH_SDCARD;
    }

    public static String getPathLogFile() {
        // Gives e.g. "<filesDir>/.geolog/": a slash is inserted because the root carries none, and
        // the trailing slash lets callers append a file name directly, unlike getPathCache, which
        // returns the bare root.
        return PATH_CACHE_ROOT + "/" + PATH_LOG;
    }

    public static String getPathThumbnail() {
        return PATH_CACHE_ROOT + "/" + PATH_THUMBNAIL;
    }

    public static String getPathPreview() {
        return PATH_CACHE_ROOT + "/" + PATH_PREVIEW;
    }

    public static String getPathOriginal() {
        return PATH_CACHE_ROOT + "/" + PATH_ORIGINAL;
    }

    public static String getPathCache() {
        return PATH_CACHE_ROOT;
    }


}
