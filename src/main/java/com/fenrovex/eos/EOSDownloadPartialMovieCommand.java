/*
 * Downloads only the leading block of a movie item to a "kPartialMovie_" file in the shared
 * download directory, then records the path or a mapped error.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

class EOSDownloadPartialMovieCommand extends EOSDownloadItemCommand {
    /**
     * Default block size in bytes, 1048576.
     */
    static final int BYTE_1MEGA_SIZE = 1 * 1024 * 1024;

    public EOSDownloadPartialMovieCommand( EOSCamera camera, EOSItem item, EOSCamera.EOSProgressOperation downloadCancel ) {
        super(camera, item, null, downloadCancel,
                EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadPartialMovieCommand));
    }

    public EOSDownloadPartialMovieCommand( EOSCamera camera, EOSItem item ) {
        this(camera, item, null);
    }

    @Override
    public void executeCommand()
    {
        String filePath = sDirPath + "/kPartialMovie_" + mItem.getParentDirectoryItemRef() + mItem.getItemName();

        try
        {
            mItem.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);

            int downloadSize = BYTE_1MEGA_SIZE;
            // Only items strictly larger than 1 GiB (1073741824 bytes) get a 2 MiB block. A 3 GiB
            // item gives 2097152, and an item of exactly 1 GiB keeps 1048576.
            if (1 * 1024 * 1024 * 1024 < mItem.getImageSize())
            {
                downloadSize = 2 * 1024 * 1024;
            }
            // The block is capped at the item's size, so a 500000-byte item downloads 500000
            // bytes; the int cast stays in range because it applies only below the block size.
            if (mItem.getImageSize() < downloadSize)
            {
                downloadSize = (int)mItem.getImageSize();
            }

            EOSException.throwIfSDKError_(SDK.DownloadPartialMovie(mItem.getDirectoryItemRef(), filePath, downloadSize, this));
            mImagePath = filePath;
        }
        catch (EOSException e) {
            mError = e.getError();
            // IDs 34 and 40 become SDK error 268435973, and 268435974 is rebuilt as an SDK error;
            // other errors pass through.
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
