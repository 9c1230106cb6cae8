/*
 * Loads images through the view delegate and hands finished ones back through a small static
 * shelf. requestLoadImage asks the delegate via loadImageInner, then fills size and valid region
 * in handleImage, then stores the result in the first free slot of mLoadedImages.
 * findAndClearLoadedImage later takes the first filled slot out again. mMultipleN limits the slots
 * in use to four or one. When the delegate answers state 0 but gives neither bitmap nor path, the
 * (id, type, size) key goes into a synchronized wait list, and requests for that key are refused
 * until it is removed. All state is static, and init must set context and delegate before anything
 * loads.
 */
package jp.co.fenrovex.ic.openglui.common.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.fenrovex.ic.openglui.func.list.core.GUListView;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUDataImageInfo;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUViewDelegate;

public class GUImage {

    private static final @NonNull Handler mHandler = new Handler();
    /**
     * All-negative values mean no valid region is known, so handleImage falls back to the whole
     * bitmap.
     */
    private static final @NonNull Rect mRect = new Rect(-1, -1, -1, -1);
    private static @Nullable Context mContext;
    private static @Nullable
        GUViewDelegate mDelegate;
    private static @Nullable
        GUListView mListView;
    private static @Nullable
        GUImage mLoadedImage;

    /**
     * The array always holds four entries; mMultipleN selects whether one or all four of them are
     * used.
     */
    private static GUImage        mLoadedImages[] = new GUImage[4];
    private static int            mMultipleN = 4;

    public final int imageType;
    public final int size;
    /**
     * requestLoadImage casts the long param to int before constructing, so only its low 32 bits
     * are kept.
     */
    public final long param;
    public boolean hasFinish = false;
    public int width = 0;
    public int height = 0;
    /**
     * The valid rectangle of the bitmap, in bitmap pixels, set by handleImage.
     */
    private int validX;
    private int validY;
    private int validWidth;
    private int validHeight;
    private int rotationAngle = 0;
    private @Nullable Bitmap bitmap;
    private @Nullable String filePath;

    private GUImage(int imageType, int size, int param) {
        this.imageType = imageType;
        this.size = size;
        this.param = param;
    }

    public static void init(@NonNull Context context, @Nullable GUViewDelegate delegate, @Nullable GUListView masterView) {
        mContext = context;
        mDelegate = delegate;
        // Both the shelf and the wait list are emptied, so images and waiting keys from an earlier
        // list do not carry over.
        clearLoadedImagesArray();
        clearImageFromWaitingList();
        mListView = masterView;

    }

    public static boolean isLoading() {
        // The arguments are ignored by the space check. In single mode the check always reports
        // space, so this returns false there even when slot 0 is full.
        return !checkSpaceExistOrNotOnLoadedImagesArray(-1L, -1, -1);
    }

    public static void cancelLoad() {
        clearLoadedImagesArray();
    }
    public static void cancelLoad(int imageId) {
        clearLoadedImagesArray();
    }

    /**
     * Returns true only when no slot is free or storing the result fails. A missing context or
     * delegate, a key already waiting, or a null result from loadImage all return false.
     */
    public static boolean requestLoadImage(int imageType, int size, long param) {
        boolean isFailure = false;
        if ((mContext == null) || (mDelegate == null)) {
            return false;
        }
        // check same image is not already in wait queue.
        // if same image exists, wait queue.
        boolean isWaitImage = isWaitingWith((int)param, imageType, size);
        if(isWaitImage){
            return false;
        }

        // In single mode this check always passes. The store below can still fail: with slot 0
        // occupied, setGUImageToLoadedImagesArray returns false and the result is true.
        if (!checkSpaceExistOrNotOnLoadedImagesArray(param, imageType, size)) {
            // fail because not exist empty shelf
            isFailure = true;
        } else {
            GUImage mImage = new GUImage(imageType, size, (int)param);
            GUImage returnedImage = loadImage(mImage);
            // A null result means nothing was stored; isFailure stays false.
            if (returnedImage != null) {
                boolean isSuccessful = setGUImageToLoadedImagesArray(returnedImage);
                if(isSuccessful) {
                    isFailure = false;
                } else {
                    isFailure = true;  // fail to finish wait queue.
                }
            }
        }
        return isFailure;
    }

    public static @Nullable
    GUImage findAndClearLoadedImage() {
        GUImage item;
        // Takes the lowest-indexed filled slot among the first mMultipleN and empties it, so each
        // image is handed out once.
        item = getGUImageToLoadedImagesArray();
        return item;
    }

    private void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
        hasFinish = true;
    }
    /**
     * Returns the image to store on the shelf, or null. A bitmap gets size and region filled; a
     * path alone is returned unbitmapped; a locked id or no data yields null.
     */
    private static GUImage loadImage(@NonNull GUImage guImage) {
        GUImage retval;
        if ((mContext == null) || (mDelegate == null)) {
            handleImage(guImage, null);
            retval = null;
        } else {
            retval = GUImage.loadImageInner(guImage, true);
            // loadImageInner returns its argument whenever context and delegate are set, so retval
            // is not null here.
            if (retval.filePath != null && mListView.isLockThisImageId((int)guImage.param)) {
                // This Process is loaded image from UserDefault Library.
                // Because CameraIcon image is too large,
                // Cache will be protected and each cell data will be saved into library individually.
                // After setting bitmap, it is destroyed quickly.
                // Load by each Cell with FilePath if Order Change is started.
                retval.bitmap = null;
                retval.filePath = null;
                handleImage(retval, null);
                retval = null;
            } else if (retval.bitmap != null) {
                // Width, height and valid region are taken from the bitmap before it is attached.
                handleImage(retval, retval.bitmap);
            } else if (retval.filePath != null) {
                // The image is marked finished with no bitmap but keeps its filePath, so the
                // caller stores a path-only entry.
                handleImageByFilePath(guImage);
            } else {
                // Nothing usable came back. If the delegate answered state 0, loadImageInner has
                // already put the key in the wait list.
                retval = null;
            }
        }
        return retval;
    }

    /**
     * Types other than 1, 5, 6, 7 and 8 give state 1 without calling the delegate when isUIthread
     * is false. Type 2 passes the id through imageInfo.intDataFromLibrary and asks for icon id -1.
     * Types 5, 6 and 8 leave state 0 with no data, so their keys go straight to the wait list.
     */
    private static @Nullable GUImage loadImageInner(@NonNull GUImage guImage, boolean isUIthread) {

        GUImage retval = null;
        if ((mContext == null) || (mDelegate == null)) {
            retval = null;
        } else {
            String filePath = null;
            Bitmap bitmap = null;
            // mRect is shared and static, so it is reset on every load to keep a previous region
            // from leaking into this image.
            mRect.set(-1, -1, -1, -1);

            GUDataImageInfo imageInfo = new GUDataImageInfo();
            int state = 0;
            int rotationAngle = 0;

            try {
                switch (guImage.imageType) {
                    case 1:
                        state = mDelegate.requestImagePicture((int) guImage.param, guImage.size, imageInfo);
                        filePath = imageInfo.filePath;
                        bitmap = imageInfo.bitmapImage;
                        rotationAngle = imageInfo.rotationAngle;
                        break;
                    case 2:
                        if (!isUIthread) {
                            state = 1;
                        } else {
                            imageInfo.intDataFromLibrary = (int)guImage.param;
                            state = mDelegate.requestImageIcon(-1, 2, imageInfo);
                        }
                        filePath = imageInfo.filePath;
                        bitmap = imageInfo.bitmapImage;
                        rotationAngle = imageInfo.rotationAngle;
                        break;
                    case 3:
                        if (!isUIthread) {
                            state = 1;
                        } else {
                            state = mDelegate.requestImageIcon((int)guImage.param, 3, imageInfo);
                        }
                        filePath = imageInfo.filePath;
                        bitmap = imageInfo.bitmapImage;
                        rotationAngle = imageInfo.rotationAngle;
                        break;
                    case 4:
                        if (!isUIthread) {
                            state = 1;
                        } else {
                            state = mDelegate.requestImageIcon((int) guImage.param, 4, imageInfo);
                        }
                        filePath = imageInfo.filePath;
                        bitmap = imageInfo.bitmapImage;
                        rotationAngle = imageInfo.rotationAngle;
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        state = mDelegate.requestImageIcon((int) guImage.param, 7, imageInfo);
                        filePath = imageInfo.filePath;
                        bitmap = imageInfo.bitmapImage;
                        rotationAngle = imageInfo.rotationAngle;
                        break;
                    case 8:
                        break;
                    case 9:
                    case 10:
                        if (!isUIthread) {
                            state = 1;
                        } else {
                            state = mDelegate.requestImageIcon((int) guImage.param, guImage.imageType, imageInfo);
                        }
                        filePath = imageInfo.filePath;
                        bitmap = imageInfo.bitmapImage;
                        rotationAngle = imageInfo.rotationAngle;
                        break;
                    case 11:
                        if (!isUIthread) {
                            state = 1;
                        } else {
                            state = mDelegate.requestImageIcon((int) guImage.param, 11, imageInfo);
                        }
                        filePath = imageInfo.filePath;
                        bitmap = imageInfo.bitmapImage;
                        rotationAngle = imageInfo.rotationAngle;
                        break;
                    default:
                        if (!isUIthread) {
                            state = 1;
                        } else {
                            state = mDelegate.requestImageIcon((int) guImage.param, guImage.imageType, imageInfo);
                        }
                        filePath = imageInfo.filePath;
                        bitmap = imageInfo.bitmapImage;
                        rotationAngle = imageInfo.rotationAngle;
                        break;
                }
            } catch(OutOfMemoryError error) {

            }

            // If an OutOfMemoryError is thrown inside a delegate call, state keeps its initial 0
            // while bitmap and path stay null, so the key is queued as waiting. A non-zero state
            // leaves the image empty and unqueued.
            if (state == 0) {
                guImage.bitmap = bitmap;
                guImage.filePath = filePath;
                guImage.rotationAngle = rotationAngle;
                // The delegate accepted the request without data yet, so further requests for this
                // key are refused until it is removed from the list.
                if((bitmap == null)  && (filePath == null)){
                    setThisImageToWaitListWithImageId((int)guImage.param, guImage.imageType, guImage.size);
                }
            }
            retval = guImage;
        }
        return retval;
    }

    private static void handleImage(@NonNull GUImage guImage, @Nullable Bitmap bitmap) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            guImage.width = w;
            guImage.height = h;
            // With left 10, top 20, right 110 and bottom 70, the valid region starts at (10, 20)
            // and is 100 wide and 50 high.
            if (mRect.left >= 0 && mRect.right >= 0 && mRect.top >= 0 && mRect.bottom >= 0) {
                guImage.validX = mRect.left;
                guImage.validY = mRect.top;
                guImage.validWidth = mRect.right - mRect.left;
                guImage.validHeight = mRect.bottom - mRect.top;
            } else {
                guImage.validX = 0;
                guImage.validY = 0;
                guImage.validWidth = w;
                guImage.validHeight = h;
            }
        }
        // setBitmap also runs for a null bitmap, so hasFinish becomes true even when nothing was
        // loaded.
        guImage.setBitmap(bitmap);
    }

    private static void handleImageByFilePath(@NonNull GUImage guImage) {
        guImage.setBitmap(null);
    }

    // For Multi-layered image transportation
    private static boolean checkSpaceExistOrNotOnLoadedImagesArray(long imageId, int imageType, int size){
        boolean returnBool = false;
        // For Single-layered image transportation
        if(mMultipleN == 1){
            returnBool = true;
        } else { // For Multi-layered image transportation
            // This scans all four slots whatever mMultipleN is; the single-mode branch above
            // returns before reaching it.
            for (int i = 0; i < mLoadedImages.length; i++) {
                if (mLoadedImages[i] == null) {
                    returnBool = true;
                    break;
                }
            }
        }
        return returnBool;
    }

    public static void clearLoadedImagesArray(){
        for(int i = 0; i < mMultipleN; i++) {
            mLoadedImages[i] = null;
        }
    }

    /**
     * Before each stored image is dropped, its key is removed from the wait list, so a later
     * request for it is not refused.
     */
    public static void clearLoadedImagesArrayAndWaitingList(){
        for(int i = 0; i < mMultipleN; i++) {
            if(mLoadedImages[i] != null) {
                removeImageFromWaitingList((int) mLoadedImages[i].param, mLoadedImages[i].imageType, mLoadedImages[i].size);
            }
            mLoadedImages[i] = null;
        }
    }

    public static GUImage getGUImageToLoadedImagesArray(){
        GUImage item = null;
        for(int i = 0; i < mMultipleN; i++) {
            if(mLoadedImages[i] != null){
                item = mLoadedImages[i];
                mLoadedImages[i] = null;
                break;
            }
        }
        return item;
    }

    /**
     * Returns false when the slots in use are all full, leaving the shelf unchanged; index keeps 0
     * only until a free slot is found.
     */
    public static boolean setGUImageToLoadedImagesArray(GUImage guimage){
        boolean returnBool = false;
        int index = 0;
        // Scans only the slots in use for the current mMultipleN.
        for (int i = 0; i < mMultipleN; i++) {
            if (mLoadedImages[i] == null) {
                index = i;
                returnBool = true;
                break;
            }
        }
        if(returnBool){
            mLoadedImages[index] = guimage;
        }
        return returnBool;
    }

    public static void setMultipleNToMultiple(){
        mMultipleN = 4;
    }

    public static void setMultipleNToSingle(){
        mMultipleN = 1;
        /* under is only for Single */
        mLoadedImages[0] = null;
    }

    /**
     * Every access synchronizes on the map itself. The value is always true, so only whether a key
     * is present matters.
     */
    private static final HashMap<TupleUtil.Tuple3<Integer, Integer, Integer>, Boolean>
            _waitLoadList = new HashMap<TupleUtil.Tuple3<Integer, Integer, Integer>, Boolean>();

    private static void setThisImageToWaitListWithImageId(int imageId, int type, int size) {
        synchronized (_waitLoadList) {
            _waitLoadList.put(TupleUtil.Tuple.of(imageId, type, size), true);
        }
    }

    private static boolean isWaitingWith(int imageId, int type, int size){
        synchronized (_waitLoadList) {
            return _waitLoadList.containsKey(TupleUtil.Tuple.of(imageId, type, size));
        }
    }

    /**
     * @param imageId ImageId - GUDataHandle Value
     */
    public static void removeImageFromWaitingList(final int imageId, final int type, final int size) {
        synchronized (_waitLoadList) {
            _waitLoadList.remove(TupleUtil.Tuple.of(imageId, type, size));
        }
    }

    public static void clearImageFromWaitingList() {
        synchronized (_waitLoadList) {
            _waitLoadList.clear();
        }
    }

}
