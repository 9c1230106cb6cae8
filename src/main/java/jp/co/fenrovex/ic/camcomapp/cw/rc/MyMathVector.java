/*
 * Holds a 2D vector as a start point (x0, y0) and an end point (x1, y1) and measures its direction
 * in degrees, either alone or relative to another vector.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc;

public class MyMathVector
{
	float x0, x1, y0, y1;

	public MyMathVector()
	{
		x0 = 0;
		y0 = 0;
		x1 = 0;
		y1 = 0;
	}

	public MyMathVector( float irx0, float iry0, float irx1, float iry1)
	{
		set( irx0, iry0, irx1, iry1 );
	}

	public MyMathVector(float irx1, float iry1) {
		set(0, 0, irx1, iry1);
	}

	public void set( float irx0, float iry0, float irx1, float iry1 )
	{
		x0 = irx0;
		y0 = iry0;
		x1 = irx1;
		y1 = iry1;
	}

	float vectorX()
	{
		return (x1 - x0);
	}

	float vectorY()
	{
		return (y1 - y0);
	}

	float getAngle()
	{
		float X = vectorX();
		float Y = vectorY();

		// acos yields 0..180 degrees, and a negative Y mirrors it into 180..360, so (0,-1) gives
		// 270; a zero-length vector gives NaN.
		double wangle = (Math.acos(X / Math.sqrt((double) X * X + (double) Y * Y))) / (Math.PI) * 180;
		if (Y < 0)
		{
			wangle = 360 - wangle;
		}

		return (float) wangle;
	}

	float getAngle( MyMathVector prevMyVector )
	{
		float Angle = getAngle() - prevMyVector.getAngle();

		if( (0 <= Angle) && (Angle < 180) )
		{
			return Angle;
		}

		// Otherwise both angles are mapped into -180..180 and subtracted, so current 10 and
		// previous 350 give 10-(-10)=20.
		float Angle_P = getAngle();
		if (Angle_P >= 180)
		{
			Angle_P = (360 - Angle_P) * -1;
		}

		float Angle_L = prevMyVector.getAngle();
		if (Angle_L >= 180)
		{
			Angle_L = (360 - Angle_L) * -1;
		}

		Angle = Angle_P - Angle_L;

		if (Angle >= 180)
		{
			Angle = (360 - Angle) * -1;
		}

		return Angle;
	}
}
