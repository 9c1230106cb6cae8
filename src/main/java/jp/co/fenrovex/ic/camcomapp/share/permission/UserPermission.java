/*
 * Reports whether the app holds location or external-storage write permission. Below API 23
 * (Marshmallow), where Android grants permissions at install time, every check counts as granted.
 * On newer releases each public method asks the private hasPermission helper, which queries
 * PermissionChecker for one permission.
 */
package jp.co.fenrovex.ic.camcomapp.share.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import androidx.core.content.PermissionChecker;

/**
 * ユーザーの許可状態を確認するメソッドが集まった共有ユーティリティクラス
 */
public class UserPermission {

    // ロケーションユーザー許可状態をチェックする(ACCESS_COARSE_LOCATION と ACCESS_FINE_LOCATION)
    public static boolean hasLocationPermission(Context context) {
        // Starts false so that, on API 23 and later, a missing grant for either location
        // permission yields false.
        boolean hasLocationPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both coarse and fine location must be granted; holding only one of them returns
            // false.
            if (hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                hasLocationPermission = true;
            }
        } else {
            // Below API 23 there is no runtime permission model, so no check is made.
            hasLocationPermission = true;
        }
        return hasLocationPermission;
    }

    // ストレージ書き込みユーザー許可状態をチェックする(WRITE_EXTERNAL_STORAGE)
    public static boolean hasStorageWritePermission(Context context) {
        boolean hasWritePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only WRITE_EXTERNAL_STORAGE is checked; no read permission is consulted.
            hasWritePermission = hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            hasWritePermission = true;
        }
        return hasWritePermission;
    }

    /**
     * Reached only from the two public methods, after their SDK_INT >= M check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        // Any other result, including the app-op denial PermissionChecker can report, counts as
        // not granted.
        if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
            hasPermission = true;
        }
        return hasPermission;
    }
}
