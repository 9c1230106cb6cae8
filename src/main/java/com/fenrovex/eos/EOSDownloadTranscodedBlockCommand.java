/*
 * Downloads a transcoded block of an item to the path given through setDownloadPath. cancel() can
 * stop it through both the command's container and an SDK-wide flag.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

class EOSDownloadTranscodedBlockCommand extends EOSDownloadItemCommand {
	/**
	 * Stays null until setDownloadPath is called and is handed to the SDK as it is, so that call
	 * must come before executeCommand.
	 */
	protected String mDownloadPath;
	public EOSDownloadTranscodedBlockCommand( EOSCamera camera, EOSItem item ) {
		super(camera, item, null);
	}

	public EOSDownloadTranscodedBlockCommand( EOSCamera camera, EOSItem item, EOSCamera.EOSProgressOperation downloadCancel ) {
		super(camera, item, null, downloadCancel,
				EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadTranscodedBlock));
	}

	@Override
	public void executeCommand()
	{
		String filePath = sDirPath + "/" + mItem.getParentDirectoryItemRef() + mItem.getItemName();

		try
		{
            mItem.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);
            // The data is written to mDownloadPath, while mImagePath below receives the name built
            // from sDirPath.
            int error = SDK.DownloadTranscodedBlock(mCamera.getCameraRef(), mItem.getDirectoryItemRef(), mDownloadPath, mObjectContainer);
			EOSException.throwIfSDKError_(error);

			if (error == 0)
			{
				mImagePath = filePath;
			}

		} catch (EOSException e)
		{
			mError = e.getError();
			// IDs 34 and 40 become 268435973, while 268435974 and 268435983 are each rebuilt as
			// SDK errors.
			if (mError.getErrorID() == 34
                    || mError.getErrorID() == 40)
			{
				mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435973);
            }
			else if (mError.getErrorID() == 268435974)
			{
				mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435974);
            }
			else if (mError.getErrorID() == 268435983)
			{
				mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435983);
			}
		} catch (Exception e)
		{
			mError = EOSError.UNKNOWNERROR;
		}
	}

    @Override
    public synchronized void cancel() {
        mObjectContainer.setObject(Boolean.TRUE);
        SDK.SetIsTranscodedBlockCanceled(true);
    }

	@Override
	protected void setDownloadPath( String downloadPath ) {
		mDownloadPath = downloadPath;
	}
}
