/*
 * Click listener for the orientation and quality picker: action 0 selects horizontal, 1 vertical,
 * and any other value applies the quality held in the clicked view's tag.
 */
package app.livestream.listener;

import android.view.View;

import com.fenrovex.eos.LiveStreamQuality;

public final class SelectionClickListener implements View.OnClickListener {
    public final int action;
    public final OrientationQualityView view;

    public SelectionClickListener(OrientationQualityView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        OrientationQualityView f = this.view;
        switch (this.action) {
            case 0:
                OrientationQualityView.selectHorizontal(f);
                break;
            case 1:
                OrientationQualityView.selectVertical(f);
                break;
            default:
                // Here view is the clicked parameter, not the field; a tag that isn't a
                // LiveStreamQuality is ignored, and the current vertical flag is passed on
                // unchanged.
                if (view.getTag() instanceof LiveStreamQuality) {
                    f.updateSelection((LiveStreamQuality) view.getTag(), f.selectedVertical);
                }
                break;
        }
    }
}
