package app.callback;

import android.os.Handler;
import android.os.Looper;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import app.fcm.TmsClient;
import app.image.GalleryManager;

import com.fenrovex.eos.CameraItem;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

import org.json.JSONObject;

/**
 * Receives the answer of one request: the notice server's messages for a TmsClient (client,
 * requestType, token), or a camera item's information for the GalleryManager that asked (owner,
 * item, and id, the number of the attempt; a camera that is busy (code 129) is asked again 200 ms
 * later).
 */
public final class ItemInfoCallback implements CameraState2 {
    public int id;
    public CameraItem item;
    public GalleryManager owner;
    public TmsClient client;
    public int requestType;
    public String token;

    /**
     * Hands the notice server's answer to the client's callback for this kind of request.
     */
    public final void onResult(AccountCheckResult result, JSONObject json) {
        TmsClient.notifyCallback(this.client, this.requestType, result, json, this.token);
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        if (owner != null && error != null && error.code == 129) {
            new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(26, this), 200L);
        }
    }
}
