/*
 * Enumerates command constants, each carrying the one-byte code passed to its constructor. When
 * the enum is initialised, the static block puts every constant into a CameraMap keyed by that
 * code.
 */
package com.fenrovex.eos;

import java.util.AbstractMap;

public enum CommandCode {
    START((byte) 1),
    STOP((byte) 2),
    REQUEST_CANCEL((byte) 3),
    START_WITH_SECURITY_TYPE((byte) 4),
    REQUEST_AP_CONFIG((byte) 10),
    GET_RESPONCE_DATA(Byte.MAX_VALUE);

    public final byte code;

    static {
        AbstractMap commandMap = new CameraMap();
        for (CommandCode value : values()) {
            commandMap.put(Byte.valueOf(value.code), value);
        }
    }

    CommandCode(byte code) {
        this.code = code;
    }
}
