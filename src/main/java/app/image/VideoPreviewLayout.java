package app.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import n0.c_2;

public final class VideoPreviewLayout extends FrameLayout implements ViewInsetsListener {
    public VideoPreviewCallback callback;
    public View contentView;
    public FrameLayout controlsLayout;
    public VideoController overlay;
    public int state;
    public VideoView videoView;

    public VideoPreviewLayout(Context context) {
        super(context);
    }

    public final void setCallback(VideoPreviewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void setViewInsets(c_2 viewInsets) {
        // The first three inset values become left, top and right padding. Bottom padding stays 0,
        // so content reaches the bottom edge.
        this.contentView.setPadding(viewInsets.a, viewInsets.b, viewInsets.c, 0);
        // The controls take the side insets and the fourth value as margins instead. This cast
        // requires MarginLayoutParams on controlsLayout.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.controlsLayout.getLayoutParams();
        marginLayoutParams.setMargins(viewInsets.a, 0, viewInsets.c, viewInsets.d);
        this.controlsLayout.setLayoutParams(marginLayoutParams);
    }
}
