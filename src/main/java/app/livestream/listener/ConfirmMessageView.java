/*
 * Notice panel showing a title and a message above a bottom panel that is padded for system
 * insets. setSelectCallback only stores the listener in selectCallback for other code to read.
 */
package app.livestream.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import androidx.core.graphics.Insets;

/** 通知画面ウィジェット */
public final class ConfirmMessageView extends ConstraintLayout implements ViewInsetsListener {
    public TextView titleView;
    public TextView messageView;
    public View bottomPanel;
    public LiveStreamEventListener selectCallback;

    public ConfirmMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setViewInsets(Insets viewInsets) {
        // Only the bottom padding follows the inset; the other three sides are set to 0.
        bottomPanel.setPadding(0, 0, 0, viewInsets.bottom);
    }

    public void setMessage(int resid) {
        // A resource id of 0 clears the message instead of looking a string up.
        if (resid == 0) {
            messageView.setText(null);
        } else {
            messageView.setText(resid);
        }
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public void setSelectCallback(LiveStreamEventListener l) {
        selectCallback = l;
    }
}
