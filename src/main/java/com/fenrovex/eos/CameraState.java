/*
 * Camera states, each with a signed byte code and a label. The three error states share the label
 * "ERROR" and have negative codes, so only the code tells them apart.
 */
package com.fenrovex.eos;

public enum CameraState {
    NONE((byte) 1,"NONE"),
    TRANSITION((byte) 2,"TRANSITION"),
    CONFIGURATION((byte) 3,"CONFIGURATION"),
    READY((byte) 4,"READY"),
    STARTING((byte) 5,"STARTING"),
    STREAMING((byte) 6,"STREAMING"),
    STOPPING((byte) 7,"STOPPING"),
    COUNTDOWN((byte) 8,"COUNTDOWN"),
    ERROR((byte) -1,"ERROR"),
    ERROR_CONNECT_WIFI((byte) -16,"ERROR"),
    RETRY_CONNECT_WIFI((byte) -15,"ERROR");

    public final byte code;
    public final String label;
    CameraState(byte code, String label) {
        this.code = code;
        this.label = label;
    }
}
