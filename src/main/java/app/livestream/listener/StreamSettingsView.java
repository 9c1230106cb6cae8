/*
 * Settings form of the live stream screen, holding the title, comment, URL and key inputs. It
 * keeps the scroll view's bottom padding matched to the system insets and to contentPanel. Padding
 * is recomputed after each measure and each insets change. activityHolder links the form to the
 * activity that ActionClickListener works on.
 */
package app.livestream.listener;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import androidx.core.graphics.Insets;

/** 設定画面ウィジェット */
public final class StreamSettingsView extends ConstraintLayout implements ViewInsetsListener {
    public TextView headerLabel;
    public TextView subHeaderLabel;
    public ImageView infoIcon;
    public TextView captionLabel;
    public TextView titleLabel;
    public EditText titleInput;
    public TextView commentLabel;
    public EditText commentInput;
    public TextView urlLabel;
    public EditText urlInput;
    public TextView keyLabel;
    public EditText keyInput;
    public TextView noteLabel;
    public Button helpButton;
    public TextView hintLabel;
    public TextView footerLabel;
    public ImageView statusIcon;
    public TextView linkLabel;
    public ImageView linkIcon;
    public Button submitButton;
    public TextView guideLabel;
    public View contentPanel;
    public View paddingPanel;
    public ScrollView scrollView;
    public ConstraintLayout bottomBar;
    /**
     * Null until assigned; while null, ActionClickListener ignores clicks from this form.
     */
    public ActivityReference activityHolder;
    /**
     * Set by setViewInsets; updatePadding reads it when contentPanel is not visible, so it must be
     * set before that case arises.
     */
    public Insets viewInsets;
    public InputMethodManager inputMethodManager;

    public StreamSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputing after measuring means contentPanel's measured height is current when it is
        // read.
        updatePadding();
    }

    public final void applyInputFilter(int maxLength, int limitType) {
        InputFilter[] filters = null;
        // Only codes 0 and 1 choose a filter: 0 counts characters, 1 counts UTF-8 bytes, so
        // maxLength 10 with code 1 admits three 3-byte characters plus one ASCII character.
        switch (EventCodeMapper.code(limitType)) {
            case 0:
                filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
                break;
            case 1:
                filters = new InputFilter[]{new MaxBytesInputFilter(maxLength)};
                break;
        }
        // Replaces every filter on the title field; no other field is affected.
        titleInput.setFilters(filters);
    }

    @Override
    public final void setViewInsets(Insets viewInsets) {
        this.viewInsets = viewInsets;
        // Turning off clipping lets content scroll through the padded area instead of being cut at
        // it.
        scrollView.setClipToPadding(false);
        paddingPanel.setPadding(0, 0, 0, this.viewInsets.bottom);
        updatePadding();
    }

    public final void updatePadding() {
        int bottomPadding;
        if (contentPanel.getVisibility() == View.VISIBLE) {
            requestLayout();
            // Uses the height from the latest measure pass, and requestLayout schedules another
            // pass.
            bottomPadding = contentPanel.getMeasuredHeight();
        } else {
            bottomPadding = viewInsets.bottom;
        }
        scrollView.setPadding(scrollView.getPaddingLeft(),
                scrollView.getPaddingTop(),
                scrollView.getPaddingRight(),
                bottomPadding);
    }

    public final void hideOptionalFields() {
        // GONE, not INVISIBLE, so the hidden URL and key rows take no space. commentLabel holds
        // the URL row's title (see where the activity binds it).
        final View[] optionalViews = {commentLabel, urlInput, urlLabel, keyInput};
        for (View v : optionalViews) {
            v.setVisibility(View.GONE);
        }
    }
}
