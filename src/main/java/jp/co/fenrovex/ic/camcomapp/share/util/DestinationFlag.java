/*
 * Decides whether this is the China-market build by comparing the running app's package name with
 * one fixed package name; the class offers only static checks and cannot be instantiated.
 */
package jp.co.fenrovex.ic.camcomapp.share.util;

import android.content.Context;

public class DestinationFlag {
    /**
     * 中国向けバージョンか判定する
     *
     * @return 中国向けバージョンの場合はtrue
     */
    public static boolean isForChina(Context _context) {
        return isChinesePackage(_context);
    }

    private static final String CHINESEVERSIONPACKAGE = "jp.co.fenrovex.ic.camcomapp.cw.ui.activityc";

    private static boolean isChinesePackage(Context _context) {
        boolean result;

        String currentPackageName = _context.getPackageName();
        // Exact, case-sensitive match; any other package name gives false.
        result = CHINESEVERSIONPACKAGE.equals(currentPackageName);
        return result;
    }

    // インスタンス化禁止
    private DestinationFlag() {
    }
}
