/*
 * Adapter whose meaning depends on the constructor used. Built from an activity and a camera, it
 * passes firmware results to that activity's UI thread; built from an authenticator and a load
 * item, it repeats the load with the next index. Each method casts target and item to the types of
 * its own constructor, so calling the other method throws ClassCastException.
 */
package app.nordatra;

import account.IdAuthenticator;
import app.connect.CameraInfo;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;
import loading.LoadRequest;
import request.LoadItem;
import task.Retryable;

public final class NordatraCallbackAdapter implements ResultCallback, Retryable {
    public final Object target;
    public final int index;
    public final Object item;

    public NordatraCallbackAdapter(int index, CCNordatraActivity activity, CameraInfo camera) {
        this.target = activity;
        this.index = index;
        this.item = camera;
    }

    @Override
    public void onResult(FirmInfo info, AccountCheckResult result) {
        CCNordatraActivity activity = (CCNordatraActivity) this.target;
        CameraInfo firmware = (CameraInfo) this.item;
        // index becomes the attempt count that NordatraResultRunnable compares with its retry
        // limit.
        activity.runOnUiThread(new NordatraResultRunnable(activity, result, index, firmware, info));
    }

    @Override
    public Object retryNext() {
        IdAuthenticator authenticator = (IdAuthenticator) this.target;
        LoadItem loadItem = (LoadItem) this.item;
        ((LoadRequest) authenticator.encodedHeader).load(loadItem, this.index + 1, false);
        return null;
    }

    public NordatraCallbackAdapter(IdAuthenticator authenticator, LoadItem loadItem, int index) {
        this.target = authenticator;
        this.item = loadItem;
        this.index = index;
    }
}
