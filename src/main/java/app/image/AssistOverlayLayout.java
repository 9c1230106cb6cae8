/*
 * Constraint layout for an assist overlay whose background, action button, value text and listener
 * are public fields that callers assign, since nothing here creates them. It switches the
 * background between a stored default color and full transparency, and applies the horizontal
 * window insets to the background as padding.
 */
package app.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

public final class AssistOverlayLayout extends ConstraintLayout implements ViewInsetsListener {
    public View background;
    public CAssistListener listener;
    public ImageButton mActionButton;
    public int mDefaultColor;
    public boolean mTransparent;
    public TextView mValueText;

    public void setCAssistSetValueListener(CAssistListener cAssistValueListener) {
        this.listener = cAssistValueListener;
    }

    public void setTransparentMode(boolean transparent) {
        if (this.mTransparent != transparent) {
            this.mTransparent = transparent;
            // The background is repainted only when the mode changes. Transparent mode uses color
            // 0, which is fully transparent, and the other mode restores mDefaultColor. With no
            // background assigned, only the mode is recorded.
            int i = this.mDefaultColor;
            if (transparent) {
                i = 0;
            }
            View view = this.background;
            if (view != null) {
                view.setBackgroundColor(i);
            }
        }
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener
    public void setViewInsets(Insets viewInsets) {
        // Only the left and right insets are applied, and top and bottom padding are reset to 0.
        // The background must be assigned before insets arrive.
        this.background.setPadding(viewInsets.left, 0, viewInsets.right, 0);
    }

    public AssistOverlayLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
