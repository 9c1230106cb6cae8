package cc.app.core.base.lib.help;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.help.CCHelpActivity;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpPageInfo;

/**
 * The walk-through's skip button: goes to its last page, or ends it when that page is missing.
 */
public class SkipClickListener implements View.OnClickListener {
    private final CCHelpActivity activity;

    public SkipClickListener(CCHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int finish = activity.pagerAdapter.indexOf(CCHelpPageInfo.PageName.Page_WalkThrough_Finish);
        if (finish >= 0) {
            activity.viewPager.setCurrentItem(finish, true);
        } else {
            CCHelpActivity.requestFinish(activity, true);
        }
    }
}
