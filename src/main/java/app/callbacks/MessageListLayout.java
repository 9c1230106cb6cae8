/*
 * Lays out a titled message list with a progress indicator and two buttons. Row and button clicks
 * reach the owner through selectCallback, and window insets lift the bottom button clear of the
 * system bars.
 */
package app.callbacks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

import androidx.core.graphics.Insets;

public final class MessageListLayout extends ConstraintLayout implements
        ViewInsetsListener {
    public BaseAdapter adapter;
    public Button bottomButton;
    public int baseBottomMargin;
    public ListView listView;
    public TextView messageView;
    public ProgressBar progressBar;
    public TextView progressLabel;
    public Button secondaryButton;
    /**
     * May be null; the click listeners check it before each call.
     */
    public SelectCallback selectCallback;
    public TextView titleView;

    public void setAdapter(BaseAdapter value) {
        this.adapter = value;
        this.listView.setAdapter(value);

    }

    /**
     * The bar and the label switch together, and GONE also frees their layout space.
     */
    public void setIndicatorVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        this.progressBar.setVisibility(visibility);
        this.progressLabel.setVisibility(visibility);

    }

    /**
     * 0 clears the text; any other value is used as a string resource id.
     */
    public void setMessage(int message) {
        if (message == 0) {
            this.messageView.setText(null);
        } else {
            this.messageView.setText(message);
        }
    }

    public void setSelectCallback(SelectCallback callback) {
        selectCallback = callback;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);

    }

    @Override
    public void setViewInsets(Insets insets) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.bottomButton.getLayoutParams();
        // The inset is added to the stored base rather than to the current margin, so repeated
        // updates do not accumulate: a base of 16 with an inset of 48 gives 64 every time.
        layoutParams.bottomMargin = this.baseBottomMargin + insets.bottom;
        this.bottomButton.setLayoutParams(layoutParams);
    }

    public MessageListLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }


}
