/*
 * Holds a CCImageActivity and a CameraItem in two final fields so both can be passed together as
 * one value.
 */
package app.image;

import com.fenrovex.eos.CameraItem;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class ActivityItemPair {
    public final CCImageActivity activity;
    public final CameraItem item;

    public ActivityItemPair(CCImageActivity activity, CameraItem item) {
        this.activity = activity;
        this.item = item;
    }
}
