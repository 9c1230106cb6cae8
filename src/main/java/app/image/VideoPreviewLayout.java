/*
 * Frame layout that hosts a video preview with its controls and applies view insets to them. The
 * content gets padding at the sides and top, and the control bar gets margins at the sides and
 * bottom.
 */
package app.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.fenrovex.eos.CameraItem;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import androidx.core.graphics.Insets;

public final class VideoPreviewLayout extends FrameLayout implements ViewInsetsListener {
    public ImageActionListener callback;
    public CameraItem movieItem;
    public View contentView;
    public FrameLayout controlsLayout;
    public VideoController overlay;
    public int state;
    public VideoView videoView;

    public VideoPreviewLayout(Context context) {
        super(context);
    }

    public final void setCallback(ImageActionListener callback) {
        this.callback = callback;
    }

    @Override
    public final void setViewInsets(Insets viewInsets) {
        // The content's bottom padding stays 0 because the bottom inset goes to the controls'
        // margin instead; contentView and controlsLayout must be set before this is called.
        this.contentView.setPadding(viewInsets.left, viewInsets.top, viewInsets.right, 0);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.controlsLayout.getLayoutParams();
        marginLayoutParams.setMargins(viewInsets.left, 0, viewInsets.right, viewInsets.bottom);
        this.controlsLayout.setLayoutParams(marginLayoutParams);
    }
}
