/*
 * Sends the stored transfer status to the SDK for this camera and records failures in status: an
 * SdkException keeps its own error, any other exception becomes ERROR_COMMON_5.
 */
package com.fenrovex.eos;

public final class AutoTransferStatusCommand extends BaseCameraCommand
{
	public final int status2;

	public AutoTransferStatusCommand(EOSCamera camera, int status)
	{
		super(camera);
		status2 = status;
	}

	@Override
	public final void onExecute()
	{
		try
		{
			int p = SDK.EdsNotifyAutoTransferStatus(camera.cameraRef, status2);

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

}
