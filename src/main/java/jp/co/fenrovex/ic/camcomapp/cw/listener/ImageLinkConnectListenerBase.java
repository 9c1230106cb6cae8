/*
 * Connection-lifecycle callbacks that ImageLinkConnectionNotifierBase delivers to its one
 * registered listener.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public interface ImageLinkConnectListenerBase {
    void connect();
    void noticeConnectTo();
    void disconnect();
    void versionStatus();
    void capabilityInfo();
    void noticeDisconnect();
    void updateCameraName();
}
