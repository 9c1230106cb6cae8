/*
 * Lays out a guide with a message, an image and a scroll view, and passes taps to its host through
 * GuideClickListener.
 */
package app.syvara;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.graphics.Insets;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

public final class GuideMessageLayout extends ConstraintLayout implements ViewInsetsListener {

    /**
     * Read on each tap by GuideClickListener; null makes taps do nothing.
     */
    public SyvaRaActionHandler host;
    public TextView messageView;
    public ImageView imageView;
    public ScrollView scrollView;
    public Insets insets;

    @Override
    public final void setViewInsets(Insets insets) {
        this.insets = insets;
        // scrollView must be assigned before insets arrive; content then scrolls under the
        // bottom-inset padding instead of being clipped.
        scrollView.setClipToPadding(false);
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), this.insets.bottom);
    }

    public GuideMessageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
