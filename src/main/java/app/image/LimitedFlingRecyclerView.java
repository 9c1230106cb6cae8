/*
 * A RecyclerView whose fling clamps the vertical velocity to the owner MultiImageView's
 * maxFlingVelocity, while the horizontal velocity passes through unchanged.
 */
package app.image;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public final class LimitedFlingRecyclerView extends RecyclerView {
    public final MultiImageView owner;

    public LimitedFlingRecyclerView(MultiImageView owner, Context context) {
        super(context, null);
        this.owner = owner;
    }

    // Clamps the vertical velocity to the owner's limit before passing it on.
    @Override
    public final boolean fling(int vx, int vy) {
        int max = this.owner.maxFlingVelocity;
        int absVy = vy;
        // Example: with a max of 8000, vy 12000 becomes 8000 and -9000 becomes -8000, so the sign
        // is kept.
        if (vy > max) {
            absVy = max;
        } else if (vy < -max) {
            absVy = -max;
        }
        return super.fling(vx, absVy);
    }
}
