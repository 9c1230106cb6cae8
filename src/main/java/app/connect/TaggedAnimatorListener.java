/*
 * Restarts an animator each time it ends while the given view still carries a non-null tag, so
 * clearing the tag stops the loop after the current run; cancel, repeat and start are ignored.
 */
package app.connect;

import android.animation.Animator;
import android.view.View;

public final class TaggedAnimatorListener implements Animator.AnimatorListener {
    public final View view;

    public TaggedAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.view.getTag() != null) {
            animation.start();
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
}
