/*
 * Screen with a title, a message, a scrolling body and a bottom area whose bottom padding follows
 * the system insets. setViewInsets and every measure pass call updateScrollPadding, which keeps
 * the end of the scroll content reachable above whatever covers the bottom edge.
 */
package app.callbacks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.graphics.Insets;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

public final class WifiSettingStartView extends ConstraintLayout implements ViewInsetsListener {
    public SelectCallback3 selectCallback;
    public TextView titleView;
    public TextView messageView;
    public TextView subtitleView;
    public ScrollView scrollView;
    public View bottomArea;
    /**
     * Set only by setViewInsets; updateScrollPadding reads its bottom value when the bottom area
     * is not visible.
     */
    public Insets viewInsets;

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateScrollPadding();
    }

    /**
     * The scroll view's bottom padding is the bottom area's measured height when that area is
     * VISIBLE (0), and that height already includes the inset padding set in setViewInsets.
     * Otherwise the padding is the bare inset. For example, a visible area measured at 160 px
     * gives 160, and a hidden one with a 48 px inset gives 48.
     */
    public final void updateScrollPadding() {
        int heightWithMargins;
        if (this.bottomArea.getVisibility() == 0) {
            requestLayout();
            heightWithMargins = this.bottomArea.getMeasuredHeight();
        } else {
            heightWithMargins = this.viewInsets.bottom;
        }
        this.scrollView.setPadding(this.scrollView.getPaddingLeft(), this.scrollView.getPaddingTop(), this.scrollView.getPaddingRight(), heightWithMargins);
    }

    public void setMessage(int messageId) {
        if (messageId == 0) {
            this.messageView.setText((CharSequence) null);
        } else {
            this.messageView.setText(messageId);
        }
    }

    public void setNoSettingButtonVisible(boolean visible) {
        int i = 0;
        if (!visible) {
            i = 8;
        }
        findViewById(R.id.camera_wifi_setting_start_no_setting_button).setVisibility(i);
    }

    public void setSelectCallback(SelectCallback3 selectCallback3) {
        this.selectCallback = selectCallback3;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    @Override
    public void setViewInsets(Insets viewInsets) {
        this.viewInsets = viewInsets;
        // With clipping off, scroll content still draws inside the bottom padding instead of being
        // cut off at its edge.
        this.scrollView.setClipToPadding(false);
        this.bottomArea.setPadding(0, 0, 0, this.viewInsets.bottom);
        updateScrollPadding();
    }

    public WifiSettingStartView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }
}
