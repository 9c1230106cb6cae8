package com.fenrovex.eos;

import java.util.Date;

public final class VersionedStamp implements Cloneable
{
	public final int version;
	public String label;
	public final Date timestamp;

	public VersionedStamp(int version, Date timestamp)
	{
		this.label = null;
		this.version = version;
		this.timestamp = timestamp;
	}

	@Override
	public final VersionedStamp clone() throws CloneNotSupportedException
	{
		// super.clone copies fields shallowly, so the clone shares the same Date as the original.
		VersionedStamp result = (VersionedStamp)super.clone();
		String s;
		// The label is read under this object's lock and written under the clone's lock; the clone
		// gets its own String instance.
		synchronized (this)
		{
			s = label;
		}
		if (s != null)
			s = new String(s);
		synchronized (result)
		{
			result.label = s;
		}
		return result;
	}

	// The old API's names: the image's UTC capture time, and the NMEA text to attach as its GPS tag.
	public final Date getUtcCaptureDate()
	{
		return timestamp;
	}

	public final synchronized void setNmeaGpsStringValue(String nmea)
	{
		label = nmea;
	}
}
