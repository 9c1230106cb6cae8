package com.fenrovex.eos;

/**
 * What a BLE remote-control session starts in (BleRemoteControlService.sendCommand writes codes
 * 1, 2, 3 and 6 by ordinal): playback, shooting, whichever the camera is in, or shooting even
 * when the camera is busy.
 */
public enum StartMode {
    PLAY_START,
    REC_START,
    ANY_START,
    REC_FORCE_START
}
