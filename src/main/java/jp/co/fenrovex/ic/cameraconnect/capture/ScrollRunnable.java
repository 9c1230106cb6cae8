/*
 * Runs one deferred action on a CCScaleHorizontalScrollView: mode 0 hides the view, and any other
 * mode lays out its content again.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public final class ScrollRunnable implements Runnable {
    public final int mode;
    public final CCScaleHorizontalScrollView view;

    public ScrollRunnable(CCScaleHorizontalScrollView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        CCScaleHorizontalScrollView mScaleView = this.view;
        switch (mode) {
            case 0:
                mScaleView.hide();
                return;
            default:
                mScaleView.relayoutContent();
                return;
        }
    }
}
