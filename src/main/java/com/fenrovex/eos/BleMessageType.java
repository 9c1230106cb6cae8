/*
 * BLE message kinds with their one-byte codes: 1 for a request, 2 for OK and 3 for NG.
 */
package com.fenrovex.eos;

import java.util.AbstractMap;

public enum BleMessageType
{
    REQUEST((byte)0x01),
    OK((byte)0x02),
    NG((byte)0x03);

    public final byte code;

    static
    {
        AbstractMap map = new CameraMap();
        for (BleMessageType messageType: BleMessageType.values())
        {
            map.put(messageType.code, messageType);
        }
    }

    private BleMessageType(byte code)
    {
        this.code = code;
    }
}
