/*
 * Routes a button tap on a CameraOperateView to its callback: kind 0 calls onDetailClick, any
 * other kind calls onNextClick, and a tap is dropped while the view's callback is null, which is
 * read at tap time.
 */
package app.syvara;

import android.view.View;

public final class CameraOperateClickListener implements View.OnClickListener {

    public final CameraOperateView view;
    public final int kind;

    public CameraOperateClickListener(CameraOperateView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(View view2) {
        switch (this.kind) {
            case 0:
                if (this.view.callback != null) {
                    this.view.callback.onDetailClick();
                }
                return;
            default:
                if (this.view.callback != null) {
                    this.view.callback.onNextClick();
                }
                return;
        }
    }
}
