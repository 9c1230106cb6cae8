/*
 * Keeps the state that the remote-capture screens share with the application: a per-item parameter
 * cache keyed by item ID, and a flag for a camera powered over USB. Most camera questions are
 * passed straight to TheApp. displayAlertDialog4USBCharging sets the flag from a camera property,
 * and displayUIBlockFilter must run after it, since it reads that flag to decide whether to block
 * the screen.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;
import jp.co.fenrovex.ic.eos.eosremote.TheApp;

/**
 * DC part of the launcher's Application: SDK listener registration and camera state for the
 * remote-capture screens, and the alert shown while the camera is powered over USB.
 */
public class ForDC_TheApp {

    private final TheApp m_theApp;
    /**
     * Holds one parameter object per item ID, made on first request by getItemParam and emptied on
     * create and terminate.
     */
    private final Map<Integer, AdditionalItemParameter> m_itemParams = new HashMap<Integer, AdditionalItemParameter>();
    private boolean m_bStatUsbCharging = false;

    public ForDC_TheApp(TheApp in_theApp) {
        m_theApp = in_theApp;
    }

    public void onCreate() {
        m_itemParams.clear();
        m_bStatUsbCharging = false;
    }

    public void onTerminate() {
        m_itemParams.clear();
    }

    /**
     * The entries are kept and only each one's setThumb is given null, so getItemParam still
     * returns the same objects.
     */
    public void onLowMemory() {
        for (AdditionalItemParameter param : m_itemParams.values()) {
            param.setThumb(null);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The parameters hold no layout-dependent state.
    }

    /**
     * Registers the listener for camera events only, and skips a null listener. Pair each call
     * with ExitEDSDK using the same listener.
     */
    synchronized public void InitEDSDK(Activity activity, Context context, EOSEventListener listener) {
        if (listener != null) {
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, listener);
        }
    }

    synchronized public void ExitEDSDK(Activity activity, Context context, EOSEventListener listener) {
        if (listener != null) {
            EOSEventBroadcaster.getInstance().removeEventListener(listener);
        }
    }

    public boolean isCameraConnected() {
        return m_theApp.isCameraConnected();
    }

    public boolean isCameraInManualCleaning() {
        return m_theApp.isCameraInManualCleaning();
    }

    /**
     * Repeated calls with items of the same ID return the same object, so changes made by one
     * screen are seen by the next.
     */
    public AdditionalItemParameter getItemParam(EOSItem eosItem) {
        AdditionalItemParameter param = m_itemParams.get(eosItem.getItemID());
        if (param == null) {
            param = new AdditionalItemParameter();
            m_itemParams.put(eosItem.getItemID(), param);
        }
        return param;
    }

    public int indexOfEOSItem(List<EOSItem> list, EOSItem eosItem) {
        return m_theApp.indexOfEOSItem(list, eosItem);
    }

    public int getEosItemSupportStatus(EOSItem eosItem) {
        return m_theApp.getEosItemSupportStatus(eosItem);
    }

    public boolean checkCameraSettingContainRawQuality(int quality) {
        return m_theApp.checkCameraSettingContainRawQuality(quality);
    }

    public boolean isEOSErrorCancelError(int nEOSErrorID) {
        return m_theApp.isEOSErrorCancelError(nEOSErrorID);
    }

    public boolean needRetryDownloadError(int nEOSErrorID) {
        return m_theApp.needRetryDownloadError(nEOSErrorID);
    }

    public boolean isStat_usbCharging() {
        return m_bStatUsbCharging;
    }

    public void clearStat_usbCharging() {
        m_bStatUsbCharging = false;
    }

    /**
     * Shows the "remove the USB cable" alert when eosProperty says the camera is powered over USB;
     * returns the dialog, or null when none is needed.
     */
    public AlertDialog displayAlertDialog4USBCharging(Context context, Activity activity, CharSequence title,
                                                      DialogInterface.OnClickListener okListener, EOSProperty eosProperty) {
        // The flag is refreshed on every call, even when no dialog follows, so a later
        // displayUIBlockFilter sees the current state.
        m_bStatUsbCharging = EOSPropUtil.isStat4USBCharging(eosProperty);
        if (!m_bStatUsbCharging || activity.isFinishing()) {
            return null;
        }
        // The dialog is not cancelable: the back key cannot close it, only the OK button, which
        // runs okListener.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(context.getString(R.string.Message_UIAlert_CannotStartRemoteShootingByCharging))
                .setPositiveButton(R.string.Common_AnyCtrl_OK, okListener)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    /** While the camera is powered over USB, a transparent view over the screen takes every touch. */
    public void displayUIBlockFilter(Activity activity) {
        // Each call while the flag is set adds one more full-screen view to the decor view.
        // Nothing here removes it, and clearStat_usbCharging resets only the flag.
        if (m_bStatUsbCharging) {
            View filter = new View(activity);
            // Because it is clickable, the empty view consumes the touches that would reach the
            // views under it.
            filter.setClickable(true);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(filter,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
