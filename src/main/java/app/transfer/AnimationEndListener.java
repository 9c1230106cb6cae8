/*
 * Reacts to the end of an animation by hiding what it belongs to, with kind choosing how target is
 * cast and handled. Kind 0 treats target as a DownloadStateView and hides its toast view. Any
 * other kind treats target as a CCAppSettingActivity, hides its full layout and finishes it. The
 * start and repeat callbacks do nothing.
 */
package app.transfer;

import android.view.View;
import android.view.animation.Animation;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

public final class AnimationEndListener implements Animation.AnimationListener {
    public final int kind;
    public final Object target;

    public AnimationEndListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void onSlideIn(Animation animation) {
        // Intentionally empty.
    }

    private void onFadeIn(Animation animation) {
        // Intentionally empty.
    }

    private void onSlideOut(Animation animation) {
        // Intentionally empty.
    }

    private void onFadeOut(Animation animation) {
        // Intentionally empty.
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (kind) {
            case 0: {
                // The cast must match kind, so a target of the other type throws
                // ClassCastException here.
                DownloadStateView bar = (DownloadStateView) target;
                bar.toastView.setVisibility(View.GONE);
                Animation anim = bar.toastView.getAnimation();
                // The listener is cleared before the view's animation is dropped, so the hidden
                // toast keeps no animation that still points at this listener.
                if (anim != null) {
                    anim.setAnimationListener(null);
                    bar.toastView.setAnimation(null);
                }
                return;
            }

            default: {
                CCAppSettingActivity activity = (CCAppSettingActivity) target;
                View layout = activity.fullLayout;
                if (layout != null) {
                    layout.setVisibility(View.INVISIBLE);
                }
                // The activity is finished even when it has no full layout to hide.
                activity.finish();
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // Intentionally empty.
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Intentionally empty.
    }
}
