package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.util.Log;
import android.widget.Gallery;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;

/**
 * Entry of the remote-capture module for cameras reached by IP address: connect, disconnect, the
 * camera object held while remote capture runs, and the module's debug log switch.
 */
public class RC4CW {

    private static final String TAG = "RC4CW";
    private static final String RC_VERSION = "1.0";
    private static final String SDK_VERSION = "1.0";

    /** Build switch: the capture screens release their galleries when detached. */
    public static final boolean DEF_BRANCH_CC100AndroidBetaAPL052 = true;

    private static final RC4CW g_instance = new RC4CW();
    private static boolean g_bDebug = false;
    private static int g_nPutLogFlag = 0;

    private EOSCamera m_eosCam = null;
    private boolean m_bConnectionMode = false;
    private int m_nLastErrorID = EOSError.EOS_ERR_OK;

    /** Result of connectCamera, called once the SDK has finished the connection. */
    public interface IEvent4Completion {
        void onCompleteConnection(boolean in_bSuccess, int in_nErrorID);
    }

    private RC4CW() {
    }

    public static RC4CW getInstance() {
        return g_instance;
    }

    public static String getRCVersion() {
        return RC_VERSION;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static boolean isDEBUG() {
        return g_bDebug;
    }

    public static void setOpt_debugLog(boolean bDebug, int nPutLogFlag) {
        g_bDebug = bDebug;
        g_nPutLogFlag = nPutLogFlag;
    }

    public static void putLogCat(String strLog) {
        Log.v(TAG, strLog);
    }

    public static void putLogCat4EOSEvent(EOSEvent event, String strWhere) {
        if (g_bDebug) {
            Log.v(TAG, String.format("%s  event=%s arg=%s", strWhere, event.getEventID(), event.getEventArg()));
        }
    }

    public static void putExceptionLog(String strMsg, Exception ex) {
        Log.e(TAG, strMsg, ex);
    }

    /** Logs the exception; in debug mode it is thrown again as an error. */
    public static void putExceptionLogAndAssert(Exception ex) {
        Log.e(TAG, "exception", ex);
        if (g_bDebug) {
            throw new AssertionError(ex);
        }
    }

    public static String getDbgStr_isCameraConnected() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        return String.format("camera=%s connected=%b mode=%b log=%d", camera == null ? "null" : "exist",
                camera != null && camera.isConnected(), g_instance.m_bConnectionMode, g_nPutLogFlag);
    }

    /** True once the camera object of the last remote capture has been released. */
    public static boolean isNullEosCam() {
        return g_instance.m_eosCam == null;
    }

    public static void releaseGallery(Gallery gallery) {
        gallery.setOnItemSelectedListener(null);
        gallery.setOnItemClickListener(null);
        gallery.setAdapter(null);
    }

    public EOSCamera getConnectedCamera() {
        return EOSCore.getInstance().getConnectedCamera();
    }

    public boolean isConnectedCamera() {
        EOSCamera camera = getConnectedCamera();
        return camera != null && camera.isConnected();
    }

    public int getLastErrorID() {
        return m_nLastErrorID;
    }

    /**
     * Connects the camera at strIPAddr for remote capture. Returns false when the request could
     * not be issued (getLastErrorID tells why); otherwise listener gets the result.
     */
    public boolean connectCamera(String strIPAddr, final IEvent4Completion listener) {
        m_bConnectionMode = true;
        EOSError error = EOSCore.getInstance().connectCamera(strIPAddr, false, new EOSCamera.EOSCompleteOperation() {
            @Override
            public void handleComplete(EOSError result) {
                m_nLastErrorID = result.getErrorID();
                boolean bSuccess = m_nLastErrorID == EOSError.EOS_ERR_OK;
                if (bSuccess) {
                    m_eosCam = getConnectedCamera();
                }
                if (listener != null) {
                    listener.onCompleteConnection(bSuccess, m_nLastErrorID);
                }
            }
        });
        m_nLastErrorID = error == null ? EOSError.EOS_ERR_OK : error.getErrorID();
        return m_nLastErrorID == EOSError.EOS_ERR_OK;
    }

    public boolean disconnectCamera() {
        EOSCamera camera = getConnectedCamera();
        EOSError error = camera == null ? null : EOSCore.getInstance().disconnectCamera(camera, 1);
        m_nLastErrorID = error == null ? EOSError.EOS_ERR_OK : error.getErrorID();
        if (m_nLastErrorID == EOSError.EOS_ERR_OK) {
            m_eosCam = null;
        }
        return m_nLastErrorID == EOSError.EOS_ERR_OK;
    }

    public void clearConnectionMode() {
        m_bConnectionMode = false;
    }

    /** The camera has shut down: the camera object of the remote capture is released. */
    public void shiftStateCameraShutdown() {
        m_eosCam = null;
        m_bConnectionMode = false;
    }
}
