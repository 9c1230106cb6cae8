/*
 * Plain holder pairing an indicator view with its label TextView.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;
import android.widget.TextView;

public final class ItemViewHolder
{
    public View indicator;
    public TextView label;
}
