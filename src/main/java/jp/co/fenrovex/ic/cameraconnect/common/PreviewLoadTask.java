/*
 * Loads one preview bitmap on a background thread, keeping only the newest request. enqueue
 * appends requests under a lock. doInBackground repeatedly takes the last queued request and
 * clears the queue, so requests queued during a decode collapse into one later pass. Each pass
 * sizes the target, picks a rotation, resizes into a temporary JPEG, decodes that file (or the
 * source when resizing fails) and fills a ResizeResult. onPostExecute clears the loader's
 * pendingTask, hands the result to the loader's callback once and resets the shared currentImage.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.SettingValueSyncer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

public final class PreviewLoadTask extends BackgroundTask {
    /**
     * Locked on its own monitor in enqueue and doInBackground; the while test reads the size
     * without the lock, so the inner block checks it again.
     */
    public final ArrayList requests = new ArrayList();
    public ImageRequest currentRequest;
    public final ImageProcessor loader;

    public PreviewLoadTask(ImageProcessor loader, String jpegPath, CameraItem item, int orientationMode, WeakReference listenerRef) {
        super();
        this.loader = loader;
        enqueue(jpegPath, item, orientationMode, listenerRef);
    }

    public final void enqueue(String jpegPath, CameraItem item, int orientationMode, WeakReference listenerRef) {
        synchronized (this.requests) {
            ImageRequest request = new ImageRequest();
            request.path = jpegPath;
            request.imageInfo = item;
            request.state = orientationMode;
            request.listenerRef = listenerRef;
            this.requests.add(request);
        }
    }

    @Override
    public final Object doInBackground(Object arg) {
        ResizeResult resizeResult = null;
        Bitmap previewBitmap = null;
        // Lowest Java thread priority, so decoding yields to other threads.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // A request enqueued during decoding makes the loop run again; only the last pass's result
        // is returned, and earlier bitmaps are dropped.
        while (this.requests.size() > 0) {
            // 最新のリクエストのみを処理する
            synchronized (this.requests) {
                ImageRequest latestRequest;
                if (this.requests.size() > 0) {
                    latestRequest = (ImageRequest) this.requests.get(this.requests.size() - 1);
                } else {
                    latestRequest = null;
                }
                this.currentRequest = latestRequest;
                this.requests.clear();
            }
            ImageRequest request = this.currentRequest;
            if (request != null) {
                CameraItem item = request.imageInfo;
                if (item != null) {
                    // Set on the shared loader before decoding; onPostExecute resets it to null.
                    this.loader.currentImage = item;
                    String jpegPath = request.path;
                    if (jpegPath != null) {
                        if (resizeResult != null && resizeResult.bitmap != null) {
                            resizeResult.bitmap = null;
                        }
                        int orientationMode = request.state;
                        SettingValueSyncer targetSize = ImageProcessor.resolveTargetSize();
                        // Caps left at 1920 and scales top by the same ratio with integer
                        // division: left 3840 and top 2160 become 1920 and 1080.
                        if (targetSize.left > 1920) {
                            int scaledHeight = (targetSize.top * 1920) / targetSize.left;
                            targetSize = new SettingValueSyncer(1920, scaledHeight, 3);
                        }
                        int rotation = 0;
                        // Maps the request state to a rotation: 3 gives 180, 6 gives 90, 8 gives
                        // 270, and any other value gives 0.
                        if (orientationMode != 3) {
                            if (orientationMode == 6) {
                                rotation = 90;
                            } else if (orientationMode == 8) {
                                rotation = 270;
                            }
                        } else {
                            rotation = 180;
                        }
                        CCApp app = CCApp.getInstance();
                        Context context = app.getApplicationContext();
                        // Every pass writes to this one fixed file and deletes it after decoding
                        // when the resize succeeded.
                        String outputPath = context.getFilesDir().getPath() + "/cc_preview.jpg";
                        resizeResult = ImageProcessor.resizeJpeg(jpegPath, targetSize, rotation, outputPath);
                        // On failure jpegPath keeps the source path, so the unresized file is
                        // decoded instead.
                        if (resizeResult.success) {
                            jpegPath = outputPath;
                        }
                        Bitmap finalBitmap = null;
                        if (jpegPath != null) {
                            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                            // The bounds-only pass reads dimensions without allocating pixels; a
                            // file that yields no positive size leaves the bitmap null.
                            decodeOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(jpegPath, decodeOptions);
                            if (decodeOptions.outWidth > 0 && decodeOptions.outHeight > 0) {
                                decodeOptions.inJustDecodeBounds = false;
                                decodeOptions.inSampleSize = 1;
                                // メモリ不足時はサンプルサイズを倍にして再試行する
                                try {
                                    // On OutOfMemoryError the sample size doubles, giving up to
                                    // three attempts at 1, 2 and 4. At 4 each side is a quarter of
                                    // its size; a third failure leaves the bitmap null.
                                    finalBitmap = BitmapFactory.decodeFile(jpegPath, decodeOptions);
                                } catch (OutOfMemoryError e) {
                                    decodeOptions.inSampleSize *= 2;
                                    try {
                                        finalBitmap = BitmapFactory.decodeFile(jpegPath, decodeOptions);
                                    } catch (OutOfMemoryError e2) {
                                        decodeOptions.inSampleSize *= 2;
                                        try {
                                            finalBitmap = BitmapFactory.decodeFile(jpegPath, decodeOptions);
                                        } catch (OutOfMemoryError e3) {
                                            e3.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        previewBitmap = finalBitmap;
                        if (resizeResult.success) {
                            new File(outputPath).delete();
                        }
                        resizeResult.imageInfo = item;
                        // A null bitmap here is how the callback learns that the load failed.
                        resizeResult.bitmap = previewBitmap;
                        resizeResult.listenerRef = this.currentRequest.listenerRef;
                    }
                }
            }
        }
        // Null when no request held both an item and a path; onPostExecute then calls no callback.
        return resizeResult;
    }

    @Override
    public final void onPostExecute(Object resultObject) {
        this.loader.pendingTask = null;
        if (resultObject instanceof ResizeResult) {
            ResizeResult result = (ResizeResult) resultObject;
            PreviewCallback callback = this.loader.callback;
            if (callback != null) {
                callback.onResult(result);
                // The callback is used once; after it runs it is cleared, so a later result with
                // no newly set callback is dropped.
                this.loader.callback = null;
            }
        }
        this.currentRequest = null;
        this.loader.currentImage = null;
    }
}
