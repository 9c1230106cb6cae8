/*
 * Inflates the image_group_icon_view layout into this FrameLayout and keeps its count text and
 * icon image views, so code in the same package can show a group's item count. Every constructor
 * runs the same inflation, so the child views exist before setGroupCount is called.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCImageGroupIconView extends FrameLayout {

    TextView mGroupCountText;
    ImageView mGroupIconView;

    public CCImageGroupIconView(Context context) {
        super(context);
        initialize(context);
    }

    public CCImageGroupIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CCImageGroupIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(@NonNull Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.image_group_icon_view, this);

        mGroupCountText = (TextView)findViewById(R.id.image_group_count_text);
        mGroupIconView = (ImageView)findViewById(R.id.image_group_icon);
    }

    void setGroupCount(int iCount) {
        // Any int, including zero or a negative number, is written as its decimal text, with no
        // range check.
        mGroupCountText.setText(String.format("%d", iCount));
    }

}
