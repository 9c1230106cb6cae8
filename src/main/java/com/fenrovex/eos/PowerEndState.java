package com.fenrovex.eos;

/**
 * How a BLE remote-control session ends (BleRemoteControlService.sendCommand writes codes 4 and 5
 * by ordinal): end the session, or end it and turn the camera off.
 */
public enum PowerEndState {
    END,
    PW_OFF_END
}
