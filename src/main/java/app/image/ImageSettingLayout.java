/*
 * Holds the image setting view, keeps its action handler and splits the window insets between an
 * outer container and that view. Top padding goes only to the container and bottom padding only to
 * the setting view, while both take the side insets.
 */
package app.image;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.gpslog2.AppCallbackHub;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageSettingView;

/*
 * [Screen name] Image contents setting screen
 *
 */
public final class ImageSettingLayout extends RelativeLayout implements ViewInsetsListener {

    /**
     * Both views must be assigned before either method runs, because neither method checks them
     * for null.
     */
    public View settingsContainer;
    public CCImageSettingView imageSettingView;
    @Nullable public ImageActionListener actionHandler;

    public ImageSettingLayout(Context context) {
        super(context);
    }

    public void setImageActionHandler(@Nullable ImageActionListener handler) {
        CCImageSettingView targetView = imageSettingView;
        actionHandler = handler;
        if (handler != null) {
            // The setting view gets an AppCallbackHub built with code 9 and this layout, not the
            // handler itself. A null handler clears the view's hook.
            targetView.setImageActionHandler(new AppCallbackHub(9, this));
        } else {
            targetView.setImageActionHandler(null);
        }
    }

    @Override
    public void setViewInsets(Insets viewInsets) {
        View container = settingsContainer;
        container.setPadding(viewInsets.left, viewInsets.top, viewInsets.right, 0);

        CCImageSettingView settingView = imageSettingView;
        settingView.setPadding(viewInsets.left, 0, viewInsets.right, viewInsets.bottom);
        // Turning off clip-to-padding lets the content draw into the padded inset area instead of
        // being cut off at the padding.
        settingView.setClipToPadding(false);
    }
}
