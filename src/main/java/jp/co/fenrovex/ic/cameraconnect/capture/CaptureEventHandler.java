/*
 * One callback class shared by several unrelated producers, each pairing it with a different
 * target object. Those targets are a preview controller for resized bitmaps, a connect manager for
 * account checks, a text-direction heuristic, a sign-in activity, a capture activity for camera
 * completions and a top activity for device events. Each callback casts target to the type it
 * expects, so the target given at construction must match the callback the instance will receive.
 * The enabled flag is the only per-instance state besides kind, and its role depends on which
 * callback uses it.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import app.util.EventCodeMapper;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import app.connect.CameraConnectManager;
import app.connect.ConnectionPhase;
import app.connect.WifiStatusListener;
import app.scroll.DispatchRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.PreviewCallback;
import jp.co.fenrovex.ic.cameraconnect.common.ResizeResult;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;

public final class CaptureEventHandler implements CameraState2, PreviewCallback, f9.h, Observer {
    /**
     * Read only by toString, where kind 5 delegates to the target.
     */
    public int kind;
    public final Object target;
    public boolean enabled;

    public CaptureEventHandler(int kind, boolean enabled, Object target) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
    }

    /**
     * initialValue becomes the answer isRtlText gives when the text settles no direction.
     */
    public CaptureEventHandler(TextDirectionHeuristicCompat target, boolean initialValue) {
        this.kind = 6;
        this.kind = 6;
        this.target = target;
        this.enabled = initialValue;
    }

    /**
     * The loader is not stored, and enabled starts false.
     */
    public CaptureEventHandler(Loader source, e4.i_2 target) {
        this.kind = 5;
        this.enabled = false;
        this.target = target;
    }

    @Override
    public final void onResult(ResizeResult result) {
        Bitmap bitmap = result.bitmap;
        ((CapturePreviewController) this.target).showPreviewBitmap(bitmap, this.enabled);
    }

    public final void onResult(AccountCheckResult result) {
        CameraConnectManager manager = (CameraConnectManager) this.target;
        // A non-zero ordinal is reported as the error itself, and a success with Wi-Fi switched
        // off is reported as the result built from code 76. Only a success with Wi-Fi on announces
        // the PREPARED phase and starts the Wi-Fi connection with the BLE connection info and the
        // enabled flag.
        if (EventCodeMapper.ordinalOf(result.code) != 0) {
            manager.notifyConnectError(result);
        } else if (!manager.wifiController.isWifiEnabled()) {
            manager.notifyConnectError(AccountCheckResult.fromCode(76));
        } else {
            WifiStatusListener listener = manager.connectCallback;
            if (listener != null) {
                listener.onStateChanged(ConnectionPhase.PREPARED);
            }
            manager.startWifiConnect(manager.bleController.connectionInfo, this.enabled);
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Returns true when the first range characters resolve to right-to-left and false for
     * left-to-right. It falls back to enabled when no heuristic target is set or no strong
     * character is found. Null text, a negative range or a range past the end of the text throw
     * IllegalArgumentException.
     */
    public final boolean isRtlText(CharSequence text, int range) {
        if (text == null || range < 0 || text.length() - range < 0) {
            throw new IllegalArgumentException();
        }
        TextDirectionHeuristicCompat heuristic = (TextDirectionHeuristicCompat) this.target;
        if (heuristic == null) {
            return isEnabled();
        }
        // 0 = right-to-left, 1 = left-to-right, 2 = not yet decided; the first strong character decides
        int charCode = 2;
        // The loop ends at the first character that sets a direction: directionalities 0, 14 and
        // 15 are the left-to-right classes and give 1, while 1, 2, 16 and 17 are the right-to-left
        // classes and give 0. Neutral characters keep the value at 2, so the scan continues. For
        // example, a Hebrew letter, directionality 1, ends the loop with 0 and the method returns
        // true.
        for (int index = 0; index < range && charCode == 2; index++) {
            byte directionality = Character.getDirectionality(text.charAt(index));
            switch (directionality) {
                case 0:
                    charCode = 1;
                    break;
                case 1:
                case 2:
                    charCode = 0;
                    break;
                case 14:
                case 15:
                    charCode = 1;
                    break;
                case 16:
                case 17:
                    charCode = 0;
                    break;
                default:
                    charCode = 2;
                    break;
            }
        }
        if (charCode == 0) {
            return true;
        }
        if (charCode != 1) {
            return isEnabled();
        }
        return false;
    }

    @Override
    public final void onChanged(Object event) {
        // enabled is set before the sign-in activity receives its result and is finished.
        this.enabled = true;
        e4.i_2 payload = (e4.i_2) this.target;
        SignInHubActivity hubActivity = (SignInHubActivity) payload.q;
        hubActivity.setResult(hubActivity.Q, hubActivity.R);
        hubActivity.finish();
    }

    @Override
    public final void onComplete(CameraErrorCode result) {
        CCCaptureActivity activity = (CCCaptureActivity) this.target;
        // A zero code leaves everything unchanged. On failure the focus mode falls back to 3 in
        // remote mode or 1 otherwise, and the record button is refreshed. When enabled is false
        // and the activity is finishing or not resumed, a DispatchRunnable for this handler is
        // posted 200 ms later on a new Handler.
        if (result.code != 0) {
            boolean isRemoteModeActive = CameraSettings.getInstance().isRemoteModeActive();
            CameraSettings.getInstance().focusMode = isRemoteModeActive ? 3 : 1;
            activity.updateRecordButton();
            if (!this.enabled && (activity.finishing || !activity.resumed)) {
                Handler handler = new Handler();
                DispatchRunnable runnable = new DispatchRunnable(25, this);
                handler.postDelayed(runnable, 200L);
            }
        }
    }

    @Override
    public final void onDeviceEvent(AccountCheckResult result, int data) {
        int resultCode = result.code;
        // Code 23 is ignored. Code 1 with data 0 opens the GPS log screen, adding SEND_GPS_START
        // true when enabled is set; code 1 with any other data does nothing.
        if (resultCode != 23) {
            switch (resultCode) {
                case 1:
                    if (data == 0) {
                        if (this.enabled) {
                            Intent intent = new Intent((CCTopActivity) this.target, CCGpsLogActivity.class);
                            intent.putExtra("SEND_GPS_START", true);
                            ((CCTopActivity) this.target).startActivity(intent);
                        } else {
                            ((CCTopActivity) this.target).startActivity(new Intent((CCTopActivity) this.target, CCGpsLogActivity.class));
                        }
                    }
                    break;
                default:
                    EOSCamera camera = EOSCore.instance.camera;
                    // Any other code opens the GPS log screen only when a connected camera runs in
                    // limited mode (getShowLimitedMode -1) and data is 0. Otherwise unlockOperation
                    // is called instead.
                    if (camera == null || !camera.connected || camera.getShowLimitedMode() != -1 || data != 0) {
                        ((CCTopActivity) this.target).unlockOperation();
                    } else {
                        ((CCTopActivity) this.target).startActivity(new Intent((CCTopActivity) this.target, CCGpsLogActivity.class));
                    }
                    break;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 5:
                return ((e4.i_2) this.target).toString();
            default:
                return super.toString();
        }
    }

}
