/*
 * Moves the help guide's pager forward one page on each tap, reading the current index through
 * CCHelpActivity and animating the scroll.
 */
package cc.app.core.base.lib.help;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.help.CCHelpActivity;

/**
 * The guide's next button: shows the page after the current one.
 */
public class NextClickListener implements View.OnClickListener {
    private final CCHelpActivity activity;

    public NextClickListener(CCHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int current = CCHelpActivity.getCurrentPageIndex(activity);
        // On the last page (index count - 1) a tap does nothing; with 5 pages, index 4 stays put.
        if (current < activity.pagerAdapter.getCount() - 1) {
            activity.viewPager.setCurrentItem(current + 1, true);
        }
    }
}
