/*
 * A Runnable that posts later work to a CCScaleScrollView: mode 0 lays its content out again, and
 * any other mode hides it.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public final class ScaleScrollTask implements Runnable {
    public final int mode;
    public final CCScaleScrollView view;

    public ScaleScrollTask(CCScaleScrollView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        CCScaleScrollView view = this.view;
        switch (this.mode) {
            case 0:
                view.relayoutContent();
                return;
            default:
                view.hide();
                return;
        }
    }
}
