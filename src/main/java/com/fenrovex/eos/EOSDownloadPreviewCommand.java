/*
 * Downloads a preview JPEG of an item through the SDK, saving it in the shared download directory
 * under a .jpg name, and reports the path or a mapped error.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

class EOSDownloadPreviewCommand extends EOSDownloadItemCommand {
	public EOSDownloadPreviewCommand( EOSCamera camera, EOSItem item, EOSCamera.EOSProgressOperation downloadCancel ) {
		super(camera, item, null, downloadCancel,
				EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadPreviewCommand));
	}

	public EOSDownloadPreviewCommand( EOSCamera camera, EOSItem item ) {
		super(camera, item, null);
	}

	@Override
	public void executeCommand()
	{
		String filePath = sDirPath + "/" + mItem.getParentDirectoryItemRef() + mItem.getItemName();
		// The pattern is a regular expression: only a trailing ".CR2" extension is replaced.
		// "10IMG_0001.CR2" becomes "10IMG_0001.jpg".
		filePath = filePath.replaceAll("\\.CR2$", ".jpg");
        SDK.ObjectContainer ir_array = new SDK.ObjectContainer();

		try
		{
            mItem.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);
            // mImagePath is set only when throwIfSDKError_ does not throw, so a failed download
            // leaves it unchanged.
            EOSException.throwIfSDKError_(SDK.DownloadPreview(mCamera.getCameraRef(), mItem.getDirectoryItemRef(), filePath, ir_array, mObjectContainer));
            mImagePath = filePath;
		}
		catch (EOSException e) {
            // On failure the SDK may have filled ir_array; when it did, its integer is stored as
            // the item's support value before the error is recorded.
            if (ir_array.getObject() != null)
            {
                mItem.setItemSupport(ir_array.getInteger());
            }

			mError = e.getError();
            // IDs 34 and 40 collapse into SDK error 268435973, and 268435974 is rebuilt as an SDK
            // error; all other IDs are kept.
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
