/*
 * Decides whether the device can use the BLE remote. This needs a non-null context, a package
 * manager that reports Bluetooth LE hardware, and API level 21 or above.
 */
package jp.co.fenrovex.ic.camcomapp.share.util;

import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 各種サポート可否の判断を集めた共有ユーティリティ
 */
public class SupportUtil {

    // BLEリモートサポート最低SDKバージョン
    // Android5.0
    public static final int BLE_REMOTE_SUPPORT_SDK_INT = 21;

    // BLEリモートサポート可否判断
    public static boolean isSupportBleRemote(ContextWrapper context) {
        boolean isSupport = false;

        // A null context returns false instead of throwing.
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // Android5.0未満は非対応
                if (Build.VERSION.SDK_INT >= BLE_REMOTE_SUPPORT_SDK_INT) {
                    isSupport = true;
                }
            }
        }
        return isSupport;
    }
}
