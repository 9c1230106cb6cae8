/*
 * Sends a status command to the camera and forwards the caller's command code and input parameter
 * unchanged to EdsSendStatusCommand. An SDK failure becomes the stored mError, and any other
 * exception is stored as UNKNOWNERROR.
 */
package com.fenrovex.eos;

class EOSSendStatusCommand extends EOSCameraCommand
{
	
	protected int mStatusCommand;
	protected int mInParam;

	/*************************************************************************/

	public EOSSendStatusCommand(EOSCamera camera, int command, int param)
	{
		super(camera);
		mStatusCommand = command;
		mInParam = param;
	}

	/*************************************************************************/

	@Override
	public void executeCommand()
	{
		try
		{
			EOSException.throwIfSDKError_(SDK.EdsSendStatusCommand(mCamera.getCameraRef(),
					mStatusCommand, mInParam));
		}
		catch (EOSException ex)
		{
			mError = ex.getError();
		}
		catch (Exception ex)
		{
			mError = EOSError.UNKNOWNERROR;
		}
	}

	/*************************************************************************/	

}
