/*
 * Builds a full-screen camera operation step from an inflated layout, with a title, a message, a
 * guide image, detail text, a checkbox, and detail and next buttons whose taps go to
 * CameraOperateCallback. While the checkbox is visible it gates the next button through
 * updateNextButtonState, which runs at construction, on each check change and when the bottom area
 * is hidden. The bottom padding of the scroll view is recomputed on every measure, on new insets
 * and when the bottom area is hidden. Scrolled content then ends above the bottom buttons or, once
 * they are gone, above the system inset.
 */
package app.syvara;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.graphics.Insets;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class CameraOperateView extends ConstraintLayout implements ViewInsetsListener {
    /**
     * Null until the host sets it; taps are ignored while it is null.
     */
    public CameraOperateCallback callback;
    public final Button detailButton;
    public final ImageView imageView;
    /**
     * Starts as Insets.NONE so updateScrollPadding can read bottom before any real insets arrive.
     */
    public Insets insets;
    public final TextView messageView;
    public final Button nextButton;
    public final ScrollView scrollView;
    public final CheckBox checkBox;
    public final TextView titleView;
    /** The instruction under the image (how to start the connection on the camera). */
    public final TextView detailMessageView;
    public final View bottomButtonArea;
    public final View bottomButtonBackground;

    public CameraOperateView(CCSyvaRaActivity activity) {
        super(activity, null, 0, 0);
        this.insets = Insets.NONE;
        this.callback = null;
        // The layout is inflated into this view itself, so the findViewById lookups below must
        // come after it.
        LayoutInflater.from(activity).inflate(R.layout.syvara_camera_operate_view, this);
        setBackgroundColor(getResources().getColor(R.color.syvara_background, activity.getTheme()));
        // A clickable view consumes touches, so taps don't fall through to views beneath this
        // screen.
        setClickable(true);
        this.titleView = (TextView) findViewById(R.id.syvara_camera_operate_title);
        this.messageView = (TextView) findViewById(R.id.syvara_camera_operate_message);
        this.imageView = (ImageView) findViewById(R.id.syvara_camera_operate_image);
        this.detailButton = (Button) findViewById(R.id.syvara_camera_operate_detail_button);
        this.nextButton = (Button) findViewById(R.id.syvara_camera_operate_next_btn);
        this.detailMessageView = (TextView) findViewById(R.id.syvara_camera_operate_detail_message);
        this.checkBox = (CheckBox) findViewById(R.id.syvara_camera_operate_checkbox);
        this.scrollView = (ScrollView) findViewById(R.id.syvara_camera_operate_scroll_view);
        this.bottomButtonArea = findViewById(R.id.syvara_camera_operate_bottom_button_area);
        this.bottomButtonBackground = findViewById(R.id.syvara_camera_operate_bottom_button_background);
        this.detailButton.setOnClickListener(new CameraOperateClickListener(this, 0));
        this.nextButton.setOnClickListener(new CameraOperateClickListener(this, 1));
        this.checkBox.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 0));
        updateNextButtonState();
    }

    @Override
    public final void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        updateScrollPadding();
    }

    public final void setGuideImage(int resId) {
        // A resource id of 0 hides the image but keeps its space (INVISIBLE, not GONE), so the
        // layout doesn't shift.
        if (resId == 0) {
            this.imageView.setVisibility(View.INVISIBLE);
            return;
        }
        this.imageView.setImageResource(resId);
        this.imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void setViewInsets(Insets viewInsets) {
        this.insets = viewInsets;
        // Lets content scroll into the padded area instead of being clipped at the padding edge.
        this.scrollView.setClipToPadding(false);
        this.bottomButtonBackground.setPadding(0, 0, 0, this.insets.bottom);
        updateScrollPadding();
    }

    public final void hideBottomButtonArea() {
        this.bottomButtonArea.setVisibility(View.GONE);
        updateNextButtonState();
        updateScrollPadding();
    }

    public final void updateNextButtonState() {
        // Next is enabled when the checkbox is not visible, or is visible and checked; e.g. a
        // visible unchecked box disables it.
        boolean z = this.checkBox.getVisibility() != View.VISIBLE || this.checkBox.isChecked();
        this.nextButton.setEnabled(z);
    }

    public final void updateScrollPadding() {
        int i;
        // While the buttons are shown, the padding equals their measured height; otherwise it is
        // just the bottom inset.
        if (this.bottomButtonArea.getVisibility() == View.VISIBLE) {
            requestLayout();
            i = this.bottomButtonArea.getMeasuredHeight();
        } else {
            i = this.insets.bottom;
        }
        this.scrollView.setPadding(this.scrollView.getPaddingLeft(), this.scrollView.getPaddingTop(), this.scrollView.getPaddingRight(), i);
    }
}
