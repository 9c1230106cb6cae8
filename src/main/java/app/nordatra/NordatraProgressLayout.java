/*
 * A progress screen layout whose public fields hold its texts, progress bar and buttons for other
 * code to fill in. Its only behavior is keeping the next button clear of the system bars.
 */
package app.nordatra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.graphics.Insets;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

public final class NordatraProgressLayout extends ConstraintLayout implements ViewInsetsListener {
    public TextView titleText;
    public TextView subtitleText;
    public TextView statusText;
    public TextView detailText;
    /**
     * NordatraCompleteRunnable sets the reboot-wait text here.
     */
    public TextView countText;
    public ProgressBar progressBar;
    public TextView hintText;
    public Button cancelButton;
    public Button nextButton;
    public View topView;
    public View bottomView;
    /**
     * Margin without insets. Base 16 with a 48 inset gives 64, and a later call with inset 0 gives
     * 16 again, because the base is reused rather than the current margin.
     */
    public int baseBottomMargin;

    public NordatraProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener
    public final void setViewInsets(Insets viewInsets) {
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) this.nextButton.getLayoutParams();
        margin.bottomMargin = this.baseBottomMargin + viewInsets.bottom;
        this.nextButton.setLayoutParams(margin);
    }
}
