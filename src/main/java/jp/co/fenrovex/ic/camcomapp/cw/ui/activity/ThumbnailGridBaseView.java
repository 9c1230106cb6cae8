package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that holds the thumbnail grid and tells its listener each time a layout pass changed its
 * bounds.
 */
public class ThumbnailGridBaseView extends RelativeLayout {

    public interface ResizeListenerInterface {
        void onResize();
    }

    private ResizeListenerInterface mListener = null;

    public ThumbnailGridBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ResizeListenerInterface listener) {
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mListener != null) {
            mListener.onResize();
        }
    }
}
