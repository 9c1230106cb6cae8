/*
 * Routes a button tap on a SimpleGuideView to its callback: kind 0 calls onMainClick, any other
 * kind calls onSubClick, and taps are dropped while the callback is null.
 */
package app.syvara;

import android.view.View;

public final class SimpleGuideClickListener implements View.OnClickListener {

    public final SimpleGuideView view;
    public final int kind;

    public SimpleGuideClickListener(SimpleGuideView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(View view2) {
        switch (this.kind) {
            case 0:
                if (this.view.callback != null) {
                    this.view.callback.onMainClick();
                }
                return;
            default:
                if (this.view.callback != null) {
                    this.view.callback.onSubClick();
                }
                return;
        }
    }
}
