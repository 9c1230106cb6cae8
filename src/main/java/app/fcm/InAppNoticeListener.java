/*
 * Connects the in-app notice screen to window-inset dispatch and to app broadcasts. Inset changes
 * are cached on the activity and applied as toolbar top padding, and the list view also gets them
 * on newer releases. A notice-data broadcast swaps in the manager's current list and refreshes the
 * adapter and the view state.
 */
package app.fcm;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.io.Serializable;

import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;

import androidx.core.graphics.Insets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InAppNoticeListener implements MessageReceiver, OnApplyWindowInsetsListener {
    public final CCInAppNoticeActivity activity;

    public InAppNoticeListener(CCInAppNoticeActivity activity) {
        this.activity = activity;
    }

    @Override // OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        CCInAppNoticeActivity activity = this.activity;
        activity.viewInsets = windowInsets.getInsets(7);
        activity.toolbarLayout.setPadding(0, activity.viewInsets.top, 0, 0);
        ViewInsetsListener listView = activity.listView;
        Insets viewInsets = activity.viewInsets;
        // The list only receives the bottom insets on API 35 and later
        if (Build.VERSION.SDK_INT >= 35 && listView != null) {
            listView.setViewInsets(viewInsets);
        }
        // Returning CONSUMED keeps the insets from reaching child views, so only the padding set
        // here accounts for them.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override // MessageReceiver
    public final void deliver(Context context, String action, Serializable serializable) {
        if (context == null || !"CC_NOTIFY_IN_APP_NOTICE_DATA".equals(action)) {
            return;
        }
        CCInAppNoticeActivity activity = this.activity;
        // The activity now shares the manager's list object, so in-place changes such as clear()
        // show up after the next adapter refresh.
        activity.noticeList = InAppNoticeManager.sInstance.notices;
        activity.noticeAdapter.notifyDataSetChanged();
        activity.updateViewState();
    }
}
