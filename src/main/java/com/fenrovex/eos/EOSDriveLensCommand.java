/*
 * Sends SDK command 259 with the caller's parameter to the camera, storing an SDK error or, for
 * any other exception, UNKNOWNERROR.
 */
package com.fenrovex.eos;

class EOSDriveLensCommand extends EOSCameraCommand {
	private int		mParameter;
	
	public EOSDriveLensCommand( EOSCamera camera, int parameter ) {
		super( camera );

		mParameter = parameter;
	}
	
	@Override
	public void executeCommand() {
		try {
			EOSException.throwIfSDKError_(SDK.EdsSendCommand(mCamera.getCameraRef(), 259, mParameter ));
		} catch( EOSException e ) {
			mError = e.getError();
		}
		catch( Exception e ) {
			mError = EOSError.UNKNOWNERROR;
		}
	}
}
