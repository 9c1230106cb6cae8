/*
 * Delivers a stored result to a completion target when run: every mode value, 0 or otherwise,
 * calls target.onComplete(result).
 */
package com.fenrovex.eos;

public final class Logger2 implements Runnable {
    public final CameraState2 target;
    public final CameraErrorCode result;
    public final int mode;

    public Logger2(CameraState2 target, CameraErrorCode result, int mode) {
        this.mode = mode;
        this.target = target;
        this.result = result;
    }

    @Override // Runnable
    public final void run() {
        switch (mode) {
            case 0:
            default:
                CameraState2 target = this.target;
                target.onComplete(result);
                return;
        }
    }
}
