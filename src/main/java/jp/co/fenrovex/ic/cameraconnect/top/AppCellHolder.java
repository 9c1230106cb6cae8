/*
 * Holds the child views of one app grid row so AppListAdapter can rebind a recycled row without
 * looking them up again.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.widget.ImageView;
import android.widget.TextView;

public final class AppCellHolder {
    public ImageView appImage;
    public TextView appName;
    public TextView appInfo;
    public ImageView markPc;
    public ImageView appealImage;
}
