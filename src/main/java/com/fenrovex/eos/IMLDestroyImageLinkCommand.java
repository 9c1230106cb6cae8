/*
 * Command that asks the image-link singleton to destroy its service, with an empty completion
 * listener, and records any failure in mError.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Use this class for EOS_CommandID.Command.
 * 
 */
class IMLDestroyImageLinkCommand extends EOSCommand {
	public IMLDestroyImageLinkCommand() {
		super(EnumSet.of(EOSCommand.EOS_CommandID.Command));
	}

	@Override
	public void executeCommand() {
		// Destroy
		try {
			IMLImageLinkUtil.getInstance().destroy(
					new ImageLinkService.DestroyEndListener() {
						@Override
						public void onDestroyEnd() {
						}
					});
		}
		// EOS exeption
		catch (EOSException exception_) {
			mError = exception_.getError();
		}
		// Exeption
		catch (Exception exception_) {
			// Any non-EOS exception is reported as UNKNOWNERROR.
			mError = EOSError.UNKNOWNERROR;
		}
	}
}
