/*
 * Sets the command's exists flag from an object-ID list reply: true when the total count is above
 * zero. On error, exists is left unchanged and the error code is returned as it came.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class ObjectExistResponseListener implements ImageLinkService.ResponseListener
{
	public final IMLGetCameraObjectExistCommand command;

	public ObjectExistResponseListener(IMLGetCameraObjectExistCommand command)
	{
		this.command = command;
	}

	@Override
	public final int onResponse(int mlError, Object data)
	{
		if (mlError == 0)
		{
			if (0L < ((ImageLinkService.RetObjectIDList)data).getTotalNumber())
				command.exists = true;
			else
				command.exists = false;
		}
		return mlError;
	}

}
