/*
 * Sends log output to android.util.Log under one fixed tag, gated by a static switch that stays
 * off until setShowLog(true). Each public print method passes a level, message and optional
 * throwable to outputLog. outputLog puts the caller's class, method and line, read from the
 * current thread's stack, in front of the message, then calls the matching Log method.
 * printEglError reads the pending EGL error and names it, and timeSince formats elapsed wall-clock
 * milliseconds.
 */
package jp.co.fenrovex.ic.openglui.common.support;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

/**
 * ログに関するユーティリティクラス.<br>
 * フレームワークで共通したログ出力タグを扱う目的のクラス.<br>
 */
public class GULogUtil {

    /**
     * フレームワーク共通のログタグ.
     */
    private static final String TAG = "CCULibrary";

    /**
     * A single static flag shared by every caller in the process. Its false default suppresses all
     * output until it is switched on.
     */
    private static boolean mIsShowLog = false;

    /**
     * This switch only controls output. printEglError still calls eglGetError, which resets the
     * EGL error state, even while logging is off.
     */
    public static void setShowLog( boolean isShowLog ) {
        mIsShowLog = isShowLog;
    }

    /**
     * EGL系のエラーログを出力する。
     * @param egl EGL10インスタンス
     */
    public static void printEglError( EGL10 egl ) {
        //--------------------------------------------
        //  エラーコードの取得
        //--------------------------------------------
        int error = egl.eglGetError();
        //--------------------------------------------
        //  エラーコードが正常の場合は、処理しない
        //--------------------------------------------
        //  it is not an error unless it is not normal
        //--------------------------------------------
        if( error == EGL10.EGL_SUCCESS )
        {
            // EGL_SUCCESS means there is nothing to report, so no line is written.
            return;
        }
        //--------------------------------------------
        //  エラー原因の文字列を取得
        //--------------------------------------------
        //  Get character string
        //--------------------------------------------
        String errorString = String.format("EGLError(%x)", error );
        // Only these five codes get a name. Any other code keeps the fallback text, which is
        // lowercase hex without a prefix; for example, 255 becomes "EGLError(ff)".
        switch( error ){
            case EGL10.EGL_BAD_ACCESS:
                errorString = "EGL_BAD_ACCESS";
                break;
            case EGL10.EGL_BAD_ALLOC:
                errorString = "EGL_BAD_ALLOC";
                break;
            case EGL10.EGL_BAD_ATTRIBUTE:
                errorString = "EGL_BAD_ATTRIBUTE";
                break;
            case EGL10.EGL_BAD_CONFIG:
                errorString = "EGL_BAD_CONFIG";
                break;
            case EGL10.EGL_BAD_DISPLAY:
                errorString = "EGL_BAD_DISPLAY";
                break;
            default:
                break;
        }
        // This is logged at ERROR level with no throwable, and the location prefix names the code
        // that called printEglError.
        outputLog( Log.ERROR, errorString, null );
    }

    /**
     * デバッグログ出力.<br>
     * タグ名を出力する.<br>
     */
    public static void printDebug(){
        // With a null message, only the caller's location is written, which makes this a bare
        // trace marker.
        outputLog( Log.DEBUG, null, null );
    }

    /**
     * デバッグログ出力.<br>
     * @param message 出力するメッセージ
     * @param tr 出力する例外クラス
     */
    public static void printDebug( String message, Throwable tr ){
        // When tr is null, outputLog uses the two-argument Log overload, so passing null is
        // allowed.
        outputLog( Log.DEBUG, message, tr );
    }

    /**
     * インフォログ出力.<br>
     * @param message 出力するメッセージ
     * @param tr 出力する例外クラス
     */
    public static void printInfo( String message, Throwable tr ){
        outputLog( Log.INFO, message, tr );
    }

    /**
     * ワーニングログ出力.<br>
     * @param message 出力するメッセージ
     * @param tr 出力する例外クラス
     */
    public static void printWarn( String message, Throwable tr ){
        outputLog( Log.WARN, message, tr );
    }

    /**
     * エラーログ出力.<br>
     * @param message 出力するメッセージ
     * @param tr 出力する例外クラス
     */
    public static void printError( String message, Throwable tr ){
        outputLog( Log.ERROR, message, tr );
    }

    /**
     * 処理開始時刻を起点とする経過時間を算出する.<br>
     * "{経過時刻} [msec]"の形式の文字列が返される.<br>
     * 
     * @param oldTime 処理開始時刻
     * @return 文字列化された経過時間
     */
    public static String timeSince(long oldTime) {
        // The result is the wall-clock difference. For example, oldTime 1000 and a current time of
        // 1250 give "250 [msec]". oldTime must also come from currentTimeMillis, and a system
        // clock change can make the result negative.
        long now = System.currentTimeMillis();
        String str = String.format("%d [msec]", (now - oldTime));
        return str;
    }

    /**
     * ログ出力処理
     * @param level レベル(Log.VERBOSE,Log.DEBUG,Log.INFO,Log.WARN,Log.ERROR)
     * @param message 出力メッセージ
     * @param tr 出力例外
     */
    private static void outputLog( int level, String message, Throwable tr ){
        // When logging is off, this returns before walking the stack, so the cost of the stack
        // lookup is paid only while logging is enabled.
        if(mIsShowLog) {
            String logMessage = "";

            // The null check keeps the text "null" from being appended after the location prefix.
            if ( message == null ) {
                logMessage = getStackTraceInfo();
            }else {
                logMessage = getStackTraceInfo() + message;
            }
            //--------------------------------------------
            //  ログ出力
            //--------------------------------------------
            //  log output
            //--------------------------------------------
            switch( level ){
                // A level outside these five cases matches nothing and is dropped without output.
                // Each case uses the three-argument overload only when tr is non-null.
                case Log.VERBOSE:
                    if( tr == null ){
                        Log.v( TAG, logMessage );
                    } else {
                        Log.v( TAG, logMessage, tr );
                    }
                    break;
                case Log.DEBUG:
                    if( tr == null ){
                        Log.d( TAG, logMessage );
                    } else {
                        Log.d( TAG, logMessage, tr );
                    }
                    break;
                case Log.INFO:
                    if( tr == null ){
                        Log.i( TAG, logMessage );
                    } else {
                        Log.i( TAG, logMessage, tr );
                    }
                    break;
                case Log.WARN:
                    if( tr == null ){
                        Log.w( TAG, logMessage );
                    } else {
                        Log.w( TAG, logMessage, tr );
                    }
                    break;
                case Log.ERROR:
                    if( tr == null ){
                        Log.e( TAG, logMessage );
                    } else {
                        Log.e( TAG, logMessage, tr );
                    }
                    break;
            }
        }
    }


    /**
     * スタックトレースからクラス名，メソッド名，行数を文字列化して返す.<br>
     * マジックナンバー( 5 )は，ログ出力関数の呼び出し元となっているクラスの情報を<br>
     * キャッチするために指定している.<br>
     * @return クラス名，メソッド名，行数を文字列
     */
    private static String getStackTraceInfo(){
        // Index 5 is counted to skip the stack-walk frames, this method, outputLog and the public
        // print method. This assumes every public method calls outputLog directly; adding another
        // layer in between would report the wrong frame.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[5];
        //--------------------------------------------
        //  クラス名，メソッド名の取得
        //--------------------------------------------
        String className = ste.getClassName();
        // This strips the package name, so "a.b.Foo" becomes "Foo". With no dot, lastIndexOf
        // returns -1 and the +1 keeps the whole name. A nested class keeps its "Outer$Inner" form.
        className = className.substring( className.lastIndexOf(".") + 1 );
        String methodName = ste.getMethodName();
        // The line number can be negative when the frame has no line information. The result looks
        // like "<<Foo#bar:42>> ", and the trailing space separates it from the message.
        int line = ste.getLineNumber();
        //--------------------------------------------
        //  スタックトレース文字列の生成
        //--------------------------------------------
        return "<<" + className + "#" + methodName+  ":" + line  + ">> ";
    }

}
