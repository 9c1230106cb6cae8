/*
 * Builds the thumbnail for an object whose file the camera has pushed. It first polls the camera's
 * imageSizes map every 500 ms until an entry holds the pushed file's path, and it gives up if
 * connState becomes 2. The thumbnail path is recorded in label2. Only for media type 3 is the
 * pushed file decoded: its property info is applied to the item, and a cropped JPEG thumbnail is
 * written to thumbDir and decoded into thumbnail. Afterwards the map entry is removed and the
 * pushed file is deleted. The static helpers read a file into memory and wrap SDK.IMLGetThumbnail.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class IMLObjectPushDownloadThumbCommand extends IMLDownloadThumbCommand {
    public IMLObjectPushDownloadThumbCommand(EOSCamera camera, CameraItem fileItem) {
        super(camera, fileItem);
    }

    @Override
    public final void onExecute()
    {
        FileOutputStream out = null;
        String key = null;
        String file_path = null;
        final EOSCamera cam = this.camera;
        CameraItem file_item = this.fileItem;

        try {
            // wait until the pushed file for this object has been registered
            for (boolean success = false; ! success; ) {
                key = String.format("Key_Thumb_%d", file_item.objectId);
                file_path = (String) ((ImageLinkCamera) cam).imageSizes.get(key);
                success = (file_path != null);
                if (! success) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception error) {}
                    Integer state = ((ImageLinkCamera) cam).connState;
                    if (state.equals(2)) {
                        // Returning here skips the rest of the method, so the map entry and any
                        // pushed file are left in place.
                        this.status = new CameraErrorCode(268435973);
                        return;
                    }
                }
            }
        } catch (SdkException cex) {
            file_path = null;
        }

        // The thumbnail keeps the pushed file's name but lives under thumbDir. For example,
        // "/cache/p/IMG_1.JPG" becomes thumbDir + "/IMG_1.JPG".
        File thumb_file = new File(thumbDir + "/" + (new File(file_path)).getName());
        ((CameraFolderItem) file_item).label2 = thumb_file.getPath();

        // Other media types only get label2 set and then go through the cleanup below.
        if (file_item.mediaType == 3) {
            try {
                if (needsMainThread()) {
                    SdkException.throwIfError(268435974);
                }
                file_item.setPreviewState(3);

                // A null result means the read failed, and the thumbnail step is skipped.
                byte[] thumb_bytes = readFileBytes(file_path);
                if (thumb_bytes != null) {
                    // If decoding fails, the property info is null, and that null is what the item
                    // receives.
                    SDK.ThumbnailImagePropertyEx thumb_prop_ex = decodeThumbnailInfo(thumb_bytes);
                    file_item.applyThumbnailInfo(thumb_prop_ex);
                    byte[] bmp_thumb_bytes = makeJpegThumbnail(thumb_bytes);
                    if (bmp_thumb_bytes != null) {
                        out = new FileOutputStream(thumb_file.getPath());
                        out.write(bmp_thumb_bytes, 0, bmp_thumb_bytes.length);
                        out.flush();
                        // The in-memory bitmap is decoded from the same bytes just written, so
                        // thumbnail and thumbPath match.
                        this.thumbnail = BitmapFactory.decodeByteArray(bmp_thumb_bytes, 0, bmp_thumb_bytes.length);
                        this.thumbPath = thumb_file.getPath();
                    }
                }
            } catch (SdkException error) {
                this.status = error.error;
                switch (this.status.code)
                {
                case 268435974:
                    this.status = new CameraErrorCode(268435974);
                    break;

                case 34:
                case 40:
                    this.status = new CameraErrorCode(268435973);
                    break;
                }

            } catch (Exception error) {
                this.status = CameraErrorCode.ERROR_COMMON_5;

            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException error) {}
                }
            }
        }

        // The two-argument remove deletes the entry only while it still maps to this path.
        if (key != null && file_path != null) {
            ((ImageLinkCamera) cam).imageSizes.remove(key, file_path);
        }
        // The pushed source file is deleted whether or not a thumbnail was produced.
        if (file_path != null) {
            File src_file = new File(file_path);
            if (src_file.exists()) {
                src_file.delete();
            }
        }
    }

    /**
     * Copies the whole file through a 1024-byte buffer. Any IOException yields null, because bytes
     * is only assigned after the copy finishes.
     */
    public static byte[] readFileBytes(String file_path)
    {
        byte[] bytes = null;
        FileInputStream in = null;
        ByteArrayOutputStream out = null;

        byte[] buf = new byte[1024];
        try {
            in = new FileInputStream(file_path);
            out = new ByteArrayOutputStream();
            int len;
            while ( (len = in.read(buf)) >= 0 ) {
                out.write(buf, 0, len);
            }
            bytes = out.toByteArray();
        } catch (IOException error) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException error) {}
        }
        return bytes;
    }

    /**
     * Calls SDK.IMLGetThumbnail with a container for the property info. It returns null on a
     * nonzero result, or otherwise the object placed in that container.
     */
    public static SDK.ThumbnailImagePropertyEx decodeThumbnailInfo(byte[] thumb_bytes)
    {
        SDK.ObjectContainer thumbObj = new SDK.ObjectContainer();
        SDK.ObjectContainer imageObj = new SDK.ObjectContainer();
        SDK.ObjectContainer iniParamsObj = new SDK.ObjectContainer();
        int err = SDK.IMLGetThumbnail(thumb_bytes, thumb_bytes.length, 0,
            thumbObj, imageObj, iniParamsObj, null);

        SDK.ThumbnailImagePropertyEx thumbProperty;
        if (err != 0) {
            thumbProperty = null;
        } else {
            thumbProperty = (SDK.ThumbnailImagePropertyEx)iniParamsObj.getObject();
        }
        return thumbProperty;
    }

    /**
     * Extracts the embedded thumbnail and the image info with the same SDK call. The thumbnail is
     * then cropped to the effective rectangle and re-encoded as a JPEG at quality 100. It returns
     * null when extraction fails or the thumbnail bytes cannot be decoded.
     */
    public static byte[] makeJpegThumbnail(byte[] thumb_bytes)
    {
        SDK.ObjectContainer thumbObj = new SDK.ObjectContainer();
        SDK.ObjectContainer imageObj = new SDK.ObjectContainer();
        int err = SDK.IMLGetThumbnail(thumb_bytes, thumb_bytes.length, 0,
            thumbObj, imageObj, null, null);
        if (err == 0) {
            byte[] thumbData = (byte[])thumbObj.getObject();
            if (thumbData != null) {
                SDK.ImageInfo imageInfo = (SDK.ImageInfo)imageObj.getObject();
                boolean retry;
                do {
                    retry = false;
                    ByteArrayOutputStream out = null;

                    try {
                        Bitmap thumbImage = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
                        SdkException.throwIfNull(thumbImage);
                        Rect effectiveRect = imageInfo.mEffectiveRect;
                        int x = effectiveRect.left;
                        int y = effectiveRect.top;
                        int w = effectiveRect.right - x;
                        // The rectangle edges become offset and size. For example, left 0, top 8,
                        // right 160 and bottom 128 give x 0, y 8, w 160 and h 120.
                        int h = effectiveRect.bottom - y;
                        Bitmap bmp = EOSDownloadThumbCommand.cropBitmap(thumbImage, x, y, w, h);
                        // The source bitmap is freed as soon as the crop exists, so only one full
                        // bitmap is held during compression.
                        thumbImage.recycle();
                        out = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        byte[] bmp_bytes = out.toByteArray();
                        bmp.recycle();
                        return bmp_bytes;
                    } catch (SdkException error) {
                    } catch (OutOfMemoryError error) {
                        System.gc();
                        retry = true;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ioe) {}
                        }
                    }
                } while (retry);
            }
        }
        return null;
    }
}
