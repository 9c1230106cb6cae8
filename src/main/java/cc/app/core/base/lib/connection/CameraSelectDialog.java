/*
 * Shows a dialog with a list view of one BLE camera list type and hands the camera chosen there to
 * a CameraPickListener. showChooser first checks that the connection manager's list of that type
 * holds a camera, while show always opens the pairing list. Both go through open, which closes any
 * dialog already held, so at most one is open at a time. state is WAITING while it is open and
 * IDLE otherwise.
 */
package cc.app.core.base.lib.connection;

import com.fenrovex.eos.EOSBLECamera;

import cc.app.core.base.lib.help.CameraPickListener;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCDialog;
import jp.co.fenrovex.ic.cameraconnect.connection.CCBleCameraListView;
import jp.co.fenrovex.ic.cameraconnect.connection.CCBleManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpActivity;

/**
 * Dialog with a list of BLE cameras to choose from: cameras for a Wi-Fi handover, or cameras
 * asking to pair.
 */
public class CameraSelectDialog {

    /**
     * IDLE means no dialog is held; WAITING means a list dialog is open and no camera has been
     * chosen yet.
     */
    public enum State {
        IDLE,
        WAITING
    }

    public State state = State.IDLE;
    private CCDialog dialog = null;

    /** Lists the cameras of that kind; false when there is none to choose. */
    public boolean showChooser(CCHelpActivity activity, CCBleManager.BleCameraListType kind, CameraPickListener listener) {
        // The list is only checked here; the view is built from kind, not from this list.
        java.util.ArrayList<EOSBLECamera> cameras = CCConnectionManager.getInstance().getBleCameraList(kind);
        if (cameras == null || cameras.isEmpty()) {
            return false;
        }
        open(activity, kind, listener);
        return true;
    }

    /** Lists the cameras asking to pair. */
    public void show(CCHelpActivity activity, boolean modal, boolean returnDisable, CameraPickListener listener) {
        open(activity, CCBleManager.BleCameraListType.PAIRING_CAMERA_LIST, listener);
    }

    private void open(CCHelpActivity activity, CCBleManager.BleCameraListType kind, final CameraPickListener listener) {
        // Closing the held dialog first keeps a second open from leaving an earlier dialog on
        // screen.
        cancel();
        final CCBleCameraListView listView = new CCBleCameraListView(activity, null, null, kind);
        listView.setCameraListListener(new CCBleCameraListView.CameraListListener() {
            @Override
            public boolean onResult(CCBleCameraListView.Result result) {
                // The selection is read before cancel closes the dialog that shows the view.
                EOSBLECamera camera = listView.getSelectBleCamera();
                cancel();
                if (listener != null) {
                    listener.onPicked(camera);
                }
                return false;
            }

            @Override
            public void onUpdateState(CCBleCameraListView.State listState) {
            }
        });
        dialog = new CCDialog(null);
        dialog.create(activity, listView, null, null, 0, R.string.str_common_cancel, true, false);
        dialog.show();
        state = State.WAITING;
    }

    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        // IDLE is set even when no dialog was held, so cancel can be called at any time.
        state = State.IDLE;
    }
}
