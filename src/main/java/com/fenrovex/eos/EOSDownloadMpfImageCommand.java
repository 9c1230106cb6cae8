/*
 * Downloads an item's MPF image into an "EOSMpfImage" directory under the app's files directory
 * and records either the saved path or a mapped error on the command.
 */
package com.fenrovex.eos;

import java.io.File;
import java.util.EnumSet;

class EOSDownloadMpfImageCommand extends EOSDownloadItemCommand {
    /**
     * Static, so one directory path serves every instance; each construction checks it again.
     */
    protected static String sDirPath;
    public EOSDownloadMpfImageCommand( EOSCamera camera, EOSItem item, EOSCamera.EOSProgressOperation downloadCancel ) {
        super(camera, item, null, downloadCancel,
                EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadMpfImageCommand));

        // A cached path whose directory has since been removed is dropped, so the directory is
        // created again below.
        if (sDirPath != null)
        {
            File file_ = new File(sDirPath);
            if (!file_.exists()) sDirPath = null;
        }
        if (sDirPath == null)
        {
            File file = new File(EOSCore.instance.context.getFilesDir(), "EOSMpfImage");

            if (!file.exists())
            {
                file.mkdirs();
            }
            sDirPath = file.getPath();
        }
    }

    public EOSDownloadMpfImageCommand( EOSCamera camera, EOSItem item ) {
        this(camera, item, null);
    }

    @Override
    public void executeCommand()
    {
        // The parent directory reference is put before the name. Reference 10 and "IMG_0001.JPG"
        // give ".../10IMG_0001.JPG", so items with the same name in different folders get distinct
        // files.
        String filePath = sDirPath + "/" + mItem.getParentDirectoryItemRef() + mItem.getItemName();

        try
        {
            mItem.setDownloadStateMpf(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);
            EOSException.throwIfSDKError_(SDK.DownloadMpfImage(mItem.getDirectoryItemRef(), filePath, this));
            mImagePath = filePath;
        }
        catch (EOSException e) {
            mError = e.getError();
            // IDs 34 and 40 are both reported as SDK error 268435973, and 268435974 is rebuilt
            // with the SDK error type; any other error is kept as thrown.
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
