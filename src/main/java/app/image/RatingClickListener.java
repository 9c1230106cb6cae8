/*
 * Click listener for two buttons of a rating view. Each click cancels the pending rating, then
 * reports code 7 for kind 0 or 8 for any other kind, with a null camera item, to the view's
 * callback if one is set.
 */
package app.image;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageRatingView;

public final class RatingClickListener implements View.OnClickListener {
    public final int actionKind;
    public final CCImageRatingView ratingView;

    public RatingClickListener(CCImageRatingView view, int actionKind) {
        this.actionKind = actionKind;
        this.ratingView = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionKind) {
            case 0:
                // The pending rating is cancelled even when no callback is registered.
                this.ratingView.cancelPendingRating();
                CassistResultCallback cassistResultCallback = this.ratingView.ratingCallback;
                if (cassistResultCallback != null) {
                    cassistResultCallback.onResult(7, null);
                    break;
                }
                break;
            default:
                this.ratingView.cancelPendingRating();
                CassistResultCallback cassistResultCallback2 = this.ratingView.ratingCallback;
                if (cassistResultCallback2 != null) {
                    cassistResultCallback2.onResult(8, null);
                    break;
                }
                break;
        }
    }
}
