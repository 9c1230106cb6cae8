/*
 * On a successful reply that carries an ObjectProperty, copies its data size into the command's
 * objectSize and its approximate size into objectOffset. Any other reply leaves the command
 * unchanged, and the error code is returned as it came.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DownloadThumbSizeListener implements ImageLinkService.ResponseListener
{
	public final IMLDownloadThumbCommand command;

	public DownloadThumbSizeListener(IMLDownloadThumbCommand command)
	{
		this.command = command;
	}

	@Override
	public final int onResponse(int mlError, Object data)
	{
		if (mlError == 0 && data instanceof ImageLinkService.ObjectProperty)
		{
			ImageLinkService.ObjectProperty property = (ImageLinkService.ObjectProperty)data;
			IMLDownloadThumbCommand command = this.command;
			command.objectSize = property.getDataSize();
			command.objectOffset = property.getApproxDataSize();
		}
		return mlError;
	}

}
