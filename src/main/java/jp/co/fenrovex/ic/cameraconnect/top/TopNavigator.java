/*
 * Binds a MultiPageAdapter to a CCTopBottomLayout host and, on construction, sets a new
 * MultiCallback, built with 7 and this holder, as the host's captureFragment.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import app.gpslog.MultiPageAdapter;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import app.widget.CellViewHolder;

public final class TopNavigator extends CellViewHolder {
    public final MultiPageAdapter view;
    public final CCTopBottomLayout host;

    public TopNavigator(MultiPageAdapter view, CCTopBottomLayout host) {
        super(host);
        this.view = view;
        this.host = host;
        host.captureFragment = new MultiCallback(7, this);
    }
}
