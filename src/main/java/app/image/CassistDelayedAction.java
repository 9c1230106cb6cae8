/*
 * Runnable posted with a delay that resets the view's camera mode for kind 0 and restarts the
 * current develop for any other kind.
 */
package app.image;

public final class CassistDelayedAction implements Runnable {
    public final int actionKind;
    public final CAssistView cassistView;

    public CassistDelayedAction(CAssistView view, int actionKind) {
        this.actionKind = actionKind;
        this.cassistView = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.actionKind) {
            case 0:
                this.cassistView.resetCameraMode();
                break;
            default:
                CAssistView.startCurrentDevelop(this.cassistView);
                break;
        }
    }
}
