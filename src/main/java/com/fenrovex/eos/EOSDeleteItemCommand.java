/*
 * Deletes one item's directory entry on the camera through the SDK, recording any failure in
 * mError instead of throwing it.
 */
package com.fenrovex.eos;

class EOSDeleteItemCommand extends EOSCameraCommand {
	EOSItem mItem;

	public EOSDeleteItemCommand(EOSCamera camera, EOSItem item) {
		super(camera);
		mItem = item;
	}

	public EOSItem getItem() {
		return mItem;
	}

	@Override
	public void executeCommand() {
		try {
			EOSException.throwIfSDKError_(SDK.EdsDeleteDirectoryItem(mItem.getDirectoryItemRef()));
		} catch (EOSException e) {
			mError = e.getError();
		} catch (Exception e) {
			mError = EOSError.UNKNOWNERROR;
		}
	}
}
