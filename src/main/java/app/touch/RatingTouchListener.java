package app.touch;

import android.view.MotionEvent;
import android.view.View;

import app.image.AssistOverlayLayout;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.DeferredUiAction;

import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconShootButton;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageRatingView;

/**
 * Touch listener of a few press-and-slide controls; kind selects the type of ratingView, the view
 * it serves. Kind 0 is the BLE remote's shoot button. Kind 2 is a button row of the Creative
 * Assist monochrome panel: lifting the finger on a button sends the button's tag value. Kind 3
 * is the star row of the rating view: the stars follow the finger, and the rating is sent to the
 * camera 500 ms after the finger lifts, so quick corrections send only the last value.
 */
public final class RatingTouchListener implements View.OnTouchListener {
    /** Monochrome setting of Creative Assist. */
    public static final int MONOCHROME_PROPERTY = 16778134;
    public static final long RATING_DELAY_MS = 500L;

    public final int kind;
    public final Object ratingView;

    public RatingTouchListener(int kind, Object ratingView) {
        this.kind = kind;
        this.ratingView = ratingView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (this.kind) {
            case 0:
                CCBleRemoconShootButton.handleTouch((CCBleRemoconShootButton) this.ratingView, event);
                return true;
            case 2: {
                AssistOverlayLayout overlay = (AssistOverlayLayout) this.ratingView;
                if (event.getAction() == MotionEvent.ACTION_UP && view.getTag() instanceof Integer
                        && overlay.listener != null) {
                    overlay.listener.onValueChanged(MONOCHROME_PROPERTY, (Integer) view.getTag());
                }
                return false;
            }
            default: {
                CCImageRatingView rating = (CCImageRatingView) this.ratingView;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    int star = CCImageRatingView.hitTestStar(rating, (int) event.getX(), (int) event.getY());
                    if (star != CCImageRatingView.NO_RATING) {
                        rating.setStarSelection(star);
                    }
                    return true;
                }
                if (action == MotionEvent.ACTION_UP) {
                    CameraItem item = rating.currentItem;
                    if (item != null) {
                        rating.handler.removeCallbacksAndMessages(null);
                        rating.pendingItem = item;
                        // The rating goes on as its event: 1 for none, 2 to 6 for 1 to 5 stars.
                        rating.pendingRating = rating.getRating() + 1;
                        rating.handler.postDelayed(new DeferredUiAction(this, rating.pendingRating, item, 5), RATING_DELAY_MS);
                    }
                    return true;
                }
                return action == MotionEvent.ACTION_CANCEL;
            }
        }
    }
}
