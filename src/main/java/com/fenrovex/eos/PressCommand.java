/*
 * Sends one of two SDK commands to the camera and stores the outcome in status.
 */
package com.fenrovex.eos;

public final class PressCommand extends BaseCameraCommand
{
	public int mode;

	@Override
	public final void onExecute()
	{
		try
		{
			int p;
			// The constructor never sets mode, so it stays 0 and selects 264 unless assigned
			// first; any nonzero value selects 263.
			if (mode == 0)
				p = SDK.EdsSendCommand(camera.cameraRef, 264, 0);
			else
				p = SDK.EdsSendCommand(camera.cameraRef, 263, 0);

			SdkException.throwIfError(p);
		}
		catch (SdkException e)
		{
			status = e.error;
		}
		catch (Exception e)
		{
			status = CameraErrorCode.ERROR_COMMON_5;
		}
	}

	public PressCommand(EOSCamera camera)
	{
		super(camera);
	}
}
