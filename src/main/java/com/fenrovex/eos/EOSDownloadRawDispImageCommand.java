/*
 * Produces a display JPEG for a RAW item, downloading it only when no file exists yet at the
 * target path. Either way the path is recorded for the caller, and on failure a mapped error is
 * recorded instead.
 */
package com.fenrovex.eos;

import java.io.File;
import java.util.EnumSet;

class EOSDownloadRawDispImageCommand extends EOSDownloadItemCommand {
	public EOSDownloadRawDispImageCommand( EOSCamera camera, EOSItem item, EOSCamera.EOSProgressOperation downloadCancel ) {
		super(camera, item, null, downloadCancel,
				EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.DownloadPreviewCommand));
	}

	public EOSDownloadRawDispImageCommand( EOSCamera camera, EOSItem item ) {
		super(camera, item, null);
	}

	@Override
	public void executeCommand()
	{
		String filePath = sDirPath + "/" + mItem.getParentDirectoryItemRef() + mItem.getItemName();
        // Only a trailing ".CR2" is swapped, so items with other extensions keep their own name.
        filePath = filePath.replaceAll("\\.CR2$", ".jpg");
        SDK.ObjectContainer ir_array = new SDK.ObjectContainer();

		File file;
		try
		{
            mItem.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);

            if (filePath != null)
            {
                file = new File(filePath);
                // An existing file is reused as it is and never refreshed here; to force a new
                // download, that file must be removed first.
                if (!file.exists())
                {
                    EOSException.throwIfSDKError_(SDK.DownloadRawDispImage(mCamera.getCameraRef(), mItem.getDirectoryItemRef(), filePath, ir_array, mObjectContainer));
                }

				mImagePath = filePath;
			}
		}
		catch (EOSException e) {
            // The SDK fills ir_array on some failures; its integer becomes the item's support
            // value.
            if (ir_array.getObject() != null)
            {
                mItem.setItemSupport(ir_array.getInteger());
            }
			mError = e.getError();
            // Error IDs 34 and 40 map to SDK error 268435973, and 268435974 is rebuilt as an SDK
            // error; others pass through.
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
