package com.fenrovex.eos;

/**
 * Public wrappers over SDK.OutputUserLog.
 */
public class SDK4External {
    public static void OutputUserLog(String str) {
        SDK.OutputUserLog(str);
    }

    /**
     * Only logs, like OutputUserLog; no assertion is made.
     */
    public static void OutputUserLogAndAssert(String str) {
        SDK.OutputUserLog(str);
    }
}
