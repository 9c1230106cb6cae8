/*
 * Listener for one CCNordatraActivity that handles connection results, download progress and
 * window insets. A connection result always clears the activity's cameraConnector, and only for
 * code 1 posts NordatraActionRunnable with 0 to the UI thread. Progress is posted there as a
 * NordatraProgressRunnable. Insets move the toolbar guideline down by the top inset and are
 * applied to the info, description and progress views.
 */
package app.nordatra;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.graphics.Insets;
import android.view.View;

import androidx.constraintlayout.widget.Guideline;

import app.connect.ConnectStateCallback;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;

import androidx.core.view.WindowInsetsCompat;

/** 要素の表示位置をインセットに応じて調整し、接続状態の結果を反映する */
public final class NordatraInsetsListener implements ConnectStateCallback, OnApplyWindowInsetsListener {
    public final CCNordatraActivity activity;

    public NordatraInsetsListener(CCNordatraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(AccountCheckResult result) {
        CCNordatraActivity activity = this.activity;
        activity.cameraConnector = null;
        if (result.code == 1) {
            activity.runOnUiThread(new NordatraActionRunnable(0, activity));
        }
    }

    public void onProgress(int progress, int status, AccountCheckResult result) {
        CCNordatraActivity activity = this.activity;
        activity.runOnUiThread(new NordatraProgressRunnable(activity, result, progress, status));
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Insets are stored on the activity before they are applied, because applyViewInsets reads
        // activity.windowInsets.
        Insets viewInsets = insets.getInsets(7);
        CCNordatraActivity activity = this.activity;
        activity.windowInsets = viewInsets;
        // The guideline is looked up on every insets pass, so it must exist in the activity's
        // layout or the cast and getLayoutParams fail.
        View toolbarTopGuideline = (Guideline) activity.findViewById(R.id.nordatra_toolbar_top_guideline);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) toolbarTopGuideline.getLayoutParams();
        // The guideline is placed at the base offset plus viewInsets.top. For example, 16 + 24 = 40.
        layoutParams.guideBegin = activity.toolbarTopOffset + viewInsets.top;
        toolbarTopGuideline.setLayoutParams(layoutParams);
        CCNordatraActivity.applyViewInsets(activity.firmInfoView, activity.windowInsets);
        CCNordatraActivity.applyViewInsets(activity.descriptionView, activity.windowInsets);
        CCNordatraActivity.applyViewInsets(activity.progressView, activity.windowInsets);
        // Returning CONSUMED stops the insets from being dispatched further to child views.
        return WindowInsetsCompat.CONSUMED;
    }
}
