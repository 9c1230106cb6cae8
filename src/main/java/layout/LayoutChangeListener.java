package layout;

import android.view.View;

import app.core.message.AgreementView;

/**
 * Kind 1: an agreement's scroll view was laid out. A body that already shows its end (short
 * enough to need no scrolling) counts as read, so its buttons are enabled without a scroll.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (kind != 1) {
            return;
        }
        AgreementView agreement = (AgreementView) target;
        View content = agreement.contentView;
        if (content != null && agreement.scrollView != null
                && content.getBottom() - (agreement.scrollView.getHeight() + agreement.scrollView.getScrollY()) <= 0) {
            agreement.scrolledToEnd = true;
        }
        agreement.updateButtons();
    }
}
