/*
 * Four BLE GPS states, ordinals running UNWANTED, WANTED, SETUP, UNKNOWN.
 */
package com.fenrovex.eos;

public enum BleGpsState {
    BLE_GPS_STATE_UNWANTED,
    BLE_GPS_STATE_WANTED,
    BLE_GPS_STATE_SETUP,
    BLE_GPS_STATE_UNKNOWN;

}
