/*
 * Callbacks for camera account info, state changes and disconnection of a BLE connection.
 */
package app.connect;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public interface BleEventListener {
	void onCameraInfo(AccountCheckResult result);

	void onStateChanged(int state);

	void onDisconnected();
}
