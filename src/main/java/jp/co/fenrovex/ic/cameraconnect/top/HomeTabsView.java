/*
 * Contract for home tab views: bind camera, refresh enablement, set callback.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import app.connect.CameraInfo;

public interface HomeTabsView {
    void bindItem(CameraInfo item);
    void refreshEnabledState();
    void setSelectCallback(TopSelectCallback cb);
}
