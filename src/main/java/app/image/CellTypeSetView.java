/*
 * Runs the panel of cell-size choices that opens over the image screen and handles taps on its
 * tagged children. A tap on a child that carries a MultiViewType moves the highlight to that child
 * and closes the panel through the owner activity. Only when that type differs from the stored one
 * does it save the type, refresh the activity's view-change button, resize the multi-view cells
 * and log an analytics event. The owner is cleared on detach, so taps after that skip all activity
 * work.
 */
package app.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.analytics.ConnectivityCheck;
import app.analytics2.CameraAnalytics;

import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.MultiViewType;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

/*
 * There is a view of the operation table for the table type changing processing ,
 *  as a subclass of FrameLayout
 *
 */
public final class CellTypeSetView extends FrameLayout implements View.OnClickListener {

    /**
     * Child currently drawn as selected. The creator sets it before the first tap, and onClick
     * replaces it.
     */
    public View selectedView;
    /**
     * Activity that hosts the panel. It is null until the creator attaches it, and null again
     * after detach.
     */
    public CCImageActivity owner;

    public CellTypeSetView(Context context) {
        super(context);
    }

    @Override
    public final void onClick(View view) {
        // The panel itself also uses this listener but has no tag, so a tap outside the four
        // choices gives null and does nothing.
        MultiViewType viewType = (MultiViewType) view.getTag();
        if (viewType != null) {
            View previous = selectedView;
            if (previous != null) {
                previous.setSelected(false);
            }
            view.setSelected(true);
            selectedView = view;

            CCImageActivity captureViewHolder = owner;
            if (captureViewHolder != null) {
                CCImageActivity activity = captureViewHolder;
                // The panel closes even when the chosen type matches the stored one.
                activity.removeCellTypeView();
                AppPreferences appPreferences = AppPreferences.instance;
                if (appPreferences.getMultiViewType() != viewType) {
                    SharedPreferences.Editor editor = appPreferences.editor;
                    if (editor != null) {
                        // The type is stored by ordinal, so reordering the MultiViewType constants
                        // would change what saved values mean.
                        editor.putInt("IMAGE_SET_MULTI_VIEW_TYPE", viewType.ordinal());
                        appPreferences.editor.commit();
                    }
                    activity.updateViewChangeButton();

                    MultiImageView imageShowingOwner = activity.showingView.multiView;

                    if (imageShowingOwner != null) {
                        imageShowingOwner.updateCellSize(true);
                    }
                    CameraAnalytics cameraAnalytics = CameraAnalytics.INSTANCE;
                    if (cameraAnalytics.loggingEnabled) {
                        Bundle bundle = ConnectivityCheck.createStringBundle("mode", String.valueOf(viewType));
                        cameraAnalytics.firebaseAnalytics.sendEvent(bundle, "cc_image_change_multi_view");
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.owner = null;
    }
}
