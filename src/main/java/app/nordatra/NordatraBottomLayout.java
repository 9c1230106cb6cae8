/*
 * A bottom panel layout whose button's bottom margin follows the window insets. It also has a
 * static callback that reports the outcome of a network load to the activity. On success the panel
 * stays and its button may become enabled. On failure the panel is removed and the flow returns to
 * an earlier step with an error.
 */
package app.nordatra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.graphics.Insets;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;

public final class NordatraBottomLayout extends ConstraintLayout implements ViewInsetsListener {
    public final int mode;
    public View view;
    public Button button;
    /**
     * Margin measured without insets. setViewInsets adds the current bottom inset to this value,
     * not to the button's live margin, so repeated inset calls do not pile up.
     */
    public int baseBottomMargin;
    /**
     * Read by onTransferResult, which casts it to NordatraInsetsListener.
     */
    public Object owner;
    public Object extraOne;
    public Object extraTwo;

    public NordatraBottomLayout(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr);
        this.mode = mode;
    }

    /**
     * The owner must be a NordatraInsetsListener. With a null owner, or a bottom layout already
     * removed, this does nothing. On success the button is enabled only on the licence page
     * (description mode 3), whose agree button waits for the page.
     */
    public static void onTransferResult(NordatraBottomLayout layout, boolean success) {
        NordatraInsetsListener listener = (NordatraInsetsListener) layout.owner;
        if (listener == null) {
            return;
        }
        CCNordatraActivity activity = listener.activity;
        if (activity.descriptionView == null) {
            return;
        }
        // The indicator is hidden in both outcomes once the description view is known to exist.
        activity.hideIndicator();
        if (success) {
            if (activity.descriptionMode == 3) {
                activity.descriptionView.button.setEnabled(true);
                return;
            }
            return;
        }
        // After this the view is detached and cleared, so a later call stops at the null check
        // above. The flow falls back to step 3 and shows an internet-access error.
        activity.baseView.removeView(activity.descriptionView);
        activity.descriptionView = null;
        activity.showStep(3);
        activity.showMessage(R.string.str_nordatra_fail_access_internet, false);
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener
    public final void setViewInsets(Insets viewInsets) {
        // Both branches set the same margin, so mode does not change the result. For example, base
        // 24 with a bottom inset of 48 gives a margin of 72.
        switch (this.mode) {
            case 0:
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) this.button.getLayoutParams();
                margin.bottomMargin = this.baseBottomMargin + viewInsets.bottom;
                this.button.setLayoutParams(margin);
                break;
            default:
                ViewGroup.MarginLayoutParams margin2 = (ViewGroup.MarginLayoutParams) this.button.getLayoutParams();
                margin2.bottomMargin = this.baseBottomMargin + viewInsets.bottom;
                this.button.setLayoutParams(margin2);
                break;
        }
    }
}
