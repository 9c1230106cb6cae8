/*
 * Holds the icon, label and mark image views of one tab cell for reuse.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.widget.ImageView;
import android.widget.TextView;

public final class TabCellHolder {
    public ImageView icon;
    public TextView label;
    public ImageView markIcon;
}
