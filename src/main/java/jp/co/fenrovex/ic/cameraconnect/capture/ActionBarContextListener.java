package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.core.view.ViewPropertyAnimatorListener;

import app.analytics.UiActionRunnable;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;


/**
 * Each constructor ties the instance to one view type, and each method casts to that type.
 * onResult needs the LiveView form; the animator callbacks need the ActionBarContextView form.
 */
public final class ActionBarContextListener implements CameraState2, ViewPropertyAnimatorListener {
    public final View actionBarView;
    public int savedCount;
    public boolean isSuspended;

    public ActionBarContextListener(LiveView liveView, boolean suspended) {
        actionBarView = liveView;
        isSuspended = suspended;
        savedCount = liveView.afRequestCount;
    }

    @Override
    public final void onComplete(CameraErrorCode result) {
        if (result.code == 0) {
            LiveView liveView = (LiveView) actionBarView;
            // A result is dropped if afRequestCount has changed since construction, so replies to
            // older requests are ignored.
            if (liveView.afRequestCount == savedCount && liveView.frameMode == 1) {
                liveView.post(new UiActionRunnable(1, isSuspended, liveView));
            }
        }
    }

    public ActionBarContextListener(ActionBarContextView actionBarView) {
        this.actionBarView = actionBarView;
        isSuspended = false;
    }

    @Override
    public final void onAnimationEnd(View view) {
        // onAnimationCancel sets isSuspended and onAnimationStart clears it; while it is set, this
        // does nothing.
        if (isSuspended) return;
        ActionBarContextView abcv = (ActionBarContextView) actionBarView;
        abcv.setVisibility(savedCount);
    }

    @Override
    public final void onAnimationCancel(View view) {
        isSuspended = true;
    }

    @Override
    public final void onAnimationStart(View view) {
        ((ActionBarContextView) actionBarView).setVisibility(View.VISIBLE);
        isSuspended = false;
    }
}
