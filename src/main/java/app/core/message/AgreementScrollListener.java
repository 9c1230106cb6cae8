package app.core.message;

import android.view.View;

/**
 * Marks the view as read once the end is reached and never clears the flag, so scrolling back up
 * keeps the buttons enabled.
 */
public final class AgreementScrollListener implements View.OnScrollChangeListener {
    public final AgreementView agreementView;

    public AgreementScrollListener(AgreementView view) {
        this.agreementView = view;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        AgreementView agreement = this.agreementView;
        View content = agreement.contentView;
        // The agreement counts as read once the end of the content has been scrolled into view.
        if (content != null && agreement.scrollView != null) {
            // Example: content bottom 1200, scroll view height 800, scrollY 400 gives 0, which
            // counts as the end.
            if ((content.getBottom() - (agreement.scrollView.getHeight() + scrollY) <= 0)) {
                agreement.scrolledToEnd = true;
            }
        }
        agreement.updateButtons();
    }
}
