/*
 * Transcodes and fetches one camera item. Command 21 first reads the item's properties through
 * ObjectPropertyListener, then command 22 is repeated through IMLTranscodeResponseListener, with
 * each reply updating offset, repeatFlag and progress on this command. Progress results from
 * buildObjectResult are posted through the handler. The cancel flag set by isCancelable and read
 * by needsMainThread is shared with subclasses, which poll it.
 */
package com.fenrovex.eos;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLStartTranscodeCommand extends EOSStartTranscodeCommand {
	public long resultSize;
	public long transferredSize;
	public int errorCode = 0;
	public long offset;
	public long repeatFlag;
	public long progress;
	public ImageLinkService.RetObjectData objectData;
	public final AtomicBoolean m_cancel = new AtomicBoolean(false);

	public IMLStartTranscodeCommand(final EOSCamera camera, final CameraItem item) {
		super(camera, item);
	}

	@Override
	public final synchronized boolean needsMainThread() {
		return m_cancel.get();
	}

	@Override
	public final boolean isCancelable() {
		synchronized (this) {
			m_cancel.set(true);
		}
		return true;
	}
	
	@Override
	public void onExecute() {
		CameraItem item = this.item;
		try {
			CameraFolderItem unknownItem = (CameraFolderItem) item;
			ImageLinkManager cm = ImageLinkManager.instance;

			int type = unknownItem.getBufferSize();
			ImageLinkService.RequestObjectProperty objectProperty = new ImageLinkService.RequestObjectProperty(
					new ImageLinkService.ObjectIDType(item.objectId, type), 0L);
			int result = cm.sendCommand(
					21,
					objectProperty,
					new ObjectPropertyListener(this), null);
			SdkException.throwIfConditionMet(result != 0, new CameraErrorCode(268435473));
			// The command fails when the reported size and the cached progress are both zero.
			SdkException.throwIfConditionMet((this.resultSize == 0) && (unknownItem.getProgress() == 0), new CameraErrorCode(268435473));

			// A zero size with nonzero cached progress skips the transfer and posts a finished
			// result built for 100.
			if ((this.resultSize == 0) && (0 < unknownItem.getProgress())) {
				ByteMatrixHolder retValue = buildObjectResult(100);
				handler.post(new TimeoutOrPushRunnable(this, 0, retValue));
				return;
			}

			// The item's file size takes transferredSize and its progress takes resultSize; that
			// file size is the length passed in the request below.
			item.setFileSize(this.transferredSize);
			unknownItem.setProgress(this.resultSize);

			ImageLinkService.RequestObjectInformation objectInfo = new ImageLinkService.RequestObjectInformation(item.objectId, type, 0, item.fileSize.longValue(), 0L, 0L);

			// The loop continues while sends succeed, repeatFlag is 1 and progress is below 100;
			// e.g. progress 40 with repeatFlag 1 posts a partial result and sends again.
			do {
				result = cm.sendCommand(
						22,
						objectInfo,
						new IMLTranscodeResponseListener(this), new GenericResponseHandler(4, this));
				if (result == 0) {
					if (this.repeatFlag == 1) {
						ByteMatrixHolder item2 = this.buildObjectResult(this.progress);
						handler.post(new TimeoutOrPushRunnable(this, 0, item2));
					}
					// The offset advances only after a successful send, so each request resumes
					// where the last reply left it.
					objectInfo.setOffset(this.offset);
				}
			} while ((result == 0) && (this.repeatFlag == 1) && this.progress < 100);

			// A camera error code wins over send failures; results -2 and -1 map to different
			// status codes.
			SdkException.throwIfConditionMet((this.errorCode != 0), new CameraErrorCode(this.errorCode));
			SdkException.throwIfConditionMet(result == -2, new CameraErrorCode(268435974));
			SdkException.throwIfConditionMet((result == -1), new CameraErrorCode(268435473));
		} catch (SdkException e) {
			this.status = e.error;
		} catch(Exception e) {
			this.status = CameraErrorCode.ERROR_GENERIC;
		}
	}

	public final ByteMatrixHolder buildObjectResult(final long offset) {
		SDK.DirectoryItemInfo info = new SDK.DirectoryItemInfo();
		CameraItem item = this.item;
		CameraFolderItem unknownItem = (CameraFolderItem) item;
		int type = unknownItem.getBufferSize();
		CameraFolderItem retItem;

		// At 100 or more the result carries a full descriptor named Unknown. plus the type's
		// extension, with format, group, size and progress; below 100 only the object ID is set.
		if (100 <= offset) {
			info.mObjectID = item.objectId;
			info.mFileName = "Unknown.".concat(ImageLinkHelper.getFileExtension(type));
			info.mFormat = ImageLinkHelper.getObjectFormat(type);
			info.mGroupID = item.objectId;
			info.mIsFolder = false;
			retItem = new CameraFolderItem(info);
			retItem.refCount = 65537;
			retItem.setBufferSize(type);
			retItem.setThumbRef(-1879048192L);
			retItem.setItemRef(-1L);
			retItem.setProtected(0);
			retItem.setFileSize(item.fileSize.longValue());
			retItem.setProgress(unknownItem.getProgress());
		} else {
			info.mObjectID = item.objectId;
			retItem = new CameraFolderItem(info);
			retItem.setThumbRef(-1879048192L);
			retItem.setItemRef(-1L);
			retItem.setProtected(0);
			retItem.refCount = 65537;
		}

		// The offset is narrowed to int and becomes the holder's first value.
		return new ByteMatrixHolder((int) offset, 0, 0, retItem);
	}
}
