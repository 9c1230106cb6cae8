package app.request;

import android.os.Handler;
import android.os.Looper;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CameraState2;

import app.fcm.ResultCallback;
import app.image.GalleryManager;
import app.image.ImageLoadCallback;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * One image load of the gallery (kind 4: manager is the GalleryManager, item the CameraItem,
 * callback the ImageLoadCallback): when the camera is done, the callback gets status 1 (loaded)
 * or 3 (failed), after the item left the selection; a busy camera gets the same load again half a
 * second later. As a plain result callback it hands the result on to callback.
 */
public final class LoadRequest implements CameraState2 {
    public final int kind;
    public final Object manager;
    public final Object item;
    public final Object callback;
    public final boolean flag;

    public LoadRequest(int kind, Object manager, Object item, Object callback, boolean flag) {
        this.kind = kind;
        this.manager = manager;
        this.item = item;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        if (kind != 4 || !(manager instanceof GalleryManager)) {
            return;
        }
        CameraItem cameraItem = (CameraItem) item;
        // The selected flag marked the load in flight.
        cameraItem.setSelected(false);
        if (error != null && error.code == CameraErrorCode.ERROR_BUSY.code) {
            new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(25, this), 500L);
            return;
        }
        // The finished item leaves the selection, whose head the batch goes on with.
        ((GalleryManager) manager).removeSelected(cameraItem);
        if (callback != null) {
            ((ImageLoadCallback) callback).onImageLoaded(error == null || error.code == 0 ? 1 : 3, cameraItem);
        }
    }

    public void onComplete(AccountCheckResult result) {
        if (callback instanceof ResultCallback) {
            ((ResultCallback) callback).onResult(result);
        }
    }
}
