package app.callback;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import app.transfer.ResultListener;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import transfer.DownloadController;

/**
 * Hands the end of a camera request on to a result listener on the download controller's
 * thread (kind 16: the item-info request that a transfer makes before it starts). With
 * immediate set, the listener is told at once on the calling thread.
 */
public final class DispatchCallback implements CameraState2 {
    public final int kind;
    public final DownloadController controller;
    public final ResultListener listener;
    public final boolean immediate;

    public DispatchCallback(int kind, DownloadController controller, ResultListener listener, boolean immediate) {
        this.kind = kind;
        this.controller = controller;
        this.listener = listener;
        this.immediate = immediate;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        // A camera error code 0 is success (result 1); any other code is passed on as a failure.
        final AccountCheckResult result = error == null || error.code == 0
                ? AccountCheckResult.OK : AccountCheckResult.of(142);
        if (immediate || controller.handler == null) {
            listener.onResult(result, null);
            return;
        }
        controller.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result, null);
            }
        });
    }
}
