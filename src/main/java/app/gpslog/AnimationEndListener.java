/*
 * Reacts to the end of an animation in one of three ways chosen by mode. Mode 0 detaches the extra
 * view's current animation and shows page 3 of the walkthrough target. Mode 1 starts the target
 * fade on the extra view, so one fade follows another. Any other mode starts the extra fade on the
 * target download view's toast. The start and repeat callbacks do nothing.
 */
package app.gpslog;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

import app.transfer.DownloadStateView;

public final class AnimationEndListener implements Animation.AnimationListener {
    public final int mode;
    public final Object target;
    public final Object extra;
    /**
     * Target and extra are kept as Object and cast again when the animation ends, so each mode
     * needs the matching types or onAnimationEnd throws ClassCastException.
     */
    public AnimationEndListener(KeyEvent.Callback target, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (this.mode) {
            case 0: {
                View view = (View)this.extra;
                Animation current = view.getAnimation();
                if (current != null) {
                    // The listener is cleared before the view drops the animation, so that
                    // animation no longer calls back here.
                    current.setAnimationListener(null);
                    view.setAnimation(null);
                }
                ((CCWalkThroughActivity)this.target).showPage(3);
                break;
            }
            case 1:
                ((View)this.extra).startAnimation((AlphaAnimation)this.target);
                break;
            default:
                ((DownloadStateView)this.target).toastView.startAnimation((AlphaAnimation)this.extra);
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    private void onBeginAnimationHook(final Animation animation) {
    }
    private void onCancelAnimationHook(final Animation animation) {
    }
    private void onEndAnimationHook(final Animation animation) {
    }
    private void onFinishAnimationHook(final Animation animation) {
    }
    private void onRepeatAnimationHook(final Animation animation) {
    }
    private void onStartAnimationHook(final Animation animation) {
    }

    public AnimationEndListener(View extra, AlphaAnimation target) {
        this.mode = 1;
        this.extra = extra;
        this.target = target;
    }
}
