/*
 * Pairs a camera item with a bitmap; both references are final.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;

public final class ThumbnailEntry
{
	public final CameraItem item;
	public final Bitmap bitmap;

	public ThumbnailEntry(CameraItem item, Bitmap bitmap)
	{
		this.item = item;
		this.bitmap = bitmap;
	}

}
