package app.fcm;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * One row of the notice list. The four text views are assigned outside this class and must be set
 * before any setter runs.
 */
public final class NoticeItemView extends ConstraintLayout {
    public TextView date;
    public TextView message;
    public TextView noticeType;
    public TextView title;

    public final void setDateText(String str) {
        this.date.setText(str);
    }

    public final void setMessage(String str) {
        this.message.setText(str);
    }

    public final void setNoticeTypeBackground(int i6) {
        // The badge background must be a GradientDrawable, or this cast throws ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) this.noticeType.getBackground();
        gradientDrawable.setColor(i6);
        this.noticeType.setBackground(gradientDrawable);
    }

    public final void setNoticeTypeText(String str) {
        this.noticeType.setText(str);
    }

    public final void setTitleText(String str) {
        this.title.setText(str);
    }

    public NoticeItemView(Context context, AttributeSet attributeSet, int i6, int i7) {
        super(context, attributeSet, i6, i7);
    }
}
