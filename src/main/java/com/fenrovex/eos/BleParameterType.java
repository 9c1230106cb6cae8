/*
 * BLE session parameters and their one-byte codes, numbered 1 to 12 in declaration order, so each
 * code is its ordinal plus one. BleCommandBuilder.sendCommand relies on this when it switches on
 * the ordinal and writes the code as the first payload byte.
 */
package com.fenrovex.eos;

import java.util.AbstractMap;

public enum BleParameterType
{
    SUCCESS((byte)1),
    FAILURE((byte)2),
    UUID((byte)3),
    NICK_NAME((byte)4),
    TYPE((byte)5),
    MODEL_NAME_1ST_HALF((byte)6),
    MODEL_NAME_2ND_HALF((byte)7),
    WIFI_FREQUENCY_BANDWIDTH((byte)8),
    WIFI_SCAN_RESULT_LIST((byte)9),
    PROHIBIT_AUTO_POWER_OFF((byte)10),
    WIFI_SCAN_SECURITY_TYPE_LIST((byte)11),
    WIFI_CAMERA_AP_FREQUENCY_BANDWIDTH((byte)12);

    public final byte code;

    static
    {
        AbstractMap map = new CameraMap();
        for (BleParameterType parameterType : BleParameterType.values())
        {
            map.put(parameterType.code, parameterType);
        }
    }

    private BleParameterType(byte code)
    {
        this.code = code;
    }
}
