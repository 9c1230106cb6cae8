/*
 * Keeps an in-memory log. log stamps each message with the local date and time to the millisecond
 * and appends it to a static list that all threads share. createLogFileName builds a file name
 * from the current second, so two calls in the same second give the same name. callerLocation
 * reports a file and line taken from the call stack.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// アプリログ出力クラス
// ログはバッファに貯めておく
public final class AppLog {
    public static final AppLog instance = new AppLog();
    /** The same object; callers use both names. */
    public static final AppLog INSTANCE = instance;

    public AppLog() {
    }

    public String lastMessage = null;
    public String prefix = "";
    /** Folder where the app's log files go; null until the app's start sets it. */
    public String installPath;
    /**
     * Gains one entry per log call. Code that reads it should lock on this same list, as log does.
     */
    public static final ArrayList<String> logLines = new ArrayList<>();

    public static void log(String message) {
        // A new formatter is made per call because a SimpleDateFormat must not be shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS");
        String dateTime = sdf.format(new Date(System.currentTimeMillis()));
        String logString = dateTime + ": " + message;
        synchronized (logLines) {
            logLines.add( logString );
        }
    }

    public static String createLogFileName() {

        // --- 現在日時でファイル名を生成
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // 現在日時からタイムゾーンを取得してセット
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(date.getTime());
        df.setTimeZone(calendar.getTimeZone());
        return "cc_android_" + df.format(calendar.getTime()) + ".txt";
    }

    /**
     * Reads frame 4 of the current thread's trace, so the reported location depends on call depth.
     * A stack with fewer than five frames throws.
     */
    public static String callerLocation() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String methodName = stackTraceElements[4].getMethodName();
        int lineNumber = stackTraceElements[4].getLineNumber();
        String className = stackTraceElements[4].getClassName();
        String fileName = stackTraceElements[4].getFileName();
        return "(" + fileName + ":" + lineNumber + ")";
    }
}
