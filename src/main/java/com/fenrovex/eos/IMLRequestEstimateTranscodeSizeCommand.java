/*
 * Gets an item's size and transferred amount, reusing the values cached on the item and asking the
 * camera, via command 21 and an EstimateSizeListener bound to this command, only when both are
 * zero.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLRequestEstimateTranscodeSizeCommand extends EOSRequestEstimateTranscodeSizeCommand {
	public long resultSize;
	public long transferredSize;

	public IMLRequestEstimateTranscodeSizeCommand(final EOSCamera camera, final CameraItem item) {
		super(camera, item);
	}

	@Override
	public void onExecute() {
		CameraItem item = this.item;
		try {
			CameraFolderItem unknownItem = (CameraFolderItem) item;
			this.transferredSize = unknownItem.getProgress();
			this.resultSize = item.fileSize.longValue();

			// Once either cached value is nonzero, later runs skip the camera request.
			if ((transferredSize == 0) && (resultSize == 0)) {
				ImageLinkManager cm = ImageLinkManager.instance;

				ImageLinkService.RequestObjectProperty objectProperty = new ImageLinkService.RequestObjectProperty(new ImageLinkService.ObjectIDType(item.objectId, unknownItem.getBufferSize()), 0L);
				int result = cm.sendCommand(
						21,
						objectProperty,
						new EstimateSizeListener(this), null);
				// A nonzero send result fails the command before any cached value is overwritten.
				SdkException.throwIfConditionMet(result != 0, new CameraErrorCode(268435473));

				item.setFileSize(this.resultSize);
				unknownItem.setProgress(this.transferredSize);
			}

			// The size reported here is the transferred amount, not the file size.
			this.size = this.transferredSize;
		} catch (SdkException e) {
			this.status = e.error;
		} catch(Exception e) {
			this.status = CameraErrorCode.ERROR_GENERIC;
		}
	}
}
