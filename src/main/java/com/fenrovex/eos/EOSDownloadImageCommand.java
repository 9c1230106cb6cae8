/*
 * Downloads a camera item to a file through SDK.DownloadImage. When filtering is on and the item's
 * model id is listed, the SDK is asked for HEIF handling and the pixels it returns are re-encoded
 * as a JPEG. The output path comes from fileName, or else from saveDir plus the item's thumb ref
 * and file name, and must stay inside saveDir. Cancellation sets a Boolean in mObjectContainer,
 * which needsMainThread reads under the same lock. Progress is posted to the main looper. SDK
 * error codes are remapped before they are stored in status.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumSet;

class EOSDownloadImageCommand extends BaseCameraCommand{

    public final CameraItem imageItem;
    /**
     * Can be replaced through setCallback and may be null.
     */
    public DownloadCallback callback;
    /**
     * Holds the boxed cancel flag. It is read and written under this command's lock, and the
     * resize subclass passes it to its SDK call.
     */
    public SDK.ObjectContainer mObjectContainer;
    public final Handler mainHandler2;
    /**
     * When requireFilter is set, items whose exifModelId appears in filterIds get JPEG conversion.
     */
    public boolean requireFilter = false;
    public int[] filterIds = null;
    /**
     * Written only after a download completes without an exception.
     */
    public String outputPath;
    /**
     * When fileName is set it is used as the whole output path and saveDir is ignored.
     */
    public String saveDir = null;
    public String fileName = null;

    public EOSDownloadImageCommand(EOSCamera camera, CameraItem imageItem, DownloadCallback cb) {
        this(camera, imageItem, cb, EnumSet.of(CommandType.CameraCommand, CommandType.DownloadImageCommand));
    }

    public EOSDownloadImageCommand(EOSCamera camera, CameraItem imageItem) {
        this(camera, imageItem, null, EnumSet.of(CommandType.CameraCommand, CommandType.DownloadImageCommand));
    }

    public EOSDownloadImageCommand(EOSCamera camera, CameraItem imageItem, DownloadCallback callback,
                                      EnumSet<CommandType> commandTypes) {
        super(camera, commandTypes);
        this.imageItem = imageItem;
        this.callback = callback;
        // Bound to the main looper, so the posted progress runnables run on the UI thread.
        mainHandler2 = new Handler(Looper.getMainLooper());
        mObjectContainer = new SDK.ObjectContainer(Boolean.FALSE);  // Cancel flag, set to true when the download is cancelled.
    }

    @Override
    public void onExecute() {
        CameraErrorCode err = CameraErrorCode.ERROR_COMMON_5;
        EOSCamera cam = this.camera;
        CameraItem imageItem = this.imageItem;

        Bitmap b = null;

        FileOutputStream outputStreamEx = null;
        try {
            imageItem.setThumbState(3);  // 3 = downloading
            // Throws SdkException when neither fileName nor saveDir is set, which ends up in
            // status.
            String save_path = getOutputPath();
            boolean canonicalHeif = ((requireFilter && matchesFilter(imageItem))) ? true:false;
            SDK.ObjectContainer bbox = new SDK.ObjectContainer();
            SDK.ObjectContainer buff = new SDK.ObjectContainer();
            SdkException.throwIfError(SDK.DownloadImage(cam.cameraRef, imageItem.itemRef, save_path, canonicalHeif, buff, bbox, this));
            // In this mode buff carries the Rect that gives the size and bbox the pixel bytes. If
            // either is missing, nothing is converted and the downloaded file's path is kept.
            if(canonicalHeif) {
                byte[] pix = null;
                Rect r = null;
                if(bbox.getObject()!=null && buff.getObject()!=null){
                    r = (Rect)buff.getObject();
                    pix = (byte[])bbox.getObject();
                    // Once the cancel flag is set, conversion is skipped and the download fails
                    // with ERROR_COMMON_5.
                    if(!needsMainThread() && r != null && pix != null) {
                        b = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
                        // pix must hold width × height × 4 bytes, for example 4,194,304 bytes for
                        // 1024×1024, or the copy throws and the catch-all sets ERROR_COMMON_5.
                        b.copyPixelsFromBuffer(ByteBuffer.wrap(pix));
                        // Every .HIF or .hif in the path becomes .jpg, for example /d/IMG_1.HIF →
                        // /d/IMG_1.jpg. Any existing file there is deleted and the JPEG is written
                        // at quality 100.
                        save_path = save_path.replace(".HIF", ".jpg").replace(".hif", ".jpg");
                        File hifFileEx = new File(save_path);
                        if (hifFileEx.exists())
                            hifFileEx.delete();
                        outputStreamEx = new FileOutputStream(save_path);
                        b.compress(Bitmap.CompressFormat.JPEG, 100, outputStreamEx);
                        outputStreamEx.flush();
                    } else {
                        err = CameraErrorCode.ERROR_COMMON_5;
                        SdkException failure = new SdkException(err.toString());
                        failure.error = err;
                        throw failure;
                    }
                }
            }
            // Reached only without an exception, so on failure outputPath keeps its previous
            // value.
            outputPath = save_path;
        } catch (SdkException ex) {
            err = ex.error;

            // Remaps selected SDK codes to app codes. Code 97 is remapped only when the camera
            // sets mapUnsupportedFileError, and codes not listed are stored unchanged.
            if (err.code == 97 && cam.mapUnsupportedFileError){
                err = new CameraErrorCode(268436226);
            } else if (err.code == 34 || err.code == 40) {  // 34(0x22), 40(0x28)
                err = new CameraErrorCode(268435973);
            } else if (err.code == 268435974){
                err = new CameraErrorCode(268435974);
            } else if (err.code == 41223) {
                err = new CameraErrorCode(41223);
            }
            this.status = err;

        } catch (Exception ex) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        } finally {
            // Runs whether or not conversion finished; a failure while closing the stream is
            // ignored.
            if (b != null)
                b.recycle();
            if (outputStreamEx != null) {
                try {
                    outputStreamEx.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the cancel flag, read under the same lock that cancelDownload uses to set it.
     */
    @Override
    public final synchronized boolean needsMainThread(){
        return (boolean)mObjectContainer.getObject();
    }

    /**
     * Asking whether the command can be cancelled also cancels the download, and the answer is
     * always true.
     */
    @Override
    public final boolean isCancelable(){
        cancelDownload();
        return true;
    }

    /**
     * The thumb state becomes 4 when the item has a name and 1 otherwise.
     */
    public synchronized void cancelDownload(){
        mObjectContainer.setObject(Boolean.TRUE);
        imageItem.setThumbState(imageItem.getName() != null ? 4 : 1);
    }

    /**
     * Gives false for a null item or null filterIds. exifModelId is read under the item's lock on
     * each pass of the loop.
     */
    public final boolean matchesFilter(CameraItem item) {

        if(item == null)
            return false;

        if(filterIds != null){
            for (int id : filterIds) {
                int modelId;
                synchronized(item){
                    modelId = item.exifModelId;
                }
                if(id == modelId)
                    return true;
            }
        }

        return false;
    }

    /**
     * For example, saveDir /sdcard/x, a thumb ref that prints as 42 and fileName IMG_1.JPG give
     * /sdcard/x/42IMG_1.JPG.
     */
    public String getOutputPath(){

        String path = fileName;

        if(path != null)
            return path;

        // Having neither fileName nor saveDir fails with a dedicated error code.
        if(saveDir == null) {
            CameraErrorCode result = new CameraErrorCode(268435457);
            SdkException failure = new SdkException(result.toString());
            failure.error = result;
            throw failure;
        }

        File outputDir = new File(saveDir);
        outputDir.mkdirs();
        path = saveDir + "/" + imageItem.getThumbRef() + imageItem.fileName;
        // The canonical-path check rejects paths that resolve outside saveDir, for example a name
        // containing ../, with ERROR_COMMON_5.
        if (!isWithinDir(new File(saveDir + "/"), new File(path))) {
            CameraErrorCode result = CameraErrorCode.ERROR_COMMON_5;
            SdkException failure = new SdkException(result.toString());
            failure.error = result;
            throw failure;
        }
        return path;
    }

    /**
     * Appending the separator stops a sibling such as /a/bc from passing as inside /a/b. An I/O
     * error counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
    * Set new DownloadCallback object to be called when download progress received
    */
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
    * Handle progress reported from SDK while download image.
    * Posts the progress to the main thread.
    * @param percent	progress in percentage.
    */
    public void progressHandler(int percent) {
        // Each report posts a new ImageDownloadTask carrying this command and the percent.
        mainHandler2.post(new ImageDownloadTask(this, percent, 0));
    }
}
