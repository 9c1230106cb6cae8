/*
 * Shows Android toasts while suppressing repeats. Both showToast overloads share one record of the
 * last text shown and its time. They skip a toast whose text equals the last one when fewer than
 * TOAST_INTERVAL_MILLIS have passed. One overload can center the toast; the other takes an
 * explicit gravity and offset.
 */
package jp.co.fenrovex.ic.camcomapp.share.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toastを一定間隔で表示するためのユーティリティ
 */
public class ToastUtil {

    /** TOAST表示間隔 */
    public static final long TOAST_INTERVAL_MILLIS = 5000;

    /** 最後にトーストを出した時間 */
    private static long saveToastMillis = 0;

    /**
     * Compared with the new text's toString value; any different text is shown at once and
     * replaces this record.
     */
    private static String saveToastStr = "";

    /**
     * 中央寄せTOASTを表示する。
     * 同じ文字列はTOAST_INTERVAL_MILLIS未満の間隔では表示しない。
     *
     * @param context
     * @param text
     * @param duration Toast.LENGTH_LONG or Toast.LENGTH_SHORT
     * @param longPressGravityFlg 中央寄せするかどうかのFLG trueで中央寄せ falseでデフォルト
     */
    public static void showToast(Context context, CharSequence text, int duration, boolean longPressGravityFlg) {
        String toastStr = text.toString();
        long currentMillis = System.currentTimeMillis();

        // 最終表示から規定時間が経っているかチェック
        if ((!saveToastStr.equals(toastStr)) || ((currentMillis - saveToastMillis) >= TOAST_INTERVAL_MILLIS)
                || (currentMillis - saveToastMillis < 0)
                ) {
            // Example: the same text at 0 ms and 3000 ms is shown once, then again at 5000 ms. A
            // negative difference, after the clock moves back, also lets it through.
            saveToastMillis = currentMillis;
            saveToastStr = toastStr;

            Toast toast = Toast.makeText(context, text, duration);
            if (longPressGravityFlg) {
                // Centers with zero offsets; when the flag is false, the toast keeps the system's
                // default position.
                toast.setGravity(Gravity.CENTER, 0, 0);
            }

            toast.show();
        }
    }
    
    /**
     * 位置を指定してTOASTを表示する。
     * 同じ文字列はTOAST_INTERVAL_MILLISの時間内は表示をしません。
     * 
     * @param context
     * @param text
     * @param duration Toast.LENGTH_LONG or Toast.LENGTH_SHORT
     * @param gravity
     * @param xOffset
     * @param yOffset
     */
    public static void showToast(Context context, CharSequence text, int duration, int gravity, int xOffset, int yOffset) {
        String toastStr = text.toString();
        long currentMillis = System.currentTimeMillis();

        // 最終表示から規定時間が経っているかチェック
        if ((!saveToastStr.equals(toastStr)) || ((currentMillis - saveToastMillis) >= TOAST_INTERVAL_MILLIS)
                || (currentMillis - saveToastMillis < 0)
                ) {
            // Same rule and shared fields as the other overload, so a toast from either one
            // suppresses the same text in the other.
            saveToastMillis = currentMillis;
            saveToastStr = toastStr;

            Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
    }
}
