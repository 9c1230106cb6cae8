package com.fenrovex.eos;

/**
 * What a BLE remote start asks the camera for: start recording, start recording even if the
 * camera is busy, or start playback.
 */
public enum StartMode {
    REC_START,
    REC_FORCE_START,
    PLAY_START
}
