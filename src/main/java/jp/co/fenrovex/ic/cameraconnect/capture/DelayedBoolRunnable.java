/*
 * Runnable that, when run, resets the given ShutterController with false for mode 0 and true for
 * any other mode.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public final class DelayedBoolRunnable
        implements Runnable {

    public final int mode;
    public final ShutterController sc;

    public DelayedBoolRunnable(final ShutterController sc, final int mode) {
        this.mode = mode;
        this.sc = sc;
    }

    @Override
    public final void run() {
        final ShutterController sc = this.sc;

        switch (this.mode) {
            case 0: sc.reset(false); break;
            default: sc.reset(true); break;
        }
    }
}
