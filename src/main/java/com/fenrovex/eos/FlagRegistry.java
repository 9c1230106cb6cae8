/*
 * Map of per-key flags in which only a stored Boolean.TRUE counts as set; a missing key or FALSE
 * reads as false.
 */
package com.fenrovex.eos;

import java.util.HashMap;

public final class FlagRegistry
{
	public HashMap<RemoteKey, Boolean> flags = null;

	public FlagRegistry()
	{
		flags = new HashMap<RemoteKey, Boolean>();
	}

	public final boolean isSet(RemoteKey key)
	{
		return Boolean.TRUE.equals(flags.get(key));
	}

}
