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

/**
 * Connects the notice activity to two sources: window inset dispatch and broadcast messages. Both
 * act on the activity's fields directly.
 */
public final class InAppNoticeListener implements MessageReceiver, OnApplyWindowInsetsListener {
    public final CCInAppNoticeActivity activity;

    public InAppNoticeListener(CCInAppNoticeActivity cCInAppNoticeActivity) {
        this.activity = cCInAppNoticeActivity;
    }

    @Override // OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        CCInAppNoticeActivity cCInAppNoticeActivity = this.activity;
        // The insets are stored on the activity first because the toolbar padding and the list
        // both read them from there.
        cCInAppNoticeActivity.viewInsets = windowInsets.getInsets(7);
        cCInAppNoticeActivity.toolbarLayout.setPadding(0, cCInAppNoticeActivity.viewInsets.top, 0, 0);
        ViewInsetsListener listView = cCInAppNoticeActivity.listView;
        Insets viewInsets = cCInAppNoticeActivity.viewInsets;
        // The list only receives the bottom insets on API 35 and later
        if (Build.VERSION.SDK_INT >= 35 && listView != null) {
            listView.setViewInsets(viewInsets);
        }
        return WindowInsetsCompat.CONSUMED;
    }

    @Override // MessageReceiver
    public final void deliver(Context context, String str, Serializable serializable) {
        // Only the notice-data key with a non-null context refreshes the screen. Every other
        // message is ignored.
        if (context == null || !"CC_NOTIFY_IN_APP_NOTICE_DATA".equals(str)) {
            return;
        }
        CCInAppNoticeActivity cCInAppNoticeActivity = this.activity;
        // The list is taken from the shared manager, so the adapter refresh has to follow this
        // assignment.
        cCInAppNoticeActivity.noticeList = InAppNoticeManager.sInstance.notices;
        cCInAppNoticeActivity.noticeAdapter.notifyDataSetChanged();
        cCInAppNoticeActivity.updateViewState();
    }
}
