package com.google.android.gms.internal.measurement;

import android.os.Environment;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/** Storage check before a download: external storage mounted and room for the given size. */
public final class x4_2 {
    private x4_2() {
    }

    /** OK when there is room for size bytes; code 80 when external storage is not mounted, 81 when it is too full. */
    public static AccountCheckResult b(long size) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return AccountCheckResult.fromCode(80);
        }
        if (!AccountCheckResult.hasFreeSpace(size)) {
            return AccountCheckResult.fromCode(81);
        }
        return AccountCheckResult.OK;
    }
}
