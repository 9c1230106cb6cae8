/*
 * Four camera power states, one of them for an unknown state.
 */
package com.fenrovex.eos;

public enum BleCameraPowerState {
    BLE_CAMERA_UNKNOWN,
    BLE_CAMERA_AUTO_POWER_OFF,
    BLE_CAMERA_POWER_ON,
    BLE_CAMERA_POWER_SW_OFF
}
