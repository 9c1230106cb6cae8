/*
 * onResponse returns the incoming responseCode when the thumbnail is handled, and also when an
 * exception other than SdkException reaches its final handler. It returns -1 when the arguments
 * fail validation or an SdkException occurs. Validation failures set file type 2 on the item.
 * Later SdkExceptions set the file type from errorContainer, filled by the SDK or set to 2 when
 * decoding fails. thumbPath is assigned only on the success path, after the model check decides
 * isOtherCamera.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

// Receives the EXIF header of an image, extracts its thumbnail, crops it to the effective area,
// writes it as JPEG into the thumbnail folder and stores bitmap and path in the command.
// Errors store the SDK error code as file type of the item.
public final class ThumbDownloadResponseListener implements ImageLinkService.ResponseListener {
    /**
     * Supplies the camera model and the item, and receives the decoded thumbnail and saved path.
     */
    public final IMLDownloadThumbCommand thumbCommand;

    public ThumbDownloadResponseListener(IMLDownloadThumbCommand thumbCommand) {
        this.thumbCommand = thumbCommand;
    }

    /**
     * Validation runs in the first try, whose handler marks file type 2; the second try does the
     * SDK call, decoding and saving.
     */
    @Override
    public final int onResponse(int responseCode, Object data) {
        IMLDownloadThumbCommand thumbCmd = this.thumbCommand;
        int headerSize;
        byte[] headerData;
        SDK.ObjectContainer errorContainer;
        SDK.ObjectContainer jpegContainer;
        SDK.ObjectContainer imageInfoContainer;
        SDK.ObjectContainer propertyContainer;
        try {
            // Any other argument type is rejected with the same error code as a malformed list.
            if (!(data instanceof ImageLinkService.ExtensionalActionArgument)) {
                CameraErrorCode errorCode = new CameraErrorCode(268437509);
                SdkException exception = new SdkException(errorCode.toString());
                exception.error = errorCode;
                throw exception;
            }
            ImageLinkService.ExtensionalActionArgument extensionalActionArgument = (ImageLinkService.ExtensionalActionArgument) data;
            int argumentTotal = extensionalActionArgument.getArgumentTotal();
            ImageLinkService.ExtensionalActionNameValue[] extensionalActionNameValueList = extensionalActionArgument.getExtensionalActionNameValueList();
            int listCount = 0;
            int objectId = 0;
            headerSize = 0;
            headerData = null;
            // Keys are matched by prefix, so any suffix after the name still matches; when several
            // keys share a prefix, the last one read wins.
            for (int index = 0; index < argumentTotal; index++) {
                String keyName = extensionalActionNameValueList[index].getKeyName();
                Object value = extensionalActionNameValueList[index].getValue();
                if (keyName.startsWith("ListCount")) {
                    listCount = Integer.parseInt((String) value);
                } else if (keyName.startsWith("ObjIDList")) {
                    objectId = Integer.parseInt((String) value);
                } else if (keyName.startsWith("ParsingExifHeaderDataSizeList")) {
                    headerSize = Integer.parseInt((String) value);
                } else if (keyName.startsWith("ParsingExifHeaderDataList")) {
                    headerData = (byte[]) value;
                }
            }
            // Exactly one listed object is accepted, and its id, size and data must all be present
            // and nonzero.
            if (listCount != 1 || objectId == 0 || headerSize == 0 || headerData == null) {
                CameraErrorCode errorCode = new CameraErrorCode(268437509);
                SdkException exception = new SdkException(errorCode.toString());
                exception.error = errorCode;
                throw exception;
            }
            // Created inside the first try so that the second try's handler can read
            // errorContainer afterwards.
            errorContainer = new SDK.ObjectContainer();
            jpegContainer = new SDK.ObjectContainer();
            imageInfoContainer = new SDK.ObjectContainer();
            propertyContainer = new SDK.ObjectContainer();
        } catch (SdkException e) {
            thumbCmd.fileItem.setFileType(2);
            return -1;
        }
        try {
            // Fills the JPEG, image info, property and error containers; throwIfError routes a
            // failing result to the SdkException handler at the end.
            int result = SDK.IMLGetThumbnail(headerData, headerSize, thumbCmd.camera.modelId, jpegContainer, imageInfoContainer, propertyContainer, errorContainer);
            SdkException.throwIfError(result);
            // The thumb ref is prefixed to the file name, e.g. thumbRef 12 and "IMG_0001.JPG" give
            // thumbDir + "/12IMG_0001.JPG".
            String thumbFilePath = EOSDownloadThumbCommand.thumbDir + "/" + thumbCmd.fileItem.thumbRef + thumbCmd.fileItem.fileName;
            byte[] jpegData = (byte[]) jpegContainer.getObject();
            // Without JPEG data nothing is decoded or written, yet the property info, model check
            // and thumbPath below still run.
            if (jpegData != null) {
                SDK.ImageInfo imageInfo = (SDK.ImageInfo) imageInfoContainer.getObject();
                FileOutputStream fileOutputStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                Bitmap bitmap = null;
                // Retried after running out of memory
                while (true) {
                    // Decoded bitmap that was not replaced by a cropped copy
                    Bitmap uncropped = null;
                    // decoded marks that decoding passed, retry marks an OutOfMemoryError, and
                    // decodeFailed marks that no bitmap was produced.
                    boolean decoded = false;
                    boolean retry = false;
                    boolean decodeFailed = false;
                    try {
                        // Undecodable bytes give null, which throwIfNull turns into an
                        // SdkException caught below with decoded still false.
                        bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
                        SdkException.throwIfNull(bitmap);
                        // Crops only when the bitmap covers the effective rect in both dimensions;
                        // e.g. a 160x120 bitmap with a 160x106 rect is cut to 160x106.
                        if (bitmap.getWidth() >= imageInfo.mEffectiveRect.width()
                                && bitmap.getHeight() >= imageInfo.mEffectiveRect.height()) {
                            Rect effectiveRect = imageInfo.mEffectiveRect;
                            Bitmap bitmapCropBitmap = EOSDownloadThumbCommand.cropBitmap(bitmap, effectiveRect.left, effectiveRect.top, effectiveRect.right - effectiveRect.left, effectiveRect.bottom - effectiveRect.top);
                            // The full-size bitmap is recycled as soon as its cropped copy exists.
                            bitmap.recycle();
                            bitmap = bitmapCropBitmap;
                        } else {
                            // Kept so the SdkException handler can restore the bitmap that was
                            // decoded but not cropped.
                            uncropped = bitmap;
                        }
                        decoded = true;
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        // The file is opened before compressing, so a bad path fails before any
                        // encoding work.
                        fileOutputStream = new FileOutputStream(thumbFilePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        byte[] jpegBytes = byteArrayOutputStream.toByteArray();
                        // The bitmap is recycled after encoding, and the stored thumbnail is a
                        // fresh decode of the written JPEG bytes.
                        bitmap.recycle();
                        fileOutputStream.write(jpegBytes);
                        fileOutputStream.flush();
                        thumbCmd.thumbnail = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
                    } catch (OutOfMemoryError e) {
                        // The whole decode, crop and write pass repeats after a garbage
                        // collection, with no limit on attempts.
                        System.gc();
                        retry = true;
                    } catch (FileNotFoundException e) {
                        // A path that cannot be opened becomes error code 34. It leaves the loop
                        // and reaches the outer SdkException handler.
                        CameraErrorCode errorCode = new CameraErrorCode(EOSError.EOS_ERR_FILE_NOT_FOUND);
                        SdkException exception = new SdkException(errorCode.toString());
                        exception.error = errorCode;
                        throw exception;
                    } catch (IOException e) {
                        CameraErrorCode errorCode = new CameraErrorCode(268435973);
                        SdkException exception = new SdkException(errorCode.toString());
                        exception.error = errorCode;
                        throw exception;
                    } catch (SdkException e) {
                        if (decoded) {
                            bitmap = uncropped;
                        }
                        // True only when the bitmap is null, i.e. the decode returned null.
                        decodeFailed = bitmap == null;
                    } finally {
                        // Runs on every exit from the try, including retries and the rethrown file
                        // errors, so both streams are closed each pass.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    if (retry) {
                        continue;
                    }
                    if (decodeFailed) {
                        // Stores 2 in errorContainer before throwIfNull(null), so the final
                        // handler copies 2 into the item's file type.
                        errorContainer.setObject(2);
                        SdkException.throwIfNull(null);
                    }
                    break;
                }
            }
            // Runs whether or not a JPEG came back.
            thumbCmd.fileItem.applyThumbnailInfo(propertyContainer.getObject());
            CameraItem fileItem = thumbCmd.fileItem;
            // Marked as from another camera first; only a matching EXIF model below clears the
            // mark, so missing properties leave it set.
            synchronized (fileItem) {
                fileItem.isOtherCamera = true;
            }
            SDK.ThumbnailImagePropertyEx thumbnailImagePropertyEx = (SDK.ThumbnailImagePropertyEx) propertyContainer.getObject();
            if (thumbnailImagePropertyEx != null) {
                int exifModelId = thumbnailImagePropertyEx.mExifModelID;
                int modelId = thumbCmd.camera.modelId;
                // Model 54001664 is also accepted as the same camera when connected to model 54042624
                if (exifModelId == modelId || exifModelId == 54001664 && modelId == 54042624) {
                    CameraItem currentItem = thumbCmd.fileItem;
                    synchronized (currentItem) {
                        currentItem.isOtherCamera = false;
                    }
                }
            }
            // Assigned only here, after the file was written or when there was no JPEG to write.
            thumbCmd.thumbPath = thumbFilePath;
            return responseCode;
        } catch (SdkException e) {
            try {
                // A null errorContainer leaves the file type unchanged, and -1 is still returned.
                if (errorContainer.getObject() != null) {
                    thumbCmd.fileItem.setFileType(errorContainer.getInt());
                }
            } catch (SdkException e2) {
                // Used when errorContainer cannot be read as an int.
                thumbCmd.fileItem.setFileType(2);
            }
            return -1;
        } catch (Exception e) {
            // Other exceptions return responseCode, the same value as success, with thumbPath left
            // unset.
            return responseCode;
        }
    }
}
