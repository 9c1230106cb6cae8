/*
 * Moves the help guide's pager back one page on each tap, reading the current index through
 * CCHelpActivity and animating the scroll.
 */
package cc.app.core.base.lib.help;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.help.CCHelpActivity;

/**
 * The guide's back button: shows the page before the current one.
 */
public class PreviousClickListener implements View.OnClickListener {
    private final CCHelpActivity activity;

    public PreviousClickListener(CCHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int current = CCHelpActivity.getCurrentPageIndex(activity);
        // On the first page (index 0) a tap is ignored, so the pager is never asked for page -1.
        if (current > 0) {
            activity.viewPager.setCurrentItem(current - 1, true);
        }
    }
}
