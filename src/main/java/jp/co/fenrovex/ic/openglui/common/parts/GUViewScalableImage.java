/*
 * Image view whose only extra setting is a height-to-width ratio, sent to native after the base
 * settings.
 */
package jp.co.fenrovex.ic.openglui.common.parts;

/**
 * 拡大縮小可能なGL画像ビュー
 *
 */
public class GUViewScalableImage extends GUViewBase {

	private final long mImageId;
	/**
	 * Stays -1.0 and is still sent by reflect unless setHeightPerWidth is called.
	 */
	private float mHeightPerWidth = -1.0f;

	public GUViewScalableImage(int imageId) {
		mImageId = imageId;
	}

	public int getImageId() {
		return (int)mImageId;
	}

	public void setHeightPerWidth(float heightPerWidth) {
		mHeightPerWidth = heightPerWidth;
	}

	@Override
	public void reflect(long ptr) {

		super.reflect(ptr);
		setHeightPerWidth(ptr, mHeightPerWidth);
	}

	private native void setHeightPerWidth(long ptr, float heightPerWidth);
}
