/*
 * Wraps the camera SDK's core singleton in one shared instance that the launcher uses to search
 * for, list, connect and disconnect a camera. It also answers questions about the connected camera
 * and its storage. Every camera query asks the SDK for the connected camera again, so no camera
 * state is held here. Connecting runs asynchronously: connectCamera reports only whether the
 * request was issued, and the outcome arrives later through IEvent4Completion. The debug flag and
 * level are static and shared by all callers.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.util.Log;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSStorageInfo;

import java.util.List;
import java.util.Map;

/**
 * Entry of the remote-shooting module for the launcher: camera search, connect and disconnect
 * through the SDK, and the module's debug log switch.
 */
public class ER4CC {

    private static final String TAG = "ER4CC";
    /**
     * Created eagerly when the class loads, and the private constructor blocks any other instance,
     * so getInstance always returns this object.
     */
    private static final ER4CC g_instance = new ER4CC();

    /**
     * Read by isDEBUG and set by setOpt_debugLog; it applies to the whole class, not to one
     * instance.
     */
    private static boolean g_bDebug = false;
    /**
     * Within this class only getDbgStr_isCameraConnected reads the level.
     */
    private static int g_nDebugLevel = 0;

    public enum DisconnectReplyState {
        SUCCESS_DISCONNECT,
        BUSY_DISCONNECT,
        FAILED_DISCONNECT
    }

    /** Result of connectCamera, called once the SDK has finished the connection. */
    public interface IEvent4Completion {
        void onCompleteConnection(boolean in_bSuccess, int in_nErrorID);
    }

    private ER4CC() {
    }

    public static ER4CC getInstance() {
        return g_instance;
    }

    public static boolean isDEBUG() {
        return g_bDebug;
    }

    public static void setOpt_debugLog(boolean bDebug, int nLevel) {
        g_bDebug = bDebug;
        g_nDebugLevel = nLevel;
    }

    public static void putLogCat(String strLog) {
        Log.v(TAG, strLog);
    }

    /**
     * Builds a one-line status string, for example "camera=exist connected=false level=2" when the
     * SDK holds a camera that has dropped its link.
     */
    public static String getDbgStr_isCameraConnected() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        return String.format("camera=%s connected=%b level=%d", camera == null ? "null" : "exist",
                camera != null && camera.isConnected(), g_nDebugLevel);
    }

    /** Starts (true) or stops (false) looking for cameras on the network. */
    public void searchCamera(boolean bSearch) {
        EOSCore.getInstance().setSuspended(bSearch);
    }

    public void setMobileDevName(String strName) {
        EOSCore.getInstance().setNickName(strName);
    }

    public List<Map<String, Object>> getDetectCameraList() {
        return EOSCore.getInstance().getDetectCameraList();
    }

    public boolean isConnectedCamera() {
        // A camera object can exist while it reports itself not connected, so both checks are
        // needed.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        return camera != null && camera.isConnected();
    }

    public String getCameraMacAddress() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Returns null when no camera is connected.
        return camera != null ? camera.getMacAddress() : null;
    }

    public boolean isStorageInCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Each step is null-guarded, so a missing camera or missing storage info both give false.
        EOSStorageInfo info = camera != null ? camera.getCurrentStorageInfo() : null;
        return info != null && info.isStorageInCamera();
    }

    /**
     * Connects the detected camera whose MAC address is strUUID. Returns false when the request
     * could not be issued; otherwise listener (may be null) gets the result.
     */
    public boolean connectCamera(String strUUID, final IEvent4Completion listener) {
        // The callback turns the SDK result into a success flag plus the raw error id; when
        // listener is null the result is dropped.
        EOSError error = EOSCore.getInstance().connectCamera(strUUID, false, new EOSCamera.EOSCompleteOperation() {
            @Override
            public void handleComplete(EOSError result) {
                if (listener != null) {
                    listener.onCompleteConnection(result.getErrorID() == EOSError.EOS_ERR_OK, result.getErrorID());
                }
            }
        });
        // The SDK may return null when it issues the request, and that counts as issued just like
        // EOS_ERR_OK.
        return error == null || error.getErrorID() == EOSError.EOS_ERR_OK;
    }

    public DisconnectReplyState disconnectCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // With no camera there is nothing to disconnect, so the call reports success.
        if (camera == null) {
            return DisconnectReplyState.SUCCESS_DISCONNECT;
        }
        EOSError error = EOSCore.getInstance().disconnectCamera(camera, 1);
        // A null error is read as success here too; a busy device gets its own state so the caller
        // can tell it apart from a plain failure.
        if (error == null || error.getErrorID() == EOSError.EOS_ERR_OK) {
            return DisconnectReplyState.SUCCESS_DISCONNECT;
        }
        if (error.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY) {
            return DisconnectReplyState.BUSY_DISCONNECT;
        }
        return DisconnectReplyState.FAILED_DISCONNECT;
    }
}
