package jp.co.fenrovex.ic.cameraconnect.common;

import android.util.Log;

/**
 * The app's log: out writes one line to the Android log under "CC_" and the area tag, at the
 * level of the type (DEBUG when none is given). addBleLogText keeps BLE and location events in
 * the app's log buffer (AppLog), which the settings screen can save.
 */
public final class CCLog {
    /** Area of the app that writes the line. */
    public enum TAG { APP, BLE, CAPT, COMM, CSET, DLL, ERROR, GPS, HELP, IMG, IO, MSG, TOP }

    /** Level of the line. */
    public enum TYPE { DEBUG, INFO, WARN, ERROR, FATAL }

    private CCLog() {
    }

    public static void out(TAG tag, String message) {
        out(TYPE.DEBUG, tag, message);
    }

    public static void out(TYPE type, TAG tag, String message) {
        String logTag = "CC_" + tag.name();
        String text = message != null ? message : "null";
        switch (type) {
            case INFO:
                Log.i(logTag, text);
                break;
            case WARN:
                Log.w(logTag, text);
                break;
            case ERROR:
                Log.e(logTag, text);
                break;
            case FATAL:
                Log.wtf(logTag, text);
                break;
            default:
                Log.d(logTag, text);
                break;
        }
    }

    public static void addBleLogText(String text) {
        AppLog.log("[BLE] " + text);
    }

    /**
     * Names the callers from stack depth start to end (as counted from here, 0 being
     * getStackTrace itself), e.g. "[Foo.bar(Foo.java:12)]"; depths beyond the stack are left out.
     */
    public static String getCallFuncInfo(int start, int end) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder info = new StringBuilder();
        for (int i = start; i <= end && i < stack.length; i++) {
            StackTraceElement element = stack[i];
            String className = element.getClassName();
            info.append('[')
                    .append(className.substring(className.lastIndexOf('.') + 1))
                    .append('.').append(element.getMethodName())
                    .append('(').append(element.getFileName()).append(':').append(element.getLineNumber()).append(")]");
        }
        return info.toString();
    }
}
