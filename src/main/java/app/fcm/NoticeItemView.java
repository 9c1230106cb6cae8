/*
 * Row view for one notice, showing its title, message, date and a colored type badge through thin
 * setters over four TextView fields.
 */
package app.fcm;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class NoticeItemView extends ConstraintLayout {
    /**
     * The TextView fields stay null until they are assigned outside this constructor, and any
     * setter called before that throws NullPointerException.
     */
    public TextView date;
    public TextView message;
    public TextView noticeType;
    public TextView title;

    public final void setDateText(String text) {
        this.date.setText(text);
    }

    public final void setMessage(String text) {
        this.message.setText(text);
    }

    public final void setNoticeTypeBackground(int color) {
        // The badge background must be a GradientDrawable, or this cast throws ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) this.noticeType.getBackground();
        gradientDrawable.setColor(color);
        this.noticeType.setBackground(gradientDrawable);
    }

    public final void setNoticeTypeText(String text) {
        this.noticeType.setText(text);
    }

    public final void setTitleText(String text) {
        this.title.setText(text);
    }

    public NoticeItemView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }
}
