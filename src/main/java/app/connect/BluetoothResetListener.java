package app.connect;

import android.bluetooth.BluetoothAdapter;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.ResultListener;

import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

/**
 * Restarts BLE each time the manager's timer fires (its timer notifies onCancel), so the scan
 * reports its cameras anew; a stopped timer does nothing. Also
 * the answer of the camera to a remote button press, which is only logged.
 */
public final class BluetoothResetListener implements TimeoutListener, ResultListener {
    public final BleCameraManager manager;

    public BluetoothResetListener(BleCameraManager bleCameraManager) {
        this.manager = bleCameraManager;
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onCancel() {
        TimeoutTimer timer = manager.timeout;

        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOff = defaultAdapter == null || !defaultAdapter.isEnabled();

        // Skipped when Bluetooth is off or absent, or when the manager holds no timer.
        if (bluetoothOff || timer == null) {
            return;
        }

        // Off then on under the timer's lock, so two cancels cannot interleave the toggle.
        synchronized (timer) {
            EOSCore eOSCore = EOSCore.instance;
            // Turn BLE off and on again to restart it.
            eOSCore.setBleEnabled(false);
            eOSCore.setBleEnabled(true);
        }
    }

    @Override
    public void onResult(CameraErrorCode error, Object result) {
        com.fenrovex.eos.BleCameraManager.log("SDK->APP： BLE ボタンリクエスト結果 " + (error != null ? error.code : -1));
    }
}
