/*
 * Holds clickable state, pressed-state alpha and a background ARGB color on the Java side; reflect
 * pushes them to the native object addressed by ptr, with scale passed as 1.0 on every call.
 */
package jp.co.fenrovex.ic.openglui.common.parts;

/**
 * GLビューの基底クラス
 *
 */
public class GUViewBase {

	private boolean mIsClickable = false;
	private float mPressedAlpha = 1.0f;
	/**
	 * Stays 0 until setBgArgb is called and is sent as is by reflect.
	 */
	private int mBgArgb;

	public void setClickable(
			boolean isClickable
		) {
		mIsClickable = isClickable;
	}

	public boolean isClickable(
	        ){
		return mIsClickable;
	}

	public void setPressedAlpha(
			float pressedAlpha
		) {
		mPressedAlpha = pressedAlpha;
	}

	public float getPressedAlpha(
	        ) {
		return mPressedAlpha;
	}

	public void setBgArgb(
			int bgArgb
		) {
		mBgArgb = bgArgb;
	}

	protected void reflect(
			long ptr
		) {

		setup( ptr, 1.0f, mPressedAlpha, mIsClickable );
		setBgArgb( ptr, mBgArgb );
	}

	private native void setup(
			long ptr,
			float scale,
			float pressedAlpha,
			boolean isClick
			);
	private native void setBgArgb(
			long ptr,
			int bgArgb
			);
}
