/*
 * Adds icon appear and disappear callbacks to the base connection callbacks.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public interface ImageLinkConnectListener extends ImageLinkConnectListenerBase {
    void appear();
    void disappear();
}
