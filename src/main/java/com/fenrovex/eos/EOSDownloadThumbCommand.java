/*
 * Downloads one camera item's thumbnail through SDK.DownloadThumbnailEx and, outside exMode, turns
 * the returned bytes into a file under the shared thumbDir plus a decoded Bitmap. The constructor
 * settles thumbDir. onExecute downloads, decodes, optionally converts CRM and MP4 frames for HDR,
 * crops to the effective rect and writes the file, then maps any failure into status. The same
 * cancelFlag container is passed to the SDK call and set to true by isCancelable. preferRaw and
 * clipRect must be set before onExecute; thumbPath and thumbnail are read after it.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.EnumSet;

class EOSDownloadThumbCommand extends BaseCameraCommand {
    /**
     * Path of the file written by onExecute; set only in the non-exMode path, even when the SDK
     * returned no buffer and nothing was written.
     */
    public String thumbPath = null;
    /**
     * Bitmap decoded back from the JPEG bytes just written; stays null for the HIF branch and in
     * exMode.
     */
    public Bitmap thumbnail = null;
    /**
     * Passed to DownloadThumbnailEx only in the non-exMode call; the exMode call always passes
     * false.
     */
    public boolean preferRaw = false;
    public int[] clipRect = null;
    public final CameraItem fileItem;
    /**
     * Boxed Boolean shared by the SDK call, needsMainThread and isCancelable; starts false.
     */
    public final SDK.ObjectContainer cancelFlag;
    /**
     * When true, only thumbnail properties are fetched and applied to the item, with no image
     * decoding or file output.
     */
    public final boolean exMode;
    public EOSDownloadThumbCommand(EOSCamera camera, CameraItem item) {
        this(camera, item, false);
    }

    public EOSDownloadThumbCommand(EOSCamera camera, CameraItem item, boolean exMode) {
        super(camera, EnumSet.of(CommandType.CameraCommand, CommandType.DownloadThumbCommand));
        this.fileItem = item;
        this.exMode = exMode;
        this.cancelFlag = new SDK.ObjectContainer(false);
        // thumbDir is static, so a path cached by an earlier instance is dropped if that directory
        // has since disappeared, and the code below recreates it.
        if (thumbDir != null) {
            File dir = new File(thumbDir);
            if (!dir.exists()) {
                thumbDir = null;
            }
        }
        if (thumbDir == null) {
            // Fallback directory "EOSThumbImage" inside the app's private files directory, created
            // with parents when absent.
            File dir = new File(EOSCore.instance.context.getFilesDir(), "EOSThumbImage");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            thumbDir = dir.getPath();
        }
    }

    public static String thumbDir = null;

    @Override
    public final synchronized boolean needsMainThread() {
        // Returns the current cancel flag, false until isCancelable has run.
        return (boolean) this.cancelFlag.getObject();
    }

    @Override
    public final boolean isCancelable() {
        // The flag write and the preview state change happen under the same lock that
        // needsMainThread and the finished update in onExecute use. Preview state becomes 4 when
        // the item has a label and 1 otherwise; the method always returns true.
        synchronized (this) {
            this.cancelFlag.setObject(true);
            this.fileItem.setPreviewState((null != this.fileItem.getLabel()) ? 4 : 1);
        }
        return true;
    }

    public static Bitmap cropBitmap(Bitmap srcBitmap, int rectX, int rectY, int rectWidth, int rectHeight) {
        // Drawing the source at (-rectX, -rectY) puts source pixel (rectX, rectY) at (0, 0). For
        // example, rect (10, 20, 100, 50) yields a 100x50 bitmap covering source columns 10..109
        // and rows 20..69, and areas outside the source stay transparent.
        final Bitmap dstBitmap = Bitmap.createBitmap(rectWidth, rectHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(dstBitmap);
        canvas.drawBitmap(srcBitmap, -rectX, -rectY, null);
        return dstBitmap;
    }

    @Override
    public void onExecute() {
        Bitmap bitmap = null;
        boolean hifRenamed = false;
        // Filled by the SDK and by the no-bitmap case below; if it holds a value, the error
        // handler uses it as the item's file type.
        SDK.ObjectContainer errorCode = new SDK.ObjectContainer();
        try {
            {
                int ret;
                final EOSCamera cameraRef = this.camera;
                final CameraItem itemRef = this.fileItem;
                if (exMode) {
                    SDK.ObjectContainer thumbPropContainer = new SDK.ObjectContainer();
                    ret = SDK.DownloadThumbnailEx(itemRef.itemRef, cameraRef.cameraRef, false, null, null, null,
                            thumbPropContainer, errorCode, null, cancelFlag);
                    SdkException.throwIfError(ret);
                    itemRef.applyThumbnailInfo(thumbPropContainer.getObject());
                } else {
                    SDK.ObjectContainer thumbBuffer = new SDK.ObjectContainer();
                    SDK.ObjectContainer thumbInfoRef = new SDK.ObjectContainer();
                    SDK.ObjectContainer thumbRawContainer = new SDK.ObjectContainer();
                    SDK.ObjectContainer thumbPropContainer = new SDK.ObjectContainer();
                    // Marks the item with preview state 3 before the download; the exMode branch
                    // leaves the state unchanged.
                    itemRef.setPreviewState(3);
                    ret = SDK.DownloadThumbnailEx(itemRef.itemRef, cameraRef.cameraRef, this.preferRaw, clipRect,
                            thumbBuffer, thumbInfoRef, thumbPropContainer, errorCode, thumbRawContainer, cancelFlag);
                    SdkException.throwIfError(ret);
                    // Built from the item's thumb reference followed by its file name. The
                    // extension is later rewritten by the replaceFirst calls, e.g.
                    // ".../EOSThumbImage/5IMG_0001.cr3" becomes ".../5IMG_0001.JPG".
                    String thumbPathTemp = thumbDir + "/" + itemRef.getThumbRef() + itemRef.fileName;
                    byte[] buffer = (byte[]) thumbBuffer.getObject();
                    if (null != buffer) {
                        SDK.ImageInfo thumbInfo = (SDK.ImageInfo) thumbInfoRef.getObject();
                        FileOutputStream fos = null;
                        ByteArrayOutputStream baos = null;
                        boolean retry;
                        // an OutOfMemoryError frees memory and starts the processing again
                        do {
                            retry = false;
                            boolean noBitmap = false;
                            try {
                                // A depth of 16 means the buffer is either raw ARGB pixels (when
                                // the raw container holds true) or HIF data that is written
                                // unchanged with a .HIF name.
                                if (thumbInfo.mComponentDepth == 16) {
                                    //HIF or CR3
                                    if (thumbRawContainer.getObject() != null && (Boolean)thumbRawContainer.getObject()) {//it is jpg
                                        thumbPathTemp = thumbPathTemp.replaceFirst("(?i:\\.(hif|cr3))", ".JPG");
                                        // copyPixelsFromBuffer needs at least mWidth*mHeight*4
                                        // bytes in buffer, because the bitmap is ARGB_8888.
                                        bitmap = Bitmap.createBitmap(thumbInfo.mWidth, thumbInfo.mHeight, Bitmap.Config.ARGB_8888);
                                        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                                        bitmap.copyPixelsFromBuffer(byteBuffer);
                                    }else {
                                        thumbPathTemp = thumbPathTemp.replaceFirst("(?i:\\.cr3)", ".HIF");
                                        // Sends the write below to the branch that stores the
                                        // original bytes and skips JPEG encoding and cropping.
                                        hifRenamed = true;
                                    }
                                }else{
                                    // A null decode result goes to throwIfNull, and the
                                    // SdkException catch below then records whether any bitmap
                                    // exists.
                                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                                    SdkException.throwIfNull(bitmap);
                                    //16bit no need more process
                                    if (itemRef.format == EosFormat.EOS_FORMAT_CRM
                                            || itemRef.format == EosFormat.EOS_FORMAT_MP4) {
                                        int maxDRL = 0;
                                        // HDR conversion applies only when properties came back
                                        // with mHdrGammaSetting 1 and, just below, a non-zero
                                        // mMaxDRL.
                                        boolean useHDR = ((thumbPropContainer.getObject() != null) && ((SDK.ThumbnailImagePropertyEx)thumbPropContainer.getObject()).mHdrGammaSetting == 1);
                                        if (useHDR) {
                                            maxDRL = ((SDK.ThumbnailImagePropertyEx) thumbPropContainer.getObject()).mMaxDRL;
                                            // HDR conversion needs a non-zero maxDRL; without it the
                                            // already decoded bitmap is saved as it is.
                                            if (maxDRL == 0) {
                                                useHDR = false;
                                            }
                                        }
                                        if (useHDR) {
                                            int w = bitmap.getWidth();
                                            int h = bitmap.getHeight();
                                            // Four bytes per pixel, matching the ARGB_8888 layout
                                            // that copyPixelsToBuffer writes here; array() then
                                            // hands the whole backing array to the SDK.
                                            ByteBuffer buffer1 = ByteBuffer.allocate(w * h * 4);
                                            bitmap.copyPixelsToBuffer(buffer1);
                                            ((Buffer) buffer1).flip();
                                            SDK.ObjectContainer hdrBuffer = new SDK.ObjectContainer();
                                            ret = SDK.GetViewAssistByte(cameraRef.cameraRef, buffer1.array(), w, h, maxDRL,
                                                    hdrBuffer);
                                            boolean converted = true;
                                            try {
                                                SdkException.throwIfError(ret);
                                            } catch (SdkException hdrError) {
                                                // the decoded bitmap is saved when the conversion fails
                                                converted = false;
                                            }
                                            if (converted && hdrBuffer.getObject() != null) {
                                                buffer = (byte[]) hdrBuffer.getObject();
                                                // The converted frame is written as JPEG, so an .mp4
                                                // name becomes .JPG; a .crm name keeps its
                                                // extension.
                                                thumbPathTemp = thumbPathTemp.replaceFirst("(?i:\\.(mp4))", ".JPG");
                                                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                                                bitmap.copyPixelsFromBuffer(byteBuffer);
                                            }
                                        }
                                    }
                                }
                                // Each path except HIF re-encodes the bitmap as a quality 100
                                // JPEG, so the file and the thumbnail field hold the same pixels.
                                if (!hifRenamed) {
                                    Bitmap outBitmap = bitmap;
                                    // Cropping is skipped when the effective rect covers the whole
                                    // image, e.g. 160x120 with rect 160x120. A 160x106 rect on a
                                    // 160x120 image yields a 160x106 crop and recycles the
                                    // uncropped bitmap.
                                    if (thumbInfo.mWidth == thumbInfo.mEffectiveRect.width() && thumbInfo.mHeight == thumbInfo.mEffectiveRect.height()) {
                                        // no need to calc crop rect
                                    }else{
                                        outBitmap = cropBitmap(bitmap, thumbInfo.mEffectiveRect.left, thumbInfo.mEffectiveRect.top,
                                                thumbInfo.mEffectiveRect.width(), thumbInfo
                                                        .mEffectiveRect.height());
                                        bitmap.recycle();
                                        bitmap = null;
                                    }
                                    baos = new ByteArrayOutputStream();
                                    outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] jpegBuffer = baos.toByteArray();
                                    // CR2 and CR3 names get a .JPG extension because the content
                                    // is now JPEG.
                                    thumbPathTemp = thumbPathTemp.replaceFirst("(?i:\\.(cr2|cr3))", ".JPG");
                                    // Without a crop, outBitmap is the same object as bitmap, so
                                    // this also recycles bitmap.
                                    outBitmap.recycle();
                                    fos = new FileOutputStream(thumbPathTemp);
                                    fos.write(jpegBuffer);
                                    fos.flush();
                                    thumbnail = BitmapFactory.decodeByteArray(jpegBuffer, 0, jpegBuffer.length);
                                } else {
                                    // The original downloaded bytes are stored unchanged under the
                                    // .HIF name.
                                    fos = new FileOutputStream(thumbPathTemp);
                                    fos.write(buffer);
                                    fos.flush();
                                }
                            } catch (OutOfMemoryError e) {
                                // Requests a collection and repeats the whole decode and write
                                // pass; retry keeps the loop going.
                                System.gc();
                                retry = true;
                            } catch (FileNotFoundException e) {
                                CameraErrorCode error = new CameraErrorCode(EOSError.EOS_ERR_FILE_NOT_FOUND);
                                SdkException exception = new SdkException(error.toString());
                                exception.error = error;
                                throw exception;
                            } catch (IOException e) {
                                // Same code that status codes 34 and 40 are mapped to in the outer
                                // handler.
                                CameraErrorCode error = new CameraErrorCode(268435973);
                                SdkException exception = new SdkException(error.toString());
                                exception.error = error;
                                throw exception;
                            } catch (SdkException e) {
                                // the error only counts when no bitmap is left
                                noBitmap = (null == bitmap);
                            } finally {
                                // Streams are closed on every exit from the pass, including
                                // retries and thrown errors; close failures are ignored.
                                if (null != fos) {
                                    try {
                                        fos.close();
                                    } catch (IOException ignore) {
                                    }
                                }
                                if (null != baos) {
                                    try {
                                        baos.close();
                                    } catch (IOException ignore) {
                                    }
                                }
                            }
                            // Records 2 as the file type code, then throws so the outer handler
                            // applies it.
                            if (noBitmap) {
                                errorCode.setObject(2);
                                SdkException.throwIfNull(null);
                            }
                        } while (retry);
                    }
                    // Runs even when no buffer came back, so the item always receives the returned
                    // properties.
                    itemRef.applyThumbnailInfo(thumbPropContainer.getObject());
                    thumbPath = thumbPathTemp;
                }
            }
        } catch (SdkException e) {
            // Status is remapped in two independent passes; the first may also update the item's
            // file type, unless the code is 129.
            this.status = e.error;

            // With mapUnsupportedFileError set, code 97 is reported as 268436226.
            if (this.status.code == 97 && camera.mapUnsupportedFileError) {
                this.status = new CameraErrorCode(268436226);
            } else if (this.status.code == 41223) {
                this.status = new CameraErrorCode(41223);
            } else if (this.status.code != 129 && errorCode.getObject() != null) {
                this.fileItem.setFileType(errorCode.getInt());
            }

            if (this.status.code == 268435974) {
                this.status = new CameraErrorCode(268435974);
            } else if (this.status.code == 34 || this.status.code == 40) {
                this.status = new CameraErrorCode(268435973);
            } else if (this.status.code == 41222) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                synchronized (this) {
                    this.finished = true;
                }
            }
        } catch (Exception e) {
            // Any other exception, including runtime failures while decoding or copying pixels,
            // becomes ERROR_COMMON_5.
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
