/*
 * Shows a title and a message inside a ConstraintLayout and keeps its content view clear of the
 * bottom system inset. setTitle and setMessage write straight to their text views, and
 * setSelectCallback stores a SelectCallback2. The view fields must be assigned before any setter
 * or setViewInsets runs, since each one dereferences them.
 */
package app.callbacks;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

public final class MessageLayout extends ConstraintLayout implements ViewInsetsListener {
    public View contentView;
    public TextView messageView;
    public SelectCallback2 selectCallback;
    public TextView titleView;

    @Override
    public final void setViewInsets(Insets viewInsets) {
        // Only the bottom inset is applied. Left, top and right padding are reset to 0 on every
        // call.
        contentView.setPadding(0, 0, 0, viewInsets.bottom);
    }

    public final void setMessage(int messageId) {
        // A value of 0 clears the text instead of being passed to setText as a resource id.
        if (messageId == 0) {
            messageView.setText((CharSequence) null);
        } else {
            messageView.setText(messageId);
        }
    }

    public final void setSelectCallback(SelectCallback2 selectCallback) {
        this.selectCallback = selectCallback;
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public MessageLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }
}
