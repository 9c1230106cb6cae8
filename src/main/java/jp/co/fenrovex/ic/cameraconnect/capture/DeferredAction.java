/*
 * Runs one of three deferred calls chosen by what, passing flag through. 0 calls requestLvMode on
 * a CCCaptureActivity target, and 1 calls reset on a ShutterController target. Any other value
 * finishes a CCRenneRiaAuthenticateActivity target, but only when its authAction is LOGOUT. The
 * target must have the type its case casts to.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import app.renneria.AuthAction;

import jp.co.fenrovex.ic.cameraconnect.renneRia.CCRenneRiaAuthenticateActivity;

public final class DeferredAction implements Runnable {

    public final int what;
    public final boolean flag;
    public final Object target;

    public DeferredAction(int what, boolean alt, Object target) {
        this.what = what;
        this.target = target;
        this.flag = alt;
    }

    @Override
    public final void run() {
        switch (this.what) {
            case 0:
                CCCaptureActivity captureActivity = (CCCaptureActivity)this.target;
                captureActivity.requestLvMode(this.flag);
                break;
            case 1:
                ShutterController shutterController = (ShutterController)this.target;
                shutterController.reset(this.flag);
                break;
            default:
                // Sets result 200 when flag is true and 201 when it is false; for any other
                // authAction the activity is left open.
                CCRenneRiaAuthenticateActivity authActivity = (CCRenneRiaAuthenticateActivity)this.target;
                if (authActivity.authAction == AuthAction.LOGOUT) {
                    authActivity.setResult(this.flag ? 200 : 201);
                    authActivity.finish();
                }
                break;
        }
    }
}
