/*
 * Single-method callback that receives each delivered ImageLinkEvent.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public interface ImageLinkEventAdapter {
    public void eventNotify(ImageLinkEvent event);
}
