/*
 * Downloads the large or the small JPEG from an MPF item, as chosen by mIsLarge, to a .jpg file in
 * the shared download directory. An existing file at that path is deleted and downloaded again
 * instead of being reused, and the command records the path or a mapped error.
 */
package com.fenrovex.eos;

import java.io.File;
import java.util.EnumSet;

class EOSDownloadSubImageCommand extends EOSDownloadItemCommand {
    /**
     * Passed straight to the SDK to choose the image size; it plays no part in the file name.
     */
    protected boolean mIsLarge;
    public EOSDownloadSubImageCommand( EOSCamera camera, EOSItem item, boolean large, EOSCamera.EOSProgressOperation downloadCancel ) {
        super(camera, item, null, downloadCancel,
                EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadPreviewCommand));

        mIsLarge = large;
    }

    public EOSDownloadSubImageCommand( EOSCamera camera, EOSItem item, boolean large ) {
        super(camera, item, null);

        mIsLarge = large;
    }

    @Override
    public void executeCommand()
    {
        String filePath = sDirPath + "/" + mItem.getParentDirectoryItemRef() + mItem.getItemName();
        // A regular expression: only a trailing ".CR3" extension is replaced, e.g.
        // "7IMG_0002.CR3" becomes "7IMG_0002.jpg".
        filePath = filePath.replaceAll("\\.CR3$", ".jpg");
        SDK.ObjectContainer ir_array = new SDK.ObjectContainer();

        File file;
        try
        {
            mItem.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);

            if (filePath != null)
            {
                file = new File(filePath);
                // Both sizes share one path, so a file left over from the other size must not be
                // taken as the result.
                if (!file.exists())
                {
                    EOSException.throwIfSDKError_(SDK.DownloadMpfJpegImage(mCamera.getCameraRef(), mItem.getDirectoryItemRef(), mIsLarge, filePath, ir_array, mObjectContainer));
                }
                else
                {
                    // If deletion fails, no download happens, yet mImagePath below still points to
                    // the old file.
                    if (file.delete())  // If delete successed run
                    {
                        EOSException.throwIfSDKError_(SDK.DownloadMpfJpegImage(mCamera.getCameraRef(), mItem.getDirectoryItemRef(), mIsLarge, filePath, ir_array, mObjectContainer));
                    }
                }

                mImagePath = filePath;
            }
        }
        catch (EOSException e) {
            // The SDK fills ir_array on some failures; its integer is saved as the item's support
            // value.
            if (ir_array.getObject() != null)
            {
                mItem.setItemSupport(ir_array.getInteger());
            }
            mError = e.getError();
            // IDs 34 and 40 are reported as SDK error 268435973, and 268435974 is rebuilt with the
            // SDK type; any other ID is kept.
            if (mError.getErrorID() == 34
                    || mError.getErrorID() == 40)
            {
                mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435973);
            }
            else if (mError.getErrorID() == 268435974)
            {
                mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435974);
            }
        }
        catch( Exception e ) {
            mError = EOSError.UNKNOWNERROR;
        }
    }
}
