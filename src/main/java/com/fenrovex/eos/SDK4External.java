/*
 * Two static logging entry points, both forwarding the message unchanged to SDK.OutputUserLog.
 */
package com.fenrovex.eos;

public class SDK4External {
    public static void OutputUserLog(String message) {
        SDK.OutputUserLog(message);
    }

    public static void OutputUserLogAndAssert(String message) {
        SDK.OutputUserLog(message);
    }
}
