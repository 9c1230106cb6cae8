/*
 * Loads the native MyJniUtil library when the class is initialized and exposes two native JPEG
 * calls, each taking a byte array and its size.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;

public abstract class MyUtilLibSDK {

	public static class ObjectContainer {
		private Object mObject = null;

		public ObjectContainer(){
		}

		public final int getValue(){
			// Unboxing throws unless the held object is a non-null Integer.
			return(Integer) mObject;
		}
	}

	static {
		System.loadLibrary("MyJniUtil");
	}

	public static native int tjDecompressJNI(byte[] jpegBitmap,	int bitmapSize, Bitmap bmp);
	public static native int tjDecompressHeaderJNI(byte[] jpegBitmap, int bitmapSize, Object width, Object height);
}
