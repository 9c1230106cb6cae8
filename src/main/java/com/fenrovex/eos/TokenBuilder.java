/*
 * Gathers token values and builds an a_2 from them, rejecting input that lacks required values.
 * release() instead treats the same slots as lock objects and a USB connection, and clears them.
 */
package com.fenrovex.eos;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import app.util.StringUtil;
import x7.a_2;
import usb.UsbInputBuffer;

/**
 * Holds the values of a token entry under construction; release() frees
 * the USB resources that are kept in the same slots.
 */
public final class TokenBuilder
{
	public Object scope;
	public int registrationStatus;
	public Object expiresInSecs;
	public Object idToken;
	public Object tokenCreationEpochInSecs;
	public Object tokenType;
	public Object accessToken;

	public final a_2 build()
	{
		String missing = "";

		// registrationStatus counts as missing only when it is 0, and the two time values only
		// when null. For example, with only expiresInSecs unset, the message reads "Missing
		// required properties: expiresInSecs".
		if (registrationStatus == 0)
			missing += " registrationStatus";

		if (expiresInSecs == null)
			missing += " expiresInSecs";

		if (tokenCreationEpochInSecs == null)
			missing = StringUtil.join(missing, " tokenCreationEpochInSecs");

		if (!missing.isEmpty())
			throw new IllegalStateException("Missing required properties:" + missing);

		return new a_2(
			(String)accessToken,
			registrationStatus,
			(String)tokenType,
			(String)scope,
			(Long)expiresInSecs,
			(Long)tokenCreationEpochInSecs,
			(String)idToken);
	}

	public final void release()
	{
		// release() expects expiresInSecs to hold a CameraEventHandler2, tokenCreationEpochInSecs
		// a UsbInputBuffer, and idToken a UsbInterface; other types throw ClassCastException.
		if (expiresInSecs != null)
		{
			synchronized ((CameraEventHandler2)expiresInSecs)
			{
				expiresInSecs = null;
			}
		}

		if (tokenCreationEpochInSecs != null)
		{
			synchronized ((UsbInputBuffer)tokenCreationEpochInSecs)
			{
				tokenCreationEpochInSecs = null;
			}
		}

		if (scope != null)
		{
			((UsbDeviceConnection)scope).releaseInterface((UsbInterface)idToken);
			((UsbDeviceConnection)scope).close();
			scope = null;
		}

		if (tokenType != null)
			tokenType = null;
	}

}
