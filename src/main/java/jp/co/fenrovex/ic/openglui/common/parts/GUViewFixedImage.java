/*
 * Image view whose image id and attribute id are fixed at construction, plus gravity, four
 * margins, a pinch-in display flag and visibility. reflect sends the base settings first, then
 * each of these, to the native object at ptr.
 */
package jp.co.fenrovex.ic.openglui.common.parts;

import jp.co.fenrovex.ic.openglui.common.support.GUConst;

/**
 * GL画像ビュー
 *
 */
public class GUViewFixedImage extends GUViewBase {

	private final long mImageId;
	private final int mAttributeId;
	/**
	 * Defaults: center gravity, zero margins, pinch-in flag false, visible.
	 */
	private int mGravity = GUConst.GRAVITY_CENTER;
	private float mMarginLeft;
	private float mMarginRight;
	private float mMarginTop;
	private float mMarginBottom;
	private boolean mIsShowIfPichedIn = false;
	private boolean mIsVisible = true;

	public GUViewFixedImage(int imageId, int attributeId) {
		// The int id is widened to long for storage, so the cast back in getImageId returns it
		// unchanged.
		mImageId = imageId;
		mAttributeId = attributeId;
	}

	public int getImageId() {
		return (int)mImageId;
	}

	public int getAttributeId() {
		return mAttributeId;
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	/**
	 * Sets all four sides to one value; the per-side setters can then override single sides.
	 */
	public void setMargin(float margin) {
		mMarginLeft = margin;
		mMarginRight = margin;
		mMarginTop = margin;
		mMarginBottom = margin;
	}
	public void setMarginLeft(float marginLeft) {
		mMarginLeft = marginLeft;
	}

	public void setMarginRight(float marginRight) {
		mMarginRight = marginRight;
	}

	public void setMarginTop(float marginTop) {
		mMarginTop = marginTop;
	}

	public void setMarginBottom(float marginBottom) {
		mMarginBottom = marginBottom;
	}

	public void setShowIfPinchedIn(boolean isShow) {
		mIsShowIfPichedIn = isShow;
	}

	public void setVisible(boolean isVisible) {
		mIsVisible = isVisible;
	}

	@Override
	public void reflect(long ptr) {

		super.reflect(ptr);
		setGravity(ptr, mGravity);
		setMargin(ptr, mMarginLeft, mMarginRight, mMarginTop, mMarginBottom);
		setShowIfPinchedIn(ptr, mIsShowIfPichedIn);
		setVisible( ptr, mIsVisible );
	}

	private native void setGravity(long ptr, int gravity);
	private native void setMargin(long ptr, float left, float right, float top, float bottom);
	private native void setShowIfPinchedIn(long ptr, boolean isShow);
	private native void setVisible(long ptr, boolean isVisible);
}
