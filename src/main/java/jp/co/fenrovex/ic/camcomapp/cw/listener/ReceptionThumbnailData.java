/*
 * Mutable holder for a pushed thumbnail's metadata: type, original width and height, geotag flag
 * and capture time. It is filled either by the five-argument constructor or field by field with
 * setters. PushEventNotifier hands it unchanged to the reception listener.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public class ReceptionThumbnailData {
    private int type;
    private int originalWidth;
    private int originalHeight;
    private boolean geotag;
    private double captureTime;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getOriginalWidth() {
		return originalWidth;
	}
	public void setOriginalWidth(int originalWidth) {
		this.originalWidth = originalWidth;
	}
	public int getOriginalHeight() {
		return originalHeight;
	}
	public void setOriginalHeight(int originailHeight) {
		this.originalHeight = originailHeight;
	}
	public boolean isGeotag() {
		return geotag;
	}
	public void setGeotag(boolean geotag) {
		this.geotag = geotag;
	}
	public double getCaptureTime() {
		return captureTime;
	}
	public void setCaptureTime(double captureTime) {
		this.captureTime = captureTime;
	}
	/**
	 * Leaves every field at its Java default, zero or false, until the setters run.
	 */
	public ReceptionThumbnailData() {
    }
	public ReceptionThumbnailData(int type, int originalWidth, int originailHeight, boolean geotag,
			double captureTime) {
		this.type = type;
		this.originalWidth = originalWidth;
		this.originalHeight = originailHeight;
		this.geotag = geotag;
		this.captureTime = captureTime;
	}

}
