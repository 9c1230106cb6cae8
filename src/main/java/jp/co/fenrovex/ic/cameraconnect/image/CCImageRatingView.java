/*
 * Lets the user pick a rating of 0 to 5 stars for a camera item, with close and delete buttons.
 * The selected flags of the five star views are the only store of the shown rating:
 * setStarSelection writes them as a run lit from star 1, and getRating reads that run back.
 * Touches on the rating area go to a RatingTouchListener, and clicks on the buttons go to
 * RatingClickListener with codes 0 and 1. A rating held in pendingItem and pendingRating reaches
 * ratingCallback through dispatchRating; hiding the view sends it at once, while detaching drops
 * it.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.StorageTarget;

import app.touch.RatingTouchListener;

import jp.co.fenrovex.ic.cameraconnect.R;

import app.image.CassistResultCallback;
import app.image.RatingClickListener;

import app.util.EventCodeMapper;

public class CCImageRatingView extends RelativeLayout {
    /**
     * Created without a Looper argument, so it posts to the thread that built the view; removing
     * with a null token clears every callback and message it holds.
     */
    public final Handler handler = new Handler();
    public final ImageView star1;
    public final ImageView star2;
    public final ImageView star3;
    public final ImageView star4;
    public final ImageView star5;
    public final ImageButton closeButton;
    public final ImageButton deleteButton;
    public CassistResultCallback ratingCallback;
    public CameraItem currentItem;
    public StorageTarget storageTarget;
    public CameraItem pendingItem;
    public int pendingRating;
    public static final int NO_RATING = 0;
    private static final int ONE_STAR = 1;
    private static final int TWO_STARS = 2;
    private static final int THREE_STARS = 3;
    private static final int FOUR_STARS = 4;
    private static final int FIVE_STARS = 5;

    public CCImageRatingView(Context context, AttributeSet attribute) {
        super(context, attribute);
        // The storage target starts at EOS_STORAGE_TARGET until setItemTargetStorage replaces it.
        this.storageTarget = StorageTarget.EOS_STORAGE_TARGET;
        LayoutInflater.from(context).inflate(R.layout.image_rating_view, this);
        this.star1 = (ImageView) this.findViewById(R.id.image_rating_1);
        this.star2 = (ImageView) this.findViewById(R.id.image_rating_2);
        this.star3 = (ImageView) this.findViewById(R.id.image_rating_3);
        this.star4 = (ImageView) this.findViewById(R.id.image_rating_4);
        this.star5 = (ImageView) this.findViewById(R.id.image_rating_5);
        LinearLayout ratingArea = (LinearLayout) this.findViewById(R.id.rating_select_area);
        RatingTouchListener imageListener = new RatingTouchListener(3, this);
        ratingArea.setOnTouchListener(imageListener);
        this.closeButton = (ImageButton) this.findViewById(R.id.image_rating_close_btn);
        this.closeButton.setOnClickListener(new RatingClickListener(this, 0));
        this.deleteButton = (ImageButton) this.findViewById(R.id.image_rating_delete_btn);
        this.deleteButton.setOnClickListener(new RatingClickListener(this, 1));
    }

    /**
     * getLeft and the other bounds are relative to the parent, so x and y must be in the parent's
     * coordinates; Rect.contains includes the left and top edges but not the right and bottom
     * ones.
     */
    public static boolean containsPoint(View view, int x, int y) {
        Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect.contains(x, y);
    }

    public final void cancelPendingRating() {
        // Removes all queued work first, then sends the held rating at once instead of discarding
        // it.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object) null);
            // A pending rating of 0 counts as nothing to send.
            if (this.pendingItem != null && this.pendingRating != 0) {
                this.dispatchRating(this.pendingRating, this.pendingItem);
            }
        }
        this.pendingItem = null;
        this.pendingRating = 0;
    }

    public final void dispatchRating(int rating, CameraItem item) {
        // With no callback set the rating is dropped, but the pending fields are still cleared.
        if (this.ratingCallback != null) {
            this.ratingCallback.onResult(rating, item);
        }

        this.pendingItem = null;
        this.pendingRating = 0;
    }

    // Returns the number of the star under the point, or 0 if there is none.
    public static int hitTestStar(CCImageRatingView view, int x, int y) {
        // Stars are tested from 1 to 5 and the first hit wins, so overlapping bounds resolve to
        // the lower star.
        if (containsPoint(view.star1, x, y)) {
            return ONE_STAR;
        } else if (containsPoint(view.star2, x, y)) {
            return TWO_STARS;
        } else if (containsPoint(view.star3, x, y)) {
            return THREE_STARS;
        } else if (containsPoint(view.star4, x, y)) {
            return FOUR_STARS;
        } else {
            return containsPoint(view.star5, x, y) ? FIVE_STARS : NO_RATING;
        }
    }

    public final void setStarSelection(int rank) {
        int rating = this.getRating();
        // Nothing changes when the requested rank equals the current one.
        if (rating != rank) {
            // A rank of -1 clears the stars only when exactly one star is lit, e.g. current 1 and
            // rank -1 give 0; with current 2 and rank -1 no branch below matches and the stars
            // stay as they are.
            if (rating == 1 && rank == -1) {
                rank = 0;
            }

            // Each rank from 0 to 5 lights that many stars counted from star 1; a rank outside 0
            // to 5 changes nothing.
            if (rank == 0) {
                this.star1.setSelected(false);
                this.star2.setSelected(false);
                this.star3.setSelected(false);
                this.star4.setSelected(false);
                this.star5.setSelected(false);
            } else if (rank == 1) {
                this.star1.setSelected(true);
                this.star2.setSelected(false);
                this.star3.setSelected(false);
                this.star4.setSelected(false);
                this.star5.setSelected(false);
            } else if (rank == 2) {
                this.star1.setSelected(true);
                this.star2.setSelected(true);
                this.star3.setSelected(false);
                this.star4.setSelected(false);
                this.star5.setSelected(false);
            } else if (rank == 3) {
                this.star1.setSelected(true);
                this.star2.setSelected(true);
                this.star3.setSelected(true);
                this.star4.setSelected(false);
                this.star5.setSelected(false);
            } else if (rank == 4) {
                this.star1.setSelected(true);
                this.star2.setSelected(true);
                this.star3.setSelected(true);
                this.star4.setSelected(true);
                this.star5.setSelected(false);
            } else if (rank == 5) {
                this.star1.setSelected(true);
                this.star2.setSelected(true);
                this.star3.setSelected(true);
                this.star4.setSelected(true);
                this.star5.setSelected(true);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Unlike a visibility change, detaching discards the pending rating without sending it.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object) null);
            this.pendingItem = null;
            this.pendingRating = NO_RATING;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Comparing with this ignores visibility changes reported for ancestors; only this view
        // becoming INVISIBLE or GONE sends the pending rating.
        if (changedView == this && visibility != View.VISIBLE) {
            this.cancelPendingRating();
        }

    }

    public final void setItem(CameraItem item) {
        this.currentItem = item;
        if (this.currentItem != null) {
            int rawValue = item.getPriority();
            // A raw priority of 0 skips the switch entirely, so the stars keep their current
            // selection.
            if (rawValue != NO_RATING) {
                // The switch uses the mapped ordinal, not the raw priority: ordinal 0 clears the
                // stars, 1 to 5 light that many, and any other ordinal leaves them unchanged.
                switch (EventCodeMapper.ordinal(rawValue)) {
                    case 0:
                        this.setStarSelection(NO_RATING);
                        return;
                    case 1:
                        this.setStarSelection(ONE_STAR);
                        break;
                    case 2:
                        this.setStarSelection(TWO_STARS);
                        break;
                    case 3:
                        this.setStarSelection(THREE_STARS);
                        break;
                    case 4:
                        this.setStarSelection(FOUR_STARS);
                        break;
                    case 5:
                        this.setStarSelection(FIVE_STARS);
                }
            }
        } else {
            // A null item clears all stars.
            this.setStarSelection(NO_RATING);
        }

    }

    public int getRating() {
        boolean star1Selected = this.star1.isSelected();
        boolean star2Selected = this.star2.isSelected();
        boolean star3Selected = this.star3.isSelected();
        boolean star4Selected = this.star4.isSelected();
        boolean star5Selected = this.star5.isSelected();
        // Only a run lit from star 1 counts; any gap gives 0, for example star 2 alone or stars 1
        // and 3.
        if (star1Selected && star2Selected && star3Selected && star4Selected && star5Selected) {
            return FIVE_STARS;
        } else if (star1Selected && star2Selected && star3Selected && star4Selected && !star5Selected) {
            return FOUR_STARS;
        } else if (star1Selected && star2Selected && star3Selected && !star4Selected && !star5Selected) {
            return THREE_STARS;
        } else if (star1Selected && star2Selected && !star3Selected && !star4Selected && !star5Selected) {
            return TWO_STARS;
        } else if (star1Selected && !star2Selected && !star3Selected && !star4Selected && !star5Selected) {
            return ONE_STAR;
        } else {
            return NO_RATING;
        }
    }

    public void setCloseBtnVisible(boolean visible) {
        if (this.closeButton != null) {
            // GONE removes the button's space from the layout, unlike INVISIBLE.
            this.closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDeleteBtnVisible(boolean visible) {
        if (this.deleteButton != null) {
            this.deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setItemTargetStorage(StorageTarget storage) {
        this.storageTarget = storage;
    }

    public void setRatingActionCallback(CassistResultCallback callback) {
        this.ratingCallback = callback;
    }
}
