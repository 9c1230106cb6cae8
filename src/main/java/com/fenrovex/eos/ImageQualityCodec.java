/*
 * Holds three quality bytes, each defaulting to 1, and converts two of them to codes: primary to 1
 * through 4 and secondary to 5 through 10.
 */
package com.fenrovex.eos;

/**
 * Maps the raw byte values to numbered codes; unknown values give 0.
 */
public final class ImageQualityCodec
{
	public byte tertiary = 1;
	public byte secondary = 1;
	public byte primary = 1;

	public final int primaryCode()
	{
		// With the default bytes, primaryCode gives 1 and secondaryCode gives 5.
		if (primary == 16)
			return 4;
		else if (primary == 1)
			return 1;
		else if (primary == 2)
			return 2;
		else if (primary == 3 || primary == -125)
			return 3;
		return 0;
	}

	public final int secondaryCode()
	{
		if (secondary == 16)
			return 10;
		else if (secondary == 1)
			return 5;
		else if (secondary == 2)
			return 6;
		else if (secondary == 3)
			return 7;
		else if (secondary == 4 || secondary == -124)
			return 8;
		else if (secondary == 5)
			return 9;
		return 0;
	}

}
