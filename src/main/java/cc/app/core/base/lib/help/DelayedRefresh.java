package cc.app.core.base.lib.help;

import jp.co.fenrovex.ic.cameraconnect.help.CCHelpActivity;

/**
 * Rebuilds the guide's pages once the page list has changed.
 */
public class DelayedRefresh implements Runnable {
    private final CCHelpActivity activity;

    public DelayedRefresh(CCHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pagerAdapter.notifyDataSetChanged();
    }
}
