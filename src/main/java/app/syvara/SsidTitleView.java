/*
 * Shows a title and an SSID in two text views, and the setters write to them directly. The
 * constructor does not look those views up, so both must be assigned before any setter is called.
 */
package app.syvara;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class SsidTitleView extends ConstraintLayout {

    public TextView ssidView;
    public TextView titleView;

    public void setSelectCallback(SsidSelectCallback callback) {

    }

    public void setSsidText(String ssid){
        ssidView.setText(ssid);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public SsidTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
