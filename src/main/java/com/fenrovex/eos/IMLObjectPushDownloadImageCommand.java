package com.fenrovex.eos;

import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IMLObjectPushDownloadImageCommand extends IMLDownloadImageCommand {
    /**
     * This 524288-byte buffer is shared by every instance of this class.
     */
    public static final byte[] transferBuffer = new byte[1024 * 512];

    public IMLObjectPushDownloadImageCommand(EOSCamera camera, CameraItem item) {
        super(camera, item);
    }

    /**
     * Copies the file the camera pushed for this item (registered in imageSizes by the request
     * listener) to the output path, then lets the listener take the next object.
     */
    @Override
    public void onExecute() {
        CameraItem item = this.imageItem;
        FileInputStream istream = null;
        FileOutputStream fos = null;

        File tempFile = null;

        String bufferWRKey = null;
        String bufferWR = null;

        String bufferWSKey = null;
        Long remaining = null;


        try {
            boolean isCanceled = false;

            // Wait until the image path and its size have been registered
            while (true) {
                // Poll every 500 ms until both the source path and its size appear in
                // imageSizes under this item's object id. A cancel or an SdkException ends the
                // wait.
                boolean requestPause;

                try {
                    isCanceled = needsMainThread();
                    if (isCanceled)
                        break;

                    if (bufferWR == null) {
                        bufferWRKey = String.format("Key_Image_%d", item.objectId);
                        bufferWR = (String) ((ImageLinkCamera) camera).imageSizes.get(bufferWRKey);
                    }

                    if (remaining == null) {
                        bufferWSKey = String.format("Key_ImageSize_%d", item.objectId);
                        remaining = (Long) ((ImageLinkCamera) camera).imageSizes.get(bufferWSKey);
                    }

                    requestPause = bufferWR == null || remaining == null;

                    if (requestPause)
                        Thread.sleep(500);
                } catch (SdkException e) {
                    requestPause = false;
                }

                if (requestPause)
                    continue;

                break;
            }

            // A cancel during the wait is raised with the same code as a cancel during the copy.
            if (isCanceled)
                SdkException.throwIfError(268435974);

            String destPath = fileName;
            if (destPath == null) {
                // Neither a file name nor a folder: 268435457, as getOutputPath gives.
                SdkException.throwIfNullWithError(new CameraErrorCode(268435457), saveDir);

                new File(saveDir).mkdirs();

                // Without an explicit file name, the copy keeps the source file's name.
                destPath = saveDir + "/" + new File(bufferWR).getName();
            }

            tempFile = new File(destPath);

            istream = new FileInputStream(bufferWR);

            fos = new FileOutputStream(tempFile.getPath());

            item.setThumbState(3);

            long writeSize = remaining;
            int transSize = 0;
            boolean waitLoop = false;

            while (true) {
                int thisLen;

                try {
                    // Cancellation is honoured only while the pushed source file is still shorter
                    // than the registered size. Once the file is complete, the copy finishes even
                    // if a cancel arrives.
                    if (needsMainThread() && new File(bufferWR).length() < writeSize) {
                        isCanceled = true;
                        break;
                    }

                    synchronized (this) {
                        thisLen = istream.read(transferBuffer);
                    }

                    if (thisLen != -1) {
                        fos.write(transferBuffer, 0, thisLen);
                        transSize += thisLen;
                        // The float division avoids truncating to 0 before the multiply. For
                        // example, 262144 of 1048576 bytes reports 25.
                        int percent = (int) (((float) (transSize) / (float) (writeSize)) * 100.0f);
                        reportProgress(percent);
                    } else {
                        // A read of -1 means no more data has arrived yet, not the end of the
                        // file, because the source may still be growing. Sleep and read again
                        // until the registered size has been copied.
                        Thread.sleep(500);
                    }

                    // The loop stops only once the copied byte count reaches the size registered
                    // for the item.
                    waitLoop = transSize < writeSize;
                } catch (OutOfMemoryError e) {
                    System.gc();
                    waitLoop = true;
                } catch (FileNotFoundException e) {
                    SdkException.throwIfError(34);
                } catch (IOException e) {
                    SdkException.throwIfError(268435973);
                } catch (InterruptedException e) {
                    // keep the previous loop decision
                }

                if (waitLoop)
                    continue;

                break;
            }

            if (isCanceled)
                SdkException.throwIfError(268435974);

            outputPath = tempFile.getPath();

            // Thumbnail extraction is best-effort. Any failure here is swallowed, and the download
            // still counts as successful.
            // Only stills (media type 3) carry a thumbnail.
            if (item.mediaType == 3) {
                FileOutputStream tmb_fos = null;
                try {
                    byte[] jpegthumb = IMLObjectPushDownloadThumbCommand.readFileBytes(outputPath);
                    if (jpegthumb != null) {
                        SDK.ThumbnailImagePropertyEx imgproperty =
                                IMLObjectPushDownloadThumbCommand.decodeThumbnailInfo(jpegthumb);
                        item.applyThumbnailInfo(imgproperty);
                        jpegthumb =
                                IMLObjectPushDownloadThumbCommand.makeJpegThumbnail(jpegthumb);
                        if (jpegthumb != null) {
                            String thumbsize_path = ((CameraFolderItem) item).label2;
                            tmb_fos = new FileOutputStream(thumbsize_path);
                            tmb_fos.write(jpegthumb, 0, jpegthumb.length);
                            tmb_fos.flush();

                            item.label = thumbsize_path;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (tmb_fos != null) {
                        try {
                            tmb_fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (SdkException e) {
            CameraErrorCode error = e.error;
            status = error;

            // Codes 34 and 40 are reported as the same error that a read failure produces.
            if (error.code == 34 || error.code == 40) {
                status = new CameraErrorCode(268435973);
            } else {
                if (error.code == 268435974) {
                    status = new CameraErrorCode(268435974);
                }
            }
        } catch (Exception e) {
            status = CameraErrorCode.UNEXPECTED_ERROR;
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

            // The pushed entries and the source file are released only when both lookups
            // succeeded. remove(key, value) leaves an entry that has since been remapped to
            // another value.
            if (bufferWRKey != null && bufferWR != null && bufferWSKey != null && remaining != null) {
                ((ImageLinkCamera) camera).imageSizes.remove(bufferWRKey, bufferWR);
                ((ImageLinkCamera) camera).imageSizes.remove(bufferWSKey, remaining);

                // Delete the pushed source file
                File buffer_WR = new File(bufferWR);
                if (buffer_WR.exists()) {
                    buffer_WR.delete();
                }
            }

            try {
                // Lets the request listener take the camera's next object.
                ((ImageLinkCamera) camera).releaseTransferLock();

                boolean find = true;
                // The next pushed object (list position = this object id) stays pending until the
                // camera has described it.
                CameraFolderItem parentitem = ((ImageLinkCamera) camera).getCameraAt(item.objectId);
                if (parentitem != null) {

                    // Poll the next item at most 10 times
                    int count = 0;
                    // Wait at most 10 × 300 ms (3 s) for the next item to finish loading, and
                    // stop early on cancel.
                    while (find) {
                        find = Boolean.TRUE.equals(parentitem.cancelled) && !needsMainThread() && 10 > count;
                        if (find) {
                            Thread.sleep(300);
                            count++;
                        }
                    }
                }

            } catch (InterruptedException e) {
            }
        }
    }

    public void reportProgress(final int percent) {
        final DownloadCallback listener = this.callback;
        Looper looper = Looper.myLooper();
        // On the main looper, the listener is called directly. Otherwise the call is posted to the
        // handler. Both paths pause 100 ms first.
        if (looper == Looper.getMainLooper()) {
            if (listener != null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                listener.onProgress(percent);
            }
        } else
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }

                        listener.onProgress(percent);
                    }
                }
            });
    }
}
