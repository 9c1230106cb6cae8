/*
 * Turns camera items into displayable bitmaps and readable debug labels through one shared helper.
 * A display decode runs as follows. The source file is chosen by camera and file type, and a
 * target frame is taken from the camera's resize settings and capped to the display width. The
 * file is then resized and rotated into a temporary JPEG, and the bitmap is decoded from that
 * file. Background decoding goes through a single AsyncTask that keeps only the newest request and
 * hands its result to the most recently registered handler. Static helpers format orientation,
 * quality, download type and cached image size as strings.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.eos.eosremote.MyUtilLib;

public class CCImageHandlingHelper {
    private static CCImageHandlingHelper ourInstance = new CCImageHandlingHelper();

    /**
     * Set once by initialize(); getInstance() checks it so that initialize() runs only on the
     * first access.
     */
    private boolean mInitialize = false;
    public boolean getInitialize() { return mInitialize; }

    /**
     * Widest frame, in pixels, that getResizeBitmap will decode for display; wider camera resize
     * frames are scaled down to it with their aspect ratio kept.
     */
    private final int MAX_DISP_SIZE = 1920;

    public static CCImageHandlingHelper getInstance() {
        if (! ourInstance.getInitialize()) {
            ourInstance.initialize();
        }
        return ourInstance;
    }

    private void initialize() {
        mInitialize = true;
    }

    private CCImageHandlingHelper() {
    }

    /**
     * Returns null when there is no item, no thumbnail path, or the decode fails or runs out of
     * memory. Orientation codes 6, 3 and 8 rotate the image 90, 180 and 270 degrees, the same
     * mapping as getRotateDegree. Any other code returns the decoded bitmap unrotated.
     */
    public Bitmap getItemThumbnail(EOSItem item) {
        if (item == null) return null;
        if (item.getThumbnailPath() == null) return null;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(item.getThumbnailPath());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            switch (item.getOrientation()) {
                default:
                    break;

                case 6:
                    Matrix mat1 = new Matrix();
                    mat1.postRotate(90);
                    Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat1, true);
                    // The rotated copy replaces the source, so the source is recycled at once to
                    // free its pixel memory.
                    bitmap.recycle();
                    bitmap = bmp;
                    break;

                case 3:
                    Matrix mat2 = new Matrix();
                    mat2.postRotate(180);
                    bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat2, true);
                    bitmap.recycle();
                    bitmap = bmp;
                    break;

                case 8:
                    Matrix mat3 = new Matrix();
                    mat3.postRotate(270);
                    bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat3, true);
                    bitmap.recycle();
                    bitmap = bmp;
                    break;
            }
        }

        return bitmap;
    }

    /**
     * Returns null when no camera is connected. CR2 files, and cameras without MPF support, use
     * the plain image path. Otherwise the MPF path is preferred, and the image path is used when
     * the MPF path is null.
     */
    String getImageFilePathByCamera(EOSItem item) {
        EOSCore core        = EOSCore.getInstance();
        EOSCamera camera    = core.getConnectedCamera();
        String filepath     = null;

        if (camera != null) {
            if (item.getItemName().matches(".*\\.[cC][rR]2.*") || !camera.getIsSupportMPF()) {
                filepath = item.getImagePath();
            } else {
                filepath = item.getMpfPath();
                if (filepath == null) {
                    filepath = item.getImagePath();
                }
            }
        }
        return filepath;
    }

    /**
     * Looks through the connected camera's available image sizes and returns the first one whose
     * quality maps, through EOSGetImageSize, to the requested resize type. Returns null if there
     * is no camera, no property, no list or no match.
     */
    public EOSData.EOSSize convertImageSizeToEOSSize(int typeOfResize) {
        List<EOSData.EOSAbailableImageData> abailableImageSize;
        EOSCore core     = EOSCore.getInstance();
        EOSCamera camera = core.getConnectedCamera();
        if (camera != null) {
            EOSProperty eosProperty = camera.getAvailableImageSize();
            if (eosProperty != null) {
                abailableImageSize = (ArrayList<EOSData.EOSAbailableImageData>)eosProperty.getData();

                if (abailableImageSize != null) {
                    for (EOSData.EOSAbailableImageData imageData : abailableImageSize) {
                        if (EOSProperty.EOSGetImageSize(imageData.getImageQuality()) == typeOfResize) {
                            return imageData.getImageSize();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Width and height of a target frame in pixels. A height of 0 makes saveResizeImage skip
     * resizing.
     */
    class ResizeSize {
        int mWidth  = 0;
        int mHeight = 0;

        public int getWidth() { return mWidth; }
        public int getHeight() { return mHeight; }
        public ResizeSize(int width, int height) {
            mWidth  = width;
            mHeight = height;
        }
    }
    /**
     * Starts from a fixed table keyed by the camera's resize width, for example 2304 gives
     * 2304x1536. A width outside the table keeps height 0. A size that the camera reports for its
     * resize type takes precedence over the table. Returns null when no camera is connected.
     */
    ResizeSize getResizeSize() {
        EOSCore core     = EOSCore.getInstance();
        EOSCamera camera = core.getConnectedCamera();

        if (camera == null) return null;
        int typeOfResize = camera.getTypeOfResizeSize();
        int width        = typeOfResize;
        int height       = 0;
        if (typeOfResize == 1920) {
            height = 1280;
        } else if (typeOfResize == 2304) {
            height = 1536;
        } else if (typeOfResize == 2736) {
            height = 1824;
        } else if (typeOfResize == 2400) {
            height = 1600;
        }

        EOSData.EOSSize resizeSize = convertImageSizeToEOSSize(camera.getTypeOfResizeType());
        if (resizeSize != null) {
            width  = resizeSize.getWidth();
            height = resizeSize.getHeight();
        }

        ResizeSize size = new ResizeSize(width, height);
        return size;
    }

    /**
     * Turns the item's orientation code into clockwise degrees. A null item or any other code
     * gives 0.
     */
    public int getRotateDegree(EOSItem item) {
        int rotate = 0;
        if (item != null) {
            switch (item.getOrientation()) {
                case 6:
                    rotate = 90;
                    break;
                case 3:
                    rotate = 180;
                    break;
                case 8:
                    rotate = 270;
                    break;
            }
        }

        return rotate;
    }

    /**
     * First decodes bounds only, so a missing or undecodable file returns null without allocating
     * pixels. A full-size decode that runs out of memory is retried at sample size 2 and then 4,
     * halving each side per step. A third failure returns null.
     */
    Bitmap getBitmapOriginalSize(String path) {
        if (path != null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            if (o.outWidth > 0 && o.outHeight > 0) {
                o.inJustDecodeBounds = false;
                o.inSampleSize = 1;
                try {
                    return BitmapFactory.decodeFile(path, o);
                } catch (OutOfMemoryError e) {
                    // InSimpleSizeを大きくしてもう一回トライ
                    try {
                        o.inSampleSize = o.inSampleSize * 2;
                        return BitmapFactory.decodeFile(path, o);
                    } catch (OutOfMemoryError e2) {
                        try {
                            // InSimpleSizeをさらに大きくしてもう一回トライ
                            o.inSampleSize = o.inSampleSize * 2;
                            return BitmapFactory.decodeFile(path, o);
                        } catch (OutOfMemoryError e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes a copy of the image that fits inside the frame and is rotated, but only when that
     * changes something. The returned result has isResize true only when resizeJpeg reports
     * success with 0. A null path, a null frame, a non-positive frame side, or an unreadable
     * source returns a result with isResize false and nothing written.
     */
    DecodeImageResult saveResizeImage(String filePath, ResizeSize resizeSize, int rotate, String outputfilepath) {
        DecodeImageResult result = new DecodeImageResult();
        result.setResize(false);

        if (filePath == null) return result;

        if (resizeSize == null) return result;

        int resizeWidth  = resizeSize.getWidth();
        int resizeHeight = resizeSize.getHeight();

        if (resizeWidth <= 0 || resizeHeight <= 0) return result;

        // サイズ取得
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width  = options.outWidth;
        int height = options.outHeight;

        int dstWidth  = 0;
        int dstHeight = 0;

        if (width <= 0 || height <= 0) return result;

        // Only images larger than the frame on either side are shrunk. Smaller images keep their
        // size, so there is no upscaling.
        if (width > resizeWidth || height > resizeHeight) {
            // 縦横比を保って枠に収める
            if ((width * resizeHeight) > (height * resizeWidth)) {   // 幅
                dstWidth  = resizeWidth;
                dstHeight = (resizeWidth * height)/width;
            } else {
                dstWidth  = (resizeHeight * width)/height;
                dstHeight = resizeHeight;
            }
        } else {
            dstWidth  = width;
            dstHeight = height;
        }

        // 回転もサイズ変更も不要ならリサイズしない
        if (rotate != 0 || width != dstWidth || height != dstHeight) {
            if (0 == MyUtilLib.resizeJpeg(filePath, outputfilepath, dstWidth, dstHeight, rotate)) {
                // The decode size records the requested frame, not the computed target dimensions.
                result.setDecodeSize(resizeSize);
                result.setResize(true);
                if (rotate != 0) {
                    result.setRotate(rotate);
                }
            }
        }

        return result;
    }

    /**
     * Decodes a display bitmap for the item. When the image needed resizing or rotation, the
     * bitmap is read from a temporary JPEG that is deleted afterwards. Otherwise it is read
     * straight from the source file. The bitmap is null if either decode fails.
     */
    DecodeImageResult getResizeBitmap(EOSItem item, boolean doRotate) {
        String filepath        = getImageFilePathByCamera(item);
        ResizeSize resizeSize  = getResizeSize();
        ResizeSize resize      = resizeSize;
        int rotate = 0;
        if (doRotate) {
            rotate = getRotateDegree(item);
        }

        // Caps the frame width at MAX_DISP_SIZE and keeps the ratio. A 2736x1824 frame becomes
        // 1920x(1824*1920/2736) = 1920x1280.
        if (resize != null && resize.getWidth() > MAX_DISP_SIZE) {
            int resizeHeight = (resize.getHeight() * MAX_DISP_SIZE) / resize.getWidth();
            resize = new ResizeSize(MAX_DISP_SIZE, resizeHeight);
        }

        // One fixed temporary file on external storage is reused for every decode.
        String path = new String(Environment.getExternalStorageDirectory().getPath() + "/cc_preview.jpg");
        // 描画用にファイルをResizeして保存
        DecodeImageResult result = saveResizeImage(filepath, resize, rotate, path);
        String loadFilePath = null;
        if (result.isResize())  {
            loadFilePath = path;
        } else {
            loadFilePath = filepath;
        }
        Bitmap bitmap = getBitmapOriginalSize(loadFilePath);
        // The temporary file is no longer needed once its pixels are in memory.
        if (result.isResize()) {
            File file = new File(path);
            file.delete();
        }

        result.setItem(item);
        result.setBitmap(bitmap);
        return result;
    }

    /**
     * Writes a resized copy to the caller's output path using the camera's frame without the
     * display-width cap and without rotation. isResize in the result tells whether the file was
     * written.
     */
    public DecodeImageResult saveResizeImage(EOSItem item, String outputfilepath) {
        String filepath       = getImageFilePathByCamera(item);
        ResizeSize resizeSize = getResizeSize();

        return saveResizeImage(filepath, resizeSize, 0, outputfilepath);
    }

    /**
     * Item being decoded by the background task. It is set in doInBackground and cleared in
     * onPostExecute.
     */
    EOSItem mDecodingItem = null;
    public EOSItem getDecodingItem() { return mDecodingItem; }

    AsyncDecodeImageTask mAsyncDecodeImageTask = null;
    CCDecodeImageHandler mCCDecodeImageHandler = null;
    /**
     * Same as the four-argument form, with no target view.
     */
    public boolean startDecodeImage(@NonNull EOSItem item, boolean doRotate, CCDecodeImageHandler handler) {
        return startDecodeImage(item, doRotate, null, handler);
    }
    /**
     * The handler is replaced on every call, so only the latest caller is notified. A running task
     * takes the request if it has not closed yet. Otherwise a new task starts on the shared thread
     * pool. The return value is false in all cases.
     */
    public boolean startDecodeImage(@NonNull EOSItem item, boolean doRotate, @Nullable WeakReference<View> viewRef, CCDecodeImageHandler handler) {
        mCCDecodeImageHandler = handler;
        if (mAsyncDecodeImageTask == null || !mAsyncDecodeImageTask.tryRequestDecode(item, doRotate, viewRef)) {
            mAsyncDecodeImageTask = new AsyncDecodeImageTask(item, doRotate, viewRef);
            mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return false;
    }

    /**
     * One queued decode request: the item, whether to rotate it, and an optional weak reference to
     * the view that wants the result.
     */
    private class DecodeEosItemInfo {
        EOSItem item;
        boolean doRotate;
        WeakReference<View> viewRef = null;

        DecodeEosItemInfo(EOSItem item, boolean doRotate, WeakReference<View> viewRef) {
            this.item     = item;
            this.doRotate = doRotate;
            this.viewRef  = viewRef;
        }

        EOSItem getItem() { return item; }
        boolean getDoRotate() { return doRotate; }
    }

    /**
     * Works through decode requests in a loop until none remain, then delivers the last result on
     * the UI thread. New requests can be added while it runs, until the task closes itself.
     */
    public class AsyncDecodeImageTask extends AsyncTask<Void, Void, DecodeImageResult> {
        List<DecodeEosItemInfo> mDecodeItemInfoList = new ArrayList<DecodeEosItemInfo>();
        DecodeEosItemInfo mDecodeEosItem;
        private boolean mClosed = false;

        /**
         * Queues a request unless the loop has already found the queue empty. A false return tells
         * the caller to start a new task.
         */
        private boolean tryRequestDecode(EOSItem item, boolean doRotate, @Nullable WeakReference<View> viewRef) {
            synchronized (mDecodeItemInfoList) {
                if (mClosed) return false;
                request_decode(item, doRotate, viewRef);
                return true;
            }
        }

        /**
         * Checking for emptiness and setting mClosed under the same lock as tryRequestDecode means
         * every request is either seen by this loop or rejected, never lost.
         */
        private boolean hasPendingRequest() {
            synchronized (mDecodeItemInfoList) {
                if (mDecodeItemInfoList.size() > 0) return true;
                mClosed = true;
                return false;
            }
        }

        /**
         * The constructor queues the first request so that doInBackground has work when it starts.
         */
        AsyncDecodeImageTask(EOSItem item, boolean doRotate, WeakReference<View> viewRef) {
            request_decode(item, doRotate, viewRef);
        }

        void request_decode(EOSItem item, boolean doRotate, @Nullable WeakReference<View> viewRef) {
            synchronized (mDecodeItemInfoList) {
                DecodeEosItemInfo decode = new DecodeEosItemInfo(item, doRotate, viewRef);
                mDecodeItemInfoList.add(decode);
            }
        }

        @Override
        protected DecodeImageResult doInBackground(Void... param) {
            DecodeImageResult result = null;
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            // Takes the newest request and drops the older ones. If requests for items A, B and C
            // arrive during one decode, only C is decoded next.
            while (hasPendingRequest()) {
                // 最新の要求だけを処理する
                synchronized (mDecodeItemInfoList) {
                    if (mDecodeItemInfoList.size() > 0) {
                        mDecodeEosItem = mDecodeItemInfoList.get(mDecodeItemInfoList.size() - 1);
                    } else {
                        mDecodeEosItem = null;
                    }
                    mDecodeItemInfoList.clear();
                }

                if (mDecodeEosItem == null) { continue;}
                if (mDecodeEosItem.getItem() == null) { continue;}
                mDecodingItem = mDecodeEosItem.getItem();

                String filepath = getImageFilePathByCamera(mDecodeEosItem.getItem());
                if (filepath == null) {
                    continue;
                }

                // The previous bitmap is about to be replaced by a newer one and is never
                // delivered, so its memory is freed first.
                if (result != null && result.getBitmap() != null) {
                    result.getBitmap().recycle();
                    result.setBitmap(null);
                }
                result = getResizeBitmap(mDecodeEosItem.getItem(), mDecodeEosItem.getDoRotate());
                result.setTargetViewRef(mDecodeEosItem.viewRef);
            }

            return result;
        }

        @Override
        protected void onPostExecute(DecodeImageResult result) {
            // Results from a task that has been replaced are dropped. Clearing the reference lets
            // the next startDecodeImage create a new task.
            if (mAsyncDecodeImageTask != this) return;
            mAsyncDecodeImageTask = null;
            if (result != null) {
                if (mCCDecodeImageHandler != null) {
                    mCCDecodeImageHandler.onDecodeImage(result);
                    // The handler fires at most once and is cleared so that later results need a
                    // new registration.
                    mCCDecodeImageHandler = null;
                }
            }
            mDecodeEosItem = null;
            mDecodingItem  = null;
        }
    }

    /**
     * Outcome of one decode: the item, the bitmap, whether a resized copy was made, the frame
     * used, the applied rotation and the target view.
     */
    public class DecodeImageResult {
        EOSItem mDecodeItem = null;
        Bitmap mBitmap      = null;
        ResizeSize mPreSize = null;
        ResizeSize mDecodeSize = null;
        boolean mIsResize = false;
        int mRotate = 0;
        WeakReference<View> mViewRef = null;

        public EOSItem getItem()      { return mDecodeItem; }
        public void setItem(EOSItem item) {mDecodeItem = item; }

        public Bitmap getBitmap()      { return mBitmap; }
        public void setBitmap(Bitmap bitmap) {mBitmap = bitmap; }

        public ResizeSize getPreSize() { return mPreSize; }
        public void setPreSize(ResizeSize size) { mPreSize = size; }

        public ResizeSize getDecodeSize() { return mDecodeSize; }
        public void setDecodeSize(ResizeSize size) { mDecodeSize = size; }

        public boolean isResize() { return mIsResize; }
        public void setResize(boolean isResize) { mIsResize = isResize; }

        public int getRotate() { return mRotate; }
        public void setRotate(int rotate) { mRotate = rotate; }

        public WeakReference<View> getViewRef() { return mViewRef; }
        void setTargetViewRef(WeakReference<View> viewRef) { mViewRef = viewRef; }
    }

    public interface CCDecodeImageHandler {
        void onDecodeImage(DecodeImageResult result);
    }

    /**
     * Orientation label with an arrow and degrees. Codes other than 6, 8 and 3 are shown as
     * upright.
     */
    public static String getImageOrientation(EOSItem item) {
        switch (item.getOrientation()) {
            case 6:  // 90度 (時計回りに回転) →
                return "→(90)";
            case 8:  // 270度 (時計回りに回転) ←
                return "←(270)";
            case 3:  // 180度 (時計回りに回転) ↓
                return "↓(180)";
        }
        return "↑(0)";
    }
    /**
     * Formats the quality as a label followed by its hex code. For stills, the high 16 bits
     * describe one image and the low 16 bits describe a second one. A low half of 0xff0f shows
     * only the first. Items that are not stills are formatted by getMovieQuality.
     */
    public static String getImageQuality(EOSItem item) {
        int quality = item.getImageQuality();
        String code = String.format("0x%08X", quality);

        String str = "";
        if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {

            if ((0x0000ffff & quality) == 0xff0f) {
                // The shift is arithmetic and may sign-extend, but getImageQuality(int) reads only
                // bits 0 to 15, so the extra high bits are ignored.
                str = String.format("%s", getImageQuality((quality & 0xffff0000) >> 16));
            } else {
                str = String.format("%s/%s", getImageQuality((quality & 0xffff0000) >> 16), getImageQuality(quality & 0x0000ffff));
            }
        } else {
            str = getMovieQuality(quality);
        }
        str = String.format("%s(%s)", str, code);
        return str;
    }

    /**
     * Reads bits 4-7 as file type, bits 0-3 as compression and bits 8-15 as size. 0x0013 gives
     * type 1, compression 3 and size 0, which is "JPG:L :Fine". Unknown values show as dashes.
     */
    public static String getImageQuality(int quality) {
        String str;

        int fileType    = (quality & 0xf0) >> 4;
        int compType    = (quality & 0x0f) >> 0;
        int imageSize   = (quality & 0xff00) >> 8;

        String qualitySize = "--";
        switch (imageSize) {
            case    0: qualitySize = "L ";    break;
            case    1: qualitySize = "M ";    break;
            case    2: qualitySize = "S";    break;
            case    5: qualitySize = "M1";   break;
            case    6: qualitySize = "M2";   break;
            case   14: qualitySize = "S1";   break;
            case   15: qualitySize = "S2";   break;
            case   16: qualitySize = "S3";   break;
        }

        String qualityComp = "----";
        switch (compType) {
            case 2: qualityComp = "Normal"; break;
            case 3: qualityComp = "Fine";   break;
            case 4: qualityComp = "Lossless";   break;
            case 5: qualityComp = "S-Fine";   break;
        }

        String qualityType = "---";
        switch (fileType) {
            case 1: qualityType = "JPG"; break;    // 0x10
            case 2: qualityType = "CRW"; break;    // 0x20
            case 4: qualityType = "RAW"; break;    // 0x40
            case 6: qualityType = "CR2"; break;    // 0x60
        }

        str = String.format("%s:%s:%s", qualityType, qualitySize, qualityComp);
        return str;
    }

    /**
     * Reads the orientation tag from the cached image's EXIF data. A missing path, an I/O error,
     * or a tag value that is not listed leaves "Unknown".
     */
    public static String getSdkCashOrientation(EOSItem item) {
        String str = "Unknown";
        if (item.getImagePath() == null) { return str; }
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(item.getImagePath());

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    str = "↑(0)";
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    str = "None";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    str = "→(90)";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    str = "↓(180)";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    str = "←(270)";
                    break;
            }
        }

        return str;
    }

    /**
     * Unlisted download types give an empty string.
     */
    public static String getDownloadedType(EOSItem item) {
        String str = "";
        switch (item.getDownloadedType()) {
            case EOS_DOWNLOADED_TYPE_NONE:        // 未ダウンロード
                str = "NONE";
                break;
            case EOS_DOWNLOADED_TYPE_ORIGINAL:    // オリジナルイメージ取得済み
                str = "ORIGINAL";
                break;
            case EOS_DOWNLOADED_TYPE_PREVIEW:     // プレビューイメージ取得済み
                str = "PREVIEW";
                break;
            case EOS_DOWNLOADED_TYPE_THUMBNAIL:   // サムネイル取得済み
                str = "THUMBNAIL";
                break;
            case EOS_DOWNLOADED_TYPE_RESIZE:      // リサイズイメージ取得済み
                str = "RESIZE";
                break;
            case EOS_DOWNLOADED_TYPE_MPF:         // マルチピクチャーフォーマットファイル取得済み
                str = "MPF";
                break;
            case EOS_DOWNLOADED_TYPE_PARTIAL_MOVIE:         // ムービー一部のみ
                str = "P-MOVIE";
                break;
        }
        return str;
    }

    /**
     * Reads only the image header, so no pixels are allocated. An undecodable file gives the
     * values BitmapFactory leaves in the options, which are -1.
     */
    public static String getCashImageSize(EOSItem item) {
        String str = "None";
        if (item.getImagePath() == null) { return str;  }
        String filePath = new String(item.getImagePath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width  = options.outWidth;
        int height = options.outHeight;

        str = String.format("W:%d,H:%d", width, height);
        return str;
    }

    /**
     * Draws the drawable onto a new ARGB_8888 bitmap at its intrinsic size, which lets vector
     * resources be used where a bitmap is needed.
     */
    public Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Matches the whole quality value exactly. Any value that is not listed gives "--".
     */
    public static String getMovieQuality(int quality) {
        String str;
        switch (quality) {
            case -1879048193:
                str = "4K2K(4096x2160)";
                break;
            case -1996488705:
                str = "4K UHD(3840x2160)";
                break;
            case -1895825409:
                str = "FullHD(1920x1080)";
                break;
            case -1979711489:
                str = "HD(1280x720)";
                break;
            case -1929379841:
                str = "XGA";
                break;
            case -2130706433:
                str = "VGA";
                break;
            case -1962934273:
                str = "HVGAW(640x360)";
                break;
            case -2113929217:
                str = "QVGA";
                break;
            case -2097152001:
                str = "QQVGA";
                break;
            case -2080374785:
                str = "QVGA_G1";
                break;
            default:
                str = "--";
                break;
        }
        return  str;
    }
}
