/*
 * Ways the app can link to a camera: BLE, USB, Wi-Fi, NFC.
 */
package app.syvara;

public enum ConnectionType {
	BLE,
	USB,
	WIFI,
    NFC,
}
